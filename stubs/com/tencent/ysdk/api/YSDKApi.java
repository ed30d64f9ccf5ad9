package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 * It keeps the listeners and the main activity name it is given and records each call in
 * {@link #calls}, for tests to read. login answers at once with a new sign-in for the platform;
 * billing answers unpaid (pay state 1, cancelled) unless a test calls {@link #setPayState}.
 * No network, no screens.
 */
public class YSDKApi {
    public static String mainActivity = null;
    public static UserListener userListener = null;
    public static BuglyListener buglyListener = null;
    public static AntiAddictListener antiAddictListener = null;
    public static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener = null;
    public static final List<String> calls = new ArrayList<String>();

    private static int payState = 1;
    private static UserLoginRet signIn = null;

    /**
     * For a test only: the pay state that recharge and buyGoods answer (0 paid).
     */
    public static void setPayState(int state) {
        payState = state;
    }

    public static void setMainActivity(String name) {
        mainActivity = name;
    }

    public static void init(boolean debug) {
        calls.add("init");
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        calls.add("reportAntiAddictExecute");
    }

    public static void setAntiAddictGameStart() {
        calls.add("setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        calls.add("setAntiAddictGameEnd");
    }

    /**
     * Signs in at once: QQ's pay token differs from its access token, WeChat's is the same.
     */
    public static void login(ePlatform platform) {
        calls.add("login");
        String accessToken = UUID.randomUUID().toString();
        signIn = new UserLoginRet(platform == ePlatform.QQ ? UUID.randomUUID().toString() : accessToken, accessToken);
        signIn.flag = 0;
        signIn.platform = platform == ePlatform.QQ ? 1 : 2;
        signIn.open_id = UUID.randomUUID().toString();
        signIn.pf = "ysdk-" + platform;
        signIn.pf_key = UUID.randomUUID().toString();
        userListener.OnLoginNotify(signIn);
    }

    public static void logout() {
        calls.add("logout");
        signIn = null;
    }

    /**
     * Answers with the signed-in person, or with none when nobody is signed in.
     */
    public static void queryUserInfo(ePlatform platform) {
        calls.add("queryUserInfo");
        UserRelationRet ret = new UserRelationRet();
        ret.platform = platform == ePlatform.QQ ? 1 : 2;
        if (signIn != null) {
            PersonInfo person = new PersonInfo();
            person.openId = signIn.open_id;
            ret.persons.add(person);
        } else {
            ret.flag = -1;
        }
        userListener.OnRelationNotify(ret);
    }

    public static void recharge(String zoneId, String amount, boolean isCanChange, byte[] picture,
                                String appMeta, PayListener listener) {
        calls.add("recharge:" + amount);
        listener.OnPayNotify(payRet());
    }

    public static void buyGoods(String zoneId, String urlParams, byte[] picture, String appMeta,
                                PayListener listener) {
        calls.add("buyGoods:" + urlParams);
        listener.OnPayNotify(payRet());
    }

    private static PayRet payRet() {
        PayRet ret = new PayRet();
        ret.payState = payState;
        return ret;
    }
}
