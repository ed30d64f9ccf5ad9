/*
 * Wires an XWebView to the Activity that hosts it. It enables JavaScript, forwards URL loads, page
 * titles and progress to the Activity, and serves the page's file pickers through the system
 * content chooser. The Activity must implement HelperWebViewClient and must pass its
 * onActivityResult calls to this helper, because a picked file only reaches the page that way. One
 * pending file callback is held between the picker launch and the result.
 */
package com.lorviLor.sdk.WebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * 设置XWebView的加载、标题、进度与选择文件，回调给Activity
 */
public class WebViewHelper {
    public interface HelperWebViewClient {
        void shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        void onProgressChanged(WebView view, int newProgress);
    }

    private static final int FILE_CHOOSER_REQUEST = 1;

    private final Activity activity;
    private final XWebView webView;
    private ValueCallback<Uri[]> filePathCallback = null;

    public WebViewHelper(Activity activity, XWebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Throws ClassCastException at construction if the Activity does not implement
        // HelperWebViewClient.
        final HelperWebViewClient client = (HelperWebViewClient) activity;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                client.shouldOverrideUrlLoading(view, url);
                // 页面内跳转继续在本WebView中加载
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only the latest callback is kept; a second picker opened before a result arrives
                // replaces the first.
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                WebViewHelper.this.activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                // Returning true tells the WebView that this callback will be answered, and
                // onActivityResult is where that happens.
                return true;
            }
        });
    }

    /**
     * 加载url：有postData时POST，否则GET
     */
    public void init(String url, String postData) {
        if (postData != null) {
            // An empty postData string is still sent as a POST with a zero-length body; only null
            // selects GET.
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页后退，没有历史时关闭页面
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * 把选择的文件交还给网页，取消时交还空
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes, or arriving when no picker is pending, are left to the
        // caller.
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            // Only the single data URI is passed on.
            result = new Uri[]{intent.getData()};
        }
        filePathCallback.onReceiveValue(result);
        // Clearing the callback means a repeated result for the same request is ignored instead of
        // being answered twice.
        filePathCallback = null;
    }
}
