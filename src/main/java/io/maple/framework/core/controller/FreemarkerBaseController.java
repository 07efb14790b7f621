/*
 * Collects on each controller instance the data a Freemarker page needs: template values in dataX,
 * JavaScript declarations in clientJavaScriptVars, and form data that is folded into that script
 * when it is read. execute or executeDialog records the content template, sets the __d__ flag and
 * returns the name of a master layout view. The state lives in instance fields and grows with each
 * call on the same instance.
 */
package io.maple.framework.core.controller;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.JSONUtils;

import java.util.Date;

public abstract class FreemarkerBaseController extends BaseController {

    /**
     * Each addClientJavaScriptVar call appends one declaration, and nothing in this class clears
     * the buffer.
     */
    private StringBuffer clientJavaScriptVars = new StringBuffer();
    private MapEx formDatas = new MapEx();
    private String template;
    private MapEx dataX = new MapEx();

    /**
     * 直接跳转到屏的内容，不带任何容器样式
     *
     * @param template
     * @return
     */
    protected String execute(String template) {
        setTemplate(template);
        addTmplData("__d__", false);
        return "master/default";
    }


    /**
     * 跳转到对话框窗口内容，带由框架帮助实现的对话框容器样式
     *
     * @param template
     * @return
     */
    protected String executeDialog(String template) {
        setTemplate(template);
        addTmplData("__d__", true);
        return "master/dialog";
    }

    /**
     * 为客户端程序(JavaScript)添加变量
     *
     * @param variableName
     * @param value
     * @return
     */
    public FreemarkerBaseController addClientJavaScriptVar(String variableName, Object value) {
        String val = "";
        // Scalars and null are wrapped in {"v":...} and read back with .v, so JSON serialization
        // does the quoting and escaping; e.g. the string a"b becomes {"v":"a\"b"}.v.
        if (value instanceof Number || value instanceof String || value instanceof Boolean|| value instanceof Character || value == null) {
            MapEx holder = new MapEx();
            holder.set("v", value);
            val = JSONUtils.toJSONString(holder) + ".v";
        } else if (value instanceof Date) {
            // Dates become a JavaScript Date built from epoch milliseconds, so the browser parses
            // no date string or time zone.
            val = "new Date(" + ((Date) value).getTime() + ")";
        } else {
            val = JSONUtils.toJSONString(value);
        }
        // The variable name is written unchanged, so it must already be a valid JavaScript
        // identifier; each declaration ends with CRLF.
        clientJavaScriptVars.append("var ").append(variableName).append("=").append(val).append(";\r\n");
        return this;
    }

    /**
     * 取得提供给客户端的JavaScript脚本
     *
     * @return
     */
    public String getClientJavaScriptVars() {
        // Form data is appended once as __kit_form_data__ and then cleared, so a later call
        // returns the same script without repeating it until new form data is added.
        if (!formDatas.isEmpty()) {
            clientJavaScriptVars.append("var __kit_form_data__=").append(JSONUtils.toJSONString(formDatas)).append(";\r\n");
            formDatas.clear();
        }
        return clientJavaScriptVars.toString();
    }


    /************************************************
     * 提供给客户端程序（典型的如Javascript）的表单数据
     ************************************************/

    public FreemarkerBaseController addFormData(String formName, Object data) {
        // Reusing a form name overwrites the earlier value.
        formDatas.set(formName, data);
        return this;
    }


    public FreemarkerBaseController addFormData(MapEx data) {
        // Both one-argument overloads store under the name "form"; a MapEx argument selects this
        // overload at compile time with the same result.
        return addFormData("form", data);
    }

    public FreemarkerBaseController addFormData(Object data) {
        return addFormData("form", data);
    }

    /**
     * 添加freemaker data
     *
     * @param key
     * @param value
     * @return
     */
    protected FreemarkerBaseController addTmplData(String key, Object value) {
        dataX.set(key, value);
        return this;
    }

    protected FreemarkerBaseController addTmplData(String key, long value) {
        dataX.set(key, value);
        return this;
    }

    public boolean isDialog() {
        // Only the exact value "1" means dialog; a missing parameter reads as an empty string and
        // means not dialog.
        return "1".equals(requestString("__d__"));
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public MapEx getDataX() {
        return dataX;
    }

    public void setDataX(MapEx dataX) {
        this.dataX = dataX;
    }

}
