/*
 * Result for the editor backend: a success flag plus an ordered info map, rendered as JSON with
 * "state" first. On success the state is "SUCCESS"; on failure it is the message for the given
 * code. infoMap is protected so that MultiState can collect each entry's fields.
 */
package io.maple.framework.core.ueditor.define;

import io.maple.framework.core.utils.JSONUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单个结果状态，输出编辑器需要的json：{"state":"SUCCESS", ...}
 *
 */
public class BaseState implements State {

    private static final String SUCCESS = "SUCCESS";

    private boolean state;
    private String info;
    /**
     * Insertion order is kept, so fields appear in the JSON in putInfo order.
     */
    protected Map<String, Object> infoMap = new LinkedHashMap<>();

    public BaseState(boolean state) {
        this.state = state;
        // Code -1 matches no case and yields "未知错误".
        this.info = state ? SUCCESS : message(-1);
    }

    public BaseState(boolean state, int infoCode) {
        this.state = state;
        this.info = state ? SUCCESS : message(infoCode);
    }

    @Override
    public boolean isSuccess() {
        return this.state;
    }

    @Override
    public void putInfo(String name, String val) {
        this.infoMap.put(name, val);
    }

    @Override
    public void putInfo(String name, long val) {
        this.infoMap.put(name, val);
    }

    @Override
    public String toJSONString() {
        return JSONUtils.toJSONString(toMap());
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // "state" goes in first. A "state" key in infoMap would replace the value but keep that
        // first position.
        map.put("state", this.info);
        map.putAll(this.infoMap);
        return map;
    }

    /**
     * 失败码对应的提示信息，编辑器直接显示state的内容
     */
    private static String message(int code) {
        // For example, code 4 gives "文件上传失败"; any unlisted code gives the default.
        switch (code) {
            case 1:
                return "文件大小超出限制";
            case 4:
                return "文件上传失败";
            case 5:
                return "上传表单不是multipart/form-data类型";
            case 7:
                return "未找到上传数据";
            case 8:
                return "不允许的文件格式";
            case 301:
                return "指定路径不是目录";
            case 302:
                return "指定路径不存在";
            default:
                return "未知错误";
        }
    }
}
