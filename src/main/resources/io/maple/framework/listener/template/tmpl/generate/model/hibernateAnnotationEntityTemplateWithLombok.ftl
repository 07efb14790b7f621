<#-- 实体类模板(Lombok)：主键统一映射为 id 属性；字符主键用uuid生成，自增长整型主键用IDENTITY，其他长整型主键需自行赋值 -->
<#assign uuidId = idType == 2>
<#assign identityId = idType == 1 && (autoIncrement!0) == 1>
<#if packageName??>
package ${packageName};

</#if>
<#if dateFlag??>
import java.util.Date;

</#if>
import javax.persistence.Column;
import javax.persistence.Entity;
<#if uuidId || identityId>
import javax.persistence.GeneratedValue;
</#if>
<#if identityId>
import javax.persistence.GenerationType;
</#if>
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
<#if uuidId>

import org.hibernate.annotations.GenericGenerator;
</#if>

/**
 * ${tableComment}
 */
@Getter
@Setter
@Entity
@Table(name = ${entityName}.ENTITY_TABLE_NAME)
public class ${entityName} extends io.maple.framework.core.data.Entity<${uuidId?then("String", "Long")}> {

	private static final long serialVersionUID = ${serialVersionUID}L;

	public static final String ENTITY_TABLE_NAME = "${realTableName}";

<#list columnsList as col>
<#if col.COMMENTS?has_content>
	/** ${col.COMMENTS} */
</#if>
<#if col.COLUMN_NAME == columnId>
	@Id
<#if uuidId>
	@GenericGenerator(name = "gen", strategy = "uuid")
	@GeneratedValue(generator = "gen")
<#elseif identityId>
	@GeneratedValue(strategy = GenerationType.IDENTITY)
</#if>
	@Column(name = "${col.COLUMN_NAME}")
	private ${col.TYPE} id;
<#else>
	@Column(name = "${col.COLUMN_NAME}")
	private ${col.TYPE} ${col.COLUMN_HUMP_NAME};
</#if>
</#list>

}
