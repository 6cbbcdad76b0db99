package com.naver.android.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.naver.android.hybrid.pluginapi.HybridInterface;

/**
 * A WebView with JavaScript on; in a HybridInterface host its links go through
 * HybridWebViewClient.
 */
public class HybridWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public HybridWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        if (context instanceof HybridInterface) {
            setWebViewClient(new HybridWebViewClient((HybridInterface) context));
        }
    }
}
