/*
 * Persists one organisation group as a row of t_system_group and exposes it as a TreeNode keyed by
 * String ids, so inherited tree code reads and writes it through the overridden id, title,
 * parent-id, lft and rgt accessors. The public String constants hold property names for name-based
 * references to the fields. Every accessor just stores or returns its field with no checks. isRoot
 * decides which group heads the tree. Its answer depends on the application's SaaS slave mode and
 * the current SaaS id, so the same object can give different answers in different contexts.
 */
package io.maple.framework.system.entity;

import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.tree.data.TreeNode;
import io.maple.framework.listener.Application;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_system_group")
public class GroupEntity
        extends TreeNode<String> {

    /**
     * 生成的序列化ID
     */
    private static final long serialVersionUID = 180472733030740554L;
    /**
     * Fixed id of the root group when the application is not in SaaS slave mode; isRoot compares
     * the id against it.
     */
    public static final String ROOT_ID = "999999";
    public static final String CACHE_NAME = "dict_group_cache";
    public static final String ENTITY_TABLE_NAME = "t_system_group";
    /**
     * 数据所有组
     */
    public static final String GROUP_MARK = "groupMark";
    /**
     * 组名称
     */
    public static final String GROUP_NAME = "groupName";
    /**
     * 组简拼
     */
    public static final String GROUP_SIMPLE = "groupSimple";
    /**
     * 是否禁用
     */
    public static final String IS_STOP = "isStop";
    /**
     * 父类型ID
     */
    public static final String PARENT_ID = "parentId";
    /**
     * 描述
     */
    public static final String GROUP_DETAIL = "groupDetail";
    /**
     * 创建时间
     */
    public static final String CREATE_DATE = "createDate";
    /**
     * 修改时间
     */
    public static final String UPDATE_DATE = "updateDate";
    /**
     * 删除状态
     */
    public static final String DELETE_STATE = "deleteState";
    /**
     * 左节点
     */
    public static final String LFT = "lft";
    /**
     * 右节点
     */
    public static final String RGT = "rgt";
    /**
     * 组织机构编码
     */
    public static final String ORGANIZATION_TYPE = "organizationType";
    /**
     * 行政部门字典值
     */
    public static final String ADMINISTRATIVEDIVISION = "administrativedivision";
    /**
     * 联系电话
     */
    public static final String PHONE = "phone";
    /**
     * 负责人
     */
    public static final String PRINCIPAL = "principal";

    /**
     * 部门编号
     */
    public static final String CODE = "code";
    /**
     * 负账号租户信息
     */
    public static final String SAAS_ID = "saasId";
    /**
     * Hibernate's uuid strategy fills this with a 32-character hexadecimal string when the row is
     * inserted; the id constructor and setId let a caller assign one directly.
     */
    @Id
    @GenericGenerator(name = "gen", strategy = "uuid")
    @GeneratedValue(generator = "gen")
    private String id;
    private String groupMark;

    /**
     * The Java property is title, matching TreeNode's accessors, while the column is groupName;
     * note that the GROUP_NAME constant reads groupName, not title.
     */
    @Column(name = "groupName")
    private String title;
    private String groupSimple;
    private String isStop;
    private String parentId;
    private String groupDetail;
    /**
     * Creation and update times are kept as plain strings; no date format is enforced here.
     */
    private String createDate;
    private String updateDate;
    private String deleteState;
    /**
     * lft and rgt are plain longs handed to TreeNode through the overridden accessors; nothing
     * here checks them against each other or against parentId.
     */
    @Column(name = "lft")
    private long lft;
    @Column(name = "rgt")
    private long rgt;
    private String organizationType; //组织机构编码
    @Column(name = "administrativedivision")
    private String administrativedivision;//行政部门字典值
    @Column(name = "phone")
    private String phone; //联系电话
    @Column(name = "principal")
    private String principal; //负责人
    /**
     * Property saasId maps to column saas_id. isRoot does not read this field: it compares the id
     * with the SaaS id from the context.
     */
    @Column(name = "saas_id")
    private String saasId; //负账号租户信息

    public GroupEntity() {
    }

    /**
     * Builds an instance carrying only an id; every other String field stays null and lft and rgt
     * stay 0.
     */
    public GroupEntity(String id) {
        this.id = id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setGroupMark(String groupMark) {
        this.groupMark = groupMark;
    }

    public String getGroupMark() {
        return groupMark;
    }

    /**
     * Supplies TreeNode's title from the groupName column.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroupSimple(String groupSimple) {
        this.groupSimple = groupSimple;
    }

    public String getGroupSimple() {
        return groupSimple;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }

    public String getIsStop() {
        return isStop;
    }

    @Override
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    public void setGroupDetail(String groupDetail) {
        this.groupDetail = groupDetail;
    }

    public String getGroupDetail() {
        return groupDetail;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setDeleteState(String deleteState) {
        this.deleteState = deleteState;
    }

    public String getDeleteState() {
        return deleteState;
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

    public void setOrganizationType(String organizationType) {
        this.organizationType = organizationType;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    public void setAdministrativedivision(String administrativedivision) {
        this.administrativedivision = administrativedivision;
    }

    public String getAdministrativedivision() {
        return administrativedivision;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getSaasId() {
        return saasId;
    }

    public void setSaasId(String saasId) {
        this.saasId = saasId;
    }

    /**
     * In SaaS slave mode a tenant's root is the group whose id equals the current SaaS id from
     * ApplicationContextHolder; Objects.equals makes a null id match only when that SaaS id is
     * also null. Otherwise the root is the fixed id 999999 and a null id gives false. For example,
     * a group with id 999999 is root outside slave mode, but in slave mode only if the current
     * SaaS id is also 999999.
     */
    @Override
    public boolean isRoot() {
        if (Application.getInstance().isSaasSlaveMode()) {
            return Objects.equals(id, ApplicationContextHolder.getCurrentSaasId());
        } else {
            return ROOT_ID.equals(id);
        }
    }
}
