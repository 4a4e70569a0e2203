/*
 * Shows the user agreement page inside this activity: the layout's WebView loads the agreement
 * address after VolleyUtil.rewrite has passed over it.
 */
package com.telderio.account.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telderio.account.R;
import com.telderio.sdk.network.utils.VolleyUtil;

/**
 * 用户协议
 */
public class WebActivity extends Activity {

    private static final String AGREEMENT_URL = "https://web.app.example/agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links the page opens load in this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(VolleyUtil.rewrite(AGREEMENT_URL));
    }
}
