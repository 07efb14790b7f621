/*
 * Starts the application by passing this class and the command-line arguments to the framework's
 * MapleApplication.
 */
package io.maple.sample.app;

import io.maple.framework.core.init.MapleApplication;

/**
 * 应用启动类（在项目根目录下运行）
 *
 */
public class App {

	public static void main(String[] args) {
		MapleApplication.run(App.class, args);
	}
}
