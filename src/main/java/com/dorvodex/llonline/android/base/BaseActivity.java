/*
 * Base class for the app's screens, with shared setup and three HTTP helpers. onCreate records the
 * display metrics, loads the token DAO from AppManager, adds the activity to AppManager's list
 * and, from Android 5.0, colours the status bar; subclasses then supply reflaceView and
 * initControl. upLoadGet, upLoadPost and upLoadPut build a request through HttpUtils, run it on a
 * new thread and report back only through Handler message codes. A 401 reply on any of them clears
 * AppManager's token and deletes the stored token row with key 1.
 */
package com.dorvodex.llonline.android.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.db.UserTokenDao;
import com.dorvodex.llonline.android.util.HttpUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Stays unfilled until onCreate reads the default display into it, so subclasses should use it
     * only after super.onCreate.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * One client per activity instance, shared by all three request helpers.
     */
    OkHttpClient client = new OkHttpClient();
    UserTokenDao userTokenDao;
    public Handler handler;
    /**
     * Runs on every resource lookup, including the status-bar colour lookup in onCreate;
     * setToDefaults resets every configuration field, not only the font scale, before it is
     * applied.
     */
    @Override
    public Resources getResources() {

        //禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Loaded before the try block so it is ready for the 401 branch of any helper, which
        // deletes through it from a worker thread.
        userTokenDao = AppManager.getInstances().getDaoSession().getUserTokenDao();
        try {
            AppManager.getInstances().list.add(this);

            //        Android 5.0 以上设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.app_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void reflaceView();

    public abstract void initControl();


    /**
     * Builds the request on the calling thread and runs it on a new thread. On success the handler
     * gets message type with the body string. On failure it gets 401, or 500 with the body. An
     * IOException sends 500 without a body and closes the progress.
     */
    public void upLoadGet(final String url, final String json, final android.os.Handler handler,  final int type, boolean ptoken) {
        // If HttpUtils throws while building the request, the error is only printed: no thread
        // starts, the handler gets no message and closeProgress is not called.
        try {
            final Request request = HttpUtils.get(url,ptoken);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute blocks until the reply arrives, which is why the call runs on
                        // its own thread rather than the caller's.
                        Response response=client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String retJson= response.body().string();
                            Log.v("this", "ss打印POST响应的数据：" + retJson);
                            // The message is handled on the handler's own Looper thread, not this
                            // worker. For example, with type 3 and body B the handler receives
                            // what 3 and obj B; this success path does not call closeProgress, so
                            // the caller's handler has to.
                            handler.obtainMessage(type, retJson).sendToTarget();
                        } else {
                            String retJson= response.body().string();
                            Log.v("this", "err打印POST响应的数据：" + response);
                            // Example: a 404 reply with body B posts what 500 and obj B; only 401
                            // gets its own code, and it carries no body.
                            if(response.code()==401){
                                AppManager.getInstances().token=null;
                                handler.obtainMessage(401).sendToTarget();
                                // The 401 message is already sent, so the handler may run before
                                // or after this row is deleted.
                                userTokenDao.deleteByKey(1l);
                            }else{
                                handler.obtainMessage(500,retJson).sendToTarget();
                            }
                            AppManager.getInstances().closeProgress();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Here obj is null, which is how a handler can tell a network failure from
                        // a server error that carries a body.
                        handler.obtainMessage(500).sendToTarget();
                        AppManager.getInstances().closeProgress();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as upLoadGet, but the request carries json and a 400 reply gets its own code with
     * the body as obj.
     */
    public void upLoadPost(final String url, final String json, final android.os.Handler handler,  final int type, boolean ptoken) {
        try {
            final Request request = HttpUtils.post(url, json,ptoken);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response=client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String retJson= response.body().string();
                            Log.v("this", "ss打印POST响应的数据：" + retJson);
                            handler.obtainMessage(type, retJson).sendToTarget();
                        } else {
                            String retJson= response.body().string();
                            Log.v("this", "err打印POST响应的数据：" + response);
                            Log.v("this", "err打印POST响应的数据retJson：" + retJson);
                            if(response.code()==401){
                                AppManager.getInstances().token=null;
                                handler.obtainMessage(401).sendToTarget();
                                userTokenDao.deleteByKey(1l);
                            }else if(response.code()==400){
                                handler.obtainMessage(400,retJson).sendToTarget();
                            }else{
                                handler.obtainMessage(500,retJson).sendToTarget();
                            }
                            AppManager.getInstances().closeProgress();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(500).sendToTarget();
                        AppManager.getInstances().closeProgress();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as upLoadPost, sending json through HttpUtils.put, except that a 400 reply posts
     * code 400 with no body.
     */
    public void upLoadPut(final String url, final String json, final android.os.Handler handler,  final int type, boolean ptoken) {
        try {
            final Request request = HttpUtils.put(url, json,ptoken);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response=client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String retJson= response.body().string();
                            Log.v("this", "ss打印POST响应的数据：" + retJson);
                            handler.obtainMessage(type, retJson).sendToTarget();
                        } else {
                            String retJson= response.body().string();
                            Log.v("this", "err打印POST响应的数据：" + response);
                            if(response.code()==401){
                                AppManager.getInstances().token=null;
                                handler.obtainMessage(401).sendToTarget();
                                userTokenDao.deleteByKey(1l);
                            }else if(response.code()==400){
                                handler.obtainMessage(400).sendToTarget();
                            }else{
                                handler.obtainMessage(500,retJson).sendToTarget();
                            }
                            AppManager.getInstances().closeProgress();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(500).sendToTarget();
                        AppManager.getInstances().closeProgress();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
