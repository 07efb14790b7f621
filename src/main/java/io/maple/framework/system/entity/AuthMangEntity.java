/*
 * Maps one row of t_system_authmang to a tree node that holds a menu entry with its name, URL,
 * icon, permission tag, type and status flags. Hibernate's uuid generator fills the ID when the
 * entity is saved without one, and the one-argument constructor lets callers build an instance
 * around a known ID. Tree position comes from parentId plus the lft and rgt columns, and isRoot
 * marks only the node whose ID equals ROOT_ID.
 */
package io.maple.framework.system.entity;

import io.maple.framework.core.tree.data.TreeNode;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 权限表TreeNode
 */
@Entity
@Table(name = AuthMangEntity.ENTITY_TABLE_NAME, indexes = {
        @Index(columnList = "parentId,deleteState")
})
@GenericGenerator(name = "uuid2", strategy = "uuid")
public class AuthMangEntity extends TreeNode<String> implements Serializable {

    private static final long serialVersionUID = 3787790202322775825L;


	/**
	 * 跟节点ID
	 */
	public static final String ROOT_ID = "999999";
	
	// This constant is separate from ROOT_ID. isRoot compares IDs only against ROOT_ID, so this
	// value plays no part in that check.
	public static final String PARENT_ID = "0";

    public static final String ENTITY_TABLE_NAME="t_system_authmang";
	
	// Each constant from here to MENUICON matches a field name below letter for letter. Renaming a
	// field without its constant leaves the two out of step.
	public static final String MENUNAME = "menuName";
	
	public static final String TAGNAME = "tagName";
	
	public static final String MENUURL = "menuUrl";
	
	public static final String PARENTID="parentId";
	
	public static final String MENUTYPE="menuType";
	
	public static final String AUTHTAG="authTag";
	
	public static final String ISSYSMENU="isSysMenu";
	
	public static final String MENUSERY="menuSery";
	
	public static final String REMARKS="remarks";
	
	public static final String DELETESTATE="deleteState";

	public static final String CREATEDATE="createDate";

	public static final String UPDATEDATE = "updateDate";

	public static final String ISSUBMIT = "isSubmit";

	public static final String MENUICON = "menuIcon";

	
	//-----------------------------------------------树形分割-------------------------------------------------------------------------------//
	
	public static final String LFT = "lft";
	
	public static final String RGT = "rgt";
	

	// The class-level uuid2 generator, which uses Hibernate's uuid strategy, fills this on save.
	// Its 32-character hex value fits the varchar(50) column.
	@Id
	@GeneratedValue(generator = "uuid2")
	@Column(columnDefinition="varchar(50) COMMENT '主键ID'")
	private String id;
	
	// Each columnDefinition string goes verbatim into generated DDL, so its type and COMMENT
	// clause must stay valid for the target database dialect.
	@Column(columnDefinition="varchar(200) COMMENT '菜单名称'")
	private String menuName;
	
	@Column(columnDefinition="varchar(200) COMMENT '标记名称'")
	private String tagName;
	
	@Column(columnDefinition="varchar(200) COMMENT '菜单URL'")
	private String menuUrl;
	
	@Column(columnDefinition="varchar(50) COMMENT '上级ID'")
	private String parentId;
	
	@Column(columnDefinition="varchar(2) COMMENT '菜单类型'")
	private String menuType;
	
	@Column(columnDefinition="varchar(200) COMMENT '权限标识'")
	private String authTag;
	
	@Column(columnDefinition="varchar(2) COMMENT '是否是系统菜单'")
	private String isSysMenu;
	
	@Column(columnDefinition="varchar(2) COMMENT '菜单级数'")
	private String menuSery;
	
	@Column(columnDefinition="varchar(500) COMMENT '备注'")
	private String remarks;

	@Column(columnDefinition="varchar(200) COMMENT '菜单图标'")
	private String menuIcon;


	// Unlike the other columns, these take their names from the LFT and RGT constants, so changing
	// a constant renames the mapped column.
	@Column(name = LFT)
    private long lft;
	
	@Column(name = RGT)
    private long rgt;
	
	// Status flags and timestamps are stored as short strings, not as booleans or dates.
	// deleteState is the second column of the table's composite index with parentId.
	@Column(columnDefinition="varchar(2) COMMENT '删除状态'")
	private String deleteState;
	
	@Column(columnDefinition="varchar(32) COMMENT '创建时间'")
	private String createDate;
	
	@Column(columnDefinition="varchar(32) COMMENT '更新时间'")
	private String updateDate;

	@Column(columnDefinition="varchar(2) COMMENT '是否提交审核 '")
	private String isSubmit;

	// JPA needs this no-argument constructor to instantiate loaded rows.
	public AuthMangEntity(){}
	
	// Sets only the ID, leaving every other field null and lft and rgt at zero.
	public AuthMangEntity(String id){
		this.id=id;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}
	
	@Override
	public String getParentId() {
		return parentId;
	}
	
	@Override
	public void setParentId(String parentId) {
		this.parentId=parentId;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getAuthTag() {
		return authTag;
	}

	public void setAuthTag(String authTag) {
		this.authTag = authTag;
	}

	public String getIsSysMenu() {
		return isSysMenu;
	}

	public void setIsSysMenu(String isSysMenu) {
		this.isSysMenu = isSysMenu;
	}

	public String getMenuSery() {
		return menuSery;
	}

	public void setMenuSery(String menuSery) {
		this.menuSery = menuSery;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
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

	public String getDeleteState() {
		return deleteState;
	}

	public void setDeleteState(String deleteState) {
		this.deleteState = deleteState;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	// Returns true only when the ID equals ROOT_ID. A null ID yields false because equals is
	// called on the constant.
	@Override
	public boolean isRoot() {
		return ROOT_ID.equals(this.getId());
	}
}
