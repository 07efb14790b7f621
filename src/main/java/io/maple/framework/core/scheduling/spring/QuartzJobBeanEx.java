/*
 * Quartz job that looks up a Spring bean by the configured name and reflectively calls a named
 * public method on it, passing the JobExecutionContext. executeInternal depends on state set
 * beforehand: setApplicationContext, setTargetObject and setTargetMethod must all have run. A
 * missing method or a security denial is logged and the job ends normally. Any other failure is
 * rethrown as JobExecutionException, including a bean lookup error or an exception thrown by the
 * target method.
 */
package io.maple.framework.core.scheduling.spring;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class QuartzJobBeanEx extends QuartzJobBean {
	private final Log logger = LogFactory.getLog(QuartzJobBeanEx.class);
	private String targetObject;
	private String targetMethod;
	private ApplicationContext applicationContext;

	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		try {
			logger.debug("execute [" + targetObject + "] at once ");
			Object target = applicationContext.getBean(targetObject);
			Method method = null;
			try {
				// getMethod finds only public methods, inherited ones included, whose single
				// parameter is exactly JobExecutionContext. An exception from the target arrives
				// as InvocationTargetException and reaches the outer catch.
				method = target.getClass().getMethod(targetMethod, new Class[] { JobExecutionContext.class });
				method.invoke(target, context);
			} catch (SecurityException securityException) {
				logger.error(securityException);
			} catch (NoSuchMethodException noSuchMethodException) {
				logger.error(noSuchMethodException);
			}
		} catch (Exception ex) {
			throw new JobExecutionException(ex);
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setTargetObject(String targetObject) {
		this.targetObject = targetObject;
	}

	public void setTargetMethod(String targetMethod) {
		this.targetMethod = targetMethod;
	}
}
