/*
 * Join entity for t_system_usergroup that links one user to one group through two many-to-one
 * references. A user in several groups therefore has one row per group. Both join columns use
 * ConstraintMode.NO_CONSTRAINT, so schema generation creates no database foreign keys, and the ids
 * stored in a row are not checked against the user or group tables. objId is a UUID string filled
 * by the uuid2 generator declared on the class.
 */
package io.maple.framework.system.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户和组关联实体类,该表主要是用来标识用户属于那个组别.
 */
@Entity
@Table(name = "t_system_usergroup")
@GenericGenerator(name = "uuid2", strategy = "uuid")
public class UserGroupEntity implements Serializable {


    /** 序列化编号 */
    private static final long serialVersionUID = -6467201470244040861L;
    /** 主键ID */
    @Id
    @GeneratedValue(generator ="uuid2")
    @Column(columnDefinition = "varchar(32) COMMENT '主键ID'")
    private String objId;

    /** 用户实体ID */
    @ManyToOne
    @JoinColumn(name = "userId", columnDefinition = "varchar(32) COMMENT '审核人'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private UserEntity userEntity;

    /** 组别实体ID */
    @ManyToOne
    @JoinColumn(name = "groupId", columnDefinition = "varchar(32) COMMENT '审核人'", foreignKey = @ForeignKey(name = "none", value = ConstraintMode.NO_CONSTRAINT))
    private GroupEntity groupEntity;

    /**
     * No-argument constructor that JPA uses when it loads rows.
     */
    public UserGroupEntity(){
        super();
    }

    /**
     * Builds a new link from its two ends. objId stays null until the entity is persisted and the
     * generator assigns it.
     */
    public UserGroupEntity(UserEntity userEntity,GroupEntity groupEntity){
        this.userEntity = userEntity;
        this.groupEntity = groupEntity;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }
}
