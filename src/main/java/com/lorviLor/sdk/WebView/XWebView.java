/*
 * WebView subclass with only the two-argument constructor Android uses when it inflates a view
 * from an XML layout.
 */
package com.lorviLor.sdk.WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局 webview 中使用的WebView
 */
public class XWebView extends WebView {
    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
