package com.dorvodex.llonline.android.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * weixin call back Activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
