/*
 * Lets a user whose account was already checked by CAS or another platform log in through Shiro
 * with only a username.
 */
package io.maple.framework.plugins.cas;

import io.maple.framework.config.UsernamePasswordTokenEx;

/**
 * CAS认证及第三方平台登录：CAS服务端或第三方平台已校验的账号登录令牌，不带密码，领域不再比对密码
 *
 */
public class CasUsernamePasswordToken extends UsernamePasswordTokenEx {

	private static final long serialVersionUID = -3092851532904216497L;

	public CasUsernamePasswordToken(String username) {
		// No password is passed, so the token carries just the account name for the realm to
		// resolve.
		super(username, null, false);
	}
}
