package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the server's h5 pay page; leaving it hands back result 300, so that the charge screen
 * checks the order.
 */
public class JZWebPayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIntent().getStringExtra("refer"));
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
    }

    @Override
    public void onBackPressed() {
        setResult(300);
        finish();
    }
}
