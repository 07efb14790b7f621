/*
 * Maps a system user row of t_system_user with login credentials, organisation, stop and delete
 * flags, tenant membership and TOTP settings. authenticatedTotp is transient, so it is never
 * stored and starts false on each newly loaded instance.
 */
package io.maple.framework.system.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 系统用户 t_system_user
 */
@Getter
@Setter
@Entity
@Table(name = UserEntity.ENTITY_TABLE_NAME)
public class UserEntity extends io.maple.framework.core.data.Entity<String> {

	private static final long serialVersionUID = 7350276123945503271L;

	public static final String ENTITY_TABLE_NAME = "t_system_user";

	@Id
	@GenericGenerator(name = "gen", strategy = "uuid")
	@GeneratedValue(generator = "gen")
	private String id;
	/** 登录名 */
	private String userName;
	/** 密码(加密后) */
	private String passWord;
	/** 姓名 */
	private String name;
	private String mobilePhone;
	private String email;
	/** 所属组织 */
	private String groupId;
	/** 是否禁用 0/1 */
	private String isStop;
	/** 删除状态 0/1 */
	private String deleteState;
	/**
	 * Creation and update times are kept as strings.
	 */
	private String createDate;
	private String updateDate;
	/** 超级管理员 */
	private boolean isSuper;
	/** 租户管理员 */
	@Column(name = "saas_super")
	private boolean saasSuper;
	/**
	 * Tenant id; saasSuper above marks the user as an administrator of that tenant.
	 */
	@Column(name = "saas_id")
	private String saasId;
	/** 是否开启TOTP */
	@Column(name = "enable_totp")
	private boolean enableTotp;
	/** 是否已绑定TOTP */
	@Column(name = "bind_totp")
	private boolean bindTotp;
	/**
	 * Holds the shared TOTP secret for this user, stored in column totp_secret.
	 */
	@Column(name = "totp_secret")
	private String totpSecret;
	/** 本次登录是否已通过TOTP验证，不入库 */
	@Transient
	private boolean authenticatedTotp;

}
