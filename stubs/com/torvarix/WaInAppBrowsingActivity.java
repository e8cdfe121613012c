package com.torvarix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * STAND-IN for the in-app browser that shows a card issuer's 3DS page: a WebView on "webview_url".
 * Reaching the "webview_callback" address returns RESULT_OK; leaving by back returns RESULT_CANCELED.
 */
public class WaInAppBrowsingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String callback = getIntent().getStringExtra("webview_callback");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("webview_javascript_enabled", false));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (callback == null || !request.getUrl().toString().startsWith(callback)) {
                    return false;
                }
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }
}
