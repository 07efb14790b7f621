/*
 * Maps a row of t_system_area_biz_data_define that names one business data permission and the
 * character it occupies in permission_value_s; position 0 is the rightmost character and position
 * 2 the third from the right.
 */
package io.maple.framework.system.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 区域业务数据权限项定义，position为该项在permission_value_s中从右数起的位置(0开始)
 */
@Getter
@Setter
@Entity
@Table(name = AreaBizDataDefine.ENTITY_TABLE_NAME)
public class AreaBizDataDefine extends io.maple.framework.core.data.Entity<Long> {

	private static final long serialVersionUID = 5109845367106248035L;

	public static final String ENTITY_TABLE_NAME = "t_system_area_biz_data_define";

	/** 业务项编码 */
	@Id
	private Long id;
	/** 业务项名称 */
	private String name;
	/** 权限位 */
	private int position;

}
