/*
 * Shows one fixed web page inside a WebView. onCreate sets the layout and then calls the two
 * BaseActivity hooks in order: reflaceView binds the views, and initControl enables JavaScript and
 * plugins, turns off file access, makes the background transparent and loads the address held in
 * Url.
 */
package com.dorvodex.llonline.android.app.web;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;

public class WebActivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {
    WebView webView = null;
    ProgressBar progressBar1 = null;
    private String Url="http://www.games.example/game/71388180da97c6bc?s=3";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must run before initControl, because initControl dereferences webView, which stays null
        // until it is bound here.
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    }

    @Override
    public void initControl() {
        webView.getSettings().setJavaScriptEnabled(true);
        // With file access off, the WebView cannot open file URLs other than the app's own assets
        // and resources.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A transparent background lets whatever lies behind the WebView show through until the
        // page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(Url);
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

    }
}
