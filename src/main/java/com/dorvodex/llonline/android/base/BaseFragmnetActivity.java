/*
 * Fragment counterpart of BaseActivity, with the same setup and request helpers but without the
 * status-bar work, the activity list or a PUT helper. onCreate reads the host activity's display
 * metrics and loads the token DAO; subclasses supply reflaceView with a view, setHandler and
 * initControl. upLoadGet and upLoadPost run each request on a new thread and report to the given
 * Handler by message code, and a 401 on either clears AppManager's token and deletes the stored
 * token row with key 1.
 */
package com.dorvodex.llonline.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.db.UserTokenDao;
import com.dorvodex.llonline.android.util.HttpUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseFragmnetActivity extends Fragment {
    public DisplayMetrics metrics = new DisplayMetrics();
    OkHttpClient client = new OkHttpClient();
    UserTokenDao userTokenDao;
    public Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows attachment, so getActivity returns the host here and the metrics come
        // from its default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must be set before any helper's 401 branch runs, since that branch deletes the token row
        // through it.
        userTokenDao = AppManager.getInstances().getDaoSession().getUserTokenDao();
    }


    public abstract void reflaceView(View view);
    public abstract void setHandler();

    public abstract void initControl();

    public void upLoadGet(final String url, final String json, final android.os.Handler handler,  final int type, boolean ptoken) {
        try {
            // Same contract as BaseActivity.upLoadGet. Success posts type with the body, 401
            // clears the token, other errors post 500, and an IOException posts 500 without a body.
            final Request request = HttpUtils.get(url,ptoken);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking call, kept off the caller's thread by the new Thread.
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
                            }else{
                                handler.obtainMessage(500,retJson).sendToTarget();
                            }
                            // Runs on error replies only; on success, closing the progress is left
                            // to the caller's handler.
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
     * Unlike BaseActivity.upLoadPost there is no 400 branch: a 400 reply with body B posts what
     * 500 and obj B, so handlers here cannot tell a bad request from other server errors by code.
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
                            if(response.code()==401){
                                AppManager.getInstances().token=null;
                                handler.obtainMessage(401).sendToTarget();
                                userTokenDao.deleteByKey(1l);
                            }else{
                                handler.obtainMessage(500,retJson).sendToTarget();
                            }
                            AppManager.getInstances().closeProgress();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // obj is null here, which separates a network failure from a server error
                        // carrying a body.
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
