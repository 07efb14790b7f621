/*
 * Bundles the inputs for creating a tenant account; the Lombok builder lets callers set only the
 * fields they need.
 */
package io.maple.framework.system.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 创建租户账号的参数
 */
@Data
@Builder
public class SaasAccountInfo {

	private String saasId;

	/** 企业名称，作为租户根组织名称 */
	private String enterpriseName;

	private String username;

	private String password;

	private String name;

	/** 角色ID，逗号分隔 */
	private String roleIds;

}
