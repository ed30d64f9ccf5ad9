/*
 * Base class for the commands that carry out game requests. It keeps the owning SDK and the
 * listener that SDKManager.exeSDKFun attaches before it calls exeSDKFun. It also gives shortcuts
 * to the SDK's name, its main Activity, the first configured argument and the webServerMd5
 * setting.
 */
package com.lorviLor.sdk.callCommand;

import android.app.Activity;

import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.SDKRequestListener;
import com.lorviLor.sdk.SDKSup;
import com.lorviLor.sdk.bean.SDKBean;

/**
 * 一次游戏请求的执行命令，由渠道SDK创建
 */
public abstract class CallSDKCommandBase {
    private final SDKSup sdk;
    private SDKRequestListener reqListener = null;

    public CallSDKCommandBase(SDKSup sdk) {
        this.sdk = sdk;
    }

    public SDKSup getSdk() {
        return sdk;
    }

    public String getSdkName() {
        return sdk.getSdkName();
    }

    public Activity getMainActivity() {
        return sdk.getMainActivity();
    }

    public String getAppid() {
        // Returns the first sdkArgs entry: with sdkArgs "a,b" this is "a". An empty list throws
        // IndexOutOfBoundsException.
        return sdk.m_argPar.get(0);
    }

    /**
     * 与游戏网站约定的签名key
     */
    public String getWebServerMd5() {
        // Returns an empty string when the setting is absent.
        return SDKManager.getInstance().getSetting("webServerMd5");
    }

    public SDKRequestListener getReqListener() {
        return reqListener;
    }

    public void setReqListener(SDKRequestListener reqListener) {
        this.reqListener = reqListener;
    }

    public abstract boolean exeSDKFun(int key, SDKBean sdkBean);
}
