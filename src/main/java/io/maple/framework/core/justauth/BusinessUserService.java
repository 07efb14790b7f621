package io.maple.framework.core.justauth;

import io.maple.framework.core.justauth.entity.OauthAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

public interface BusinessUserService<T extends OauthAuthenticatedUser> {

    /**
     * 注册用户
     *
     * @param username
     * @param password
     * @param phone
     * @param email
     * @return 返回注册的用户信息
     */
    T register(String username, String password, String phone, String email);

    /**
     * 查询用户是否存在
     *
     * @param username
     * @return
     */
    T search(String username);

    /**
     * 生成 token, 并重定向
     *
     * @param oauthAuthenticatedUser
     * @param response
     */
    void generateTokenAndRedirect(T oauthAuthenticatedUser, HttpServletResponse response);

}
