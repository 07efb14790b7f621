/*
 * Shiro realm that authenticates a user by user name through SystemUserService and loads their
 * roles and permissions through SystemRoleService. On login it refuses stopped accounts and
 * accounts that do not fit the SAAS master or slave mode, then checks credentials. After that it
 * fills the current Shiro session with a SessionData under "user", plus any attributes a
 * configured ApplicationSessionResolver returns. The clear methods drop cached data either for the
 * current subject or for all users.
 */
package io.maple.framework.core.shiro;

import io.maple.framework.core.session.AuthenticatedUser;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.cache.ApplicationCache;
import io.maple.framework.plugins.cas.CasUsernamePasswordToken;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemRoleService;
import io.maple.framework.system.service.SystemUserService;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SampleRealm extends AuthorizingRealm {

	/** 声明日志输出 */
	private static final Logger log = LoggerFactory.getLogger(SampleRealm.class);

	@Autowired
	private SystemUserService systemUserService;

	@Autowired
	private SystemRoleService systemRoleService;

	@PostConstruct
	public void initialize() {
		this.setAuthorizationCacheName("authorizationCache");
		this.setAuthenticationCacheName("authenticationCache");
	}

	/**
	 * 系统安全认证实现类,用于角色和权限信息认证
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// The principal comes from the subject bound to the calling thread, not from the
		// principals argument. The cast matches the UserEntity that doGetAuthenticationInfo puts
		// into its AuthenticationInfo.
		UserEntity principal = (UserEntity) SecurityUtils.getSubject().getPrincipal();
		String userName = principal.getUserName();
		SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();

		// The user is reloaded by name so roles and permissions are keyed by the stored id. A null
		// result throws NullPointerException on the next line.
		AuthenticatedUser authUser = systemUserService.fetchUserByUserName(userName);
		String userId = authUser.getUser().getId();

		authorizationInfo.setStringPermissions(systemRoleService.fetchPermissionsByUserId(userId));
		authorizationInfo.setRoles(systemRoleService.fetchRolesByUserId(userId));
		return authorizationInfo;
	}

	/**
	 * 系统安全认证实现类,用于登录获取系统信息使用
	 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		// Any token that is not a UsernamePasswordToken fails here with ClassCastException.
		UsernamePasswordToken upToken = (UsernamePasswordToken) token;
		String username = upToken.getUsername();
		AuthenticatedUser authUser = systemUserService.fetchUserByUserName(username);

		// A null return here or below makes Shiro report an unknown account. The password is
		// checked by the realm's credentials matcher against getPassWord before the session is
		// filled.
		if (authUser != null) {
			// 已停用的账号，不允许登录系统
			if ("1".equals(authUser.getUser().getIsStop())) {
				// An isStop value of "1" marks a stopped account. The exception ends the login
				// before the session is touched.
				throw new LockedAccountException("该用户已停用，请联系管理员");
			}

			// SAAS模式SAAS账户不能登录MASTER端
			if (Application.getInstance().isSaasMasterMode() && StringUtil.isNotBlank(authUser.getUser().getSaasId())) {
				log.error("SAAS MASTER模式下SAAS账户不能登录MASTER端");
				return null;
			}

			// SAAS模式下SAAS客户端登录，不允许超管登录
			if (Application.getInstance().isSaasSlaveMode() && authUser.getUser().isSuper()) {
				log.error("SAAS SLAVE模式下超管不能登录，需使用SAAS管理员登录，如需配置权限信息，请在SAAS MASTER端配置对应SAAS管理员对应的权限");
				return null;
			}

			// The UserEntity becomes the subject's principal, and its stored password becomes the
			// credentials to compare.
			SimpleAuthenticationInfo info = new SimpleAuthenticationInfo(authUser.getUser(), authUser.getUser().getPassWord(),
					this.getName());
			// For CasUsernamePasswordToken the override below skips the comparison. Shiro's base
			// realm runs this check again after this method returns.
			assertCredentialsMatch(token, info);

			// SESSION初始化
			Subject currentUser = SecurityUtils.getSubject();
			// getSession() creates a session if the subject has none yet.
			Session session = currentUser.getSession();
			SessionData sessionData = SessionData.create(authUser);
			session.setAttribute("user", sessionData);

			// 创建自定义SESSION
			if (ApplicationCache.APPLICATION_SESSION_RESOLVER != null) {
				Map<String, Object> customerSessionAttributes = ApplicationCache.APPLICATION_SESSION_RESOLVER.resolverSession(authUser);
				if (customerSessionAttributes != null) {
					for (Map.Entry<String, Object> entry : customerSessionAttributes.entrySet()) {
						String key = entry.getKey();
						// The "user" key is skipped so a resolver cannot replace the SessionData
						// stored just above.
						if ("user".equals(key))
							continue;

						// Any other key overwrites an attribute already in the session under the
						// same name.
						session.setAttribute(key, entry.getValue());
					}
				}
			}

			return info;
		}

		return null;
	}

	/**
	 * CAS或第三方平台已校验的账号不比对密码，其余令牌由凭证匹配器比对
	 */
	@Override
	protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) throws AuthenticationException {
		// A CAS token's password is accepted without comparison. Every other token goes through
		// the configured credentials matcher.
		if (!(token instanceof CasUsernamePasswordToken)) {
			super.assertCredentialsMatch(token, info);
		}
	}

	/**
	 * 清除当前用户的权限缓存
	 */
	public void clearCached() {
		PrincipalCollection principals = SecurityUtils.getSubject().getPrincipals();
		// Unlike clearCachedAuthorizationInfo, this clears both the authentication and the
		// authorization cache entries for these principals.
		super.clearCache(principals);
	}

	/**
	 * 清除所有用户授权信息缓存.
	 */
	public void clearAllCachedAuthorizationInfo() {
		Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
		if (cache != null) {
			// Every user's entry is removed, so each user's next permission check reloads roles
			// and permissions from SystemRoleService.
			for (Object key : cache.keys()) {
				cache.remove(key);
			}
		}
	}

	/**
	 * 清除当前用户的授权信息缓存
	 */
	public void clearCachedAuthorizationInfo() {
		this.clearCachedAuthorizationInfo(SecurityUtils.getSubject().getPrincipals());
	}
}
