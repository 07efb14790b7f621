/*
 * Maps t_system_business_messages, where each row ties a message code to its text, marked system
 * or business by flag and active or inactive by validFlag. The public string constants hold Java
 * property names, not column names: createTime maps to column create_time.
 */
package io.maple.framework.system.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 业务消息，按code翻译为content
 */
@Getter
@Setter
@Entity
@Table(name = BusinessMessage.ENTITY_TABLE_NAME)
public class BusinessMessage extends io.maple.framework.core.data.Entity<String> {

	private static final long serialVersionUID = 2296145360530918746L;

	public static final String ENTITY_TABLE_NAME = "t_system_business_messages";

	/** 属性名 */
	public static final String MESSAGE_CODE = "code";
	public static final String MESSAGE_CONTENT = "content";
	public static final String FLAG = "flag";
	public static final String VALID_FLAG = "validFlag";
	/**
	 * Property name createTime, which differs from the column name create_time mapped below.
	 */
	public static final String CREATE_TIME = "createTime";
	public static final String CREATE_BY = "createBy";

	/** flag取值: 系统消息 / 业务消息 */
	public static final String SYS_FLAG = "S";
	public static final String BUSINESS_FLAG = "B";

	/**
	 * Hibernate's uuid strategy fills the id on insert; new instances leave it null.
	 */
	@Id
	@GenericGenerator(name = "gen", strategy = "uuid")
	@GeneratedValue(generator = "gen")
	private String id;
	/** 消息代码 */
	private String code;
	/** 消息内容 */
	private String content;
	/** 消息类别 S/B */
	private String flag;
	/** 是否有效 1/0 */
	@Column(name = "valid_flag")
	private String validFlag;
	/**
	 * Creation time and creator map to snake_case columns named explicitly here.
	 */
	@Column(name = "create_time")
	private Date createTime;
	@Column(name = "create_by")
	private String createBy;

}
