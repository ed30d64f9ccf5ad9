/*
 * Shows a web page in its own activity. onCreate reads url, showbar, title, orientation and
 * postData from the intent extras, then has WebViewHelper load the page into the XWebView. The
 * helper reports title and progress back through the HelperWebViewClient callbacks and receives
 * activity results and back-key presses. A static field points at the live instance.
 */
package com.lorviLor.sdk.WebView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorviLor.sdkmain.R;

/**
 * 手机网页加载Activity，使用自定义的XWebView
 */
public class WebActivity extends Activity implements WebViewHelper.HelperWebViewClient {

    private XWebView mWebView = null;
    private WebViewHelper webViewHelper = null;

    public static WebActivity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new instance overwrites this shared static, so it points at the most recently
        // created WebActivity until that one is destroyed.
        activity = this;
        setContentView(R.layout.webview);

        mWebView = findViewById(R.id.webkit);

        webViewHelper = new WebViewHelper(this, mWebView);

        // 参数
        Bundle bun = getIntent().getExtras();
        // Extras are required: getExtras returns null when the intent carries none, and this call
        // would then throw.
        String url = bun.getString("url");

        View bar = findViewById(R.id.toolbar);
        // 是否显示title
        boolean showbar = bun.getBoolean("showbar");
        if (showbar) {
            bar.setVisibility(View.VISIBLE);
            TextView title = findViewById(R.id.textTitle);
            title.setText("" + bun.getString("title"));
        } else {
            // INVISIBLE rather than GONE, so the hidden bar still takes up its layout space.
            bar.setVisibility(View.INVISIBLE);
        }
        // 是否横屏显示
        String orientation = bun.getString("orientation", "landscape"); // 默认横屏
        // A missing orientation means sensor landscape; any value other than the two names leaves
        // the current orientation unchanged.
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String postData = bun.getString("postData");

        // A null or empty url loads nothing, leaving the page blank while the buttons still work.
        if (url != null && url.length() > 0) {
            openUrl(url, postData);
        }

        Button cancel = findViewById(R.id.btn_exit);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button refresh = findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    /**
     * Left empty, so the activity adds nothing when the helper reports a URL override.
     */
    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {

    }

    /**
     * 打开url
     *
     * @param url
     * @param postData
     */
    public void openUrl(String url, String postData) {
        webViewHelper.init(url, postData);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        setTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        webViewHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so an older instance closing after a
        // newer one opened leaves the newer reference intact.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键交给网页后退处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so the default finish-on-back never runs; leaving depends on
            // webViewHelper.goBack or the exit button.
            webViewHelper.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
