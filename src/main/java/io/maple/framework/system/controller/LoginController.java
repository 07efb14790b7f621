/*
 * Drives interactive login: the login page with automatic CAS sign-in when enabled, the captcha
 * image, the form post, logout and the post-login index page. A form post runs the captcha check,
 * the incident handler's pre-login hook, the per-user retry limit and Shiro authentication, then
 * afterLogin, which records the session for kick-out and runs the post-login hook. The captcha
 * text passes from defaultKaptcha to doLogin through the session, so the image must be fetched
 * before posting. Failed attempts are counted in a cache keyed by user name.
 */
package io.maple.framework.system.controller;

import com.google.code.kaptcha.Constants;
import com.google.code.kaptcha.Producer;

import io.maple.framework.config.AppConfig;
import io.maple.framework.config.UsernamePasswordTokenEx;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.cache.shiro.ShiroRetryLimitInfo;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.handler.ex.SystemIncidentException;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.cache.ApplicationCache;
import io.maple.framework.plugins.cas.CasServiceReplyParams;
import io.maple.framework.plugins.cas.CasUsernamePasswordToken;
import io.maple.framework.system.service.IAuthMangService;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录、登出、验证码及登录后的主页
 *
 */
@Controller
@RequestMapping("/login")
@Scope("prototype")
public class LoginController extends FreemarkerBaseController {

    /**
     * The same view serves the empty form and every failure; loginFailed fills in userName and
     * message.
     */
    private static final String LOGIN_VIEW = "system/login";

    @Autowired
    private Producer captchaProducer;

    @Autowired
    private IAuthMangService authMangService;

    @RequestMapping("/toLoginView")
    public ModelAndView toLoginView(String kickedMsg) {
        // An already authenticated subject skips the form and is redirected straight to the
        // success view.
        if (SecurityUtils.getSubject().isAuthenticated()) {
            return redirectLoginSuccessView();
        }
        // CAS过滤器已校验票据时，以CAS账号登录对应的系统用户
        String casUserName = Application.getInstance().getAppConfig().isCasEnabled() ? CasServiceReplyParams.getUserName(getRequest()) : null;
        if (StringUtil.isNotBlank(casUserName)) {
            try {
                // An AuthenticationException means no matching system user; for a
                // LockedAccountException, the realm's own message is shown instead.
                SecurityUtils.getSubject().login(new CasUsernamePasswordToken(casUserName));
            } catch (AuthenticationException e) {
                return loginFailed(casUserName, e instanceof LockedAccountException ? e.getMessage() : "CAS账号没有对应的系统用户");
            }
            // CAS login shares afterLogin with the form path, so kick-out registration and the
            // post-login hook apply to both.
            return afterLogin(casUserName);
        }
        ModelAndView mv = new ModelAndView(LOGIN_VIEW);
        // kickedMsg '1' marks a session ended by a newer login; any other value shows the plain
        // form.
        if ("1".equals(kickedMsg)) {
            mv.addObject("message", Application.getInstance().getAppConfig().getSessionKickedTipMessage());
        }
        return mv;
    }

    /**
     * 验证码图片，验证码文本保存在会话中
     */
    @GetMapping("/defaultKaptcha")
    public void defaultKaptcha() throws IOException {
        // The text is stored before the image is written, so doLogin can compare against it once
        // the browser has the picture.
        String text = captchaProducer.createText();
        setSession(Constants.KAPTCHA_SESSION_KEY, text);
        BufferedImage image = captchaProducer.createImage(text);
        // no-store stops the browser from showing a cached image whose text no longer matches the
        // session.
        getResponse().setHeader("Cache-Control", "no-store");
        getResponse().setContentType("image/jpeg");
        ServletOutputStream out = getResponse().getOutputStream();
        ImageIO.write(image, "jpg", out);
        out.flush();
    }

