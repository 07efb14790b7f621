/*
 * Turns the application's Job and Trigger entities into Quartz JobDetail objects and cron
 * triggers, and drives one Quartz Scheduler with them. The toKey overloads map entity keys to
 * Quartz keys. A SchedulerException from the job, trigger and state methods is rethrown as
 * SchedulerTaskException with the same message; only listener registration and startDelayed pass
 * it through unchanged. A job must be stored before its triggers, so scheduleJob adds the job
 * first, and scheduleTrigger adds a missing job before its trigger.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.exception.SchedulerTaskException;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.JobKey;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.system.entity.TriggerKey;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

/**
 * Quartz调度器包装类：将数据库中的Job/Trigger转换为Quartz的JobDetail/CronTrigger并进行调度
 */
public class SchedulerWrapper {

	private static final Log logger = LogFactory.getLog(SchedulerWrapper.class);

	private Scheduler scheduler;
	/**
	 * Read only by startDelayed, for its log message.
	 */
	private boolean cluster;	//是否集群模式

	public SchedulerWrapper(Scheduler scheduler, boolean cluster) {
		this.scheduler = scheduler;
		this.cluster = cluster;
	}

	private static org.quartz.JobKey toKey(JobKey key) {
		return org.quartz.JobKey.jobKey(key.getJobName(), key.getGroupName());
	}

	private static org.quartz.TriggerKey toKey(TriggerKey key) {
		return org.quartz.TriggerKey.triggerKey(key.getTriggerName(), key.getGroupName());
	}

	/**
	 * 根据Job的clazz(AbstractJob或QuartzJobBeanEx的子类)创建JobDetail
	 */
	@SuppressWarnings("unchecked")
	private JobDetail createJobDetail(Job job) {
		Class<? extends org.quartz.Job> jobClass;
		try {
			// Loaded through this class's loader. A missing class becomes a SchedulerTaskException
			// whose message is the code string shown.
			jobClass = (Class<? extends org.quartz.Job>) getClass().getClassLoader().loadClass(job.getClazz());
		} catch (ClassNotFoundException ex) {
			throw new SchedulerTaskException("SCHEDULED_TASK_JOB_CLASS_NOT_FOUND", ex);
		}
		// The identity is the job's name and group. Quartz's addJob rejects a JobDetail that is
		// not durable when it is added without triggers, so addJob succeeds only when
		// getDurability() is true.
		return JobBuilder.newJob(jobClass).withIdentity(job.getName(), job.getGroupName())
				.withDescription(job.getTitle()).storeDurably(job.getDurability())
				.requestRecovery(job.getRequestsRecovery()).build();
	}

	/**
	 * 根据Trigger创建CronTrigger；错过的触发不补做，直接等待下一次触发
	 */
	private org.quartz.Trigger createCronTrigger(Job job, Trigger trigger) {
		// The trigger is bound to the job by name and group. An unrecognised time zone ID makes
		// TimeZone.getTimeZone fall back to GMT.
		return TriggerBuilder.newTrigger().withIdentity(trigger.getName(), trigger.getGroupName())
				.withDescription(trigger.getDescription()).forJob(job.getName(), job.getGroupName())
				.startAt(trigger.getStartTime()).endAt(trigger.getEndTime())
				.withSchedule(CronScheduleBuilder.cronSchedule(trigger.getCronExpression())
						.inTimeZone(TimeZone.getTimeZone(trigger.getTimeZone()))
						.withMisfireHandlingInstructionDoNothing())
				.build();
	}

