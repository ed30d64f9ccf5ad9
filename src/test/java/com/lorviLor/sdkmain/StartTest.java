/*
 * Checks AppActivity's start-up through the shared fixture: the TencentSDK built from the
 * settings, the order of the lifecycle calls YSDKApi records, and the confirmation dialog in front
 * of exit.
 */
package com.lorviLor.sdkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lorviLor.sdk.SDKManager;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class StartTest extends SdkTestBase {

    @Test
    public void startLoadsTheSdkThatTheSettingsName() throws Exception {
        assertEquals("ysdk", sdk.getSdkName());
        // The three arguments are compared in order; the third, "false", agrees with getIS_NET_PAY
        // being false.
        assertEquals(List.of("1100000000", "wx0000000000000000", "false"), sdk.m_argPar);
        assertEquals("wx0000000000000000", sdk.getWx_appid());
        assertFalse(sdk.getIS_NET_PAY());
        // The main activity is handed over as a class name, so Class.forName must resolve it to
        // AppActivity.
        assertEquals(AppActivity.class, Class.forName(YSDKApi.mainActivity));
        // before the first login, YSDK waits for the agreement
        assertFalse(YSDKApi.calls.contains("init"));
    }

    @Test
    public void lifecycleReachesYsdk() {
        // The first onCreate and onResume come from the fixture's setup; start adds no entry, so
        // only the other steps appear in the list.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent());
        shadowOf(activity).callOnActivityResult(1, 2, null);
        controller.pause().stop().destroy();
        // On the way to destroy, setAntiAddictGameEnd is recorded after onStop and before
        // onDestroy.
        assertEquals(List.of("onCreate", "onResume", "onPause", "onStop", "onRestart", "onResume",
                "handleIntent", "onActivityResult", "onPause", "onStop", "setAntiAddictGameEnd", "onDestroy"), YSDKApi.calls);
    }

    @Test
    public void exitAsksFirst() {
        SDKManager.getInstance().requestExitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click before the dialog and the activity are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The back key must ask again with a fresh dialog, and only its positive button finishes
        // the activity.
        activity.onBackPressed();
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(back != dialog && back.isShowing());
        back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
