/*
 * Maps one uploaded file record in t_system_file: the stored and original names, storage path,
 * suffix, deletion state and uploading user. It implements Serializable directly, declares its
 * uuid generator at class level, and joins the quoted user column to UserEntity without a database
 * foreign key constraint (NO_CONSTRAINT).
 */
package io.maple.framework.system.entity;

import java.io.Serializable;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 上传文件记录
 */
@Getter
@Setter
@Entity
@Table(name = "t_system_file")
@GenericGenerator(name = "uuid2", strategy = "uuid")
public class FileEntity implements Serializable {

	private static final long serialVersionUID = -6133804409950216386L;

	/**
	 * objId is assigned by the class-level uuid2 generator on insert.
	 */
	@Id
	@GeneratedValue(generator = "uuid2")
	private String objId;
	/** 存储文件名 */
	private String newName;
	/** 原文件名 */
	private String oldName;
	/** 存储路径(minio对象名或相对webapp路径) */
	private String path;
	private String deleteState;
	/**
	 * Creation and update times are kept as strings rather than date types.
	 */
	private String createDate;
	private String updateDate;
	/** 文件后缀 */
	private String suffix;
	/** 上传用户 */
	@ManyToOne
	@JoinColumn(name = "`user`", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
	private UserEntity user;

}
