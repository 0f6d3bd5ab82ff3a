/*
 * Edit form for an existing member. Like AddPerson, it builds one labelled field for each name in
 * "list", and here it prefills each field from the same position in the optional "ml" extra. On
 * save it checks required rows in the same way. It then returns the entered values along with the
 * original list, ml and required indices, plus the indexI/indexJ position it was opened with,
 * under the result code the caller passed in.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改队员信息
 */
public class AddPerson3 extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_person);
        this.reflaceView();
        this.initControl();
    }

    LinearLayout add_person;
    Button btn;
    TextView title;
    LinearLayout back;

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        add_person = (LinearLayout) findViewById(R.id.add_person);
        back = (LinearLayout) findViewById(R.id.back);
        btn = (Button) findViewById(R.id.btn);
    }

    List listE;//获取list
    List<Integer> listENum;
    /**
     * finalI and finalJ are the caller's indexI/indexJ, sent back unchanged so the caller can
     * locate the edited entry.
     */
    Integer finalI;
    Integer finalJ;
    List ml;
    /**
     * The result code is chosen by the caller and echoed back in setResult.
     */
    Integer resultCode;

    @Override
    public void initControl() {
        elist = new ArrayList();
        keys = new ArrayList();
        listENum = new ArrayList<>();
        title.setText("修改队员信息");
        btn.setText("保存");
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        listE = getIntent().getParcelableArrayListExtra("list");
        if (getIntent().hasExtra("ml")) {
            ml = getIntent().getParcelableArrayListExtra("ml");
        }
        // Missing extras default to 0; a resultCode of 0 equals Activity.RESULT_CANCELED.
        finalI = getIntent().getIntExtra("indexI", 0);
        finalJ = getIntent().getIntExtra("indexJ", 0);
        resultCode = getIntent().getIntExtra("resultCode", 0);
        if (getIntent().hasExtra("required_columns")) {
            List required_columns = getIntent()
                    .getParcelableArrayListExtra("required_columns");
            if (required_columns != null) {
                for (Object ob : required_columns) {
                    // Entries are parsed as Double from their text and turned into Integer row
                    // indices through Config.doubleTrans2.
                    listENum.add(Integer.valueOf(Config.doubleTrans2(Double.valueOf(ob.toString()))));
                }
            }
        }
        for (int i = 0; i < listE.size(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.add_person_item,
                    null);
            TextView fenge = (TextView) view.findViewById(R.id.fenge);
            if (i == listE.size() - 1) {
                fenge.setVisibility(View.INVISIBLE);
            } else {
                fenge.setVisibility(View.VISIBLE);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            EditText name_tv = (EditText) view.findViewById(R.id.name_tv);
            name.setText(listE.get(i).toString());
            // Prefill happens only when ml has a value at this position; with 3 names and 2 values
            // in ml, the third field starts empty.
            if (ml != null && ml.size() > i) {
                name_tv.setText(ml.get(i).toString());
            }

            Map m = new HashMap();
            m.put(listE.get(i).toString(), name_tv);
            keys.add(listE.get(i).toString());
            elist.add(m);
            add_person.addView(view);
        }
    }

    List<Map<String, EditText>> elist;
    List<String> keys;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn:
                boolean goNex = true;
                Map mt = new HashMap();
                ex:
                for (int i = 0; i < elist.size(); i++) {
                    Map<String, EditText> m = elist.get(i);
                    for (String key : keys) {
                        if (m.containsKey(key)) {
                            EditText ed = m.get(key);
                            if (listENum == null) {
                                mt.put(key, ed.getText().toString());
                            } else {
                                // Required rows are matched by index i. An empty one stops both
                                // loops through the ex label and shows a single toast, while a
                                // field holding only spaces still passes.
                                if (listENum.contains(i)) {
                                    if (ed.getText().toString().length() > 0) {
                                        mt.put(key, ed.getText().toString());
                                    } else {
                                        goNex = false;//未填写
                                        Toast.makeText(this, key + "还未填写，请填写", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    mt.put(key, ed.getText().toString());
                                }
                            }
                        }
                        if (!goNex) {
                            break ex;
                        }
                    }
                }
                if (goNex) {
                    Intent intent = new Intent();
                    // The bookkeeping entries share the map with the field values, so a column
                    // named "list", "ml" or "required_columns" would have its text replaced here.
                    mt.put("list", listE);
                    if (ml != null) {
                        mt.put("ml", ml);
                    }
                    // The indices are sent back as the parsed Integers, not in the form they
                    // arrived in.
                    mt.put("required_columns", listENum);
                    intent.putExtra("map", (Serializable) mt);
                    // The position is echoed so the caller can write the returned values back to
                    // the entry it opened.
                    intent.putExtra("indexI", finalI);
                    intent.putExtra("indexJ", finalJ);
                    setResult(resultCode, intent);
                    this.finish();
                }
                break;
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
