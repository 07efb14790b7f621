/*
 * Maps one role to a row of t_system_role. A role has a generated string id, a name, a
 * description, a data type, a parent id, stop and delete states, creation and update dates kept as
 * strings, and a SaaS id. Every accessor stores or returns its field without checks. Of its base
 * class's methods it overrides only setId and getId; the String constants give the property names.
 */
package io.maple.framework.system.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "t_system_role")
public class RoleEntity
        extends io.maple.framework.core.data.Entity<String> {
    private static final long serialVersionUID = -12635813443367147L;
    public static final String ENTITY_TABLE_NAME = "t_system_role";

    public static final String ROLE_NAME = "roleName";
    public static final String CREATE_DATE = "createDate";
    public static final String UPDATE_DATE = "updateDate";
    public static final String DELETE_STATE = "deleteState";
    public static final String IS_STOP = "isStop";
    public static final String ROLE_DETAIL = "roleDetail";
    public static final String DATA_TYPE = "dataType";
    public static final String PARENT_ID = "parentId";
    public static final String SAAS_ID="saasId";
    /**
     * Hibernate's uuid strategy fills the id with a 32-character hexadecimal string on insert,
     * which fits the varchar(32) roleId column in RoleMenuEntity.
     */
    @Id
    @Column(name = "id")
    @GenericGenerator(name = "gen", strategy = "uuid")
    @GeneratedValue(generator = "gen")
    private String id;
    @Column(name = "roleName")
    private String roleName;

    /**
     * Dates are plain strings; no format is enforced here.
     */
    @Column(name = "createDate")
    private String createDate;
    @Column(name = "updateDate")
    private String updateDate;
    @Column(name = "deleteState")
    private String deleteState;
    @Column(name = "isStop")
    private String isStop;
    @Column(name = "roleDetail")
    private String roleDetail;
    @Column(name = "dataType")
    private String dataType;
    /**
     * The parent is held as a bare id, not a relation; nothing here checks that it exists or that
     * roles do not form a cycle.
     */
    @Column(name = "parentId")
    private String parentId;
    /**
     * The property name is saasId, as in SAAS_ID, but the column is saas_id.
     */
    @Column(name = "saas_id")
    private String saasId;

    public RoleEntity() {
    }

    /**
     * Builds an instance carrying only an id; all other fields stay null.
     */
    public RoleEntity(String id) {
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

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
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

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }

    public String getIsStop() {
        return isStop;
    }

    public void setRoleDetail(String roleDetail) {
        this.roleDetail = roleDetail;
    }

    public String getRoleDetail() {
        return roleDetail;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSaasId() {
        return saasId;
    }

    public void setSaasId(String saasId) {
        this.saasId = saasId;
    }
}
