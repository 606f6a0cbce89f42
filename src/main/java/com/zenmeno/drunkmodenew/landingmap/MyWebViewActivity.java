/*
 * Hosts one WebView that starts at a URL read from string resources. Its page history is kept
 * across recreation through the saved instance state, and JavaScript is enabled for the pages.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.drunkmodenew.R;

/**
 * Shows the DrinkMate page inside the app. Links open in the same view, Back goes back through
 * the pages and then returns RESULT_OK to the caller.
 */
public class MyWebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);
        webView = (WebView) findViewById(R.id.my_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Set before anything else, so every way of leaving, including Back, reports RESULT_OK.
        setResult(RESULT_OK);
        // After recreation the saved history is restored instead of loading the start page again.
        if (savedInstanceState == null) {
            webView.loadUrl(getString(R.string.drink_mate_url));
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the back and forward list, so onCreate can restore it after recreation.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
