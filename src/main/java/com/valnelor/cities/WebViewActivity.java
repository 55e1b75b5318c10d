/*
 * Opens a single WebView and loads the address passed in the intent.
 */
package com.valnelor.cities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page of the "pageURL" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        // The page loads inside this screen with the WebView's default settings.
        webView.loadUrl(getIntent().getStringExtra("pageURL"));
    }
}
