/*
 * Collects one person's details from fixed fields and returns them to the caller. reflaceView
 * binds the fields and points rb at the yes button as a default, and the RadioGroup listener then
 * keeps rb on whichever button is checked. When the confirm button is pressed and the name is not
 * blank, btnMap builds a string map from every field plus the gender and retirement flags. That
 * map is returned under "map" with result code 2; a blank name shows a toast instead.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
public class AddPerson1 extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person1);
        this.reflaceView();
        this.initControl();
    }

    LinearLayout back;
    TextView title;
    Button btn;
    CheckBox is_retired;
    RadioButton yes;
    RadioButton no; //单选按钮
    RadioGroup radioGroup;    //单选组
    EditText name;//姓名
    EditText phone;//电话
    EditText organization;//单位名称
    EditText post_address;//通信地址
    EditText zip_code;//邮编
    EditText email;//电子邮箱
    EditText qq; //qq
    EditText wechat;//微信
    EditText exercise;//训练队号
    EditText competition;//比赛队号

    @Override
    public void reflaceView() {
        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        btn = (Button) findViewById(R.id.btn);
        is_retired = (CheckBox) findViewById(R.id.is_retired);
        yes = (RadioButton) findViewById(R.id.yes);
        // rb starts as the yes button, so btnMap has a button label to read even if the user never
        // touches the group.
        rb = yes;
        no = (RadioButton) findViewById(R.id.no);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        organization = (EditText) findViewById(R.id.organization);
        post_address = (EditText) findViewById(R.id.post_address);
        zip_code = (EditText) findViewById(R.id.zip_code);
        email = (EditText) findViewById(R.id.email);
        qq = (EditText) findViewById(R.id.qq);
        wechat = (EditText) findViewById(R.id.wechat);
        exercise = (EditText) findViewById(R.id.exercise);
        competition = (EditText) findViewById(R.id.competition);
    }

    @Override
    public void initControl() {
        name.requestFocus();
        // The title is supplied by the caller in the "title" extra.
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
                // The name must contain more than spaces: "  " has length 2 but becomes "" once
                // spaces are removed, so it is rejected.
                if (name.getText().length() > 0 && !name.getText().toString().replace(" ", "").equals("")) {
                    // btnMap runs twice, once for the log and once for the extra; each call reads
                    // the fields again into a new map.
                    Log.v("this", "btnMap  " + Config.getMaptoString3(btnMap()));
                    Intent intent = new Intent();
                    intent.putExtra("map", (Serializable) btnMap());
                    setResult(2, intent);
                    this.finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.vip_comf_tip), Toast.LENGTH_SHORT).show();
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
     * Builds a new map from the current field text on each call; every value passed to
     * Config.putMap is a string.
     */
    private Map btnMap() {
        Map memberMap = new HashMap();
        Config.putMap(memberMap, "name", name.getText().toString());//姓名
        Config.putMap(memberMap, "phone", phone.getText().toString());//电话
        Config.putMap(memberMap, "organization", organization.getText().toString());//工作单位
        Config.putMap(memberMap, "post_address", post_address.getText().toString());//通信地址
        Config.putMap(memberMap, "zip_code", zip_code.getText().toString());//邮编
        Config.putMap(memberMap, "email", email.getText().toString());//邮箱
        Config.putMap(memberMap, "qq", qq.getText().toString());//QQ
        Config.putMap(memberMap, "wechat", wechat.getText().toString());//微信号
        Config.putMap(memberMap, "exercise", exercise.getText().toString());//训练队号
        Config.putMap(memberMap, "competition", competition.getText().toString());//比赛队号
        // Gender comes from the selected button's label: the exact text "男" gives "1", and any
        // other label gives "2".
        if (rb.getText().equals("男")) {
            Config.putMap(memberMap, "gender", "1");
        } else {
            Config.putMap(memberMap, "gender", "2");
        }
        // is_retired is "1" when the box is checked and "0" otherwise.
        if (is_retired.isChecked()) {
            Config.putMap(memberMap, "is_retired", "1");
        } else {
            Config.putMap(memberMap, "is_retired", "0");
        }
        return memberMap;
    }
}
