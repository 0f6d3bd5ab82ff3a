// Stand-in for the Umeng share SDK's WeChat callback Activity, which is downloaded from Umeng's site
// and served by no package registry. The app makes no share or login call, so WXEntryActivity
// (its subclass) only needs an Activity to extend.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
