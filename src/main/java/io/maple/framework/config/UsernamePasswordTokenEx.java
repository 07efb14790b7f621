/*
 * Shiro login token that hands the username, password and remember-me flag straight to
 * UsernamePasswordToken and adds no state of its own.
 */
package io.maple.framework.config;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 用户名密码登录令牌（明文密码由凭证匹配器加密后比对）
 *
 */
public class UsernamePasswordTokenEx extends UsernamePasswordToken {

	private static final long serialVersionUID = 4812793519945855617L;

	public UsernamePasswordTokenEx(String username, String password, boolean rememberMe) {
		super(username, password, rememberMe);
	}
}
