/*
 * Join entity for t_system_userrole that links one user to one role. The table is indexed on both
 * roleId and userId, so lookups from either side can use an index. The join columns carry no
 * database foreign key, so the stored ids are not checked against the role or user tables. With no
 * explicit constructor, the class gets Java's default one, so a row is built empty and filled
 * through its setters.
 */
package io.maple.framework.system.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户和角色管理关系表
 */
@Entity
@Table(name = "t_system_userrole", indexes = {@Index(columnList = "roleId"), @Index(columnList = "userId")})
@GenericGenerator(name = "uuid2", strategy = "uuid")
public class UserRoleEntity implements Serializable {

    /** 序列化编号 */
    private static final long serialVersionUID = 6489494759765253876L;

    // Primary key. It is a UUID string from the uuid2 generator and stays null on a new instance
    // until the entity is persisted.
    @Id
    @GeneratedValue(generator ="uuid2")
    @Column(columnDefinition = "varchar(32) COMMENT '主键ID'")
    private String objId;

    /** 角色信息实体 */
    @ManyToOne
    @JoinColumn(name = "roleId", columnDefinition = "varchar(32) COMMENT '审核人'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private RoleEntity roleEntity;

    /** 用户信息实体 */
    @ManyToOne
    @JoinColumn(name = "userId", columnDefinition = "varchar(32) COMMENT '审核人'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private UserEntity userEntity;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public RoleEntity getRoleEntity() {
        return roleEntity;
    }

    public void setRoleEntity(RoleEntity roleEntity) {
        this.roleEntity = roleEntity;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }
}
