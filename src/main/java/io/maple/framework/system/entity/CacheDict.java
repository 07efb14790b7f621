/*
 * Maps a cached dictionary definition whose items come from one of three sources chosen by type:
 * its own item table (C), a SQL query (S) or a database table (T). valueField and textField name
 * the columns read for each item. The transient fields hold the loaded items as a list and two
 * ordered maps and are never persisted.
 */
package io.maple.framework.system.entity;

import io.maple.framework.core.data.MapEx;

import java.util.LinkedHashMap;
import java.util.List;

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
 * 缓存字典定义。type: C 自定义字典项(t_system_cache_dict_items) / S SQL / T 数据表
 */
@Getter
@Setter
@Entity
@Table(name = CacheDict.ENTITY_TABLE_NAME)
public class CacheDict extends io.maple.framework.core.data.Entity<String> {

	/**
	 * Fixed serialization id, so serialized instances stay readable while the class is unchanged.
	 */
	private static final long serialVersionUID = -1746009518204846410L;

	public static final String ENTITY_TABLE_NAME = "t_system_cache_dicts";

	@Id
	@GenericGenerator(name = "gen", strategy = "uuid")
	@GeneratedValue(generator = "gen")
	private String id;
	/** 字典名称 */
	@Column(unique = true)
	private String name;
	private String description;
	/** 字典类型 C/S/T */
	private String type;
	/** type为S时的查询语句 */
	@Column(name = "`sql`")
	private String sql;
	/** 值字段 */
	private String valueField;
	/** 显示字段 */
	private String textField;
	/** type为T时的表名 */
	private String tableName;
	/** type为T时的排序 */
	private String orderString;
	/** 系统字典不可删除 0/1 */
	@Column(name = "is_sys")
	private String isSys;

	/** 以下为加载后的字典项，不入库 */
	@Transient
	private List items;
	/**
	 * LinkedHashMap keeps entries in load order, so iterating gives items in the order the source
	 * returned them.
	 */
	@Transient
	private LinkedHashMap<String, MapEx> itemsMap;
	/**
	 * Also ordered by load, and like the other transient fields it is empty until items are
	 * loaded.
	 */
	@Transient
	private LinkedHashMap<String, String> reverseItemsMap;

}
