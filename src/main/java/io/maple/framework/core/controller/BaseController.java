/*
 * Gives every controller a shared toolkit for one request. A model-attribute hook stores the
 * current servlet request and response in per-thread slots before handler methods run, and the
 * other methods read parameters, session values and the logged-in user through those slots.
 * Parameter helpers turn raw request strings into escaped maps, id lists, numbers, JSON maps or
 * lists and Excel column settings. Response helpers build the standard result maps, file
 * downloads, plain text and redirect views. The helpers only work on a request thread after
 * modelAttr has run, because getRequest and getResponse return whatever that thread last stored,
 * or null if nothing was stored.
 */
package io.maple.framework.core.controller;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.tree.controller.TreeController;
import io.maple.framework.core.utils.Converter;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.ResponseUtil;
import io.maple.framework.core.utils.StringEscapeUtil;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.UserEntity;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.SecurityUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 所有Controller的基类，描述和规范Controller的公共API
 *
 */
public abstract class BaseController {

    // Controllers are singletons; each request thread keeps its own request and response.
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();
    private final ThreadLocal<HttpServletResponse> response = new ThreadLocal<>();

    @ModelAttribute
    public void modelAttr(HttpServletRequest request, HttpServletResponse response) {
        this.request.set(request);
        this.response.set(response);
    }

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public HttpServletResponse getResponse() {
        return response.get();
    }

    /**
     * 构建标准分页返回list
     * @param list
     * @return
     */
    public MapEx<?, ?> responseList(List<?> list) {
        // The success code is the string "0", while the error builders below store a Long -1 or
        // the given int, so the JSON code field differs in type between success and error.
        return MapEx.create("data", list).set("code", "0");
    }

    public MapEx<?, ?> responseErrorList(String errorMsg) {
        return MapEx.create("code", -1L).set("msg", errorMsg);
    }

    public MapEx<?, ?> responseErrorList(int errorCode, String errorMsg) {
        return MapEx.create("code", errorCode).set("msg", errorMsg);
    }

    protected List<String> requestIdList(String... key) {
        // The key is optional: with no argument the parameter named "ids" is read, and if several
        // keys are passed only the first one counts.
        String k = key.length > 0 ? key[0] : "ids";
        return Utils.asIdListStr(getRequest().getParameter(k));
    }

    protected List<Long> requestIdListLong(String... key) {
        String k = key.length > 0 ? key[0] : "ids";
        return Utils.asIdList(getRequest().getParameter(k));
    }

    protected String[] requestExcelTitles() {
        // A missing parameter reads as an empty string, and "".split(",") returns a one-element
        // array holding "" rather than an empty array.
        return requestString("excelTitles").split(",");
    }

    protected String[] requestExcelFields() {
        return requestString("excelFields").split(",");
    }

    protected int[] requestExcelColWidths() {
        String[] excelColWidths = requestString("excelColWidths").split(",");
        int[] excelColWidthsInt = new int[excelColWidths.length];
        for (int i = 0; i < excelColWidths.length; i++) {
            // Each piece must be a plain integer: "120,80" gives {120, 80}, but "120, 80" or a
            // missing parameter (one empty piece) makes parseInt throw NumberFormatException.
            excelColWidthsInt[i] = Integer.parseInt(excelColWidths[i]);
        }
        return excelColWidthsInt;
    }

    /**
     * 获取HTTP请求对象中的参数，并封装为一个MapEx对象
     * @param unEscapeFileds 不需要escape的参数名
     * @return
     */
    public MapEx<?, ?> requestMapEx(String... unEscapeFileds) {
        MapEx<?, ?> map = new MapEx<>();
        Enumeration<String> enums = getRequest().getParameterNames();
        while (enums.hasMoreElements()) {
            String paramName = enums.nextElement();
            // getParameter returns only the first value, so a parameter sent several times keeps
            // just its first value in the map.
            String paramValue = getRequest().getParameter(paramName);
            // Values are HTML-escaped by default; only names listed in unEscapeFileds are stored
            // raw, e.g. a rich-text HTML field.
            if (isUnEscapeFiled(paramName, unEscapeFileds)) {
                map.put(paramName, paramValue);
            } else {
                map.put(paramName, StringEscapeUtil.escapeFrameworkHtml4(paramValue));
            }
        }
        return map;
    }

