/*
 * Static helpers shared by the channel SDKs. They cover settings and device lookups through
 * SDKManager's main Activity, permission requests, opening WebActivity, and JSON POSTs. Each POST
 * runs on its own new thread, then returns to the UI thread, where it dismisses the optional wait
 * dialog and calls exactly one of success or failed. Lookups that go through SDKManager need
 * SDKManager.init to have run.
 */
package com.lorviLor.sdk.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.albemex.logan.LoganManager;
import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.WebView.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class UtilTools {
    /**
     * 无法连接服务器时的错误码
     */
    private static final int ERROR_NO_CONNECTION = -1;

    public interface HttpResponseCallback {
        void success(byte[] data);

        void failed(int errorCode);
    }

    public static String getPackageName() {
        return SDKManager.getInstance().getMainActivity().getPackageName();
    }

    public static String getChannelCode() {
        return SDKManager.getInstance().getSetting("channelCode");
    }

    /**
     * 申请尚未获得的权限
     */
    public static void requestDynamicPermission(Activity activity, String[] permissions) {
        ArrayList<String> needed = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already granted, nothing is requested; the request code is
        // always 1.
        if (!needed.isEmpty()) {
            activity.requestPermissions(needed.toArray(new String[0]), 1);
        }
    }

    /**
     * 设备号；没有读取手机状态的权限时（Android 10起应用都没有）为空
     */
    public static String getIMEI() {
        Activity activity = SDKManager.getInstance().getMainActivity();
        try {
            String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null device id becomes an empty string, so callers get "" both for null and for a
            // missing permission.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void openWebView(String url, String title) {
        Activity activity = SDKManager.getInstance().getMainActivity();
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Every page opened here passes showbar as true.
        intent.putExtra("showbar", true);
        activity.startActivity(intent);
    }

    /**
     * 显示等待框，后台POST json，结果回到UI线程
     */
    public static void sendHttpRequestPost(Activity activity, String url, String json, String waitMsg,
                                           HttpResponseCallback callback) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it; post
        // dismisses it on the UI thread before the callback runs.
        ProgressDialog dialog = ProgressDialog.show(activity, null, waitMsg, true, false);
        post(activity, url, json, dialog, callback);
    }

    /**
     * 后台POST json，不显示等待框
     */
    public static void sendHttpRequestPostBack(Activity activity, String url, String json,
                                               HttpResponseCallback callback) {
        post(activity, url, json, null, callback);
    }

    private static void post(final Activity activity, final String url, final String json,
                             final ProgressDialog dialog, final HttpResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when an exception happens before getResponseCode, for example on a
                // refused connection, so failed then receives -1.
                int code = ERROR_NO_CONNECTION;
                byte[] body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    // Only status 200 reads a body. Any other status, for example 500, leaves body
                    // null, so failed receives that status.
                    if (code == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            // Copies the response in 4096-byte chunks until end of stream. A 200
                            // with an empty body gives a zero-length array, which still counts as
                            // success.
                            for (int n; (n = in.read(buf)) != -1; ) {
                                bytes.write(buf, 0, n);
                            }
                            body = bytes.toByteArray();
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Errors are only logged here. An exception after getResponseCode, such as one
                    // while reading the body, reports the status already read, for example
                    // failed(200).
                    LoganManager.logan("___type:网络请求失败：" + url + "，" + e, 1);
                }
                final int resultCode = code;
                final byte[] result = body;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first, whatever the outcome.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Success depends on a non-null body, not on the status code.
                        if (result != null) {
                            callback.success(result);
                        } else {
                            callback.failed(resultCode);
                        }
                    }
                });
            }
        }).start();
    }
}
