package io.maple.framework.plugins.cas;

import io.maple.framework.config.UsernamePasswordTokenEx;

/**
 * CAS认证：CAS服务端已校验票据的账号登录令牌，不带密码，领域不再比对密码
 *
 */
public class CasUsernamePasswordToken extends UsernamePasswordTokenEx {

	private static final long serialVersionUID = -3092851532904216497L;

	public CasUsernamePasswordToken(String username) {
		super(username, null, false);
	}
}