	/**
	 * 添加(或替换)任务，不含触发器
	 */
	public void addJob(Job job) {
		try {
			// replace=true overwrites a stored job with the same name and group.
			scheduler.addJob(createJobDetail(job), true);
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 为任务添加触发器，触发器已存在时重新调度
	 */
	public void addTrigger(Job job, Trigger trigger) {
		org.quartz.Trigger cronTrigger = createCronTrigger(job, trigger);
		try {
			// Quartz's scheduleJob throws if the trigger key is already stored, so an existing
			// trigger is replaced through rescheduleJob instead.
			if (scheduler.checkExists(cronTrigger.getKey())) {
				scheduler.rescheduleJob(cronTrigger.getKey(), cronTrigger);
			} else {
				scheduler.scheduleJob(cronTrigger);
			}
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 调度任务及其全部触发器
	 */
	public void scheduleJob(Job job) {
		addJob(job);
		// A job with no triggers is only stored and never fires.
		for (Trigger trigger : job.getTriggers()) {
			addTrigger(job, trigger);
		}
	}

	/**
	 * 调度触发器，所属任务不在调度器中时先添加任务
	 */
	public void scheduleTrigger(Trigger trigger) {
		Job job = trigger.getJob();
		// Skipping addJob for a stored job keeps its existing definition instead of replacing it.
		if (!isJobExists(job)) {
			addJob(job);
		}
		addTrigger(job, trigger);
	}

	public boolean isJobExists(Job job) {
		try {
			// Builds the key from the Job entity directly, because toKey takes only JobKey
			// entities.
			return scheduler.checkExists(org.quartz.JobKey.jobKey(job.getName(), job.getGroupName()));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	public void pauseJob(JobKey key) {
		try {
			scheduler.pauseJob(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	public void resumeJob(JobKey key) {
		try {
			scheduler.resumeJob(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 从调度器中删除任务及其触发器
	 */
	public void unscheduleJob(JobKey key) {
		try {
			// Quartz's deleteJob also removes every trigger of the job; a missing key returns
			// false without error.
			scheduler.deleteJob(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 中断正在执行的任务(任务需实现InterruptableJob，如AbstractJob)
	 */
	public void interruptExecutingJob(JobKey key) {
		try {
			// Quartz throws UnableToInterruptJobException, a SchedulerException, when the running
			// job's class is not interruptible.
			scheduler.interrupt(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	public void pauseTrigger(TriggerKey key) {
		try {
			scheduler.pauseTrigger(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	public void resumeTrigger(TriggerKey key) {
		try {
			scheduler.resumeTrigger(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	public void unscheduleTrigger(TriggerKey key) {
		try {
			// Removes only this trigger. Quartz also deletes the job if it is not durable and has
			// no triggers left.
			scheduler.unscheduleJob(toKey(key));
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 触发器状态：-1 不存在, 0 正常, 1 暂停, 2 完成, 3 错误, 4 阻塞
	 */
	public int getTriggerState(TriggerKey key) {
		try {
			// Quartz orders TriggerState as NONE, NORMAL, PAUSED, COMPLETE, ERROR, BLOCKED, so
			// subtracting one maps ordinals 0..5 to -1..4; PAUSED, ordinal 2, gives 1.
			return scheduler.getTriggerState(toKey(key)).ordinal() - 1;
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * 下次触发时间，触发器不在调度器中时返回null
	 */
	public Date getTriggerNextFireTime(TriggerKey key) {
		try {
			org.quartz.Trigger trigger = scheduler.getTrigger(toKey(key));
			// getNextFireTime itself is also null once the trigger will fire no more.
			return trigger == null ? null : trigger.getNextFireTime();
		} catch (SchedulerException ex) {
			throw new SchedulerTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * Registered without a matcher, the listener receives events for all jobs. Unlike the job and
	 * trigger methods, this throws SchedulerException unchanged.
	 */
	public void addGlobalJobListener(SchedulerJobListener listener) throws SchedulerException {
		scheduler.getListenerManager().addJobListener(listener);
	}

	public void addGlobalTriggerListener(SchedulerTriggerListener listener) throws SchedulerException {
		// Registered without a matcher, this listener likewise receives events for all triggers.
		scheduler.getListenerManager().addTriggerListener(listener);
	}

	/**
	 * 延迟启动调度器
	 * @param seconds 延迟秒数
	 */
	public void startDelayed(int seconds) throws SchedulerException {
		logger.info("定时任务调度器将在" + seconds + "秒后启动(" + (cluster ? "集群模式" : "单机模式") + ")");
		// Triggers scheduled before this call fire only after the delay has passed.
		scheduler.startDelayed(seconds);
	}
}
