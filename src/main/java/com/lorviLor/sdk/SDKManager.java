/*
 * Loads sdk.properties from the app's assets, creates the channel SDK class it names, and passes
 * game requests and exit requests on to that SDK. init must run first, from the main Activity's
 * onCreate, because it stores the Activity and the SDK that every other method reads. Each game
 * request gets a fresh command from the SDK, with the caller's listener attached. The single
 * instance is created on first use and keeps the loaded settings for getSetting.
 */
package com.lorviLor.sdk;

import android.app.Activity;
import android.app.Application;

import com.albemex.logan.LoganManager;
import com.lorviLor.sdk.bean.SDKBean;
import com.lorviLor.sdk.callCommand.CallSDKCommandBase;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * 游戏调用SDK的入口：读取配置 sdk.properties，创建渠道SDK，分发游戏的请求
 */
public class SDKManager {
    private static final String SETTINGS_FILE = "sdk.properties";

    public interface ExitGameListener {
        void onExitGame();
    }

    private static SDKManager instance = null;

    private Activity mainActivity = null;
    private SDKSup sdk = null;
    private final Properties settings = new Properties();
    private ExitGameListener exitGameListener = null;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * 游戏主Activity启动时调用：读取配置，创建配置中的渠道SDK并初始化
     */
    public void init(Activity activity) {
        mainActivity = activity;
        // Any failure here ends up as one IllegalStateException and stops startup: a missing file,
        // a missing sdkClass key (Class.forName then receives null), or a class without a usable
        // no-argument constructor.
        try (InputStream in = activity.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
            sdk = (SDKSup) Class.forName(settings.getProperty("sdkClass")).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("读取SDK配置失败：" + SETTINGS_FILE, e);
        }
        // The comma list is appended in order, so "a,b,c" gives three entries; a missing sdkArgs
        // splits "" into one empty entry, so index 0 still exists.
        sdk.m_argPar.addAll(Arrays.asList(settings.getProperty("sdkArgs", "").split(",")));
        LoganManager.logan("sdkName:" + sdk.getSdkName() + "___type:SDK初始化", 1);
        sdk.initSDK();
    }

    public String getSetting(String key) {
        // Missing keys read as an empty string, not null.
        return settings.getProperty(key, "");
    }

    public SDKSup getSdk() {
        return sdk;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Application getMainApplication() {
        return mainActivity.getApplication();
    }

    /**
     * 游戏发起的SDK请求：2 支付，5 登录，7 切换账号
     */
    public boolean exeSDKFun(int key, SDKBean bean, SDKRequestListener listener) {
        LoganManager.logan("sdkName:" + sdk.getSdkName() + "___type:游戏发起请求，key：" + key, 1);
        // Each call gets a new command, and the listener is set before it runs, so two requests do
        // not share a listener.
        CallSDKCommandBase comd = sdk.createCallCommand();
        comd.setReqListener(listener);
        return comd.exeSDKFun(key, bean);
    }

    public void setExitGameListener(ExitGameListener listener) {
        exitGameListener = listener;
    }

    /**
     * 游戏请求退出：渠道设置了退出监听时交给它确认，否则直接退出
     */
    public void requestExitGame() {
        if (exitGameListener != null) {
            exitGameListener.onExitGame();
        } else {
            exitGame();
        }
    }

    public void exitGame() {
        LoganManager.logan("sdkName:" + sdk.getSdkName() + "___type:退出游戏", 1);
        // Killing its own process ends the app outright, so control does not return to the caller.
        mainActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
