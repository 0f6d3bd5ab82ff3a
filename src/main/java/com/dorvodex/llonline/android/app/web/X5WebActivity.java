/*
 * Opens a page in a WebView under the app's title bar. Both extras are read once in initControl,
 * after reflaceView has bound the views. The back bar finishes the activity rather than stepping
 * back through web history.
 */
package com.dorvodex.llonline.android.app.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;

/**
 * In-app browser: shows the "title" extra in the title bar and loads the "url" extra in a WebView.
 */
public class X5WebActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    LinearLayout back;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_web);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        webView = (WebView) findViewById(R.id.webView);
        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    public void initControl() {
        back.setOnClickListener(this);
        // A missing title extra gives null, which the TextView shows as empty.
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(getResources().getColor(R.color.white));
        // JavaScript is on for the loaded page, and file access is off for this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        String url = getIntent().getStringExtra("url");
        // A missing url leaves the WebView blank instead of throwing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