    private boolean isUnEscapeFiled(String field, String... unEscapeFileds) {
        // Names match exactly and case-sensitively; an empty list means every parameter gets
        // escaped.
        for (String unEscapeFiled : unEscapeFileds) {
            if (unEscapeFiled.equals(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标准成功返回
     *
     * @return
     */
    public Object responseSuccess() {
        // The result holds only the key __default_succ__ set to true, not the code field used by
        // the list builders.
        return MapEx.create("__default_succ__", true);
    }

    /**
     * 获取data，data已经经过一定的处理，比如某些前端传递过来的表单值需要
     * 逃逸，而某些表单值并不需要逃逸，如HTML表单，那么需要指定unEscapeField的值
     * @param unEscapeFileds
     * @return
     */
    public MapEx getData(String... unEscapeFileds) {
        return requestMapEx(unEscapeFileds);
    }

    /* 以下几个方法，是和权限、session相关的方法 */
    public UserEntity getCurrentUser() {
        // The helpers in this group expect a logged-in session; when the "user" attribute is
        // absent, getSessionData returns null and they throw NullPointerException.
        return getSessionData().getUser();
    }
    public boolean isSuperUser() {
        return getSessionData().getUser().isSuper();
    }
    private SessionData getSessionData() {
        // getSession() creates a session when none exists, so only the attribute lookup can yield
        // null here.
        return (SessionData) getRequest().getSession().getAttribute("user");
    }
    public String getCurrentAreaCode() {
        GroupEntity group = getSessionData().getGroup();
        // Users without a group on the session fall back to the root area id instead of null.
        if (group == null) {
            return AreaInfoEntity.ROOT_ID;
        }
        return group.getAdministrativedivision();
    }
    public String getCurrentUserId() {
        return getSessionData().getUserId();
    }

    public <E> E getCurrentSessionValue(String sessionAttributeKey) {
        // The unchecked cast takes its type from the caller's assignment, so a wrong type surfaces
        // as ClassCastException at the call site, not here.
        return (E) getRequest().getSession().getAttribute(sessionAttributeKey);
    }

    public String getCurrentOrganizationId() {
        GroupEntity group = getSessionData().getGroup();
        // The session's group id wins; only when no group is set does the user's own group id
        // serve as the organization.
        return group == null ? getSessionData().getUser().getGroupId() : group.getId();
    }

    /**
     * 返回文件
     */
    public ResponseEntity<byte[]> responseFile(String filePath, String clientDisplayFilename) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        // The UTF-8 bytes are re-read as ISO-8859-1 so each byte becomes one char; the header then
        // carries the raw UTF-8 bytes, which lets clients that decode them as UTF-8 show non-ASCII
        // names.
        String downloadFileName = new String(clientDisplayFilename.getBytes("UTF-8"), "ISO-8859-1");
        headers.setContentDispositionFormData("attachment", downloadFileName);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        File file = new File(filePath);
        // The whole file is loaded into memory first; a missing or unreadable path makes
        // readFileToByteArray throw IOException.
        return new ResponseEntity(FileUtils.readFileToByteArray(file), headers, HttpStatus.CREATED);
    }

    public ResponseEntity<byte[]> responseFile(byte[] file, String clientDisplayFilename) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        String downloadFileName = new String(clientDisplayFilename.getBytes("UTF-8"), "ISO-8859-1");
        headers.setContentDispositionFormData("attachment", downloadFileName);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // Same headers as the path variant, but the given bytes are sent as they are, without
        // touching the file system.
        return new ResponseEntity(file, headers, HttpStatus.CREATED);
    }

    /**
     * 返回文件
     */
    public ResponseEntity<byte[]> responseFile(File file, String clientDisplayFilename) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        String downloadFileName = new String(clientDisplayFilename.getBytes("UTF-8"), "ISO-8859-1");
        headers.setContentDispositionFormData("attachment", downloadFileName);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new ResponseEntity(FileUtils.readFileToByteArray(file), headers, HttpStatus.CREATED);
    }

    /**
     * 响应character类型字符串到客户端
     *
     * @param anyString
     */
    public void responseString(String anyString) {
        // Text is written in the application's configured encoding rather than the container
        // default.
        String encoding = Application.getInstance().getAppConfig().getAppEncoding();
        ResponseUtil.writeString(getResponse(), anyString, encoding);
    }

    /**
     * 当一个tree data 请求来到这里时，将被交由TreeBehaviour处理
     */
    @ResponseBody
    @RequestMapping("/clientInterface")
    public Object clientInterface() {
        // Only subclasses that also implement TreeController answer this endpoint, delegating to
        // their tree behaviour with themselves as context; other subclasses return null.
        if (TreeController.class.isAssignableFrom(this.getClass()))
            return ((TreeController) this).treeBehaviour().execute(this);
        return null;
    }
    /* 请求参数获取 */
    public String requestString(String key) {
        // Missing parameters become an empty string, so the numeric and JSON readers below never
        // receive null.
        String ret = getRequest().getParameter(key);
        if (ret == null)
            ret = "";
        return ret;
    }

    public int requestUInt(String name) {
        // The value is trimmed before conversion; how blank or non-numeric text converts is up to
        // Converter.toInt.
        return Converter.toInt(requestString(name).trim());
    }

    public long requestULong(String name) {
        return Converter.toLong(requestString(name).trim());
    }

    /* session操作 */
    protected void setSession(String sessionKey, Object sessionValue) {
        getRequest().getSession().setAttribute(sessionKey, sessionValue);
    }

    protected <T> T getSession(String sessionKey) {
        // Same unchecked cast as getCurrentSessionValue: the caller's assignment fixes the type.
        return (T) getRequest().getSession().getAttribute(sessionKey);
    }

    protected void removeSession(String sessionKey) {
        getRequest().getSession().removeAttribute(sessionKey);
    }

    public Map requestJavaMap(String jsonObjectKey) {
        String value = requestString(jsonObjectKey);
        // Blank or missing input is replaced by "{}" so the parser gets an empty JSON object
        // instead of blank text.
        if (StringUtil.isBlank(value))
            value = "{}";
        return JSONUtils.toJavaMap(value);
    }

    public List requestJavaList(String jsonArrayKey) {
        String value = requestString(jsonArrayKey);
        // Blank or missing input is replaced by "[]" so the parser gets an empty JSON array
        // instead of blank text.
        if (StringUtil.isBlank(value))
            value = "[]";
        return JSONUtils.toJavaList(value);
    }

    /**
     * 前端异步请求的情况下，如果提示需要登录，则由请求端自行完成重定向
     *
     * @return
     */
    protected ModelAndView redirectToLoginView() {
        // The "redirect:" prefix makes Spring send an HTTP redirect to the configured login URI
        // instead of rendering a view.
        return new ModelAndView("redirect:" + Application.getInstance().getAppConfig().getToLoginViewUri());
    }

    protected ModelAndView redirectLoginSuccessView() {
        return new ModelAndView("redirect:" + Application.getInstance().getAppConfig().getLoginSuccessRedirectUri());
    }
    /**
     * 到达登录成功首页，本方法永远返回到某个登录成功页面
     *
     * @return
     */
    protected ModelAndView toLoginSuccessView() {
        // Without the "redirect:" prefix the configured URI is used as a view name and rendered in
        // place, unlike redirectLoginSuccessView.
        return new ModelAndView(Application.getInstance().getAppConfig().getLoginSuccessRedirectUri());
    }
    /**
     * 获取Shiro当前登录的用户
     */
    protected UserEntity getShiroLoginPrincipal() {
        // The principal comes from the current Shiro subject, not from the "user" session
        // attribute that getCurrentUser reads.
        return (UserEntity) SecurityUtils.getSubject().getPrincipal();
    }

    /**
     * 动态切换Locale(国际化语言环境),比如切换到en_US或zh_CN
     */
    protected void changeI18NLocale(String locale) {
        // DispatcherServlet stores the resolver as a request attribute; outside such a request
        // none is found, hence the exception.
        LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(getRequest());
        if (localeResolver == null) {
            throw new IllegalStateException("No LocaleResolver found: not in a DispatcherServlet request?");
        }
        // parseLocaleString accepts forms such as "en_US" or "zh_CN"; the resolver decides where
        // the chosen locale is kept.
        localeResolver.setLocale(getRequest(), getResponse(), StringUtils.parseLocaleString(locale));
    }
}
