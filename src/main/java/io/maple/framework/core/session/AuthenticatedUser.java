/*
 * Session principal that pairs a user entity with its group on top of OauthAuthenticatedUser. The
 * class has no setters, so within it only create fills the two fields.
 */
package io.maple.framework.core.session;

import io.maple.framework.core.justauth.entity.OauthAuthenticatedUser;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.UserEntity;

import java.io.Serializable;

/**
 * 登录用户及其所属组织
 */
public class AuthenticatedUser extends OauthAuthenticatedUser implements Serializable {
	private static final long serialVersionUID = -2417463650183749310L;

	private UserEntity user;
	private GroupEntity group;

	public UserEntity getUser() {
		return user;
	}

	public GroupEntity getGroup() {
		return group;
	}

	public static AuthenticatedUser create(UserEntity user, GroupEntity group) {
		AuthenticatedUser authUser = new AuthenticatedUser();
		authUser.user = user;
		authUser.group = group;
		return authUser;
	}
}
