/*
 * Maps one configurable setting row of t_system_app_settings, identified for lookups by its unique
 * code and carrying a title, value and description.
 */
package io.maple.framework.system.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 系统配置项，按code唯一
 */
@Getter
@Setter
@Entity
@Table(name = AppSettingsEntity.ENTITY_TABLE_NAME)
public class AppSettingsEntity extends io.maple.framework.core.data.Entity<String> {

	private static final long serialVersionUID = -3905274157740388149L;

	public static final String ENTITY_TABLE_NAME = "t_system_app_settings";

	/**
	 * Hibernate's uuid strategy assigns a 32-character hex id on insert, so new instances leave it
	 * null.
	 */
	@Id
	@GenericGenerator(name = "gen", strategy = "uuid")
	@GeneratedValue(generator = "gen")
	private String id;
	/** 配置项代码 */
	@Column(unique = true)
	private String code;
	/** 名称 */
	private String title;
	/** 配置值 */
	private String value;
	/** 描述 */
	private String description;

}
