/*
 * Holds message codes as string constants, each equal to its own name, used as keys into the
 * business message cache that MessageTranslator reads.
 */
package io.maple.framework.core.app.message;

public abstract class DefaultMessageCodes {
    /**
     * 没有实现的功能
     */
    public static final String NOT_IMPLEMENT = "NOT_IMPLEMENT";
    /**
     * 访问权限不足
     */
    public static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    /**
     * 业务消息代码重复
     */
    public static final String DUPLICATE_BUSINESS_MESSAGE_CODE = "DUPLICATE_BUSINESS_MESSAGE_CODE";
    /**
     * 重复的模块名称
     */
    public static final String DUPLICATE_MODULE_NAME = "DUPLICATE_MODULE_NAME";
    /**
     * 定时任务不存在
     */
    public static final String SCHEDULED_TASK_NOT_EXISTS = "SCHEDULED_TASK_NOT_EXISTS";
    /**
     * These codes carry no description, but follow the same rule: the value is the constant's own
     * name.
     */
    public static final String ITEM_NOT_FOUND = "ITEM_NOT_FOUND";
    public static final String INVALID_PASSWORD = "INVALID_PASSWORD";

    public static final String SCHEDULED_TASK_NAME_EXISTS = "SCHEDULED_TASK_NAME_EXISTS";

    public static final String SCHEDULED_TASK_JOB_CLASS_NOT_FOUND = "SCHEDULED_TASK_JOB_CLASS_NOT_FOUND";
}
