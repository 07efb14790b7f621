/*
 * Maps one row of t_system_external_interfaces to a JPA entity that records a service offered to a
 * subsystem: its service id, bean id, class name, request and response content, description,
 * creator and creation time. Besides plain getters and setters, it implements the base entity's
 * generic setValue and getValue, which read and write a field by name. Callers must pass the exact
 * strings held in the constants declared at the top. The primary key has no constant and no case
 * in either switch. Hibernate's uuid generator assigns it when a new instance is persisted with a
 * null id.
 */
package io.maple.framework.system.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 系统扩展服务表
 */
@Entity
@Table(name = "t_system_external_interfaces")
public class SystemExternalInterface extends io.maple.framework.core.data.Entity<String> {
    private static final long serialVersionUID = -13206048338031160L;
    /**
     * 实体表名
     */
    public static final String ENTITY_TABLE_NAME = "t_system_external_interfaces";
    /**
     * 服务编号,对应于子系统中的编号[serviceId]
     */
    public static final String SERVICE_ID = "serviceId";
    /**
     * 服务BeanId
     */
    public static final String BEAN_ID = "beanId";
    /**
     * 服务类名
     */
    public static final String CLASS_NAME = "className";
    /**
     * 请求内容
     */
    public static final String REQUEST_CONTENT = "requestContent";
    /**
     * 响应内容
     */
    public static final String RESPONSE_CONTENT = "responseContent";
    /**
     * 服务描述
     */
    public static final String DESCRIPTION = "description";
    /**
     * 创建者编号
     */
    public static final String CREATE_USER_ID = "createUserId";
    /**
     * 创建时间
     */
    public static final String CREATE_TIME = "createTime";

    /**
     * 主键
     */
    @Id
    @Column(name = "id")
    @GenericGenerator(name = "gen", strategy = "uuid")
    @GeneratedValue(generator = "gen")
    private String id;
    /**
     * 服务编号,对应于子系统中的编号
     */
    @Column(name = "service_id")
    private String serviceId;
    /**
     * 服务BeanId
     */
    @Column(name = "bean_id")
    private String beanId;
    /**
     * 服务类名
     */
    @Column(name = "class_name")
    private String className;
    /**
     * 请求内容
     */
    @Column(name = "request_content")
    private String requestContent;
    /**
     * 响应内容
     */
    @Column(name = "response_content")
    private String responseContent;
    /**
     * 服务描述
     */
    @Column(name = "description")
    private String description;
    /**
     * 创建者编号
     */
    @Column(name = "create_user_id")
    private String createUserId;
    /**
     * 创建时间
     */
    @Column(name = "create_time")
    private Date createTime;



    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public String getBeanId() {
        return beanId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Together with setId, this is the only way to reach the primary key, because the generic
     * accessors below have no case for it.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    /**
     * Assigns the field whose name matches one of the constants above. Values are cast to String,
     * or to Date for createTime, so a value of another type throws ClassCastException, while null
     * is stored as null. Unknown names, including "id", fall to the default branch and change
     * nothing, with no error. A null fieldName makes the string switch throw NullPointerException.
     */
    @Override
    public void setValue(String fieldName, Object value) {
        switch (fieldName) {
            case SERVICE_ID:
                this.serviceId = (String) value;
                break;
            case BEAN_ID:
                this.beanId = (String) value;
                break;
            case CLASS_NAME:
                this.className = (String) value;
                break;
            case REQUEST_CONTENT:
                this.requestContent = (String) value;
                break;
            case RESPONSE_CONTENT:
                this.responseContent = (String) value;
                break;
            case DESCRIPTION:
                this.description = (String) value;
                break;
            case CREATE_USER_ID:
                this.createUserId = (String) value;
                break;
            // createTime is the only field that is not a String. For example,
            // setValue(CREATE_TIME, new Date()) stores the date, but passing a date written as
            // text fails the cast.
            case CREATE_TIME:
                this.createTime = (Date) value;
                break;
            default:
                break;
        }
    }

    /**
     * Reads a field using the same names that setValue accepts. An unknown key returns null, which
     * a caller cannot tell apart from a field that is set but null. A null key throws
     * NullPointerException from the switch.
     */
    @Override
    public Object getValue(String key) {
        switch(key){
            case SERVICE_ID:
                return this.serviceId;
            case BEAN_ID:
                return this.beanId;
            case CLASS_NAME:
                return this.className;
            case REQUEST_CONTENT:
                return this.requestContent;
            case RESPONSE_CONTENT:
                return this.responseContent;
            case DESCRIPTION:
                return this.description;
            case CREATE_USER_ID:
                return this.createUserId;
            case CREATE_TIME:
                return this.createTime;
            default:
                return null;
        }
    }
}
