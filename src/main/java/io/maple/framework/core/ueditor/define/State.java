/*
 * Contract for an action result: success flag, named string or long entries, and JSON rendering.
 */
package io.maple.framework.core.ueditor.define;

/**
 * 状态接口
 *
 */
public interface State {
    boolean isSuccess();

    void putInfo(String name, String val);

    void putInfo(String name, long val);

    String toJSONString();
}
