package io.maple.framework.core.justauth.config;

import lombok.Data;

/**
 * JustAuth 请求第三方平台时使用的 HTTP 配置
 *
 */
@Data
public class JustAuthHttpConfig {

    private int timeout;//超时时间(毫秒)
}
