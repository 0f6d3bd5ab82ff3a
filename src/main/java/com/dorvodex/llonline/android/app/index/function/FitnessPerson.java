/*
 * Serves as a menu screen: four tiles open the TrainingAgency, FolkClub, BasketballStadium and
 * SportsEvaluation screens, and the back tile closes this one. reflaceView finds the views first,
 * and then initControl sets the title and registers this activity as click listener for all five
 * tiles.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

/***
 * 群众体育模块
 * @ClassName: FitnessPerson
 */
public class FitnessPerson extends BaseActivity implements View.OnClickListener {
	LinearLayout back,club_layout,basket_layout,shehui_layout,training_layout;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitness);
		// reflaceView must run before initControl, which sets text and listeners on the views
		// reflaceView finds.
		reflaceView();
		initControl();
	}

	@Override
	public void initControl() {
		Config.setFoot(getWindow(),1, getResources());
		title.setText(getResources().getString(R.string.header_tv6));
		title.setTextColor(getResources().getColor(R.color.white));
    	back.setOnClickListener(this);
		training_layout.setOnClickListener(this);
		club_layout.setOnClickListener(this);
		basket_layout.setOnClickListener(this);
		shehui_layout.setOnClickListener(this);
	}

	@Override
	public void reflaceView() {
		title=(TextView)findViewById(R.id.title);
		training_layout=(LinearLayout)findViewById(R.id.training_layout);
		club_layout=(LinearLayout)findViewById(R.id.club_layout);
		basket_layout=(LinearLayout)findViewById(R.id.basket_layout);
		shehui_layout=(LinearLayout)findViewById(R.id.shehui_layout);
		back = (LinearLayout) findViewById(R.id.back);
	}

	@Override
	public void onClick(View v) {
		// Each tile starts its screen on top of this one, which stays open; only back finishes it.
		Intent intent=null;
		switch (v.getId()) {
		case R.id.training_layout:
			intent=new Intent(this,TrainingAgency.class);
			startActivity(intent);
			break;
		case R.id.club_layout:
			intent=new Intent(this,FolkClub.class);
			startActivity(intent);
			break;
		case R.id.basket_layout:
			intent=new Intent(this,BasketballStadium.class);
			startActivity(intent);
			break;
		case R.id.shehui_layout:
			intent=new Intent(this,SportsEvaluation.class);
			// Only the evaluation screen gets an extra: a "type" string taken from the tab05_tv
			// resource.
			intent.putExtra("type", getResources().getString(R.string.tab05_tv));
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
