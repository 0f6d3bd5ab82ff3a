package com.dorvodex.llonline.android;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvodex.llonline.android.db.DaoMaster;
import com.dorvodex.llonline.android.db.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the login token, the user id, the open screens, the database session and the one
 * progress dialog.
 */
public class AppManager extends Application {
    private static AppManager instances;
    public String token;
    public String userId;
    public List<Activity> list = new ArrayList<Activity>();
    private DaoSession daoSession;
    private ProgressDialog progressDialog;
    private Handler mainHandler;

    public static AppManager getInstances() {
        return instances;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instances = this;
        mainHandler = new Handler(Looper.getMainLooper());
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "llonline-db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void openProgress(Context context, String msg) {
        closeProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog open at the call, on the main thread; does nothing when none is showing.
     */
    public void closeProgress() {
        final ProgressDialog dialog = progressDialog;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });
    }
}
