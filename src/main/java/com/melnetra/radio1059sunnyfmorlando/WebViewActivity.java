package com.melnetra.radio1059sunnyfmorlando;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app web screen: its WebView loads the URL it was started with.
 */
public class WebViewActivity extends AppCompatActivity {
    static final String EXTRA_URL = "com.melnetra.radio1059sunnyfmorlando.extra.WEBVIEW_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        WebView web = findViewById(R.id.web_view);
        // Links the page opens stay in this screen
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
