/*
 * File-list result that gathers each entry's info map and adds them as "list" after the base
 * fields.
 */
package io.maple.framework.core.ueditor.define;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多个结果状态（文件列表），输出：{"state":"SUCCESS","list":[{"url":...}],"start":0,"total":0}
 *
 */
public class MultiState extends BaseState {

    private List<Map<String, Object>> stateList = new ArrayList<>();

    public MultiState(boolean state) {
        super(state);
    }

    public void addState(BaseState state) {
        // Stores the map itself, not a copy, so later putInfo calls on that entry still reach the
        // output.
        this.stateList.add(state.infoMap);
    }

    @Override
    protected Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("list", this.stateList);
        return map;
    }
}
