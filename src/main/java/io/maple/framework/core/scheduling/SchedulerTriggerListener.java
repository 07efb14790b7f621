/*
 * Records Quartz trigger activity for the scheduling module. On each fire it stamps the trigger's
 * previous-fire time through SchedulingService. When schedule logging is enabled in the app
 * config, it also saves a Log entry for fires, misfires and completions. It never vetoes
 * execution, so it only observes.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.Log;
import io.maple.framework.system.service.SchedulingService;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class SchedulerTriggerListener implements TriggerListener{

    private SchedulingService service;

    public SchedulerTriggerListener(SchedulingService service){
        this.service=service;
    }

    @Override
    public String getName() {
        // Quartz identifies listeners by this name, so it must stay unique among the scheduler's
        // listeners.
        return "KIT_SCHEDULER_TASK_TRIGGER_LISTENER";
    }

    /**
     * The config flag is read on every call, so changing it takes effect without re-registering
     * the listener.
     */
    private void writeLog(JobExecutionContext context,int logType,String content){
        if (!Application.getInstance().getAppConfig().isScheduleLogEnable())
            return;
        Log log=new Log();
        log.setLogContent(content);
        log.setTaskName(context.getJobDetail().getKey().getName());
        log.setTriggerName(context.getTrigger().getKey().getName());
        log.setLogType(logType);
        service.saveLog(log);
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        String name=trigger.getKey().getName();
        // This runs before the logging check, so the previous-fire time is stored even when
        // schedule logging is off. The value is the current time, not the context's fire time, and
        // the row is matched by trigger name.
        service.modifyTriggerPreviousFireTime(Utils.now(),name);
        writeLog(context, 3, Utils.formatDate(context.getFireTime()));

    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // Returning false lets every fired trigger run its job.
        return false;
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
       // A misfire has no execution context, so the log is built from the trigger's own keys
       // instead of through writeLog.
       if (!Application.getInstance().getAppConfig().isScheduleLogEnable())
           return;
        Log log=new Log();
        log.setLogContent("TRIGGER MISFIRED");
        log.setTaskName(trigger.getJobKey().getName());
        log.setTriggerName(trigger.getKey().getName());
        log.setLogType(5);
        service.saveLog(log);
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext jobExecutionContext, Trigger.CompletedExecutionInstruction completedExecutionInstruction) {
        // For example, a 1500 ms run ending with NOOP gives "RUNTIME:1500,TRIGGER INSTRUCTION
        // CODE:NOOP".
        String content="RUNTIME:"+jobExecutionContext.getJobRunTime()+",TRIGGER INSTRUCTION CODE:"+completedExecutionInstruction;
        writeLog(jobExecutionContext,4,content);
    }
}
