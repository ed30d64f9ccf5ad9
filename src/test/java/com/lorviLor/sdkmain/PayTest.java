/*
 * Tests payment requests (key 2). The single-player path orders through the /order URL and buys
 * through YSDK; its error cases are tested too. The online path checks /balance, recharges when
 * the balance is short, and verifies through /verify with timed retries.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.SystemClock;

import com.brivelor.ysdk.TencentSDK;
import com.lorviLor.sdk.bean.SDKPayBean;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PayTest extends SdkTestBase {

    /** 6 yuan of goods g1, order ord1. */
    private SDKPayBean payBean() {
        SDKPayBean bean = new SDKPayBean();
        bean.setMoney(600);
        bean.setOrderno("ord1");
        bean.setGoodsname("金币");
        bean.setGoodsID("g1");
        bean.getChannelInfo().setExURL1(url("/verify"));
        bean.getChannelInfo().setExURL2(url("/order"));
        bean.getChannelInfo().setExURL3(url("/balance"));
        return bean;
    }

    /**
     * Clears the previous outcome first, so waitFor sees only this payment's result.
     */
    private void pay() throws InterruptedException {
        result.outcome = null;
        request(2, payBean());
        waitFor(() -> result.outcome != null);
    }

    private void onlinePay() {
        // Turns on online pay by setting the third sdkArgs entry to "true" and running initSDK
        // again; set needs that entry to already exist.
        sdk.m_argPar.set(2, "true");
        sdk.initSDK();
        assertTrue(sdk.getIS_NET_PAY());
    }

    @Test
    public void singlePlayerOrderIsBoughtThroughYsdk() throws Exception {
        signInQq();
        // An order reply with code 1 and url_params leads to a YSDK buy with those params.
        answers.put("/order", "{\"code\":1,\"url_params\":\"up-9\"}");
        YSDKApi.setPayState(0);
        pay();
        assertEquals("success", result.outcome);
        assertTrue(YSDKApi.calls.contains("buyGoods:up-9"));
        JSONObject order = last("/order");
        assertEquals("1", order.getString("logintype"));
        assertEquals(sdk.getPay_payToken(), order.getString("openkey"));
        // Money 600 becomes amt 60 and payitem goodsID*60*1. app_metadata joins the channel code,
        // the appid, NewNotify, the order number and the raw 600, separated by |.
        assertEquals("g1*60*1", order.getString("payitem"));
        assertEquals("60", order.getString("amt"));
        assertEquals("ysdk|1100000000|NewNotify|ord1|600|", order.getString("app_metadata"));
        assertFalse(order.has("envtype"));

        TencentSDK.setSandbox(true);
        pay();
        assertEquals("sandbox", last("/order").getString("envtype"));
    }

    @Test
    public void singlePlayerOrderErrors() throws Exception {
        // Without sign-in and a pay state, even a good order reply ends in cancel.
        answers.put("/order", "{\"code\":1,\"url_params\":\"up-9\"}");
        pay();
        assertEquals("cancel", result.outcome);

        // Code -17 fails and leaves an alert on screen, while code 0 and non-JSON fail with the
        // same toast.
        answers.put("/order", "{\"code\":-17}");
        pay();
        assertEquals("failed", result.outcome);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        answers.put("/order", "{\"code\":0}");
        pay();
        assertEquals("failed", result.outcome);
        assertEquals("下单失败！服务器返回异常", ShadowToast.getTextOfLatestToast());

        answers.put("/order", "<html>");
        // Resetting the toasts proves that the non-JSON case shows its own toast instead of the
        // earlier one being read again.
        ShadowToast.reset();
        pay();
        assertEquals("failed", result.outcome);
        assertEquals("下单失败！服务器返回异常", ShadowToast.getTextOfLatestToast());

        // With no reply for /order the payment is cancelled with a shorter toast. Each attempt
        // still posted one order, five in all.
        answers.remove("/order");
        pay();
        assertEquals("cancel", result.outcome);
        assertEquals("下单失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(5, count("/order"));
    }

    @Test
    public void onlinePayRechargesWhenShortAndVerifies() throws Exception {
        onlinePay();
        signInQq();
        // A balance of 5 against a price of 6 leads to recharge:6 before verifying. The verify
        // request carries amt 6, billno ord1 and the QQ identity.
        answers.put("/balance", "{\"code\":1,\"balance\":\"5\"}");
        answers.put("/verify", "{\"code\":1}");
        YSDKApi.setPayState(0);
        pay();
        assertEquals("success", result.outcome);
        assertTrue(YSDKApi.calls.contains("recharge:6"));
        JSONObject verify = last("/verify");
        assertEquals("6", verify.getString("amt"));
        assertEquals("ord1", verify.getString("billno"));
        assertEquals("1", verify.getString("logintype"));
        assertEquals(sdk.getPay_openid(), verify.getString("openid"));
        assertEquals("", sdk.getCheckPayUrl());

        YSDKApi.calls.clear();
        // A balance of 6 covers the price, so there is no recharge, yet verification runs again:
        // two verifies in total.
        answers.put("/balance", "{\"code\":1,\"balance\":\"6\"}");
        pay();
        assertEquals("success", result.outcome);
        assertFalse(YSDKApi.calls.contains("recharge:6"));
        assertEquals(2, count("/verify"));
    }

    @Test
    public void verificationIsRetriedEvery20SecondsThenFails() throws Exception {
        onlinePay();
        answers.put("/balance", "{\"code\":1,\"balance\":\"6\"}");
        // Verify keeps answering code 0, and pay_orderno holds ord1 while verification is pending.
        answers.put("/verify", "{\"code\":0}");
        long start = SystemClock.uptimeMillis();
        request(2, payBean());
        waitFor(() -> count("/verify") == 1);
        assertEquals("ord1", sdk.getPay_orderno());
        waitFor(Duration.ofSeconds(1), () -> result.outcome != null);
        // At least 200000 ms must pass: 11 attempts, the first plus ten retries, separated by ten
        // 20-second waits. Afterwards the pending order number is cleared.
        assertTrue(SystemClock.uptimeMillis() - start >= 10 * 20000);
        assertEquals("failed", result.outcome);
        assertEquals(11, count("/verify"));
        assertEquals("", sdk.getPay_orderno());
    }

    @Test
    public void failedVerificationOffersRetry() throws Exception {
        onlinePay();
        answers.put("/balance", "{\"code\":1,\"balance\":\"6\"}");
        request(2, payBean());
        // The first verify gets no reply. Waiting until the latest dialog is no longer the
        // ProgressDialog catches the retry alert.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        answers.put("/verify", "{\"code\":1}");
        // Pressing the positive button retries, and with verify now answering code 1 the payment
        // succeeds on the second verify.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> result.outcome != null);
        assertEquals("success", result.outcome);
        assertEquals(2, count("/verify"));
    }
}
