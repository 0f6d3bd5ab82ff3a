/*
 * Funnels every openFileChooser form into the two-argument one, which forwards the page's upload
 * callback and accept type to the supplied OpenFileChooserCallBack. The callback therefore sees
 * one call shape whichever form is invoked.
 */
package com.dorvodex.llonline.android.app.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that hands the page's file-chooser requests (&lt;input type="file"&gt;) to a callback.
 */
public class ReWebChomeClient extends WebChromeClient {

    /**
     * Receives the page's upload callback and its accepted type; the implementer chooses a file
     * and reports it through uploadMsg.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    /**
     * Set once in the constructor and must be non-null, since every chooser request calls it.
     */
    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public ReWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The one-argument form carries no accept type, so an empty string is passed on.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture is dropped; only the accept type reaches the callback.
        openFileChooser(uploadMsg, acceptType);
    }
}
