/*
 * Launch screen: it restores a saved login token, requests the advert list, and chooses the next
 * screen two seconds after the reply. onCreate builds handler first, then init reads the first-run
 * preference and the token, then initControl sends the request that answers as message 3 or 500.
 * Either branch posts a delayed GO_HOME or GO_GUIDE to mHandler, a second handler. mHandler opens
 * GuideActivity on a first run, otherwise AdvertActivity when adverts has entries and AnimActivity
 * when it does not.
 */
package com.dorvodex.llonline.android.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.db.UserToken;
import com.dorvodex.llonline.android.db.UserTokenDao;

import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
	
	/**
	 * Counted from when the reply is handled, not from launch, so a slow server lengthens the
	 * splash.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	
	UserTokenDao userTokenDao;

	UserToken userToken;
	
	Map<String, Object> items;

	List adverts;
	
	/**
	 * init reads this from the first_pref preferences, where a missing key counts as a first run.
	 * This class only reads it.
	 */
	boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setHandler();
		init();
		initControl();
	}

	@SuppressLint("HandlerLeak")
	public void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Navigation is scheduled here if the response parses and has a params key.
				// Otherwise message 3 goes on as message 500.
				case 3: {
					try {
						Gson gson = new Gson();
						items = gson.fromJson((String) msg.obj, Map.class);
						if (items != null && items.size() > 0) {
							if (items.containsKey("params")) {
								// A params value that is not a list makes this cast throw: nothing
								// is scheduled and case 500 takes over. For example, {"params":[]}
								// stores an empty list and schedules GO_HOME, which then opens
								// AnimActivity.
								adverts = (List) items.get("params");
								if (!isFirstIn) {
									// 延迟2秒后跳转
									mHandler.sendEmptyMessageDelayed(GO_HOME,
											SPLASH_DELAY_MILLIS);
								} else {
									mHandler.sendEmptyMessageDelayed(GO_GUIDE,
											SPLASH_DELAY_MILLIS);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A pending message in mHandler's queue is the only sign that scheduling
					// happened; without this break case 3 would fall through and post a second
					// navigation message.
					if (mHandler.hasMessages(GO_HOME) || mHandler.hasMessages(GO_GUIDE)) {
						break;
					}
				}
				case 500:
					// 判断程序是否第一次运行
					if (!isFirstIn) {
						mHandler.sendEmptyMessageDelayed(GO_HOME,
								SPLASH_DELAY_MILLIS);
					} else {
						mHandler.sendEmptyMessageDelayed(GO_GUIDE,
								SPLASH_DELAY_MILLIS);
					}
				}
			}
		};
	}

	@Override
	public void initControl() {
		// 设置底部导航栏
		Config.setFoot(getWindow(), 1, getResources());
		upLoadGet(AppConstants.SERVER_URL+AppConstants.ADVERT_VIEW, "", handler,
				3, false);
	}

	@Override
	public void reflaceView() {

	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// MODE_PRIVATE limits the preference file to this app.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		userTokenDao = AppManager.getInstances().getDaoSession()
				.getUserTokenDao();
		try {
			// Loads the token row stored under key 1. Only a non-null token is copied into
			// AppManager, and a database failure is logged and leaves that token unchanged.
			userToken = userTokenDao.load((long) 1);
			if (userToken != null) {
				if (userToken.getToken() != null) {
					AppManager.getInstances().token = userToken.getToken();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				// 判断，有无配置过
				if (adverts == null || adverts.size() <= 0) {
					goAnim();
				} else {
					goAdvert();
				}
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void goAnim() {
		Intent intent = new Intent(SplashActivity.this,AnimActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goAdvert() {
		Intent intent = new Intent(SplashActivity.this,AdvertActivity.class);
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
}
