/*
 * Main game Activity. onCreate initializes SDKManager, which reads the config and creates the
 * channel SDK. After that, every lifecycle callback, activity result and new intent is forwarded
 * to that SDK once the framework's own handling has run.
 */
package com.lorviLor.sdkmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.SDKSup;

/**
 * 游戏主Activity：启动SDKManager，把生命周期交给渠道SDK
 */
public class AppActivity extends Activity {

    private SDKSup sdk() {
        return SDKManager.getInstance().getSdk();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every sdk() call. Each new AppActivity instance runs init again and so
        // builds a fresh SDK object.
        SDKManager.getInstance().init(this);
        sdk().activityOnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk().activityOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk().activityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk().activityOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk().activityOnStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk().activityOnRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk().activityOnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk().activityOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk().activityOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish does not happen; the SDK alone decides what
        // the back key does.
        sdk().activityOnBackKeyPressed();
    }
}
