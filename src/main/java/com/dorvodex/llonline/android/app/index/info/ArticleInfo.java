/*
 * Shows an article screen with a white title and a back row, and requests the article whose id
 * comes from the "id" intent extra.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;

public class ArticleInfo extends BaseActivity implements View.OnClickListener {
    TextView title;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_info);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.article_info));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        String id=getIntent().getStringExtra("id");
        // The id is placed into the request text as is, so id 7 gives {@id:"7"} and a missing
        // extra gives {@id:"null"}; this class installs no handler of its own.
        upLoadGet(AppConstants.SERVER_URL+AppConstants.INDEX_ARTICLE_INFO,"{@id:\""+id+"\"}",handler,3,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
