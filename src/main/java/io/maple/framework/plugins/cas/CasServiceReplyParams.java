/*
 * Reads the signed-in CAS user's name and attributes, either from the request's principal or from
 * the assertion AssertionHolder keeps for the current thread. Lookup failures give a null name or
 * an empty attribute map instead of an exception.
 */
package io.maple.framework.plugins.cas;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AssertionHolder;

/**
 * CAS认证：相关配置
 *
 */
public final class CasServiceReplyParams {

    /**
     * 获取CAS接入时的账号
     *
     * @param request
     * @return
     */
    public static String getUserName(HttpServletRequest request) {
        String userName = null;
        try {
            // If the principal is not an AttributePrincipal the cast throws, and the container's
            // remote user is returned instead; a null principal gives null.
            AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
            if (principal != null) {
                userName = principal.getName();
            }
        } catch (Exception e) {
            userName = request.getRemoteUser();
        }

        return userName;
    }

    /**
     * 获取CAS接入时的账号
     *
     * @return
     */
    public static String getUserName() {
        String userName = null;
        try {
            // A missing assertion or principal lands in the catch, leaving the result null.
            userName = AssertionHolder.getAssertion().getPrincipal().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userName;
    }

    public static Map getCustomParameters(HttpServletRequest request) {
        AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
        Map parametersMap = null;
        // A null principal makes getAttributes throw, so a new empty HashMap is returned.
        try {
            parametersMap = principal.getAttributes();
        } catch (Exception e) {
            return Maps.newHashMap();
        }

        return parametersMap;

    }
}
