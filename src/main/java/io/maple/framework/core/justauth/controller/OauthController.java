/*
 * Serves the /oauth endpoints: it lists the platforms, sends the browser to a provider's authorize
 * page, and handles the provider's callback. The login origin travels inside the OAuth state as a
 * suffix after "_". The callback pulls the user's fields from the provider response and hands
 * them, with that state, to OauthService, which finds or registers the account and writes the
 * final redirect.
 */
package io.maple.framework.core.justauth.controller;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import io.maple.framework.core.justauth.AuthRequestFactory;
import io.maple.framework.core.justauth.service.OauthService;
import io.maple.framework.listener.Application;

import java.io.IOException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import me.zhyd.oauth.model.AuthCallback;
import me.zhyd.oauth.model.AuthResponse;
import me.zhyd.oauth.request.AuthRequest;
import me.zhyd.oauth.utils.AuthStateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/oauth")
public class OauthController {

    private static final Logger log = LoggerFactory.getLogger(OauthController.class);

    @Autowired
    private OauthService oauthService;

    /**
     * Assigned only by init, and only when the cache type is "redis"; otherwise it stays null.
     */
    public AuthRequestFactory factory;

    @PostConstruct
    public void init() {
        if ("redis".equals(Application.getInstance().getAppConfig().getCacheType())) {
            // Uses the same AuthRequestFactory that the lazy configuration declares.
            factory = AuthRequestFactory.getInstance();
        }
    }

    /**
     * 平台列表
     *
     * @return
     */
    @GetMapping("/index")
    public List<String> list() {
        return factory.oauthList();
    }

    /**
     * 登录
     */
    @GetMapping("/login/{type}/{origin}")
    public void login(@PathVariable String type, @PathVariable String origin, HttpServletResponse response) throws IOException {
        AuthRequest authRequest = factory.get(type);
        // The state is a fresh random value followed by "_" and the origin, for example "abc_h5".
        // OauthServiceImpl later splits it on "_" and reads the second part as the OriginType.
        response.sendRedirect(authRequest.authorize(AuthStateUtils.createState() + "_" + origin));
    }

    /**
     * 第三方登录回调
     *
     * @param type     平台类型
     * @param callback 请求参数
     */
    @RequestMapping("/{type}/callback")
    public void login(@PathVariable String type, AuthCallback callback, HttpServletResponse httpServletResponse, HttpServletRequest request) throws IOException {
        AuthRequest authRequest = factory.get(type);
        // Exchanges the callback's code with the provider; the user data is read from
        // response.getData() only when ok() is true.
        AuthResponse response = authRequest.login(callback);

        log.info("第三方平台登录，【平台类型】= {}, 【code】= {}", type, response.getCode());
        if (!response.ok()) {
            log.error("第三方平台登录失败，【平台类型】= {}, 【errorMsg】= {}", type, response.getMsg());
            // A failed provider login sends the browser back to the application root with nothing
            // stored.
            httpServletResponse.sendRedirect(request.getContextPath());
            return;
        }
        String state = request.getParameter("state");
        HttpSession session = request.getSession();
        // The raw state, including its origin suffix, is kept in the session under "oauth_state".
        session.setAttribute("oauth_state", state);

        // 获取到 username, 然后对接用户账号
        JSONObject responseObj = JSONUtil.parseObj(response.getData());
        // Hutool's getStr returns null for an absent key, so missing phone or email values reach
        // the service as null.
        String username = responseObj.getStr("username");
        String phone = responseObj.getStr("phone");
        String email = responseObj.getStr("email");
        String source = responseObj.getStr("source");

        oauthService.login(username, phone, email, source, state, request, httpServletResponse);
    }
}
