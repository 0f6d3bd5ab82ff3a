/*
 * Declares an activity whose view lookup and control setup hooks are both empty.
 */
package com.dorvodex.llonline.android.app.index.function;

import com.dorvodex.llonline.android.base.BaseActivity;

public class OnlineSale extends BaseActivity{

	@Override
	public void reflaceView() {
		
	}

	@Override
	public void initControl() {
		
	}

}
