/*
 * Handles the second login factor with time-based one-time codes. It serves pages for installing
 * the authenticator app, entering a code, and binding the user's secret through a QR code. It also
 * has two JSON endpoints that check a submitted code: verifyBindTotp binds a user who is not yet
 * bound, and passTotpVerify requires a bound user. Both share a per-user record in the TOTP retry
 * limit cache, keyed by user id, that holds the count of wrong codes and the time of the last one,
 * and both remove it on success.
 */
package io.maple.framework.system.controller;

import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.cache.totp.TOTPRetryLimitInfo;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.TOTPUtils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemUserService;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/sys/totp")
@Scope("prototype")
public class TOTPController extends FreemarkerBaseController {

    @Autowired
    private SystemUserService systemUserService;

    @RequestMapping("/toInstallTotpAppIndex")
    public String toInstallTotpAppIndex(){
        return execute("/sys/totp/installTotpApp.ftl");
    }

    @RequestMapping("/toTotpLoginIndex")
    public String toTotpLoginIndex(){
        return execute("/sys/totp/totpLoginIndex.ftl");
    }


    @RequestMapping("/toReLogin")
    public ModelAndView toReLogin(){

        // An authenticated subject is logged out before the redirect, so the next attempt starts
        // from the full login; an unauthenticated subject is only redirected.
        Subject subject = SecurityUtils.getSubject();
        if(subject.isAuthenticated()){
            subject.logout();
        }
        return redirectToLoginView();
    }

    @RequestMapping("/bindTotp")
    public String bindTotp(){
        UserEntity userInfo = getCurrentUser();
        AppConfig config = Application.getInstance().getAppConfig();
        // An already bound user is redirected to the login view, so the QR code for the
        // secret is never rendered again.
        if(userInfo.isBindTotp()){
            return "redirect:" + config.getToLoginViewUri();
        }

        // The string from TOTPUtils is built from the app name, the user name and the user's
        // stored secret, then rendered as a 300 by 300 PNG QR code and handed to the template as
        // Base64 text under qrCodeStr.
        String qrCodeStr = TOTPUtils.getQRCodeStr(config.getAppName(), userInfo.getUserName(), userInfo.getTotpSecret());
        getDataX().set("qrCodeStr", QrCodeUtil.generateAsBase64(qrCodeStr, new QrConfig(300,300), "png"));
        return execute("/sys/totp/bindTotpIndex.ftl");
    }

    @ResponseBody
    @RequestMapping("/verifyBindTotp")
    public Object verifyBindTotp(String totpCode){
        UserEntity userInfo = getCurrentUser();
        AppConfig config = Application.getInstance().getAppConfig();

        // The lockout check below runs only when login restriction is enabled; with it off,
        // retryCount starts at 0 on every call, so a wrong code always stores a count of 1.
        TOTPRetryLimitInfo retryLimitInfo = KitAppCacheManager.getTOTPRetryLimitCache().get(userInfo.getId());
        AtomicInteger retryCount = new AtomicInteger(0);
        if(config.isEnableLoginRestriction()) {
            if (null != retryLimitInfo) {
                long cacheTime = retryLimitInfo.getLastRetryTime();
                // The release interval is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms. Once
                // that much time has passed since the last wrong code, the record is reset and
                // retryCount stays 0; otherwise the cached count is used.
                if (System.currentTimeMillis() - cacheTime > config.getReleaseLoginRestrictionIntervalMinute() * 60 * 1000) {
                    //登陆限制时间已经过去
                    KitAppCacheManager.getTOTPRetryLimitCache().put(userInfo.getId(), TOTPRetryLimitInfo.create());
                } else {
                    retryCount = retryLimitInfo.getRetryCount();
                }
            }
            //重试次数已达上限
            if (retryCount.get() >= config.getMaxRetryLimit()) {
                // Reached while the window is still open and the stored count is at or over the
                // limit, so the code itself is never checked.
                throw new BizException(config.getLoginRestrictionTipMessage());
            }
        }

        // This check comes after the lockout check, so a locked user gets the lockout message even
        // when already bound.
        if(userInfo.isBindTotp()) {
            throw  new BizException("用户已经绑定动态口令");
        }
        if(!TOTPUtils.verify(userInfo.getTotpSecret(), totpCode)){
            // incrementAndGet also changes the AtomicInteger taken from the cached record. A new
            // record is then stored with the current time, which restarts the release window. With
            // a limit of 5, a stored count of 2 becomes 3 and the reply says 2 chances remain; a
            // stored count of 4 becomes 5, equals the limit, and the lock message is thrown
            // instead.
            KitAppCacheManager.getTOTPRetryLimitCache().put(userInfo.getId(), TOTPRetryLimitInfo.create(new AtomicInteger(retryCount.incrementAndGet()), System.currentTimeMillis()));
            int  maxRetryLimit = config.getMaxRetryLimit();
            if(maxRetryLimit == retryCount.get()){
                // The lockout is raised here as Shiro's LockedAccountException, while
                // passTotpVerify reports the same case as a BizException.
                throw new LockedAccountException("账户被锁定，请于" + config.getReleaseLoginRestrictionIntervalMinute() + "分钟后重新登录");
            }
            throw new BizException("动态口令错误，您还有" + (config.getMaxRetryLimit() - retryCount.get()) + "次机会尝试。");
        }
        KitAppCacheManager.getTOTPRetryLimitCache().remove(userInfo.getId());
        // The bound flag is saved through the user service and also set on the in-memory user.
        // With the redis cache type, the session data is written back so the stored session sees
        // the change.
        systemUserService.setTotpBindStatus(userInfo.getId(), true);
        userInfo.setBindTotp(true);
        if("redis".equals(config.getCacheType())){
            SessionData sessionData = getSession("user");
            sessionData.setUser(userInfo);
            setSession("user", sessionData);
        }
        return responseSuccess();
    }

