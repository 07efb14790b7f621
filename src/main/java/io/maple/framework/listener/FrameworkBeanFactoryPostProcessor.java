/*
 * Registered with Spring as a bean factory post-processor whose hook does nothing, so bean
 * definitions are left unchanged before beans are created.
 */
package io.maple.framework.listener;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * 框架BeanFactory后处理器
 */
public class FrameworkBeanFactoryPostProcessor implements BeanFactoryPostProcessor {
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

	}
}
