/*
 * Quartz job listener that keeps a count of runs in progress for each job name. When schedule
 * logging is enabled in AppConfig, it also saves a start log and an end log for each run through
 * SchedulingService. Quartz calls jobToBeExecuted before a run, which increments the count, and
 * jobWasExecuted after it, which decrements it.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.Log;
import io.maple.framework.system.service.SchedulingService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * 定时器执行监听器
 */
public class SchedulerJobListener implements JobListener {

	private MapEx<String, Integer> runningJobs = new MapEx<String, Integer>();
	private SchedulingService service;
	
	public SchedulerJobListener (SchedulingService service) {
		this.service = service;
	}

	/**
	 * Quartz identifies listeners by this name, so it is fixed for the class.
	 */
	public String getName() {
		return "KIT_SCHEDULER_TASK_JOB_LISTENER";
	}

	/**
	 * Returns the same map the synchronized counters update, not a snapshot.
	 */
	public MapEx<String, Integer> getRunningJobs() {
		return runningJobs;
	}

	/**
	 * 添加正在执行的Job
	 * @param context
	 */
	private synchronized void addRunningJob(JobExecutionContext context) {
		String jobName = context.getJobDetail().getKey().getName();
		int counter = 1;
		if (!runningJobs.containsKey(jobName)) {
			runningJobs.set(jobName, 1);
		} else {
			runningJobs.set(jobName, runningJobs.getInteger(jobName) + counter);
		}
	}
	
	/**
	 * 删除正在执行的Job
	 * @param context
	 */
	private synchronized void removeRunningJob(JobExecutionContext context) {
		String jobName = context.getJobDetail().getKey().getName();
		// Ending a job that has no entry is ignored.
		if (runningJobs.containsKey(jobName)) {
			int counter = runningJobs.getInteger(jobName);
			// A name is dropped when its count reaches zero: two overlapping runs give 2, the
			// first to finish leaves 1, and the second removes the entry.
			if (--counter <= 0) {
				runningJobs.remove(jobName);
			} else {
				runningJobs.set(jobName, counter);
			}
		}
	}
	
	public void jobExecutionVetoed(JobExecutionContext context) {
	}
	
	private void writeLog(JobExecutionContext context, int logType, String content) {
		if (!Application.getInstance().getAppConfig().isScheduleLogEnable()) {
			return;
		}
		
		Log log = new Log();
		log.setLogContent(content);
		log.setTaskName(context.getJobDetail().getKey().getName());	
		log.setTriggerName(context.getTrigger().getKey().getName());
		log.setLogType(logType);
		service.saveLog(log);
	
	}


	public void jobToBeExecuted(JobExecutionContext context) {
		addRunningJob(context);
		// 1: 任务开始日志
		writeLog(context, 1, Utils.formatDate(context.getFireTime()));
	}

	public void jobWasExecuted(JobExecutionContext context, JobExecutionException exception) {
		removeRunningJob(context);
		// Run time and exception message are joined without a separator, as in
		// "RUNTIME:120EXCEPTION:boom".
		String content = "RUNTIME:" + context.getJobRunTime(); 
		if (exception != null) {
			content += "EXCEPTION:" + exception.getMessage();
		}
		// 2: 任务结束日志
		writeLog(context, 2, content);
	}

}
