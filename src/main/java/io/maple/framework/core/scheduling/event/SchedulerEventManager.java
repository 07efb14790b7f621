/*
 * Turns a numeric scheduler event code into a custom event name and logs it. It then hands the
 * name and the job or trigger key to ThreadPoolUtil for asynchronous dispatch.
 */
package io.maple.framework.core.scheduling.event;

import io.maple.framework.core.utils.ThreadPoolUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时任务事件管理器
 */
public class SchedulerEventManager {

	private static final Log logger = LogFactory.getLog(SchedulerEventManager.class);

	/**
	 * 事件代码(1-8)对应的自定义事件名称
	 */
	private static final String[] EVENT_NAMES = {
		"SCHEDULER_PAUSE_TRIGGER",		//1 暂停触发器
		"SCHEDULER_UNSCHEDULE_TRIGGER",	//2 移除触发器
		"SCHEDULER_RESUME_TRIGGER",		//3 恢复触发器
		"SCHEDULER_SCHEDULE_TRIGGER",	//4 调度触发器
		"SCHEDULER_PAUSE_JOB",			//5 暂停任务
		"SCHEDULER_UNSCHEDULE_JOB",		//6 移除任务
		"SCHEDULER_RESUME_JOB",			//7 恢复任务
		"SCHEDULER_SCHEDULE_JOB"		//8 调度任务
	};

	/**
	 * 触发定时任务事件，以自定义事件异步交给系统事件处理器
	 * @param eventCode 事件代码
	 * @param key 任务或触发器标识(JobKey/TriggerKey)
	 */
	public static void fireEvent(int eventCode, Object key) {
		// Codes are 1-based: code 1 gives index 0, "SCHEDULER_PAUSE_TRIGGER". A code outside 1..8
		// throws ArrayIndexOutOfBoundsException before anything is logged or sent.
		String eventName = EVENT_NAMES[eventCode - 1];
		logger.info("定时任务事件: " + eventName + " # " + key);
		ThreadPoolUtil.asyncFireCustomEvent(eventName, key);
	}
}
