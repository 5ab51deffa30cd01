/*
 * Fills the screen with a WebView on the community address.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kd.One.naviencall.BaseActivity;

import app.network.AppConfig;

/**
 * Shows the complex's community page, AppConfig.communityUrl from the login reply.
 */
public class CommunityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The URL is read once here, so a later change shows only when the screen is created
        // again.
        webView.loadUrl(AppConfig.communityUrl);
    }
}
