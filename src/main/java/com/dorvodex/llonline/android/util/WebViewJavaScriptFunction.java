/*
 * Single-method callback that hands implementers one String tag.
 */
package com.dorvodex.llonline.android.util;

public interface WebViewJavaScriptFunction {

	void onJsFunctionCalled(String tag);
	
}
