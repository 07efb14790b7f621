package io.maple.sample.app;

import io.maple.framework.listener.Application;

import org.springframework.stereotype.Component;

/**
 * 应用程序，由根上下文创建并在刷新后初始化框架
 *
 */
@Component
public class SampleApplication extends Application {

}