    @ResponseBody
    @RequestMapping("/passTotpVerify")
    public Object passTotpVerify(String totpCode){
        UserEntity userInfo = getCurrentUser();
        AppConfig config = Application.getInstance().getAppConfig();

        TOTPRetryLimitInfo retryLimitInfo = KitAppCacheManager.getTOTPRetryLimitCache().get(userInfo.getId());
        AtomicInteger retryCount = new AtomicInteger(0);
        if(config.isEnableLoginRestriction()) {
            if (null != retryLimitInfo) {
                long cacheTime = retryLimitInfo.getLastRetryTime();
                if (System.currentTimeMillis() - cacheTime > config.getReleaseLoginRestrictionIntervalMinute() * 60 * 1000) {
                    //登陆限制时间已经过去
                    KitAppCacheManager.getTOTPRetryLimitCache().put(userInfo.getId(), TOTPRetryLimitInfo.create());
                } else {
                    retryCount = retryLimitInfo.getRetryCount();
                }
            }
            //重试次数已达上限
            if (retryCount.get() >= config.getMaxRetryLimit()) {
                throw new BizException(config.getLoginRestrictionTipMessage());
            }
        }

        // Unlike binding, this endpoint requires an already bound user, and the check again runs
        // after the lockout check.
        if(!userInfo.isBindTotp()) {
            throw  new BizException("用户还未绑定动态口令");
        }
        if(!TOTPUtils.verify(userInfo.getTotpSecret(), totpCode)){
            KitAppCacheManager.getTOTPRetryLimitCache().put(userInfo.getId(), TOTPRetryLimitInfo.create(new AtomicInteger(retryCount.incrementAndGet()), System.currentTimeMillis()));
            int  maxRetryLimit = config.getMaxRetryLimit();
            if(maxRetryLimit == retryCount.get()){
                throw new BizException("账户被锁定，请于" + config.getReleaseLoginRestrictionIntervalMinute() + "分钟后重新登录");
            }
            throw new BizException("动态口令错误，您还有" + (config.getMaxRetryLimit() - retryCount.get()) + "次机会尝试。");
        }

        KitAppCacheManager.getTOTPRetryLimitCache().remove(userInfo.getId());
        // Only the session user is flagged as code-authenticated; nothing is written through the
        // user service here.
        userInfo.setAuthenticatedTotp(true);
        if("redis".equals(config.getCacheType())){
            SessionData sessionData = getSession("user");
            sessionData.setUser(userInfo);
            setSession("user", sessionData);
        }
        return responseSuccess();
    }

}
