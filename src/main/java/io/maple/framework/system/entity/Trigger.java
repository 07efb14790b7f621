/*
 * Maps a cron trigger row of t_xt_scheduled_task_triggers, linked to its Job through job_id. The
 * persisted fields hold the schedule, time zone, bounds, last fire time and cluster and tenant
 * flags. groupName, state and nextFireTime are transient scheduler views; groupName starts as
 * DEFAULT.
 */
package io.maple.framework.system.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * 定时任务触发器(cron)，通过job_id关联Job
 */
@Getter
@Setter
@Entity
@Table(name = Trigger.ENTITY_TABLE_NAME)
public class Trigger extends io.maple.framework.core.data.Entity<Long> {

	private static final long serialVersionUID = -4510386629133361712L;

	public static final String ENTITY_TABLE_NAME = "t_xt_scheduled_task_triggers";

	/**
	 * The database identity column assigns the id on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Many triggers may reference one Job through the job_id column.
	 */
	@ManyToOne
	@JoinColumn(name = "job_id")
	private Job job;

	/** 触发器名称 TG_{jobId}_{id} */
	private String name;

	private String description;

	/** cron表达式 */
	@Column(name = "cron_expression")
	private String cronExpression;

	@Column(name = "time_zone")
	private String timeZone;

	/**
	 * Dates serialize to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, independent of the server's default
	 * zone.
	 */
	@Column(name = "created_on")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date createdOn;

	@Column(name = "start_time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date startTime;

	@Column(name = "end_time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date endTime;

	@Column(name = "previous_fire_time")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date previousFireTime;

	/**
	 * The property cluster maps to column is_cluster; Lombok names its boolean getter isCluster.
	 */
	@Column(name = "is_cluster")
	private boolean cluster;

	@Column(name = "saas_mode")
	private String saasMode;

	/** 以下不入库: 分组名、调度器中的状态和下次触发时间 */
	@Transient
	private String groupName = "DEFAULT";

	/**
	 * Stays 0 until set, since int fields default to zero.
	 */
	@Transient
	private int state;

	@Transient
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date nextFireTime;

}
