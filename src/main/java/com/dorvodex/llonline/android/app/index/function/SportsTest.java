/*
 * Fragment with two tappable rows that both open OnlineTest with the extra result set to online.
 * reflaceView finds the rows before initControl attaches this fragment as their click listener,
 * and setHandler does nothing.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;

public class SportsTest extends BaseFragmnetActivity implements  View.OnClickListener{
    LinearLayout ly0,ly1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sports_test, container, false);
        // Order matters: initControl sets listeners on ly0 and ly1, which stay null until
        // reflaceView finds them.
        reflaceView(view);
        initControl();
        return view;
    }

    @Override
    public void initControl() {
        ly0.setOnClickListener(this);
        ly1.setOnClickListener(this);
    }

    @Override
    public void reflaceView(View view) {
        ly0 = (LinearLayout) view.findViewById(R.id.ly0);
        ly1 = (LinearLayout) view.findViewById(R.id.ly1);
    }

    @Override
    public void setHandler() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both row ids share one branch, so either row opens the same test screen; clicks from
            // other views do nothing.
            case R.id.ly0:
            case R.id.ly1:
                intent = new Intent(getActivity(), OnlineTest.class);
                intent.putExtra("result", "online");
                startActivity(intent);
                break;
        }
    }
}
