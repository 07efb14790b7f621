/*
 * Maps one scheduled-task job to a row of t_xt_scheduled_task_jobs: its name, title, description,
 * the class name in clazz, three scheduling flags, creation time, trigger count, cluster flag and
 * SaaS mode. Its triggers come from a one-to-many association that is loaded together with the
 * job. setValue and getValue give name-based access to the persisted scalar columns through the
 * public String constants. executing, scheduled and groupName live only in memory and are not
 * mapped to columns.
 */
package io.maple.framework.system.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "t_xt_scheduled_task_jobs")
public class Job extends io.maple.framework.core.data.Entity<Long> {

    /**
     * 序列化ID:
     */
    private static final long serialVersionUID = -11911254672555714L;

    public static final String ENTITY_TABLE_NAME = "t_xt_scheduled_task_jobs";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String CLAZZ = "clazz";

    public static final String VOLATILITY = "volatility";

    public static final String DURABILITY = "durability";

    public static final String REQUESTS_RECOVERY = "requestsRecovery";

    public static final String CREATED_ON = "createdOn";

    public static final String TRIGGER_COUNT = "triggerCount";

    public static final String CLUSTER = "cluster";

    public static final String SAAS_MODE = "saasMode";

    /**
     * Unlike the column constants above, TRIGGERS, EXECUTING and SCHEDULED have no case in
     * setValue or getValue: setValue ignores them and getValue returns null for them.
     */
    public static final String TRIGGERS = "triggers";

    /**
     * IDENTITY generation lets the database assign the id on insert, so id stays null on a new
     * instance until the row is saved.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "title")
    private String title;

    @Column(name = "description")
    private String description;

    /**
     * Holds a class name as text; nothing here loads it or checks that it exists.
     */
    @Column(name = "clazz")
    private String clazz;

    @Column(name = "volatility")
    private boolean volatility;

    @Column(name = "durability")
    private boolean durability;

    @Column(name = "requests_recovery")
    private boolean requestsRecovery;

    /**
     * When written to JSON the date is formatted as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the
     * server's time zone; the column itself stores the Date value.
     */
    @Column(name = "created_on")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createdOn;

    /**
     * Stored as its own column, not derived from triggers.size(); nothing here keeps the two in
     * step.
     */
    @Column(name = "trigger_count")
    private int triggerCount;

    /**
     * Property cluster maps to column is_cluster, and its getter uses the is prefix while the
     * other boolean getters use get.
     */
    @Column(name = "is_cluster")
    private boolean cluster;

    @Column(name = "saas_mode")
    private String saasMode;

    /**
     * The job_id foreign key lives on the Trigger table. Triggers are fetched eagerly with every
     * job, and only REMOVE cascades: deleting a job deletes its triggers, but saving a job does
     * not save new triggers in the set. JSON output skips a property named job on each Trigger,
     * which keeps a back-reference from recursing.
     */
    @JsonIgnoreProperties("job")
    @JoinColumn(name="job_id")
    @OneToMany(targetEntity=Trigger.class,cascade={CascadeType.REMOVE},fetch = FetchType.EAGER)
    private Set<Trigger> triggers;

    public static final String EXECUTING = "executing";

    public static final String SCHEDULED = "scheduled";

    /**
     * Transient fields are not mapped to columns, so every loaded job starts with executing and
     * scheduled false until runtime code sets them.
     */
    @Transient
    private boolean executing;

    @Transient
    private boolean scheduled;

    /**
     * Not persisted; each instance starts with DEFAULT until setGroupName is called.
     */
    @Transient
    private String groupName = "DEFAULT";

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the field itself, so changes to the set act on the job's own collection.
     */
    public Set<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(Set<Trigger> triggers) {
        this.triggers = triggers;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getClazz() {
        return clazz;
    }

    public void setVolatility(boolean volatility) {
        this.volatility = volatility;
    }

    public boolean getVolatility() {
        return volatility;
    }

    public void setDurability(boolean durability) {
        this.durability = durability;
    }

    public boolean getDurability() {
        return durability;
    }

    public void setRequestsRecovery(boolean requestsRecovery) {
        this.requestsRecovery = requestsRecovery;
    }

    public boolean getRequestsRecovery() {
        return requestsRecovery;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public boolean isCluster() {
        return cluster;
    }

    public String getSaasMode() {
        return saasMode;
    }

    public void setSaasMode(String saasMode) {
        this.saasMode = saasMode;
    }
    /**
     * Matches the field name against the column constants and casts value to the field's boxed
     * type: Long for id, Boolean for the three flags and cluster, Integer for triggerCount, Date
     * for createdOn. A value of another type throws ClassCastException, and null for a primitive
     * field throws NullPointerException on unboxing. An unknown name is silently ignored, and a
     * null fieldName throws NullPointerException from the String switch.
     */
    @Override
    public void setValue(String fieldName, Object value){
        switch (fieldName) {
            case ID :
                this.id = (Long)value;
                break;
            case NAME :
                this.name = (String)value;
                break;
            case TITLE :
                this.title = (String)value;
                break;
            case DESCRIPTION :
                this.description = (String)value;
                break;
            case CLAZZ :
                this.clazz = (String)value;
                break;
            case VOLATILITY :
                this.volatility = (Boolean)value;
                break;
            case DURABILITY :
                this.durability = (Boolean)value;
                break;
            case REQUESTS_RECOVERY :
                this.requestsRecovery = (Boolean)value;
                break;
            case CREATED_ON :
                this.createdOn = (Date)value;
                break;
            case TRIGGER_COUNT :
                this.triggerCount = (Integer)value;
                break;
            case CLUSTER :
                this.cluster = (Boolean)value;
                break;
            case SAAS_MODE :
                this.saasMode = (String)value;
                break;
        }
    }

    /**
     * Mirrors setValue. Primitive fields come back boxed, for example triggerCount 3 as Integer 3.
     * Any name without a case, including triggers, falls to default and returns null; a null
     * fieldName throws NullPointerException.
     */
    @Override
    public Object getValue(String fieldName){
        switch (fieldName) {
            case ID :
                return this.id ;
            case NAME :
                return this.name ;
            case TITLE :
                return this.title ;
            case DESCRIPTION :
                return this.description ;
            case CLAZZ :
                return this.clazz ;
            case VOLATILITY :
                return this.volatility ;
            case DURABILITY :
                return this.durability ;
            case REQUESTS_RECOVERY :
                return this.requestsRecovery ;
            case CREATED_ON :
                return this.createdOn ;
            case TRIGGER_COUNT :
                return this.triggerCount ;
            case CLUSTER :
                return this.cluster ;
            case SAAS_MODE :
                return this.saasMode ;
            default:
                return null;
        }
    }
}
