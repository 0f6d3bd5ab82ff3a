/*
 * Runs a three-step application form for unit membership, showing one of the panels vip_unit,
 * vip_unit1 or vip_unit2 at a time. The first step needs a non-blank organization name; the next
 * steps hold two person lists, filled from AddPerson1 and AddPerson2 results and trimmed through
 * handler messages sent by their adapters. A region list is requested at start and picked through
 * a bottom wheel dialog, which records the chosen index. Confirming builds a nested JSON payload
 * from all fields, the region id and both lists, posts it, and on a success reply shows a toast
 * and closes the page.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.ListUnit1Adapter;
import com.dorvodex.llonline.android.adapter.ListUnit2Adapter;
import com.dorvodex.llonline.android.app.index.function.AddPerson1;
import com.dorvodex.llonline.android.app.index.function.AddPerson2;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.AddrEnjoy;
import com.dorvodex.llonline.android.widget.BottomDialogHelper;
import com.dorvodex.llonline.android.widget.MyListView;
import com.dorvodex.llonline.android.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位会员申请页面
 */
public class UnitVipActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout add, add2, back, vip_unit, vip_unit1, vip_unit2, addr_layout;
    Button btn, last, unit1_next, last2, comf;
    MyListView listView, listView2;
    ListUnit1Adapter unit1Adapter;
    ListUnit2Adapter unit2Adapter;
    /**
     * Row data shared with the two adapters: the same list objects are handed to them, so adding
     * or removing here and then calling notifyDataSetChanged updates the displayed lists.
     */
    List<Map> list1, list2;
    TextView title, addr_tv;
    EditText org_name, superior, legal_rep, contact, phone_1, phone_2,
            post_address, zip_code, email, fax, site_url, floor_area,
            indoor, outdoor, investment, team_build_time, coach_amount,
            team_amount, member_amount;
    /**
     * Label under the wheel at the moment; only copied to the target view when the dialog is
     * confirmed.
     */
    String text;
    List<AddrEnjoy> addrList = new ArrayList<>();
    /**
     * Confirmed index into addrList, read by getJson to pick the region id; starts at 0 to match
     * the first region shown by default.
     */
    int selectedIndex;
    /**
     * Wheel position while the dialog is open; becomes selectedIndex only on confirm, so
     * cancelling keeps the earlier choice.
     */
    int wheelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_unit);
        // setHandler must run before initControl, which passes handler to both adapters and to the
        // region request; with the calls swapped they would receive null.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        listView = (MyListView) findViewById(R.id.listView);
        listView2 = (MyListView) findViewById(R.id.listView2);
        title = (TextView) findViewById(R.id.title);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        back = (LinearLayout) findViewById(R.id.back);
        addr_layout = (LinearLayout) findViewById(R.id.addr_layout);
        add = (LinearLayout) findViewById(R.id.add);
        vip_unit = (LinearLayout) findViewById(R.id.vip_unit);
        vip_unit1 = (LinearLayout) findViewById(R.id.vip_unit1);
        vip_unit2 = (LinearLayout) findViewById(R.id.vip_unit2);
        add2 = (LinearLayout) findViewById(R.id.add2);
        btn = (Button) findViewById(R.id.btn);
        last = (Button) findViewById(R.id.last);
        unit1_next = (Button) findViewById(R.id.unit1_next);
        last2 = (Button) findViewById(R.id.last2);
        comf = (Button) findViewById(R.id.comf);

        org_name = (EditText) findViewById(R.id.org_name);
        superior = (EditText) findViewById(R.id.superior);
        legal_rep = (EditText) findViewById(R.id.legal_rep);
        contact = (EditText) findViewById(R.id.contact);
        phone_1 = (EditText) findViewById(R.id.phone_1);
        phone_2 = (EditText) findViewById(R.id.phone_2);
        post_address = (EditText) findViewById(R.id.post_address);
        zip_code = (EditText) findViewById(R.id.zip_code);
        email = (EditText) findViewById(R.id.email);
        fax = (EditText) findViewById(R.id.fax);
        site_url = (EditText) findViewById(R.id.site_url);
        floor_area = (EditText) findViewById(R.id.floor_area);
        indoor = (EditText) findViewById(R.id.indoor);
        outdoor = (EditText) findViewById(R.id.outdoor);
        investment = (EditText) findViewById(R.id.investment);
        team_build_time = (EditText) findViewById(R.id.team_build_time);
        coach_amount = (EditText) findViewById(R.id.coach_amount);
        team_amount = (EditText) findViewById(R.id.team_amount);
        member_amount = (EditText) findViewById(R.id.member_amount);

    }


    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        Gson gson = new Gson();
                        // Reply to the submit post. Only a "result" equal to "success" shows the
                        // toast and finishes; any other reply just closes the progress that was
                        // opened on confirm.
                        Map m = gson.fromJson((String) msg.obj, Map.class);
                        if (m.containsKey("result")) {
                            if (m.get("result").equals("success")) {
                                Toast.makeText(UnitVipActivity.this, "您的申请已提交，请耐心等待", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                    case 1:
                        // Delete requests from the adapters carry the row index in msg.obj. The
                        // size check skips empty lists, but the index itself must still be within
                        // range.
                        if (list1.size() > 0) {
                            list1.remove((int) msg.obj);
                            unit1Adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (list2.size() > 0) {
                            list2.remove((int) msg.obj);
                            unit2Adapter.notifyDataSetChanged();
                        }

                        break;
                    case 3:
                        Gson gson2 = new Gson();
                        List list = gson2.fromJson((String) msg.obj, List.class);
                        // Each reply replaces the whole region list instead of appending, so
                        // repeated loads do not duplicate entries.
                        addrList=new ArrayList<AddrEnjoy>();
                        if (list != null && list.size() > 0) {
                            for (Object ob : list) {
                                // Each element is read as a map whose "id" and "region_name" must
                                // be present, because toString on a missing value throws.
                                AddrEnjoy addrEnjoy = new AddrEnjoy(((Map) ob).get("id").toString(), ((Map) ob).get("region_name").toString());
                                addrList.add(addrEnjoy);
                            }
                        }
                        // The first region is shown by default, in step with selectedIndex
                        // starting at 0, so submitting without opening the wheel sends the first
                        // region's id.
                        if(addrList!=null&&addrList.size()>0){
                            AddrEnjoy addrEnjoy=addrList.get(0);
                            if(addrEnjoy.getRegion_name()!=null){
                                addr_tv.setText(addrEnjoy.getRegion_name());
                            }else {
                                addr_tv.setText("");
                            }
                        }
                        break;
                    case 400:
                        try {
                            Gson gson3 = new Gson();
                            // Error replies are parsed inside try, so a body that is not JSON is
                            // only logged. A toast appears only when the body has a "message" key.
                            Map map = gson3.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(UnitVipActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        // Resets the region choice to the first entry, matching what the region reply displays.
        selectedIndex = 0;
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        unit1Adapter = new ListUnit1Adapter(this, list1, handler);
        unit2Adapter = new ListUnit2Adapter(this, list2, handler);
        listView.setAdapter(unit1Adapter);
        listView2.setAdapter(unit2Adapter);
        title.setText(getResources().getString(R.string.header_tv8));
        title.setTextColor(getResources().getColor(R.color.white));

        // Only the first panel is visible at start; the buttons below move between the three
        // panels.
        vip_unit1.setVisibility(View.GONE);
        vip_unit2.setVisibility(View.GONE);


        back.setOnClickListener(this);
        addr_layout.setOnClickListener(this);
        btn.setOnClickListener(this);
        last.setOnClickListener(this);
        unit1_next.setOnClickListener(this);
        last2.setOnClickListener(this);
        comf.setOnClickListener(this);
        add.setOnClickListener(this);
        add2.setOnClickListener(this);
        // Requests the region list with handler and what = 3, so the reply is handled by case 3 in
        // setHandler.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ADVERT_REGION),"",handler,3,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.add:
                try {
                    Intent intent=new Intent(this,AddPerson1.class);
                    intent.putExtra("title",getResources().getString(R.string.add_person1));
                    startActivityForResult(intent,2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.addr_layout:
                List<String> addrs=new ArrayList<>();
                // addrList is filled only by the message 3 reply; until then the wheel is empty.
                // Entries without a name are left out of the wheel.
                for (int i=0;i<addrList.size();i++){
                    AddrEnjoy addrEnjoy=addrList.get(i);
                    if(addrEnjoy.getRegion_name()!=null)
                    addrs.add(addrEnjoy.getRegion_name());
                }
                showDatePickerDialog(addrs,addr_tv);
                break;
            case R.id.btn:
                // Rejects both empty and spaces-only names: "  " has length 2 but is empty after
                // removing spaces, so it shows the tip. Only space characters are removed.
                if (org_name.getText().length() > 0 && !org_name.getText().toString().replace(" ", "").equals(""))
                {
                    vip_unit.setVisibility(View.GONE);
                    vip_unit1.setVisibility(View.VISIBLE);
                    vip_unit2.setVisibility(View.GONE);
                }
                else
                    {
                        Toast.makeText(this, getResources().getString(R.string.vip_next_tip), Toast.LENGTH_SHORT).show();
                    }
                break;
            case R.id.last:
                vip_unit.setVisibility(View.VISIBLE);
                vip_unit1.setVisibility(View.GONE);
                vip_unit2.setVisibility(View.GONE);
                break;
            // No field check guards this step; the move to the last panel is unconditional.
            case R.id.unit1_next:
                vip_unit.setVisibility(View.GONE);
                vip_unit1.setVisibility(View.GONE);
                vip_unit2.setVisibility(View.VISIBLE);
                break;
            case R.id.add2:
                try {
                    Intent intent=new Intent(this,AddPerson2.class);
                    intent.putExtra("title",getResources().getString(R.string.add_person2));
                    startActivityForResult(intent,3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.last2:
                vip_unit.setVisibility(View.GONE);
                vip_unit1.setVisibility(View.VISIBLE);
                vip_unit2.setVisibility(View.GONE);
                break;
            case R.id.comf:
                Log.v("this", "json   " + getJson());
                AppManager.getInstances().openProgress(this, "");
                // The progress opened above is closed by the handler on what 4, the code used
                // here, or on 500.
                upLoadPost(AppConstants.SERVER_URL + AppConstants.ADVERT_ASSOCIATOR_REQISTER, getJson(), handler, 4,false);
                break;

        }
    }

    /**
     * Builds the submit body. The form fields, region id and first person list go into an
     * associator map, which is turned into a string by Config.getMaptoString3. That string and the
     * second person list are then placed in an outer map, and Config.getMaptoString4 converts the
     * outer map into the returned text. Field texts are sent as typed, including empty ones unless
     * Config.putMap filters them.
     */
    private String getJson() {
        Map associatorMap = new HashMap<>();
        Map jsonMap = new HashMap<>();
        Config.putMap(associatorMap, "org_name", org_name.getText().toString());
        Config.putMap(associatorMap, "superior", superior.getText().toString());
        Config.putMap(associatorMap, "legal_rep", legal_rep.getText().toString());
        Config.putMap(associatorMap, "contact", contact.getText().toString());
        Config.putMap(associatorMap, "phone_1", phone_1.getText().toString());
        Config.putMap(associatorMap, "phone_2", phone_2.getText().toString());
        Config.putMap(associatorMap, "post_address", post_address.getText().toString());
        Config.putMap(associatorMap, "zip_code", zip_code.getText().toString());
        Config.putMap(associatorMap, "email", email.getText().toString());
        Config.putMap(associatorMap, "fax", fax.getText().toString());
        Config.putMap(associatorMap, "site_url", site_url.getText().toString());
        Config.putMap(associatorMap, "floor_area", floor_area.getText().toString());
        Config.putMap(associatorMap, "indoor", indoor.getText().toString());
        Config.putMap(associatorMap, "investment", investment.getText().toString());
       Config.putMap(associatorMap, "outdoor", outdoor.getText().toString());
        Config.putMap(associatorMap, "team_build_time", team_build_time.getText().toString());
        Config.putMap(associatorMap, "coach_amount", coach_amount.getText().toString());
        Config.putMap(associatorMap, "team_amount", team_amount.getText().toString());
        Config.putMap(associatorMap, "member_amount", member_amount.getText().toString());
        // The region id is the "id" read from the server for the chosen row; none is sent before
        // the regions have arrived.
        Config.putMap(associatorMap, "tbl_region_id", selectedIndex<addrList.size() ? addrList.get(selectedIndex).getId() : null);
        // The first person list goes inside the associator entry, while the second list goes in
        // the outer map under "member".
        Config.putMap(associatorMap, "org_info", Config.getListMap(list1));
        jsonMap.put("associator", Config.getMaptoString3(associatorMap));
        jsonMap.put("member", Config.getListMap(list2));
        return Config.getMaptoString4(jsonMap);
    }

    /**
     * 显示地区选择弹窗
     */
    private void showDatePickerDialog(List<String> list, final TextView tv) {
        // The caller's list is copied so the wheel gets its own list. The pending index and label
        // are reset to the first entry, so confirming without scrolling picks index 0, or an empty
        // label when there are no regions.
        View _dateView = getLayoutInflater().inflate(R.layout.wheel_layout, null);
        WheelView mWheelView = (WheelView) _dateView.findViewById(R.id.wv);
        LinearLayout btn_finish = (LinearLayout) _dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false = (LinearLayout) _dateView.findViewById(R.id.btn_false);
        List<String> mArrayList = new ArrayList<>();
        mArrayList.addAll(list);
        mWheelView.setItems(mArrayList);
        wheelIndex=0;
        if(mArrayList!=null&&mArrayList.size()>0){
            text=mArrayList.get(0);
        }else{
            text="";
        }
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                // Selection only updates the pending values; nothing is shown or stored until the
                // finish button is tapped.
                text=item;
                wheelIndex=index;
            }
        });
        final Dialog dialog = BottomDialogHelper.showDialogInBottom(this, _dateView, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits both the visible label and the index that getJson uses.
                tv.setText(text);
                selectedIndex=wheelIndex;
                dialog.dismiss();
            }
        });
        btn_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without touching selectedIndex or the label.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code set by the started activity. For codes 2 and 3, data must be
        // non-null and carry a serializable "map" extra, which is appended to the matching person
        // list. Code 500 shows a not-logged-in toast and closes this page.
        switch (resultCode) {
            case 2:
                list1.add((Map) data.getSerializableExtra("map"));
                unit1Adapter.notifyDataSetChanged();
                break;
            case 3:
                list2.add((Map) data.getSerializableExtra("map"));
                unit2Adapter.notifyDataSetChanged();
                break;
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;

        }


    }
}
