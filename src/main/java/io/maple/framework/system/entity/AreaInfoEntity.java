/*
 * Maps rows of t_system_area_info to tree nodes. Each node is an area identified by its area code,
 * with a name, a parent link, a level and lft/rgt values, and isRoot treats only the node whose
 * code equals ROOT_ID as the root.
 */
package io.maple.framework.system.entity;

import io.maple.framework.core.tree.data.TreeNode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 区域信息实体类(tree) + level
 */
@Entity
@Table(name = AreaInfoEntity.ENTITY_TABLE_NAME)
public class AreaInfoEntity extends TreeNode<String> {

	private static final long serialVersionUID = -2623188737609789487L;
	
	/**
	 * 跟节点ID
	 */
	public static final String ROOT_ID = "999999";
	
	
    public static final String ENTITY_TABLE_NAME="t_system_area_info";
	
	/**
	 * 区域编码
	 */
	public static final String AREA_CODE = "areaCode";
	
	public static final String AREA_NAME = "areaName";
	
	/**
	 * LFT and RGT double as the mapped column names of the lft and rgt fields, so changing either
	 * string renames the column.
	 */
	public static final String LFT = "lft";
	
	public static final String RGT = "rgt";
	
	public static final String PARENT_ID = "parentId";
	
	/**
	 * 区域编码: 唯一标识
	 */
	@Id
	@Column(name = "area_code")
	@GenericGenerator(name = "ass", strategy  = "assigned")
	@GeneratedValue(generator = "ass")
	private String id;
	
	/**
	 * 区域名称
	 */
	@Column(name = "area_name")
	private String title;

	/**
	 * 左节点
	 */
	@Column(name = LFT)
	private long lft;

	/**
	 * 右节点
	 */
	@Column(name = RGT)
	private long rgt;

	/**
	 * 上级
	 */
	@Column(name = "parent_id")
	private String parentId;
	
	/**
	 * 当前级别
	 */
	@Column(name = "level")
	private long level;

	/**
	 * The assigned generator supplies no ID of its own, so the area code must be set here before
	 * the entity is persisted.
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Title is the base class's name for the area name. It reads and writes the area_name column.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setLft(long lft) {
		this.lft = lft;
	}

	@Override
	public long getLft() {
		return lft;
	}

	@Override
	public void setRgt(long rgt) {
		this.rgt = rgt;
	}

	@Override
	public long getRgt() {
		return rgt;
	}

	@Override
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public long getLevel() {
		return this.level;
	}

	@Override
	public void setLevel(long level) {
		this.level=level;
	}

	/**
	 * A null ID gives false, because equals is called on the constant.
	 */
	@Override
	public boolean isRoot() {
		return ROOT_ID.equals(this.getId());
	}

}
