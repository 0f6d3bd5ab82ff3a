/*
 * Shows a feedback text box with a live character counter capped at 512, plus a back button that
 * closes the screen. initControl sets the counter to 0/512 and registers this activity as the
 * input's TextWatcher, so onTextChanged updates the counter on every edit.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;

/***
 * 意见反馈模块
 */
public class Feedback extends BaseActivity implements View.OnClickListener,TextWatcher {
	LinearLayout back;
	TextView title,number;
	EditText input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		reflaceView();
		initControl();
	}

	@Override
	public void initControl() {
		title.setText(getResources().getString(R.string.feedback));
        number.setText("0/512");
		title.setTextColor(getResources().getColor(R.color.white));
		back.setOnClickListener(this);
		input.addTextChangedListener(this);
	}

	@Override
	public void reflaceView() {
		title = (TextView) findViewById(R.id.title);
        number= (TextView) findViewById(R.id.number);
		back = (LinearLayout) findViewById(R.id.back);
		input=(EditText)findViewById(R.id.input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

    /**
     * Left empty; TextWatcher requires it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Up to 512 characters the counter shows the length, so 37 characters show "37/512"; past
        // that, each edit shows a toast and the counter keeps its last in-range text.
        if(input.length()<=512){
            number.setText(input.length()+"/512");
        }else{
            Toast.makeText(this,getResources().getString(R.string.feedback_toast),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
