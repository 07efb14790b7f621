/*
 * Holds the current SessionData per thread, using a TransmittableThreadLocal so the value can be
 * carried into pooled threads that library wraps. Callers store it with setSessionData, and each
 * getter reads it back. Every getter returns null when nothing is set on the thread, except
 * isSuperUser, which returns false.
 */
package io.maple.framework.core.context;

import com.alibaba.ttl.TransmittableThreadLocal;

import io.maple.framework.core.session.SessionData;

/**
 * 当前线程的session数据持有者
 */
public final class ApplicationContextHolder {

    /**
     * A value stays on the thread until another setSessionData call replaces it, since no method
     * here removes it.
     */
    public static TransmittableThreadLocal<SessionData> threadLocalSessionData = new TransmittableThreadLocal<>();
    
    /**
     * @param sessionData session里的数据
     */
    public static void setSessionData(SessionData sessionData) {
        threadLocalSessionData.set(sessionData);
    }

    /**
     * 获取session对象
     *
     * @return session
     */
    public static SessionData getSaasSessionData() {
        return threadLocalSessionData.get();
    }

    /**
     * 获取当前租户ID
     *
     * @return 租户ID
     */
    public static String getCurrentGroupId() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        // Only the session itself is null-checked, so a session whose group is null throws
        // NullPointerException here; getCurrentGroupMark behaves the same way.
        return data.getGroup().getId();
    }
    /**
     * 获取当前租户标识
     *
     * @return 租户标识
     */
    public static String getCurrentGroupMark() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        return data.getGroup().getGroupMark();
    }

    /**
     * 获取当前子系统ID
     *
     * @return saasId
     */
    public static String getCurrentSaasId() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        return data.getSaasId();
    }

    /**
     * 获取当前登录用户ID,未登录返回null
     *
     * @return userId
     */
    public static String getCurrentUserId() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        return data.getUserId();
    }

    /**
     * 获取当前登录用户账号
     *
     * @return userAccount
     */
    public static String getCurrentUserAccount() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        // A session whose user is null throws NullPointerException here and in
        // getCurrentUserRealName, instead of returning null.
        return data.getUser().getUserName();
    }

    /**
     * 获取当前登录用户姓名
     *
     * @return realName
     */
    public static String getCurrentUserRealName() {
        SessionData data = getSaasSessionData();
        if (data == null) return null;
        return data.getUser().getName();
    }


    public static boolean isSuperUser() {
        SessionData data = getSaasSessionData();
        if (data == null) return false;
        return data.isSuper();
    }


}
