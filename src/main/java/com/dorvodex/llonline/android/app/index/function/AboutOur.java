/*
 * Shows a static about screen: onCreate binds the title, version and back views, fills them in
 * initControl, and the back control closes the activity through onClick.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

/**
 * 关于我们
 */
public class AboutOur extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutour);
        // Views must be bound before initControl runs, because initControl writes text into these
        // fields and would fail on null views otherwise.
        this.reflaceView();
        this.initControl();
    }

    TextView title;
    TextView ver;
    LinearLayout back;
    @Override
    public void reflaceView() {
        title = (TextView)findViewById(R.id.title);
        ver = (TextView)findViewById(R.id.ver);
        back = (LinearLayout)findViewById(R.id.back);
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.aboutour));
        // The version line is the app name, three spaces, "v", then the value
        // Config.getVersionName returns for this context.
        ver.setText(getResources().getString(R.string.app_name)+"   v"+Config.getVersionName(this));
        title.setTextColor(getResources().getColor(R.color.white));
        //返回事件
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back control is registered with this listener, so other ids fall through to
            // the default branch and do nothing.
            case R.id.back://返回事件
                this.finish();
                break;

            default:
                break;
        }
    }
}
