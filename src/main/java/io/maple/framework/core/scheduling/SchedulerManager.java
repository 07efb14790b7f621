/*
 * Bootstraps the application's Quartz scheduling at startup and then acts as a static facade for
 * pausing, resuming, scheduling, unscheduling and querying jobs and triggers. Startup wraps the
 * "appScheduler" bean in one SchedulerWrapper, cluster or local depending on configuration. It
 * then loads Job rows with their triggers from the database, attaches the shared job and trigger
 * listeners and starts the scheduler after a delay. Every static method reaches this state through
 * the singleton instance. Id-based operations look the entity up first and do nothing when it is
 * absent. Otherwise they pass a name/group key to the wrapper for the active mode and, for most
 * operations, fire a SchedulerEventManager event.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.annotation.Initialization;
import io.maple.framework.core.dao.hibernate.Fetcher;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.init.Initializer;
import io.maple.framework.core.scheduling.event.SchedulerEventManager;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.JobKey;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.system.entity.TriggerKey;
import io.maple.framework.system.service.SchedulingService;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

@Initialization
public class SchedulerManager implements Initializer {

    private static final Log logger= LogFactory.getLog(SchedulerManager.class);

    /**
     * Set on the first initialize call; the static API below dereferences it, so calling any of it
     * before initialization throws NullPointerException.
     */
    private static SchedulerManager instance;
    /**
     * Only one of the two wrappers is created, chosen by isClusterMode; the other stays null,
     * which is why later code null-checks them or branches on the mode.
     */
    private SchedulerWrapper clusterScheduler; //集群模式
    private SchedulerWrapper localScheduler;   //单机模式
    private SchedulingService service;
    private SchedulerJobListener jobListener;
    private SchedulerTriggerListener triggerListener;
    private boolean isClusterMode;

    @Override
    public void initialize(final Application application) {
        // A second initialize call returns here and keeps the first instance and its schedulers.
        if (instance!=null){
            return;
        }
        instance=this;
        // Exposes this manager to servlet-side code under a fixed attribute name.
        application.getContext().getServletContext().setAttribute("__VIRTUS_KIT_SCHEDULED_TASK_MANAGER__",this);
        isClusterMode = application.getAppConfig().isClusterMode();

        service= Application.fetchBean(SchedulingService.class);
        // Jobs are loaded and listeners attached before the scheduler starts, so the listeners are
        // in place before any trigger can fire.
        try {
            //创建scheduler
            initScheduler(application);
            //加载数据库中的定时任务信息
            loadJobs();
            //初始化监听
            initListener();
            //启动调度器
            startScheduler();
        } catch (Exception ex){
            // Failures are only logged and not rethrown, so application startup continues without
            // a running scheduler, and whatever was built before the failure stays in place.
            logger.error("********************定时任务初始化失败**************************************",ex);
        }
    }

    private void initScheduler(final Application application) {
        // Both modes wrap the same scheduler bean; the boolean passed to the wrapper records which
        // mode it serves.
        Scheduler scheduler=Application.fetchBean("appScheduler");
        if (isClusterMode)
            clusterScheduler=new SchedulerWrapper(scheduler,true);
        else
            localScheduler=new SchedulerWrapper(scheduler,false);
    }

    private void initListener() throws SchedulerException {
        // One listener pair serves whichever wrapper exists, and both share the SchedulingService
        // used for persisting logs and trigger state.
        triggerListener=new SchedulerTriggerListener(service);
        jobListener=new SchedulerJobListener(service);
        if (clusterScheduler!=null){
            clusterScheduler.addGlobalJobListener(jobListener);
            clusterScheduler.addGlobalTriggerListener(triggerListener);
        }
        if (localScheduler!=null){
            localScheduler.addGlobalJobListener(jobListener);
            localScheduler.addGlobalTriggerListener(triggerListener);
        }
    }

    private void startScheduler() throws SchedulerException {
        // The delays differ per mode: 20 for cluster and 25 for local, passed straight to the
        // wrapper's startDelayed.
        if (clusterScheduler!=null)
            clusterScheduler.startDelayed(20);
        if (localScheduler!=null)
            localScheduler.startDelayed(25);
    }

    /**
     * Reads job definitions, narrowed to the current SaaS role (MASTER or SLAVE, with no filter
     * otherwise), and registers each job followed by its triggers. A job the wrapper already
     * reports as existing is skipped whole, so its triggers are not added again. For example, with
     * job A (new, 2 triggers) and job B (existing), A and its 2 triggers are added and B is left
     * untouched.
     */
    private void loadJobs(){
        // The triggers association is fetched together with the jobs because the loop reads
        // getTriggers for each one.
        EntityFetcher<Job> fetcher= Fetcher.find(Job.class).fetch("triggers");
        if (Application.getInstance().isSaasMasterMode())
            fetcher.eq("saasMode","MASTER");
        else if (Application.getInstance().isSaasSlaveMode())
            fetcher.eq("saasMode","SLAVE");
        List<Job> jobs=fetcher.list();
        for (Job jobDef:jobs){
            if (isClusterMode){
                if (clusterScheduler!=null&&!clusterScheduler.isJobExists(jobDef)){
                    clusterScheduler.addJob(jobDef);
                    for (Trigger trigger:jobDef.getTriggers()){
                        clusterScheduler.addTrigger(jobDef,trigger);
                    }
                }
            }else{
                if (localScheduler!=null&&!localScheduler.isJobExists(jobDef)){
                    localScheduler.addJob(jobDef);
                    for (Trigger trigger:jobDef.getTriggers()){
                        localScheduler.addTrigger(jobDef,trigger);
                    }
                }
            }
        }
    }

    public static SchedulerWrapper getClusterScheduler(){
        return instance.clusterScheduler;
    }
    public static SchedulerWrapper getLocalScheduler(){
        return instance.localScheduler;
    }

    /**
     * The lookup by id applies no SaaS filter, unlike the key-based overload below.
     */
    private Trigger fetchTriggerFromRepository(long triggerId){
        return Fetcher.find(Trigger.class).eq("id",triggerId).fetch("job").getOne();
    }
    private Trigger fetchTriggerFromRepository(TriggerKey key){
        // Matches on trigger name only; the key's group is not part of the query.
        EntityFetcher<Trigger> fetcher=Fetcher.find(Trigger.class).eq("name",key.getTriggerName())
                .fetch("job");
        if (Application.getInstance().isSaasMasterMode())
            fetcher.eq("saasMode","MASTER");
        else if (Application.getInstance().isSaasSlaveMode())
            fetcher.eq("saasMode","SLAVE");
        return fetcher.getOne();
    }
    /**
     * Loads the job without its triggers, which is enough for operations that only need its name
     * and group.
     */
    private Job fetchJobFromRepository(long jobId){
        return fetchJobFromRepository(jobId,false);
    }
    private Job fetchJobFromRepository(long jobId,boolean withTriggers){
        EntityFetcher<Job> fetcher= Fetcher.find(Job.class).eq("id",jobId);
        if (withTriggers)
            fetcher.fetch("triggers");
        return fetcher.getOne();
    }
    /**
     * Applies the same SaaS narrowing as loadJobs and matches on job name only.
     */
    private Job fetchJobFromRepository(JobKey key,boolean withTriggers){
        EntityFetcher<Job> fetcher= Fetcher.find(Job.class).eq("name",key.getJobName());
        if (withTriggers)
            fetcher.fetch("triggers");
        if (Application.getInstance().isSaasMasterMode())
            fetcher.eq("saasMode","MASTER");
        else if (Application.getInstance().isSaasSlaveMode())
            fetcher.eq("saasMode","SLAVE");
        return fetcher.getOne();
    }

    /**
     * Returns whatever running-job map the shared job listener reports.
     */
    public static MapEx<String,Integer> getRunningJobs(){
        return instance.jobListener.getRunningJobs();
    }

    /**
     * An id that matches no trigger is silently ignored. Otherwise the trigger is paused in the
     * active mode's scheduler and event code 1 is fired with its key.
     */
    public static void pauseTrigger(long triggerId){
        Trigger trigger=instance.fetchTriggerFromRepository(triggerId);
        if (trigger!=null){
            TriggerKey key=new TriggerKey(trigger.getName(),trigger.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().pauseTrigger(key);
            }else{
                getLocalScheduler().pauseTrigger(key);
            }
            SchedulerEventManager.fireEvent(1,key);
        }
    }

    public static void resumeTrigger(long triggerId){
        Trigger trigger=instance.fetchTriggerFromRepository(triggerId);
        if (trigger!=null){
            TriggerKey key=new TriggerKey(trigger.getName(),trigger.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().resumeTrigger(key);
            }else{
                getLocalScheduler().resumeTrigger(key);
            }
            SchedulerEventManager.fireEvent(3,key);
        }
    }

    /**
     * This follows the same pattern as pauseTrigger, using a job key and event code 5.
     */
    public static void pauseJob(long jobId){
        Job job=instance.fetchJobFromRepository(jobId);
        if (job!=null){
            JobKey key=new JobKey(job.getName(),job.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().pauseJob(key);
            }else{
                getLocalScheduler().pauseJob(key);
            }
            SchedulerEventManager.fireEvent(5,key);
        }
    }

    public static void resumeJob(long jobId){
        Job job=instance.fetchJobFromRepository(jobId);
        if (job!=null){
            JobKey key=new JobKey(job.getName(),job.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().resumeJob(key);
            }else{
                getLocalScheduler().resumeJob(key);
            }
            SchedulerEventManager.fireEvent(7,key);
        }
    }

    /**
     * A null job is a no-op, which lets the id and name overloads pass their lookup results
     * straight through.
     */
    public static void unscheduleJob(Job job){
        if (job!=null){
            JobKey key=new JobKey(job.getName(),job.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().unscheduleJob(key);
            }else{
                getLocalScheduler().unscheduleJob(key);
            }
            SchedulerEventManager.fireEvent(6,key);
        }
    }

    public static void unscheduleJob(long jobId){
        Job job=instance.fetchJobFromRepository(jobId);
        unscheduleJob(job);
    }

    /**
     * The group name only builds the key; the repository lookup matches by job name under the SaaS
     * filter.
     */
    public static void unscheduleJob(String jobName,String groupName){
        JobKey key=new JobKey(jobName,groupName);
        Job job=instance.fetchJobFromRepository(key,false);
        unscheduleJob(job);
    }

    public static void unscheduleTrigger(Trigger trigger){
        if (trigger!=null){
            TriggerKey key=new TriggerKey(trigger.getName(),trigger.getGroupName());
            if (instance.isClusterMode){
                getClusterScheduler().unscheduleTrigger(key);
            }else{
                getLocalScheduler().unscheduleTrigger(key);
            }
            SchedulerEventManager.fireEvent(2,key);
        }
    }

    public static void unscheduleTrigger(long triggerId){
        unscheduleTrigger(instance.fetchTriggerFromRepository(triggerId));
    }

    public static void unscheduleTrigger(String triggerName,String groupName){
        TriggerKey key=new TriggerKey(triggerName,groupName);
        unscheduleTrigger(instance.fetchTriggerFromRepository(key));
    }

    /**
     * A null trigger yields -1 without querying the scheduler; otherwise the state code comes from
     * the active wrapper.
     */
    public static int getTriggerState(Trigger trigger){
        if (trigger==null)
            return -1;
        TriggerKey key=new TriggerKey(trigger.getName(),trigger.getGroupName());
        return instance.isClusterMode?getClusterScheduler().getTriggerState(key):getLocalScheduler().getTriggerState(key);
    }

    /**
     * Unlike getTriggerState, this method requires a non-null trigger.
     */
    public static Date getTriggerNextFireTime(Trigger trigger){
        TriggerKey key=new TriggerKey(trigger.getName(),trigger.getGroupName());
        return instance.isClusterMode?getClusterScheduler().getTriggerNextFireTime(key):getLocalScheduler().getTriggerNextFireTime(key);
    }

    /**
     * Loads the trigger with its job, hands the entity to the wrapper to schedule and fires event
     * code 4.
     */
    public static void scheduleTrigger(long triggerId){
        Trigger trigger=instance.fetchTriggerFromRepository(triggerId);
        if (trigger!=null){
            if (instance.isClusterMode)
                getClusterScheduler().scheduleTrigger(trigger);
            else
                getLocalScheduler().scheduleTrigger(trigger);
            SchedulerEventManager.fireEvent(4,new TriggerKey(trigger.getName(),trigger.getGroupName()));
        }
    }

    /**
     * This matches the id variant except that the trigger is looked up by name under the SaaS
     * filter and no event is fired.
     */
    public static void scheduleTrigger(TriggerKey key){
        Trigger trigger=instance.fetchTriggerFromRepository(key);
        if (trigger!=null){
            if (instance.isClusterMode)
                getClusterScheduler().scheduleTrigger(trigger);
            else
                getLocalScheduler().scheduleTrigger(trigger);
        }
    }

    public static void scheduleJob(long jobId){
        // Triggers are loaded with the job here, unlike the pause and resume lookups, so the full
        // definition reaches the wrapper.
        Job job=instance.fetchJobFromRepository(jobId,true);
        if (job!=null){
            if (instance.isClusterMode)
                getClusterScheduler().scheduleJob(job);
            else
                getLocalScheduler().scheduleJob(job);
            SchedulerEventManager.fireEvent(8,new JobKey(job.getName(), job.getGroupName()));
        }
    }

    /**
     * This key-based counterpart of scheduleJob fires no event.
     */
    public static void scheduleJob(JobKey key){
        Job job=instance.fetchJobFromRepository(key,true);
        if (job!=null){
            if (instance.isClusterMode)
                getClusterScheduler().scheduleJob(job);
            else
                getLocalScheduler().scheduleJob(job);
        }
    }

    public static boolean isJobInScheduler(Job job){
        return instance.isClusterMode?getClusterScheduler().isJobExists(job):getLocalScheduler().isJobExists(job);
    }

    /**
     * Interrupts through the active wrapper; an unknown id is ignored and no event is fired.
     */
    public static void interruptExecutingJob(long jobId){
        Job job=instance.fetchJobFromRepository(jobId);
        if (job!=null){
            JobKey key=new JobKey(job.getName(),job.getGroupName());
            if (instance.isClusterMode)
                getClusterScheduler().interruptExecutingJob(key);
            else
                getLocalScheduler().interruptExecutingJob(key);
        }
    }
}
