/*
 * Maps one link row of t_system_rolemenu, which joins a RoleEntity to an AuthMangEntity through
 * the roleId and authId columns and has its own generated string key. It implements Serializable
 * directly instead of extending the framework Entity base used by the other classes here, so it
 * has no name-based setValue or getValue.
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
 * <p>Title: RoleMenuEntity</p>
 * <p>Description:角色-菜单-权限关联关系 </p>
 *
 */
@Entity
@Table(name = "t_system_rolemenu", indexes = {@Index(columnList = "roleId"), @Index(columnList = "authId")})//ddl-auto=create、update时才自动创建表和索引
@GenericGenerator(name = "uuid2", strategy = "uuid")
public class RoleMenuEntity implements Serializable {

    private static final long serialVersionUID = 4654661361509731404L;

    // The uuid generator declared on the class produces 32 hexadecimal characters, which fits the
    // varchar(32) column.
    @Id
    @GeneratedValue(generator = "uuid2")
    @Column(columnDefinition = "varchar(32) COMMENT '主键ID'")
    private String objId;

    // Both associations use JPA's default eager fetch for many-to-one. NO_CONSTRAINT means schema
    // generation creates no foreign key, so the database does not check that a roleId or authId
    // matches an existing row.
    @ManyToOne
    @JoinColumn(name = "roleId", columnDefinition = "varchar(32) COMMENT '角色ID'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private RoleEntity roleEntity;    //角色

    @ManyToOne
    @JoinColumn(name = "authId", columnDefinition = "varchar(32) COMMENT '权限ID'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private AuthMangEntity authMang;  //权限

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

    public AuthMangEntity getAuthMang() {
        return authMang;
    }

    public void setAuthMang(AuthMangEntity authMang) {
        this.authMang = authMang;
    }


}
