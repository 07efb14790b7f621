/*
 * Drives the login flow over HTTP with a Browser that keeps its session between requests. The
 * tests cover the redirect to the login page, refusals for a wrong password or captcha, lockout
 * after repeated failures, one active session per user, and the TOTP second step. insertUser seeds
 * each test's own user, with a TOTP secret or null for none, so tests do not share lock or session
 * state.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.codec.Base32;
import cn.hutool.crypto.digest.otp.TOTP;

import io.maple.framework.core.utils.TOTPUtils;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import java.time.Instant;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

    @Test
    public void rootLeadsToLoginPageAndLoginReachesMenu() throws Exception {
        Browser browser = new Browser();
        // An unauthenticated request for the root is redirected to the login view.
        Browser.Response r = browser.get("/");
        assertEquals(302, r.status);
        assertTrue(r.location.endsWith("/login/toLoginView"));
        assertTrue(browser.get("/login/toLoginView").body.contains("name=\"passWord\""));

        // login and loggedIn come from the shared test support.
        r = login(browser, "admin", "admin123");
        assertEquals(302, r.status);
        assertTrue(r.location, r.location.contains("/login/indexFtl"));
        r = browser.get("/login/indexFtl");
        assertEquals(200, r.status);
        assertTrue(r.body, r.body.contains("系统菜单"));
    }

    @Test
    public void wrongPasswordAndWrongCaptchaAreRefused() throws Exception {
        insertUser("wrongpass", "secret-1", null);
        Browser browser = new Browser();
        assertTrue(login(browser, "wrongpass", "nope").body.contains("用户名或密码错误"));
        // A refused login must leave no user in the server session.
        assertNull(session(browser).getAttribute("user"));

        // Loading the captcha image first makes the session hold a code. The guess posted next is
        // refused even with the right password, and the menu page still redirects.
        browser.get("/login/defaultKaptcha");
        Browser.Response r = browser.post("/login/doLogin", "userName", "wrongpass", "passWord", "secret-1", "kaptcha", "----");
        assertTrue(r.body.contains("验证码错误"));
        assertEquals(302, browser.get("/login/indexFtl").status);
    }

    @Test
    public void tooManyWrongTriesLockTheAccount() throws Exception {
        insertUser("locked", "secret-1", null);
        Browser browser = new Browser();
        // The first failure reports two tries left, so the third failure locks the account.
        assertTrue(login(browser, "locked", "bad").body.contains("您还有2次机会尝试"));
        login(browser, "locked", "bad");
        assertTrue(login(browser, "locked", "bad").body.contains("当前账户被锁定"));
        // even the right password is refused while the account is locked
        assertTrue(login(browser, "locked", "secret-1").body.contains("当前账户被锁定"));
    }

    @Test
    public void secondLoginKicksTheFirstSessionAndLogoutEndsIt() throws Exception {
        insertUser("kicked", "secret-1", null);
        Browser first = loggedIn("kicked", "secret-1");
        assertEquals(200, first.get("/login/indexFtl").status);
        // Logging in again as the same user ends the first browser's session.
        Browser second = loggedIn("kicked", "secret-1");
        Browser.Response r = first.get("/login/indexFtl");
        assertEquals(302, r.status);
        assertTrue(r.location.contains("kickedMsg=1"));
        // The absolute redirect location is cut to its path, because Browser requests are made
        // relative to the application.
        assertTrue(first.get(r.location.replaceFirst("^https?://[^/]+", "")).body.contains("其他地方登录"));

        assertEquals(200, second.get("/login/indexFtl").status);
        second.get("/login/toExitSys");
        // After logout the menu redirects to the login view.
        assertTrue(second.get("/login/indexFtl").location.endsWith("/login/toLoginView"));
    }

    @Test
    public void totpUserIsHeldUntilTheCodePasses() throws Exception {
        String secret = TOTPUtils.generateSecretKey();
        // The secret is Base32, the same form that the TOTP generator decodes below.
        insertUser("totp", "secret-1", secret);
        Browser browser = loggedIn("totp", "secret-1");
        Browser.Response r = browser.get("/login/indexFtl");
        assertEquals(302, r.status);
        assertTrue(r.location.endsWith("/sys/totp/toTotpLoginIndex"));
        assertTrue(browser.get("/sys/totp/toTotpLoginIndex").body.contains("passTotpVerify"));

        // Computes the code the server expects at this moment from the same secret.
        int code = new TOTP(Base32.decode(secret)).generate(Instant.now());
        // Adding 1 modulo 1000000 always gives a different six-digit code. For example 999999
        // becomes 000000.
        String wrong = String.format("%06d", (code + 1) % 1000000);
        assertTrue(browser.post("/sys/totp/passTotpVerify", "totpCode", wrong).body.contains("动态口令错误"));
        // A wrong code keeps the session held at the TOTP step.
        assertEquals(302, browser.get("/login/indexFtl").status);

        r = browser.post("/sys/totp/passTotpVerify", "totpCode", String.format("%06d", code));
        // A passing code returns the success marker, and the menu then loads.
        assertTrue(r.body, r.body.contains("__default_succ__"));
        assertEquals(200, browser.get("/login/indexFtl").status);
    }
}
