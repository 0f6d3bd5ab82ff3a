/*
 * Startup animation screen: it plays a frame animation beside a countdown and goes to
 * IndexActivity on message 106 or a tap on the skip area. initControl starts two threads. One
 * waits 200 ms and posts message 105, which makes the handler build a SceneAnimation from meetPics
 * on the handler's thread. The other is an AdvertThread whose message 101 values are written to
 * time. The flag field, shared by the skip tap and the 106 branch, stops a 106 that comes after a
 * skip from opening IndexActivity a second time.
 */
package com.dorvodex.llonline.android.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.service.AdvertThread;

/**
 * 开机动画
 */
public class AnimActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View that the SceneAnimation built for message 105 is given as its target.
     */
    ImageView animation_iv;
    LinearLayout gohome;
    TextView time;
    AdvertThread advertThread;
    /**
     * True from initControl until the skip tap; only while it is true does message 106 lead to
     * IndexActivity.
     */
    boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acrivity_anim);
        reflaceView();
        // setHandler must run before initControl, because both threads started there post to
        // handler.
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        animation_iv = (ImageView) findViewById(R.id.animation_iv);
        time = (TextView) findViewById(R.id.time);
        gohome = (LinearLayout) findViewById(R.id.gohome);
    }

    @SuppressLint("HandlerLeak")
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101: {
                        try {
                            int second = (Integer) msg.obj;
                            // Both branches set the same text as String.valueOf(second). Unlike
                            // AdvertActivity, a tick of zero does not navigate here; that is left
                            // to message 106.
                            if (second == 0) {
                                time.setText(String.valueOf(0));
                            } else
                                time.setText(String.valueOf(second));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 105:
                        try {
                            // The frame ids, 17 and the handler are passed to SceneAnimation as
                            // they are. Anything it throws while being built is logged, and the
                            // screen still waits for 106 or a skip tap.
                            new SceneAnimation(animation_iv, meetPics, 17, handler);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 106:
                        // The guard drops a 106 that reaches the handler after the skip tap has
                        // already cleared flag and navigated.
                        if (flag)
                            goHome();
                        break;
                }
            }
        };
    }

    /**
     * finish removes this screen, so pressing back in IndexActivity does not return to the
     * animation.
     */
    private void goHome() {
        Intent intent = new Intent(AnimActivity.this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void initControl() {
        // flag starts out false as a field, so it must be set before any 106 can arrive for that
        // message to be honoured.
        flag = true;
        gohome.setOnClickListener(this);
        Thread td = new Thread() {
            @Override
            public void run() {
                try {
                    // Posting 105 through the handler builds the SceneAnimation on the thread that
                    // created the handler, not on this background thread. An interrupt during the
                    // 200 ms sleep means 105 is never sent.
                    sleep(200);
                    handler.obtainMessage(105).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        td.start();
        advertThread = new AdvertThread(this, handler, 5);
        advertThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gohome:
                if (advertThread != null) {
                    advertThread.setFlag(false);
                }
                // flag is cleared before goHome, so the 106 branch ignores any later message.
                flag = false;
                goHome();
                break;
        }
    }

    /**
     * Drawable ids handed to SceneAnimation in this order. The field initializer runs when the
     * activity object is constructed, so the array is ready before onCreate and message 105. It
     * holds 81 ids, and the last 15 all repeat player_00089.
     */
    private int[] meetPics = new int[]{R.mipmap.player_00000, R.mipmap.player_00002,
            R.mipmap.player_00004, R.mipmap.player_00006, R.mipmap.player_00007,
            R.mipmap.player_00008, R.mipmap.player_00010, R.mipmap.player_00011,
            R.mipmap.player_00012, R.mipmap.player_00014, R.mipmap.player_00015,
            R.mipmap.player_00016, R.mipmap.player_00018, R.mipmap.player_00019,
            R.mipmap.player_00020, R.mipmap.player_00022, R.mipmap.player_00023,
            R.mipmap.player_00024, R.mipmap.player_00026, R.mipmap.player_00027,
            R.mipmap.player_00028, R.mipmap.player_00030, R.mipmap.player_00031,
            R.mipmap.player_00032, R.mipmap.player_00034, R.mipmap.player_00035,
            R.mipmap.player_00036, R.mipmap.player_00038, R.mipmap.player_00039,
            R.mipmap.player_00040, R.mipmap.player_00042, R.mipmap.player_00043,
            R.mipmap.player_00044, R.mipmap.player_00046, R.mipmap.player_00047,
            R.mipmap.player_00048, R.mipmap.player_00050, R.mipmap.player_00051,
            R.mipmap.player_00052, R.mipmap.player_00054, R.mipmap.player_00055,
            R.mipmap.player_00056, R.mipmap.player_00058, R.mipmap.player_00059,
            R.mipmap.player_00060, R.mipmap.player_00062, R.mipmap.player_00063,
            R.mipmap.player_00064, R.mipmap.player_00066, R.mipmap.player_00067,
            R.mipmap.player_00068, R.mipmap.player_00070, R.mipmap.player_00071,
            R.mipmap.player_00072, R.mipmap.player_00074, R.mipmap.player_00075,
            R.mipmap.player_00076, R.mipmap.player_00078, R.mipmap.player_00079,
            R.mipmap.player_00080, R.mipmap.player_00082, R.mipmap.player_00083,
            R.mipmap.player_00084, R.mipmap.player_00086, R.mipmap.player_00087,
            R.mipmap.player_00088, R.mipmap.player_00089, R.mipmap.player_00089,
            R.mipmap.player_00089, R.mipmap.player_00089, R.mipmap.player_00089,
            R.mipmap.player_00089, R.mipmap.player_00089, R.mipmap.player_00089,
            R.mipmap.player_00089, R.mipmap.player_00089, R.mipmap.player_00089,
            R.mipmap.player_00089, R.mipmap.player_00089, R.mipmap.player_00089,
            R.mipmap.player_00089};
}
