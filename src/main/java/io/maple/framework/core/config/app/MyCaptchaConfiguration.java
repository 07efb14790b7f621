package io.maple.framework.core.config.app;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * 登录验证码配置，验证码生成器定义在启动时生成的 mykaptcha.xml 中
 *
 */
@Configuration
@ImportResource("/WEB-INF/config/app/mykaptcha.xml")
public class MyCaptchaConfiguration {

}
