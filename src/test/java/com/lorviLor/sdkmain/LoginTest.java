/*
 * Robolectric tests of the login flow (request key 5) through the YSDK-backed channel SDK. They
 * cover first-run YSDK setup, the signed login POST and the account it returns, sandbox marking,
 * and server, parse and network failures. They also cover a missing URL, YSDK refusals and wake-up
 * platform handling. Outcomes are read from result; last and count inspect the JSON posted to a
 * path.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import com.brivelor.ysdk.R;
import com.brivelor.ysdk.TencentSDK;
import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.bean.SDKBean;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LoginTest extends SdkTestBase {
    @Test
    public void firstLoginInitialisesYsdkOnceAndForLaterStarts() {
        request(5, loginBean(url("/login")));
        assertTrue(YSDKApi.calls.contains("init"));
        assertSame(sdk, YSDKApi.userListener);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstLogin", true));

        // Closing the chooser with btn_close reports cancel, not failure.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertEquals("cancel", result.outcome);

        YSDKApi.calls.clear();
        // A second AppActivity runs SDKManager.init again, and YSDK init is expected again even
        // though isFirstLogin is now false.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(YSDKApi.calls.contains("init"));
    }

    @Test
    public void weChatLoginPostsSignedRequestAndGivesTheAccount() throws Exception {
        answers.put("/login", OK);
        // The btn_wx route must send logintype 2 and use the access token as openkey; orders in
        // PayTest use the pay token instead.
        login(R.id.btn_wx, loginBean(url("/login")));
        waitFor(() -> result.outcome != null);

        assertEquals("success", result.outcome);
        assertEquals("acc7", result.bean.getUserName());
        assertEquals("pw7", result.bean.getUserPw());
        // The raw server reply is passed back unchanged under loginData, alongside the parsed
        // account fields.
        assertEquals("true", result.bean.getParam().get("isNewUser"));
        assertEquals(OK, result.bean.getParam().get("loginData"));
        JSONObject body = last("/login");
        assertEquals("2", body.getString("logintype"));
        assertEquals("wx0000000000000000", body.getString("appid"));
        assertEquals(sdk.getPay_openid(), body.getString("openid"));
        assertEquals(sdk.getPay_accessToken(), body.getString("openkey"));
        assertEquals("ysdk", body.getString("ChannelCode"));
        // Idfa is sent as an empty string, and envtype is left out entirely when not in sandbox.
        assertEquals("", body.getString("Idfa"));
        assertFalse(body.has("envtype"));
        // ClientSign is the MD5 of "Timestamp=" followed by the Timestamp value and the
        // webServerMd5 key: with timestamp T and key K the input is "Timestamp=TK". %032x pads the
        // BigInteger to 32 hex digits, matching the lowercase output of Rsa.getMD5.
        String key = SDKManager.getInstance().getSetting("webServerMd5");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ("Timestamp=" + body.getString("Timestamp") + key).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), body.getString("ClientSign"));
    }

    @Test
    public void knownUserLogsInWithoutChooserAndSandboxIsMarked() throws Exception {
        signInQq();
        assertEquals("1", last("/login").getString("logintype"));
        assertEquals("1100000000", last("/login").getString("appid"));

        // With sandbox on, a signed-in user logs in at once: the latest dialog is a
        // ProgressDialog, not the chooser, and the second POST carries envtype sandbox.
        TencentSDK.setSandbox(true);
        request(5, loginBean(url("/login")));
        waitFor(() -> result.outcome != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(2, count("/login"));
        assertEquals("sandbox", last("/login").getString("envtype"));
        assertEquals("success", result.outcome);
    }

    @Test
    public void serverAndNetworkErrorsFailTheLogin() throws Exception {
        // A reply with code 0 fails the login, shows the server's msg as a toast and leaves
        // relationRet unset.
        answers.put("/login", "{\"code\":0,\"msg\":\"账号已封停\"}");
        login(R.id.btn_qq, loginBean(url("/login")));
        waitFor(() -> result.outcome != null);
        assertEquals("failed", result.outcome);
        assertEquals("账号已封停", ShadowToast.getTextOfLatestToast());
        assertNull(TencentSDK.relationRet);

        // An unparseable reply shows a parameter-error toast instead.
        answers.put("/login", "not json");
        result.outcome = null;
        login(R.id.btn_qq, loginBean(url("/login")));
        waitFor(() -> result.outcome != null);
        assertEquals("登录参数异常！", ShadowToast.getTextOfLatestToast());

        // With no reply for /login the request ends with HTTP 500, which becomes the failure code.
        answers.remove("/login");
        result.outcome = null;
        login(R.id.btn_qq, loginBean(url("/login")));
        waitFor(() -> result.outcome != null);
        assertEquals(500, result.code);
        assertEquals("网络异常，请重新登录！", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 picks a free port, and try-with-resources closes it at once, so a
        // connection there is refused and the code is negative.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        result.outcome = null;
        login(R.id.btn_qq, loginBean("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/login"));
        waitFor(() -> result.outcome != null);
        assertEquals("failed", result.outcome);
        assertTrue(result.code < 0);
    }

    @Test
    public void missingLoginUrlOnlyToasts() {
        // A bare SDKBean, unlike loginBean, carries no URL; the login stops at a toast and never
        // calls the listener.
        login(R.id.btn_qq, new SDKBean());
        assertEquals("未配置服务器请求地址！", ShadowToast.getTextOfLatestToast());
        assertNull(result.outcome);
    }

    @Test
    public void ysdkRefusalsFailTheLogin() {
        request(5, loginBean(url("/login")));
        // Each refusal arrives through OnLoginNotify on the registered listener; flag 3101 fails
        // the login with a toast.
        UserLoginRet unverified = new UserLoginRet("", "");
        unverified.flag = 3101;
        YSDKApi.userListener.OnLoginNotify(unverified);
        assertEquals("failed", result.outcome);
        assertEquals("您的账号没有进行实名认证，请完成实名认证后重试", ShadowToast.getTextOfLatestToast());

        result.outcome = null;
        YSDKApi.calls.clear();
        // Flag 1004 also fails the login, logs out of YSDK, and nothing is posted to /login.
        UserLoginRet broken = new UserLoginRet("", "");
        broken.flag = 1004;
        YSDKApi.userListener.OnLoginNotify(broken);
        assertEquals("failed", result.outcome);
        assertTrue(YSDKApi.calls.contains("logout"));
        assertEquals(0, count("/login"));
    }

    @Test
    public void wakeupAdoptsItsPlatformOnlyAfterLoginAndCrashReportsStayEmpty() throws Exception {
        // A wake-up with platform 2 that arrives before any login is ignored, so the platform
        // stays 0.
        WakeupRet wakeup = new WakeupRet();
        wakeup.platform = 2;
        sdk.OnWakeupNotify(wakeup);
        assertEquals(0, sdk.getPlatform());

        signInQq();
        assertEquals(1, sdk.getPlatform());
        // After a QQ sign-in sets platform 1, the same wake-up through the user listener switches
        // it to 2.
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertEquals(2, sdk.getPlatform());

        // The crash listener adds no extra message (null) and no extra data (an empty array).
        assertNull(YSDKApi.buglyListener.OnCrashExtMessageNotify());
        assertEquals(0, YSDKApi.buglyListener.OnCrashExtDataNotify().length);
    }
}
