/*
 * Maps one scheduled-task log entry to a row of t_xt_scheduled_task_logs: the trigger and task
 * names it concerns, when it was written, its text, and an integer type. Plain accessors cover
 * each column. setValue and getValue offer the same six columns by the property names held in the
 * String constants.
 */
package io.maple.framework.system.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_xt_scheduled_task_logs")
public class Log extends io.maple.framework.core.data.Entity<Long> {

    /**
     * 序列化ID:
     */
    private static final long serialVersionUID = -11910657306384777L;

    public static final String ENTITY_TABLE_NAME = "t_xt_scheduled_task_logs";

    public static final String ID = "id";

    public static final String TRIGGER_NAME = "triggerName";

    public static final String TASK_NAME = "taskName";

    public static final String LOG_TIME = "logTime";

    public static final String LOG_CONTENT = "logContent";

    public static final String LOG_TYPE = "logType";


    /**
     * The database assigns the id on insert, so it stays null on a new entry until it is saved.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "trigger_name")
    private String triggerName;

    @Column(name = "task_name")
    private String taskName;

    @Column(name = "log_time")
    private Date logTime;

    @Column(name = "log_content")
    private String logContent;

    /**
     * Stored as a plain int that defaults to 0; this class defines no meanings for its values.
     */
    @Column(name = "log_type")
    private int logType;

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getLogType() {
        return logType;
    }
    /**
     * value must be the field's boxed type: Long for id, Date for logTime, Integer for logType,
     * String for the rest. A value of another type throws ClassCastException, and null for logType
     * throws NullPointerException when unboxed. An unknown name is ignored, and a null fieldName
     * throws NullPointerException from the switch.
     */
    @Override
    public void setValue(String fieldName, Object value){
        switch (fieldName) {
            case ID :
                this.id = (Long)value;
                break;
            case TRIGGER_NAME :
                this.triggerName = (String)value;
                break;
            case TASK_NAME :
                this.taskName = (String)value;
                break;
            case LOG_TIME :
                this.logTime = (Date)value;
                break;
            case LOG_CONTENT :
                this.logContent = (String)value;
                break;
            case LOG_TYPE :
                this.logType = (Integer)value;
                break;
        }
    }

    /**
     * logType comes back boxed as an Integer. Any name outside the six constants returns null, the
     * same result a null-valued field gives.
     */
    @Override
    public Object getValue(String fieldName){
        switch (fieldName) {
            case ID :
                return this.id ;
            case TRIGGER_NAME :
                return this.triggerName ;
            case TASK_NAME :
                return this.taskName ;
            case LOG_TIME :
                return this.logTime ;
            case LOG_CONTENT :
                return this.logContent ;
            case LOG_TYPE :
                return this.logType ;
            default:
                return null;
        }
    }
}
