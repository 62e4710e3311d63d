/*
 * In-app browser screen that loads the address passed in the intent extra and keeps every followed
 * link inside its own WebView. The close button finishes the screen, back walks the WebView
 * history until none is left, and the WebView is destroyed together with the activity.
 */
package com.brinedor.adbuttonlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facetune.face.tune.R;

/**
 * In-app browser: shows the page named by the "webUriString" extra. Links open in the same view;
 * back steps back through the pages, then closes the screen.
 */
public class TWebBrowActivity extends Activity {
    public static final String EXTRA_URL = "webUriString";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_brow);

        webView = (WebView) findViewById(R.id.web_brow_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the link ourselves means the page opens in this view rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        findViewById(R.id.web_brow_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty address would leave a blank page, so the screen closes at once.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history left, back steps one page; on the first page it falls through to the
        // default, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's page and resources while the activity is going away; guarded
        // because finishing during onCreate is still followed by this call.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
