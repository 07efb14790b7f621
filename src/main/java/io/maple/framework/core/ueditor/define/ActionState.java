/*
 * Enumerates action status values; UNKNOW_ERROR is the only constant.
 */
package io.maple.framework.core.ueditor.define;

/**
 * 状态定义
 *
 */
public enum ActionState {
    UNKNOW_ERROR
}
