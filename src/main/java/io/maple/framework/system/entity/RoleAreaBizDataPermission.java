/*
 * Maps one row of t_system_area_biz_data_permission, which ties a role id and an area code to a
 * permission value plus an inheritable flag. The permission is stored twice, as an int and as a
 * string, in separate columns. Fields are reached through plain accessors or by property name
 * through setValue and getValue. The role is referenced by its String id rather than by an
 * association, so nothing here checks that the role exists.
 */
package io.maple.framework.system.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_system_area_biz_data_permission")
public class RoleAreaBizDataPermission extends io.maple.framework.core.data.Entity<Long> {

    /**
     * 序列化ID:
     */
    private static final long serialVersionUID = -75554473174527352L;

    public static final String ENTITY_TABLE_NAME = "t_system_area_biz_data_permission";

    public static final String ID = "id";

    public static final String ROLE_ID = "roleId";

    public static final String AREA_CODE = "areaCode";

    public static final String PERMISSION_VALUE = "permissionValue";

    public static final String INHERITABLE = "inheritable";

    public static final String PERMISSION_VALUE_S = "permissionValueS";


    /**
     * The database assigns the id on insert, so it stays null until the row is saved.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain String column, not a mapped relation, so loading this row joins no role.
     */
    @Column(name = "role_id")
    private String roleId;

    @Column(name = "area_code")
    private String areaCode;

    /**
     * permissionValue and permissionValueS are independent columns; setting one does not update
     * the other, and the int defaults to 0.
     */
    @Column(name = "permission_value")
    private int permissionValue;

    /**
     * Its getter is getInheritable rather than isInheritable.
     */
    @Column(name = "inheritable")
    private boolean inheritable;

    @Column(name = "permission_value_s")
    private String permissionValueS;

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setPermissionValue(int permissionValue) {
        this.permissionValue = permissionValue;
    }

    public int getPermissionValue() {
        return permissionValue;
    }

    public void setInheritable(boolean inheritable) {
        this.inheritable = inheritable;
    }

    public boolean getInheritable() {
        return inheritable;
    }

    public void setPermissionValueS(String permissionValueS) {
        this.permissionValueS = permissionValueS;
    }

    public String getPermissionValueS() {
        return permissionValueS;
    }
    /**
     * Casts value to the field's boxed type: Long for id, Integer for permissionValue, Boolean for
     * inheritable, String for the rest. A mismatched type throws ClassCastException, and null for
     * the int or boolean field throws NullPointerException on unboxing. Unknown names are ignored,
     * and a null fieldName throws NullPointerException.
     */
    @Override
    public void setValue(String fieldName, Object value){
        switch (fieldName) {
            case ID :
                this.id = (Long)value;
                break;
            case ROLE_ID :
                this.roleId = (String)value;
                break;
            case AREA_CODE :
                this.areaCode = (String)value;
                break;
            case PERMISSION_VALUE :
                this.permissionValue = (Integer)value;
                break;
            case INHERITABLE :
                this.inheritable = (Boolean)value;
                break;
            case PERMISSION_VALUE_S :
                this.permissionValueS = (String)value;
                break;
        }
    }

    /**
     * Primitive fields come back boxed, for example permissionValue 4 as Integer 4 and inheritable
     * as Boolean. Names outside the six constants return null.
     */
    @Override
    public Object getValue(String fieldName){
        switch (fieldName) {
            case ID :
                return this.id ;
            case ROLE_ID :
                return this.roleId ;
            case AREA_CODE :
                return this.areaCode ;
            case PERMISSION_VALUE :
                return this.permissionValue ;
            case INHERITABLE :
                return this.inheritable ;
            case PERMISSION_VALUE_S :
                return this.permissionValueS ;
            default:
                return null;
        }
    }
}
