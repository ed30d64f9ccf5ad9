/*
 * Base class for a channel SDK. SDKManager builds it by reflection, fills m_argPar from sdkArgs,
 * calls initSDK, and asks it for a new command for each request. AppActivity calls the empty
 * activityOn hooks for each matching lifecycle event; subclasses override the ones they need.
 */
package com.lorviLor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.lorviLor.sdk.callCommand.CallSDKCommandBase;

import java.util.ArrayList;

/**
 * 渠道SDK的基类，由SDKManager按配置创建
 */
public abstract class SDKSup {
    /**
     * 配置中的SDK参数列表
     */
    public ArrayList<String> m_argPar = new ArrayList<String>();
    private String sdkName = "";

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    /**
     * SDKManager.init calls this after m_argPar is filled, so it can read the configured
     * arguments; the return value is ignored there.
     */
    public abstract boolean initSDK();

    public abstract CallSDKCommandBase createCallCommand();

    public Activity getMainActivity() {
        return SDKManager.getInstance().getMainActivity();
    }

    public void activityOnCreate() {
    }

    public void activityOnStart() {
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnStop() {
    }

    public void activityOnRestart() {
    }

    public void activityOnDestroy() {
    }

    public void activityOnNewIntent(Intent intent) {
    }

    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void activityOnBackKeyPressed() {
    }
}
