/*
 * Base class for Quartz jobs that sends every failure of the subclass's doExecute through one
 * logging path and rethrows it as a JobExecutionException. It also forwards interrupt requests to
 * the subclass's onInterrupt hook.
 */
package io.maple.framework.core.scheduling;

import io.maple.framework.core.app.message.MessageTranslator;
import io.maple.framework.core.exception.BusinessException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

/**
 * 定时任务轻量级抽象类
 */
public abstract class AbstractJob implements InterruptableJob{
	
	private static final Log logger = LogFactory.getLog(AbstractJob.class);
	
	/**
	 * 任务执行方法
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			doExecute();
		} catch (Exception ex) {
			String logPrefix = "定时任务执行失败: Job: " + context.getJobDetail().getKey().getName() + " # Trigger: " + context.getTrigger().getKey().getName();
			// Business errors are logged as their translated message without a stack trace; all
			// other exceptions are logged with one.
			if (ex instanceof BusinessException) {
				BusinessException be = (BusinessException)ex;
				String msg = MessageTranslator.translate(be.getMessageCode(), be.getParams());
				logger.error(logPrefix + "【" + msg + "】");
			} else {
				logger.error(logPrefix, ex);
			}
			
			// Rethrowing lets Quartz and its job listeners see the run as failed.
			throw new JobExecutionException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * 任务中断
	 */
	@Override
	public void interrupt() throws UnableToInterruptJobException {
		onInterrupt();
	}
	
	/**
	 * 任务中断钩子方法
	 */
	protected abstract void onInterrupt();
	
	/**
	 * 任务执行逻辑
	 * @throws Exception 
	 */
	protected abstract void doExecute() throws Exception;
	
}
