/*
 * Finishes a third-party login after the provider has confirmed the user. The origin is read from
 * the state's "_" suffix. For HT, users are looked up and saved through SystemUserService. For any
 * other origin, an optional BusinessUserService bean does the lookup and registration. login looks
 * the user up, registers them with a random password if absent, then looks them up again. For a
 * non-HT origin with a business service, it hands off to that service's token redirect. Otherwise
 * it logs the user into Shiro without a password, records the session for kick-out, runs the
 * incident handler, and redirects.
 */
package io.maple.framework.core.justauth.service.impl;

import cn.hutool.extra.spring.SpringUtil;

import io.maple.framework.config.AppConfig;
import io.maple.framework.config.UsernamePasswordTokenEx;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.handler.ex.SystemIncidentException;
import io.maple.framework.core.justauth.BusinessUserService;
import io.maple.framework.core.justauth.entity.OauthAuthenticatedUser;
import io.maple.framework.core.justauth.enums.OriginType;
import io.maple.framework.core.justauth.service.OauthService;
import io.maple.framework.core.session.AuthenticatedUser;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.StringUtils;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.cache.ApplicationCache;
import io.maple.framework.plugins.cas.CasUsernamePasswordToken;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemUserService;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OauthServiceImpl implements OauthService {

    private static final Logger log = LoggerFactory.getLogger(OauthServiceImpl.class);

    /** 第三方平台注册账号的密码前缀, 其后为随机串的摘要: 该密码无法在登录页使用, 账号只经第三方平台登录 */
    private static final String OAUTH_PWD_PREFIX = "oauth:";

    /**
     * DateTimeFormatter is immutable, so sharing one instance across requests on this singleton
     * service is fine.
     */
    private DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private SystemUserService systemUserService;


    private void registerUser(String username, String password, String phone, String email, String state, BusinessUserService businessUserService) {
        // Examples: "x_h5" splits into two parts and gives H5. "x" stays HT. "x_y_h5" has three
        // parts and stays HT. "x_zz" gives null from getType, which is not HT and so takes the
        // else branch.
        String[] stateArr = state.split("_");
        OriginType originType = OriginType.HT;
        if (stateArr.length == 2) {
            originType = OriginType.getType(stateArr[1]);
        }

        if (OriginType.HT.equals(originType)) {
            UserEntity userEntity = new UserEntity();
            userEntity.setUserName(username);
            userEntity.setPassWord(password);
            userEntity.setName(username);
            userEntity.setMobilePhone(phone);
            userEntity.setEmail(email);
            LocalDateTime now = LocalDateTime.now();
            userEntity.setCreateDate(now.format(dtf));
            userEntity.setUpdateDate(now.format(dtf));
            // New HT accounts go into the root group, and both state flags start as "0".
            userEntity.setGroupId(GroupEntity.ROOT_ID);
            userEntity.setDeleteState("0");
            userEntity.setIsStop("0");
            systemUserService.saveEntity(userEntity);
        } else {
            // h5, 通过 BusinessUserService 注册用户
            if (businessUserService != null) {
                // The returned user is ignored; login runs searchUser again to pick up the new
                // account.
                businessUserService.register(username, password, phone, email);
            }
        }
    }

    @Override
    public void login(String username, String phone, String email, String source, String state, HttpServletRequest request, HttpServletResponse response) throws IOException {

        // BusinessUserService 可能没有实现, 获取失败时保持为 null
        BusinessUserService businessUserService = null;
        try {
            // Any failure, such as no matching bean, is swallowed so that only HT logins remain
            // possible.
            businessUserService = SpringUtil.getBean(BusinessUserService.class);
        } catch (Exception e) {
        }
        // 判断是否存在该用户, 查询 OauthAuthenticatedUser
        OauthAuthenticatedUser authenticatedUser = searchUser(username, state, businessUserService);
        if (authenticatedUser == null) {
            // 注册用户, 密码随机生成
            registerUser(username, OAUTH_PWD_PREFIX + StringUtils.encryptString(Utils.newGuid()), phone, email, state, businessUserService);
            // This can still be null, for example for an H5 origin when no BusinessUserService
            // exists.
            authenticatedUser = searchUser(username, state, businessUserService);
        }

        // 后台(HT)来源的用户由框架会话登录
        String[] stateArr = state.split("_");
        // The hand-off happens only when a business service exists, the state has exactly two
        // parts, and the suffix is not "ht"; an unknown suffix also counts. Every other case,
        // including a non-HT origin without a business service, falls through to the Shiro login.
        if (businessUserService != null && stateArr.length == 2 && !OriginType.HT.equals(OriginType.getType(stateArr[1]))) {
            businessUserService.generateTokenAndRedirect(authenticatedUser, response);
            return;
        }

        // 第三方平台已校验账号, 不比对密码; 只登录第三方平台注册的账号
        UsernamePasswordTokenEx token = new CasUsernamePasswordToken(username);
        try {
            // Reaching this point means the user came from SystemUserService or is null, which is
            // why the cast is made. A null user, or a password without the prefix, throws and ends
            // in the redirect to the root.
            if (authenticatedUser == null || !((AuthenticatedUser) authenticatedUser).getUser().getPassWord().startsWith(OAUTH_PWD_PREFIX)) {
                throw new IncorrectCredentialsException("非第三方平台注册的账号: " + username);
            }
            Subject currentUser = SecurityUtils.getSubject();
            currentUser.login(token);
            // The session's "user" attribute is read after the login and passed to the incident
            // handler.
            SessionData sessionData = (SessionData) request.getSession().getAttribute("user");

            String currentSessionId = (String) currentUser.getSession().getId();
            AppConfig config = Application.getInstance().getAppConfig();
            // When kick-out is enabled, the username is mapped to this session id unless the
            // account is on the ignore list.
            if (config.isEnableSessionKicked() && !config.getIgnoreSessionKickedAccount().contains(username)) {
                KitAppCacheManager.getCurrentLoginedSessionCache().put(username, currentSessionId);
            }

            if (ApplicationCache.SYSTEM_INCIDENT_HANDLER != null) {
                // Handler errors are printed and swallowed, so a failing handler does not stop the
                // redirect to the index page.
                try {
                    ApplicationCache.SYSTEM_INCIDENT_HANDLER.onAfterLogin(request, config, sessionData);
                } catch (SystemIncidentException se) {
                    se.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            log.error("登录验证失败", ex);
            response.sendRedirect(request.getContextPath());
            return;
        }
        // Only a completed Shiro login reaches the index page.
        response.sendRedirect(request.getContextPath() + "/login/indexFtl");
    }

    /**
     * Parses the state exactly as registerUser does, so the lookup and the registration always
     * target the same store.
     */
    private OauthAuthenticatedUser searchUser(String username, String state, BusinessUserService businessUserService) {
        // 判断是否为 H5
        String[] stateArr = state.split("_");
        OriginType originType = OriginType.HT;
        if (stateArr.length == 2) {
            originType = OriginType.getType(stateArr[1]);
        }

        if (OriginType.HT.equals(originType)) {
            return systemUserService.fetchUserByUserName(username);
        } else {
            // h5, 通过 BusinessUserService 查询用户
            if (businessUserService != null) {
                return businessUserService.search(username);
            } else {
                // 当前环境暂未实现相关功能
                return null;
            }
        }
    }
}
