/*
 * Collects a shorter set of details (name, phone, officer, officer_title, dob and gender) and
 * returns them to the caller under "map". It follows the same flow as AddPerson1: rb defaults to
 * the yes button, the RadioGroup listener keeps it on the checked button, and a non-blank name is
 * required before btnMap builds the result. The result code is 3 rather than the 2 used by
 * AddPerson1 and AddPerson.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加我的信息
 */
public class AddPerson2 extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person2);
        this.reflaceView();
        this.initControl();
    }

    LinearLayout back;
    TextView title;
    Button btn;
    RadioButton yes;
    RadioButton no; //单选按钮
    RadioGroup radioGroup;    //单选组
    EditText name;//姓名
    EditText phone;//电话
    EditText officer;//官员
    EditText officer_title;//职务
    EditText dob;//出生年月

    @Override
    public void reflaceView() {
        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        btn = (Button) findViewById(R.id.btn);
        yes = (RadioButton) findViewById(R.id.yes);
        // The default selection gives btnMap a label to read if the user never changes the group.
        rb = yes;
        no = (RadioButton) findViewById(R.id.no);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        officer = (EditText) findViewById(R.id.officer);
        officer_title = (EditText) findViewById(R.id.officer_title);
        dob = (EditText) findViewById(R.id.dob);
    }

    @Override
    public void initControl() {
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        // 为RadioGroup设置一个监听器  
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取用户选中的单选按钮  
                int radioButtonId = group.getCheckedRadioButtonId();
                // 根据单选按钮的ID，查找到对应的单选按钮对象  
                rb = (RadioButton) findViewById(radioButtonId);
                // 输出日志  
                Log.v("this", "选中" + rb.getText());
            }
        });
    }


    RadioButton rb;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                // A name made only of spaces counts as blank: removing the spaces leaves "", so
                // the toast is shown instead.
                if (name.getText().length() > 0 && !name.getText().toString().replace(" ", "").equals("")) {
                    Log.v("this", "btnMap  " + Config.getMaptoString3(btnMap()));
                    Intent intent = new Intent();
                    intent.putExtra("map", (Serializable) btnMap());
                    // Result code 3 is how this form's answer is returned, unlike the 2 used by
                    // the other add forms.
                    setResult(3, intent);
                    this.finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.vip_comf_tip2), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new map from the current field text on each call; dob is passed on as typed, with
     * no format check here.
     */
    private Map btnMap() {
        Map memberMap = new HashMap();
        Config.putMap(memberMap, "name", name.getText().toString());//姓名
        Config.putMap(memberMap, "phone", phone.getText().toString());//电话
        Config.putMap(memberMap, "officer", officer.getText().toString());//官员
        Config.putMap(memberMap, "officer_title", officer_title.getText().toString());//职务
        Config.putMap(memberMap, "dob", dob.getText().toString());//出生年月
        // Gender is "1" only when the selected label is exactly "男"; any other label gives "2".
        if (rb.getText().equals("男")) {
            Config.putMap(memberMap, "gender", "1");
        } else {
            Config.putMap(memberMap, "gender", "2");
        }
        return memberMap;
    }
}
