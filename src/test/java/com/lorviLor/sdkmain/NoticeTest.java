/*
 * Tests the account switch (request key 7) and the anti-addiction notices. For each case they
 * check which YSDK calls, dialogs, pages and exits follow.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.lorviLor.sdk.WebView.WebActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class NoticeTest extends SdkTestBase {

    /**
     * Idling the main looper runs whatever the click posted before the test checks its effects.
     */
    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchAccountLogsOutReportsAndRestarts() throws Exception {
        signInQq();
        // Switching account shows a logout notice and reports no result until the notice is
        // confirmed.
        request(7, null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注销成功", shadowOf(notice).getTitle());
        assertNull(result.outcome);

        // Confirming exits the game, logs out, reports success and schedules an alarm whose intent
        // relaunches AppActivity.
        expectExit(() -> clickOk(notice));
        assertTrue(YSDKApi.calls.contains("logout"));
        assertEquals("success", result.outcome);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * Builds a notice with a fixed title, content and url; ret and type select how it is handled.
     */
    private AntiAddictRet notice(int ret, int type) {
        AntiAddictRet notice = new AntiAddictRet();
        notice.ret = ret;
        notice.type = type;
        notice.title = "健康游戏提示";
        notice.content = "今日游戏时间已用完";
        notice.url = "https://example.com/notice";
        return notice;
    }

    @Test
    public void antiAddictionNoticesByType() {
        request(5, loginBean(url("/login")));
        YSDKApi.calls.clear();

        // ret 1 is ignored, so no YSDK call follows.
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(1, 1));
        assertTrue(YSDKApi.calls.isEmpty());

        // ret 0 with type 1 shows an alert with the notice title and reports the execution to
        // YSDK, with no other call; OK just dismisses the alert.
        YSDKApi.antiAddictListener.onTimeLimitNotify(notice(0, 1));
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(reminder).getTitle());
        assertEquals("[reportAntiAddictExecute]", YSDKApi.calls.toString());
        clickOk(reminder);
        assertFalse(reminder.isShowing());

        // type 3 opens WebActivity on the notice url.
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 3));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/notice", page.getStringExtra("url"));

        // type 2 logs out at once and shows an alert whose OK exits the game.
        YSDKApi.antiAddictListener.onTimeLimitNotify(notice(0, 2));
        assertTrue(YSDKApi.calls.contains("logout"));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offline);
        expectExit(() -> clickOk(offline));
    }
}