    /**
     * 登录：验证码、登录限制、Shiro认证、会话踢出、登录事件
     */
    @PostMapping("/doLogin")
    public ModelAndView doLogin(String userName, String passWord, String kaptcha) {
        AppConfig config = Application.getInstance().getAppConfig();
        // The stored captcha is removed before comparing, so each captcha text allows one attempt
        // whether it succeeds or not.
        String expected = getSession(Constants.KAPTCHA_SESSION_KEY);
        removeSession(Constants.KAPTCHA_SESSION_KEY);
        // A missing session value fails even an empty input; the typed text is trimmed and
        // compared without regard to case.
        if (StringUtil.isBlank(expected) || !expected.equalsIgnoreCase(StringUtil.trimToEmpty(kaptcha))) {
            return loginFailed(userName, "验证码错误");
        }
        try {
            // The pre-login hook can veto the attempt by throwing SystemIncidentException, whose
            // message is shown.
            if (ApplicationCache.SYSTEM_INCIDENT_HANDLER != null) {
                ApplicationCache.SYSTEM_INCIDENT_HANDLER.onBeforeLogin(getRequest(), config);
            }
        } catch (SystemIncidentException e) {
            return loginFailed(userName, e.getMessage());
        }

        // Retry info is looked up by the posted user name; when login restriction is off, it is
        // fetched but never used.
        ShiroRetryLimitInfo retryLimitInfo = KitAppCacheManager.getShiroRetryLimitCache().get(userName);
        // Stays 0 unless an unexpired retry entry exists; the failure branch increments this
        // value.
        AtomicInteger retryCount = new AtomicInteger(0);
        if (config.isEnableLoginRestriction() && null != retryLimitInfo) {
            // 距最后一次失败超过解除限制的时间后重新计数
            if (System.currentTimeMillis() - retryLimitInfo.getLastRetryTime() > config.getReleaseLoginRestrictionIntervalMinute() * 60 * 1000) {
                // With a 30-minute release interval and a last failure 31 minutes ago, the entry
                // is dropped and counting restarts from 0.
                KitAppCacheManager.getShiroRetryLimitCache().remove(userName);
            } else {
                // This is the cached AtomicInteger itself, so the increment on failure also
                // changes the cached object before the entry is replaced.
                retryCount = retryLimitInfo.getRetryCount();
            }
            // Checked before authentication, so a blocked user is refused even with the right
            // password until the interval has passed.
            if (retryCount.get() >= config.getMaxRetryLimit()) {
                return loginFailed(userName, config.getLoginRestrictionTipMessage());
            }
        }

        Subject subject = SecurityUtils.getSubject();
        try {
            // Shiro hands the token to the configured realm; any failure surfaces as an
            // AuthenticationException subtype.
            subject.login(new UsernamePasswordTokenEx(userName, passWord, false));
        } catch (AuthenticationException e) {
            // 停用账户给出领域的提示，其余一律提示用户名或密码错误
            String message = e instanceof LockedAccountException ? e.getMessage() : "用户名或密码错误";
            // With a limit of 5 and a third failure, the count becomes 3 and the message says 2
            // chances remain; on the fifth, the restriction message replaces it.
            if (config.isEnableLoginRestriction()) {
                // A fresh entry stamped with the current time restarts the release interval from
                // this attempt.
                KitAppCacheManager.getShiroRetryLimitCache().put(userName,
                        ShiroRetryLimitInfo.create(new AtomicInteger(retryCount.incrementAndGet()), System.currentTimeMillis()));
                if (retryCount.get() >= config.getMaxRetryLimit()) {
                    message = config.getLoginRestrictionTipMessage();
                } else {
                    message = message + "，您还有" + (config.getMaxRetryLimit() - retryCount.get()) + "次机会尝试。";
                }
            }
            return loginFailed(userName, message);
        }
        // Success clears the counter, so earlier failures no longer count toward the limit.
        KitAppCacheManager.getShiroRetryLimitCache().remove(userName);
        return afterLogin(userName);
    }

    /**
     * 登录成功后：会话踢出登记、登录事件，转到登录成功页
     */
    private ModelAndView afterLogin(String userName) {
        AppConfig config = Application.getInstance().getAppConfig();
        // Records this session id as the user's current one, overwriting the id from any earlier
        // login; accounts in the ignore list are never recorded.
        if (config.isEnableSessionKicked() && !config.getIgnoreSessionKickedAccount().contains(userName)) {
            KitAppCacheManager.getCurrentLoginedSessionCache().put(userName, getRequest().getSession().getId());
        }
        if (ApplicationCache.SYSTEM_INCIDENT_HANDLER != null) {
            try {
                // Passes the session's 'user' attribute as SessionData; a SystemIncidentException
                // from the hook undoes the login.
                ApplicationCache.SYSTEM_INCIDENT_HANDLER.onAfterLogin(getRequest(), config, (SessionData) getSession("user"));
            } catch (SystemIncidentException e) {
                // Logout reverses the Shiro login that already succeeded, so a vetoed user is not
                // left authenticated.
                SecurityUtils.getSubject().logout();
                return loginFailed(userName, e.getMessage());
            }
        }
        return redirectLoginSuccessView();
    }

    /**
     * userName is echoed back so the form keeps the typed name after a failure.
     */
    private ModelAndView loginFailed(String userName, String message) {
        ModelAndView mv = new ModelAndView(LOGIN_VIEW);
        mv.addObject("userName", userName);
        mv.addObject("message", message);
        return mv;
    }

    /**
     * 登录成功后的主页，列出当前用户的菜单
     */
    @RequestMapping("/indexFtl")
    public String indexFtl() {
        // The current subject's menus go into template data 'menus' before the index template is
        // rendered.
        addTmplData("menus", authMangService.getCurrentUserMenu());
        return execute("/sys/index.ftl");
    }

    @RequestMapping("/toExitSys")
    public ModelAndView toExitSys() {
        Subject subject = SecurityUtils.getSubject();
        // Logs out only an authenticated subject; in every case the response redirects to the
        // login view.
        if (subject.isAuthenticated()) {
            subject.logout();
        }
        return redirectToLoginView();
    }
}
