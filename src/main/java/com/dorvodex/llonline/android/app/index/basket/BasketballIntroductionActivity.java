/*
 * Shows a fixed basketball introduction screen: title and body text come from string resources,
 * and the back bar closes the activity. reflaceView must run before initControl, which uses the
 * views it looks up.
 */
package com.dorvodex.llonline.android.app.index.basket;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;

public class BasketballIntroductionActivity extends BaseActivity implements View.OnClickListener{
    TextView  title,context;
    LinearLayout back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_inteodiction);
        reflaceView();
        initControl();
    }
    @Override
    public void initControl(){
    	title.setText(getResources().getString(R.string.basketball_introduction_title));
        // The text is set once here from resources; no request or handler is used, unlike the
        // history screen built on the same layout.
        context.setText(getResources().getString(R.string.basketball_introduction_tv));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
    }
    @Override
    public void reflaceView(){
        title=(TextView) findViewById(R.id.title);
        context=(TextView)findViewById(R.id.context);
        back=(LinearLayout) findViewById(R.id.back);
        
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
                }
        
    }
}
