package io.maple.framework.core.session;

import java.util.Map;

/**
 * 自定义会话数据提取接口
 *
 */
public interface ApplicationSessionResolver {
	/**
	 * 提取会话信息，返回的对象将 {@link org.apache.shiro.session.Session#setAttribute(Object, Object)}加入SHIRO会话
	 */
	Map<String, Object> resolverSession(AuthenticatedUser authUser);
}
