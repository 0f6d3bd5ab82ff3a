/*
 * Declares an empty BaseActivity subclass whose view lookup and control setup hooks do nothing.
 */
package com.dorvodex.llonline.android.app.index.info;

import com.dorvodex.llonline.android.base.BaseActivity;

public class OnlineSaleInfo extends BaseActivity {

    @Override
    public void initControl() {

    }

    @Override
    public void reflaceView() {

    }
}
