/*
 * Serializable snapshot of a logged-in user that SampleRealm builds with create and stores in the
 * Shiro session under "user". userId, isSuper and data have no setters, so only create fills them.
 * user, group and saasId can be replaced later through their setters.
 */
package io.maple.framework.core.session;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.UserEntity;

import java.io.Serializable;

public class SessionData implements Serializable {
	private static final long serialVersionUID = 4150530908201032454L;

	private String userId;
	private String saasId;
	private boolean isSuper;
	/**
	 * Map filled by create: the whole AuthenticatedUser under "authUser" and the user name under
	 * "userName".
	 */
	private MapEx data;

	private UserEntity user;
	private GroupEntity group;

	public String getUserId() {
		return userId;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public MapEx getData() {
		return data;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public GroupEntity getGroup() {
		return group;
	}

	public void setGroup(GroupEntity group) {
		this.group = group;
	}

	public String getSaasId() {
		return saasId;
	}

	public void setSaasId(String saasId) {
		this.saasId = saasId;
	}

	@Override
	public String toString() {
		// Requires user to be non-null; a null group prints as "[null]".
		return this.user.getId() + "-" + user.getName() + "- [" + (group == null ? null : group.getTitle()) + "]";
	}

	/**
	 * authUser and authUser.getUser() must be non-null, or this throws NullPointerException.
	 * getGroup() may be null. For example, a user with id "u1" and no group prints as "u1-<name>-
	 * [null]".
	 */
	public static SessionData create(AuthenticatedUser authUser) {
		SessionData sessionData = new SessionData();

		sessionData.data = MapEx.create("authUser", authUser);
		sessionData.data.set("userName", authUser.getUser().getUserName());
		sessionData.userId = authUser.getUser().getId();
		sessionData.isSuper = authUser.getUser().isSuper();

		sessionData.user = authUser.getUser();
		sessionData.group = authUser.getGroup();
		// A non-blank saasId marks a SAAS account; SampleRealm uses it to refuse login in SAAS
		// master mode.
		sessionData.saasId = authUser.getUser().getSaasId();

		return sessionData;
	}
}
