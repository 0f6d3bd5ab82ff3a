/*
 * Builds a form with one labelled text field for each column name in the "list" extra and returns
 * the filled values to the caller. initControl inflates one row per name, stores a one-entry map
 * from that name to its EditText in elist, and keeps the names in keys. When the confirm button is
 * pressed, onClick walks the rows, requires that rows whose index is in required_columns are
 * non-empty, and, if all pass, returns a name-to-text map with result code 2.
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
 * 添加队员信息
 */
public class AddPerson extends BaseActivity implements View.OnClickListener {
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

    /**
     * Column names from the "list" extra; row i of the form shows listE.get(i) as its label.
     */
    List listE;//获取list
    /**
     * Zero-based row indices that must be filled in, built from the "required_columns" extra.
     */
    List<Integer> listENum;

    @Override
    public void initControl() {
        elist = new ArrayList();
        keys = new ArrayList();
        listENum = new ArrayList<>();
        title.setText("队员信息");
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        listE = getIntent().getParcelableArrayListExtra("list");
        if (getIntent().hasExtra("required_columns")) {
            List required_columns = getIntent()
                    .getParcelableArrayListExtra("required_columns");
            if (required_columns != null) {
                for (Object ob : required_columns) {
                    // Each entry is read as text, parsed to a Double and passed through
                    // Config.doubleTrans2 into an Integer, which onClick compares with row
                    // positions.
                    listENum.add(Integer.valueOf(Config.doubleTrans2(Double.valueOf(ob.toString()))));
                }
            }
        }
        for (int i = 0; i < listE.size(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.add_person_item,
                    null);
            TextView fenge = (TextView) view.findViewById(R.id.fenge);
            // Only the last row hides its separator, using INVISIBLE so the space it takes stays,
            // which leaves dividers between rows only.
            if (i == listE.size() - 1) {
                fenge.setVisibility(View.INVISIBLE);
            } else {
                fenge.setVisibility(View.VISIBLE);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            EditText name_tv = (EditText) view.findViewById(R.id.name_tv);
            name.setText(listE.get(i).toString());
            Map m = new HashMap();
            // Each row gets its own single-entry map keyed by its column name; if listE has two
            // equal names, the later row's text overwrites the earlier one in the result map.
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
                // The outer loop goes over rows and the inner loop scans keys for the one this row
                // holds; the label lets the first empty required field stop both loops at once, so
                // only one toast is shown.
                ex:
                for (int i = 0; i < elist.size(); i++) {
                    Map<String, EditText> m = elist.get(i);
                    for (String key : keys) {
                        if (m.containsKey(key)) {
                            EditText ed = m.get(key);
                            if (listENum == null) {
                                mt.put(key, ed.getText().toString());
                            } else {
                                // The required check uses the row index, not the key. For example,
                                // required_columns [0, 2] with rows name, phone and email makes
                                // name and email mandatory. Only length 0 is rejected, so a field
                                // holding just spaces passes.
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
                    // The HashMap is Serializable, so the whole name-to-value map travels in the
                    // "map" extra; AddPerson1 uses the same result code 2.
                    intent.putExtra("map", (Serializable) mt);
                    setResult(2, intent);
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
