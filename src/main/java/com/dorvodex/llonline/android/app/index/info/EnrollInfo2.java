/*
 * Shows an enrollment form that is built at runtime from a server-supplied list of items, and
 * submits it. If the activity is started with a serialized map extra, it shows an existing
 * enrollment read-only and offers view, edit, withdraw or re-enroll through an action sheet.
 * Without that extra, it fetches a blank form, or sends the user to login first when no token is
 * held. Every network reply arrives on one Handler keyed by a message number, and that handler
 * builds views, reacts to results and opens AddPerson3 for table rows. Input views are kept by
 * label in textMap and table rows in comfList; the submit button turns both into the JSON sent by
 * POST for a new enrollment or by PUT for an existing one.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.EnrollInfoAdapter;
import com.dorvodex.llonline.android.app.index.function.AddPerson3;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.widget.BottomDialogHelper;
import com.dorvodex.llonline.android.widget.MyListView;
import com.dorvodex.llonline.android.widget.WheelView;
import com.dorvodex.llonline.android.widget.ios_dialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EnrollInfo2 extends BaseActivity implements View.OnClickListener {
    TextView title,end_enroll,submit_tv;
    LinearLayout back,add_c,play_table,submit;

    /**
     * True while the form may be edited. The select, radio and table-add listeners check it before
     * acting, and its current value is passed to each EnrollInfoAdapter. It starts false in the
     * map path and true for a blank form.
     */
    boolean flag;

    Button btn;
    /**
     * gameId and contentId are set only from the map extra. id is read from the intent and, in the
     * map path, replaced by the map's own id; it is then used in enrollment URLs. code is sent as
     * invite_code when the form is submitted.
     */
    String gameId,contentId,id,type,code;
    /**
     * The table item of the form. Message 98 uses it to reopen AddPerson3 with that table's
     * columns so one existing row can be edited.
     */
    Map mp;

    /**
     * Rows of the table field. Each row is a list of cell values ordered like the table's columns.
     * The adapter shares this list, and at submit it becomes the table's value.
     */
    LinkedList<List> comfList;
    EnrollInfoAdapter enrollInfoAdapter;
    /**
     * text holds the wheel item currently chosen in the open picker. status is "1" for an active
     * enrollment, and that value decides which action-sheet options the submit bar offers.
     */
    String text,status;

    /**
     * mapBase is the last parsed form response and comMap is its enroll_form object. The submit
     * button fills comMap in and sends it, so submitting needs message 4 or 7 to have run first.
     */
    Map<String,Object> mapBase,comMap;
    /**
     * The form items currently shown. It is reassigned by the map extra, by message 4 and by
     * message 7.
     */
    List listE;
    /**
     * One single-entry map per select or radio item built from the map extra, mapping label to
     * value TextView. Message 7 walks this list to attach pickers when editing starts.
     */
    List<Map> reList;
    /**
     * Maps each item's label to its input view: an EditText for text items, a TextView for select
     * and radio items. Submit reads the entered values through this map.
     */
    Map<String, Object> textMap;
    List group_list;
    List addr_list;
    /**
     * The list of table rows. It is reassigned each time a table item is built.
     */
    MyListView listView;

    /**
     * isRet is set when the caller passed result=yes; it makes every exit path call setResult(1).
     * flagID marks a blank form, so submit uses POST instead of PUT to the existing id.
     */
    boolean isRet,flagID;

    /**
     * index counts the table rows held, maxIndex is the row limit from row_num, and minIndex is
     * the required count from required_row_num (0 when absent or null). Add-row compares index
     * with maxIndex; submit compares it with minIndex.
     */
    int minIndex,index,maxIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_info);
        // setHandler must run before initControl because initControl may start a request whose
        // reply goes to handler. reflaceView must also come first, since initControl writes to the
        // views it looks up.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title= (TextView) findViewById(R.id.title);
        end_enroll= (TextView) findViewById(R.id.end_enroll);
        submit_tv= (TextView) findViewById(R.id.submit_tv);
        back= (LinearLayout) findViewById(R.id.back);
        add_c= (LinearLayout) findViewById(R.id.add_c);
        play_table= (LinearLayout) findViewById(R.id.play_table);
        submit= (LinearLayout) findViewById(R.id.submit);
        btn= (Button) findViewById(R.id.btn);
    }

    /**
     * Resets the shared collections, then takes one of two paths depending on the map extra. With
     * it, an existing enrollment is rendered from the extra. Without it, a blank form is fetched
     * as message 4 when a token is held; otherwise login opens and its result is awaited.
     */
    @Override
    public void initControl() {
        comfList = new LinkedList<List>();
        reList=new ArrayList<>();
        textMap = new HashMap<String, Object>();
        // status starts as "0" and is overwritten only in the map path, so a blank form counts as
        // not enrolled.
        status="0";

        // Only the exact extra result=yes sets isRet; a missing extra or any other value leaves it
        // false.
        if(getIntent().hasExtra("result")&&getIntent().getStringExtra("result").equals("yes")){
            isRet=true;
        }else {
            isRet=false;
        }

        final Intent intent = getIntent();
        if (intent.hasExtra("code")){
            code  = intent.getStringExtra("code");
        }
        Log.v("thss","code  "+code);
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        title.setText(intent.getStringExtra("name"));
        // The name extra gives the title; without it the title falls back to a fixed label.
        if (!intent.hasExtra("name"))
            title.setText("报名信息");
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        btn.setOnClickListener(this);
        // Map path: an existing enrollment was passed in. The screen opens read-only, the submit
        // bar becomes an operation menu and the submit button is hidden.
        if (intent.hasExtra("map")){
            // One try covers this whole branch. An exception on any item stops building every item
            // after it, and the exception is only logged.
            try {
                submit.setVisibility(View.VISIBLE);
                submit_tv.setText("操作");
                // submit=no hides the operation menu as well, which leaves a view-only screen.
                if (intent.hasExtra("submit")&&"no".equals(intent.getStringExtra("submit")))
                    submit.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                // flag false keeps the pickers and the add-row button inert until the user picks
                // edit. flagID false routes a later submit to PUT.
                flag=false;
                flagID=false;
                Map map = (Map) intent.getSerializableExtra("map");

                // Gson reads JSON numbers in an untyped Map as Double, so an id of 12 arrives as
                // 12.0. Config.doubleTrans2 turns that Double into the string used in URLs. A
                // missing id throws here and ends the branch.
                id= Config.doubleTrans2(Double.valueOf(map.get("id").toString()));
                if (map.containsKey("tbl_enroll_form_id"))
                    gameId = Config.doubleTrans2(Double.valueOf(map.get("tbl_enroll_form_id").toString()));

                if(map.containsKey("content_id")){
                    contentId=Config.doubleTrans2(Double.valueOf(map.get("content_id").toString()));
                }

                // A null status counts as not enrolled, which gives the re-enroll sheet later.
                if (map.get("status") == null)
                        status = "0";
                else
                        status= Config.doubleTrans2(Double.valueOf(map.get("status").toString()));

                if (map.containsKey("content")){
                    // The deadline here comes from the content map's enroll_end; the blank-form
                    // path reads enroll_deadline instead.
                    Config.setTextNotNull(end_enroll,(Map) map.get("content"),"enroll_end");
                }

                // Each enroll_form item is a map whose type is text, select, radio or table; any
                // other type adds nothing. Views are appended to add_c in list order.
                if (map.containsKey("enroll_form")&&map.get("enroll_form")!=null){
                    listE = (List) map.get("enroll_form");
                    for (int i = 0; i < listE.size(); i++) {
                        final int j = i;
                        final Map m = (Map) listE.get(i);
                        // nextMap is the following item, if there is one. It is used only to
                        // decide whether a divider goes after the current item.
                        Map nextMap = null;

                        if (i+1<listE.size()){
                            nextMap = (Map) listE.get(i+1);
                        }
                        // A divider is inflated on every pass but added only when a non-table item
                        // follows. So none appears after the last item or directly before a table.
                        View fenge = getLayoutInflater().inflate(R.layout.fenge_layout,null);

                        List<String> options = new ArrayList<>();
                        // An item without a type throws here, which ends building as described
                        // above.
                        switch (m.get("type").toString()) {
                            case "text":
                                View view = getLayoutInflater().inflate(R.layout.text_layout,null);
                                TextView name = (TextView) view.findViewById(R.id.name);
                                EditText name_ed = (EditText) view.findViewById(R.id.name_ed);

                                Config.setTextNotNull(name,m,"label");
                                Config.setTextNotNull(name_ed,m,"value",false);

                                // The map is keyed by label, so items sharing a label replace each
                                // other and only the last one's view is read at submit. A missing
                                // label throws.
                                textMap.put(m.get("label").toString(), name_ed);
                                add_c.addView(view);
                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                    add_c.addView(fenge);
                                }
                                break;
                            case "select":
                                View select_view = getLayoutInflater().inflate(R.layout.select_layout,null);

                                TextView name_s = (TextView) select_view.findViewById(R.id.name);
                                final TextView name_tv = (TextView) select_view.findViewById(R.id.name_tv);
                                LinearLayout name_layout = (LinearLayout) select_view.findViewById(R.id.name_layout);
                                final ImageView name_img = (ImageView) select_view.findViewById(R.id.name_img);

                                Config.setTextNotNull(name_s,m,"label");
                                Config.setTextNotNull(name_tv,m,"value");
                                if (intent.hasExtra("submit")&&"no".equals(intent.getStringExtra("submit")))
                                    name_img.setVisibility(View.GONE);
                                // options may be a real list or a string such as [A,B]. Casting
                                // the string throws, and the fallback strips the brackets and
                                // splits on commas, giving the pieces A and B with any quotes
                                // kept. A null options value leaves options null.
                                try {
                                    options = (List<String>) m.get("options");
                                }catch (Exception e){
                                    String optStr = (String) m.get("options");
                                    String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                    for (int k = 0;k<a.length;k++){

                                        options.add(a[k]);
                                    }
                                }
                                // The first option is shown as a default only when the stored item
                                // has no value key.
                                if (!m.containsKey("value")&&options!=null && options.size() > 0){
                                    name_tv.setText(options.get(0));
                                }
                                // Tapping anywhere on the row opens the picker, but only while
                                // flag is true and the item has options.
                                name_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (m.containsKey("options")&&m.get("options")!=null){
                                            if (flag){
                                                // A list of options is shown directly. A string such
                                                // as ["A","B"] makes the cast throw; the fallback
                                                // then strips the brackets, splits on commas and
                                                // removes each piece's first and last character,
                                                // giving A and B. Any other exception is swallowed,
                                                // so the tap does nothing.
                                                try {
                                                    showDatePickerDialog((List) m.get("options"),name_tv);
                                                }catch (ClassCastException e){
                                                    List options = new ArrayList();
                                                    String optStr = (String) m.get("options");
                                                    String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                                    for (int k = 0;k<a.length;k++){

                                                        options.add(a[k].substring(1,a[k].length()-1));
                                                    }
                                                    showDatePickerDialog(options,name_tv);
                                                }catch (Exception e){

                                                }
                                            }
                                        }

                                    }
                                });

                                textMap.put(m.get("label").toString(), name_tv);
                                add_c.addView(select_view);
                                // Select and radio value views also go into reList, so message 7
                                // can attach pickers to them when editing starts.
                                if (m.containsKey("label")){
                                    Map map2 = new HashMap();
                                    map2.put(m.get("label").toString(),name_tv);
                                    reList.add(map2);
                                }
                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                    add_c.addView(fenge);
                                }
                                break;
                            case "radio":
                                View select_view1 = getLayoutInflater().inflate(R.layout.select_layout,null);
                                final TextView name_s1 = (TextView) select_view1.findViewById(R.id.name);
                                final TextView name_tv1 = (TextView) select_view1.findViewById(R.id.name_tv);
                                LinearLayout name_layout1 = (LinearLayout) select_view1.findViewById(R.id.name_layout);

                                Config.setTextNotNull(name_s1,m,"label");
                                Config.setTextNotNull(name_tv1,m,"value");

                                // options may be a list or a string such as ["A","B"], which Gson
                                // reads into a list. The first option is shown as a default only
                                // when the item has no stored value.
                                List<String> options1 = Config.optionList(m.get("options"));
                                if (!m.containsKey("value")&&options1!=null && options1.size() > 0){
                                    name_tv1.setText(options1.get(0));
                                }

                                // Works like the select row: the picker opens only while flag is
                                // true and options exist, and the same string fallback applies.
                                name_layout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (m.containsKey("options")&&m.get("options")!=null){
                                            if (flag){
                                                try {
                                                    showDatePickerDialog((List) m.get("options"),name_tv1);
                                                }catch (ClassCastException e){
                                                    List options = new ArrayList();
                                                    String optStr = (String) m.get("options");
                                                    String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                                    for (int k = 0;k<a.length;k++){

                                                        options.add(a[k].substring(1,a[k].length()-1));
                                                    }
                                                    showDatePickerDialog(options,name_tv1);
                                                }catch (Exception e){

                                                }
                                            }
                                        }

                                    }
                                });

                                textMap.put(m.get("label").toString(),name_tv1);
                                if (m.containsKey("label")){
                                    Map map2 = new HashMap();
                                    map2.put(m.get("label").toString(),name_tv1);
                                    reList.add(map2);
                                }
                                add_c.addView(select_view1);
                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                    add_c.addView(fenge);
                                }
                                break;
                            // A table item shows its rows in a list with an add button. Rows are
                            // entered in AddPerson3 and come back through onActivityResult.
                            case "table":
                                View view1 = getLayoutInflater().inflate(R.layout.table_layout,null);

                                LinearLayout add1 = (LinearLayout) view1.findViewById(R.id.add);

                                add1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Acts only while editing. The loop rereads every table
                                        // item in listE (this m shadows the outer one) and
                                        // refreshes maxIndex and minIndex from row_num and
                                        // required_row_num before the limit check.
                                        if (flag){
                                            for (int i=0;i<listE.size();i++){
                                                Map m = (Map) listE.get(i);
                                                if (m.get("type").equals("table")){
                                                    maxIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));
                                                    if(m.containsKey("required_row_num")){
                                                        if(m.get("required_row_num")!=null){
                                                            minIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                        }else{
                                                            minIndex=0;
                                                        }
                                                    }else {
                                                        minIndex=0;
                                                    }

                                                    // index is the current row count. With row_num 3 and
                                                    // 3 rows held, a toast naming the limit appears
                                                    // instead of AddPerson3.
                                                    if (index<maxIndex){
                                                        try {
                                                            Intent intent = new Intent(EnrollInfo2.this, AddPerson3.class);
                                                            final Gson gson=new Gson();
                                                            // columns may arrive as a list or as a JSON string.
                                                            // The first put works for a list; for a string that
                                                            // cast throws and the second put parses it with
                                                            // Gson. Whichever cast does not fit throws and is
                                                            // only logged.
                                                            try {
                                                                intent.putParcelableArrayListExtra("list", (ArrayList) m.get("columns"));
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                intent.putParcelableArrayListExtra("list",
                                                                        (ArrayList) gson.fromJson((String) m.get("columns"),List.class));}catch (Exception e){e.printStackTrace();}

                                                            // required_columns goes through the same two
                                                            // attempts, and only when it is present and
                                                            // non-null.
                                                            if (m.containsKey("required_columns")&&m.get("required_columns")!=null){
                                                                try {
                                                                    intent.putParcelableArrayListExtra("required_columns", (ArrayList) m.get("required_columns"));
                                                                }catch (Exception e){
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    intent.putParcelableArrayListExtra("required_columns",
                                                                            (ArrayList) gson.fromJson((String) m.get("required_columns"),List.class));
                                                                }catch (Exception e){e.printStackTrace();}
                                                            }
                                                            // indexJ set to index is one past the last row, so
                                                            // the returned row is appended. indexI is this
                                                            // table's position in the form.
                                                            intent.putExtra("indexJ", index);
                                                            intent.putExtra("indexI",j);
                                                            intent.putExtra("title",getResources().getString(R.string.add_person));
                                                            // onActivityResult stores a row when the result code
                                                            // is 3.
                                                            intent.putExtra("resultCode", 3);
                                                            startActivityForResult(intent, 3);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }else {
                                                        Toast.makeText(EnrollInfo2.this,"最多只能添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                    }
                                        }
                                    }
                                });
                                // Stored rows are copied into comfList, and index and maxIndex are
                                // both set to their count. maxIndex keeps that count only until
                                // the add button recomputes it from row_num.
                                if (m.containsKey("value") && m.get("value") != null){
                                    List ml = (List) m.get("value");
                                    // mp keeps this table item so message 98 can reopen AddPerson3
                                    // for it.
                                    mp=m;
                                    comfList.addAll(ml);
                                    index=ml.size();
                                    maxIndex=ml.size();
                                    if(m.containsKey("required_row_num")){
                                        if(m.get("required_row_num")!=null){
                                            minIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                        }else{
                                            minIndex=0;
                                        }
                                    }else {
                                        minIndex=0;
                                    }
                                }
                                listView = (MyListView) view1.findViewById(R.id.listView);
                                // The adapter shares comfList, so appending to it and sending
                                // message 99 shows new rows. flag is passed with its current
                                // value; the edit option later calls setFlag.
                                enrollInfoAdapter = new EnrollInfoAdapter(EnrollInfo2.this,comfList,flag,handler,m,-1);
                                listView.setAdapter(enrollInfoAdapter);
                                add_c.addView(view1);
                                break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }else {
            // Blank-form path: editing is on from the start, and submit will POST a new
            // enrollment.
            flag =true;
            flagID=true;
            // Without a token the user logs in first. Result 1 from login then loads the form in
            // onActivityResult.
            if (AppManager.getInstances().token!=null)
                upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.ENROLL_INFO, id, type), "", handler, 4, true);
            else {
                Intent intent1 = new Intent(this,LoginActivity.class);
                intent1.putExtra("result","yes");
                startActivityForResult(intent1,1);
            }
        }

    }

    /**
     * Builds the single handler that the requests here report to. Cases 3 to 7 parse msg.obj as
     * JSON for submit, blank-form load, withdraw, re-enroll and edit, matching the numbers passed
     * with each request. 400 and 401 cover errors, 99 refreshes the row list, and 98 opens one row
     * for editing.
     */
    @SuppressLint("HandlerLeak")
    public void setHandler() {
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();
                            Map<String,Object> map1 = gson.fromJson((String) msg.obj,Map.class);
                            // Success means result equals "success" exactly. Any other reply
                            // leaves the screen open and shows nothing.
                            if (map1.containsKey("result")&&map1.get("result").equals("success")){
                                Toast.makeText(EnrollInfo2.this,"恭喜您报名成功",Toast.LENGTH_SHORT).show();
                                // Reports result 1 to a caller that passed result=yes, then
                                // closes.
                                if (isRet)
                                    setResult(1);
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // Builds the blank form. The enroll_form object becomes comMap for later
                    // submit, and its form list becomes the items. The item types are the same as
                    // in the map path, but no stored values are shown, and the first option
                    // becomes the default whenever options exist.
                    case 4:
                        try {
                            Gson gson = new Gson();
                            mapBase = gson.fromJson((String) msg.obj,Map.class);
                            if (mapBase.containsKey("enroll_form")&&mapBase.get("enroll_form")!=null){
                                comMap = (Map<String, Object>) mapBase.get("enroll_form");
                                // The deadline label is filled from enroll_deadline of the
                                // enroll_form object.
                                Config.setTextNotNull(end_enroll, (Map<String, Object>) mapBase.get("enroll_form"),"enroll_deadline");
                                if (((Map) mapBase.get("enroll_form")).containsKey("form")){
                                    listE = (List) ((Map) mapBase.get("enroll_form")).get("form");
                                    for (int i = 0; i < listE.size(); i++) {
                                        final int j = i;
                                        final Map m = (Map) listE.get(i);
                                        Map nextMap = null;

                                        if (i+1<listE.size()){
                                            nextMap = (Map) listE.get(i+1);
                                        }
                                        View fenge = getLayoutInflater().inflate(R.layout.fenge_layout,null);
                                        switch (m.get("type").toString()) {
                                            case "text":
                                                View view = getLayoutInflater().inflate(R.layout.text_layout,null);
                                                TextView name = (TextView) view.findViewById(R.id.name);
                                                EditText name_ed = (EditText) view.findViewById(R.id.name_ed);

                                                Config.setTextNotNull(name,m,"label");
                                                // A text item gets only its label; its EditText is
                                                // registered under that label and starts with no
                                                // stored value.
                                                textMap.put(m.get("label").toString(), name_ed);
                                                add_c.addView(view);
                                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                                    add_c.addView(fenge);
                                                }
                                                break;
                                            case "select":
                                                View select_view = getLayoutInflater().inflate(R.layout.select_layout,null);

                                                TextView name_s = (TextView) select_view.findViewById(R.id.name);
                                                final TextView name_tv = (TextView) select_view.findViewById(R.id.name_tv);
                                                LinearLayout name_layout = (LinearLayout) select_view.findViewById(R.id.name_layout);

                                                Config.setTextNotNull(name_s,m,"label");
                                                List<String> options = Config.optionList(m.get("options"));
                                                if (options!=null && options.size() > 0){
                                                    name_tv.setText(options.get(0));
                                                }
                                                // The picker opens only while flag is true. A string
                                                // of options goes through the same bracket and quote
                                                // stripping as in the map path.
                                                name_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (flag){
                                                            try {
                                                                showDatePickerDialog((List) m.get("options"),name_tv);
                                                            }catch (ClassCastException e){
                                                                List options = new ArrayList();
                                                                String optStr = (String) m.get("options");
                                                                String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                                                for (int k = 0;k<a.length;k++){

                                                                    options.add(a[k].substring(1,a[k].length()-1));
                                                                }
                                                                showDatePickerDialog(options,name_tv);
                                                            }catch (Exception e){

                                                            }
                                                        }

                                                    }
                                                });

                                                // Select and radio items here are not put in reList,
                                                // because message 7 is reached only through the map
                                                // path's edit option.
                                                textMap.put(m.get("label").toString(), name_tv);
                                                add_c.addView(select_view);
                                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                                    add_c.addView(fenge);
                                                }
                                                break;
                                            case "radio":
                                                View select_view1 = getLayoutInflater().inflate(R.layout.select_layout,null);
                                                TextView name_s1 = (TextView) select_view1.findViewById(R.id.name);
                                                final TextView name_tv1 = (TextView) select_view1.findViewById(R.id.name_tv);
                                                LinearLayout name_layout1 = (LinearLayout) select_view1.findViewById(R.id.name_layout);

                                                Config.setTextNotNull(name_s1,m,"label");
                                                List<String> options1 = Config.optionList(m.get("options"));
                                                if (options1!=null && options1.size() > 0){
                                                    name_tv1.setText(options1.get(0));
                                                }
                                                name_layout1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (flag){
                                                            try {
                                                                showDatePickerDialog((List) m.get("options"),name_tv1);
                                                            }catch (ClassCastException e){
                                                                List options = new ArrayList();
                                                                String optStr = (String) m.get("options");
                                                                String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                                                for (int k = 0;k<a.length;k++){

                                                                    options.add(a[k].substring(1,a[k].length()-1));
                                                                }
                                                                showDatePickerDialog(options,name_tv1);
                                                            }catch (Exception e){

                                                            }
                                                        }

                                                    }
                                                });
                                                textMap.put(m.get("label").toString(),name_tv1);
                                                add_c.addView(select_view1);
                                                if (nextMap!=null&&!nextMap.get("type").toString().equals("table")) {
                                                    add_c.addView(fenge);
                                                }
                                                break;
                                            case "table":
                                                View view1 = getLayoutInflater().inflate(R.layout.table_layout,null);

                                                LinearLayout add = (LinearLayout) view1.findViewById(R.id.add);
                                                // play_table now refers to this table's own view
                                                // instead of the one found in the layout.
                                                play_table= (LinearLayout) view1.findViewById(R.id.play_table);

                                                add.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Unlike the map path, this handler reads the limits
                                                        // from its own table item only.
                                                        if (flag){
                                                            maxIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));
                                                            if(m.containsKey("required_row_num")){
                                                                if(m.get("required_row_num")!=null){
                                                                    minIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                                }else{
                                                                    minIndex=0;
                                                                }
                                                            }else {
                                                                minIndex=0;
                                                            }

                                                            // With row_num 2 and index 2, the toast names 2 as
                                                            // the maximum and AddPerson3 is not opened.
                                                            if (index<maxIndex){
                                                                try {
                                                                    Intent intent = new Intent(EnrollInfo2.this, AddPerson3.class);
                                                                    final Gson gson=new Gson();
                                                                    try {
                                                                        intent.putParcelableArrayListExtra("list", (ArrayList) m.get("columns"));
                                                                    }catch (Exception e){
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        intent.putParcelableArrayListExtra("list",
                                                                                (ArrayList) gson.fromJson((String) m.get("columns"),List.class));}catch (Exception e){e.printStackTrace();}

                                                                    if (m.containsKey("required_columns")&&m.get("required_columns")!=null){
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("required_columns", (ArrayList) m.get("required_columns"));
                                                                        }catch (Exception e){
                                                                            e.printStackTrace();
                                                                        }
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("required_columns",
                                                                                    (ArrayList) gson.fromJson((String) m.get("required_columns"),List.class));
                                                                        }catch (Exception e){e.printStackTrace();}
                                                                    }
                                                                    intent.putExtra("title",getResources().getString(R.string.add_person));
                                                                    // indexJ equal to the row count makes the returned
                                                                    // row an append.
                                                                    intent.putExtra("indexJ", index);
                                                                    intent.putExtra("indexI",j);
                                                                    intent.putExtra("resultCode", 3);
                                                                    startActivityForResult(intent, 3);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }else {
                                                                Toast.makeText(EnrollInfo2.this,"最多只能添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                });

                                                // mp keeps this table item for message 98.
                                                mp = m;
                                                listView = (MyListView) view1.findViewById(R.id.listView);
                                                enrollInfoAdapter = new EnrollInfoAdapter(EnrollInfo2.this,comfList,flag,handler,m,-1);
                                                listView.setAdapter(enrollInfoAdapter);
                                                add_c.addView(view1);
                                                break;
                                        }
                                        // A second pass sets the row counters as soon as a table
                                        // is built. index restarts at 0 and the limits come from
                                        // row_num and required_row_num, so submit enforces
                                        // minIndex even if add is never tapped. With
                                        // required_row_num 2 and no rows, submit shows the minimum
                                        // toast.
                                        switch (m.get("type").toString()) {
                                            case "table":
                                                index=0;
                                                // A table without row_num throws here and ends
                                                // building, which also skips any items after it.
                                                maxIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));
                                                if(m.containsKey("required_row_num")){
                                                    if(m.get("required_row_num")!=null){
                                                        minIndex=Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                    }else{
                                                        minIndex=0;
                                                    }
                                                }else {
                                                    minIndex=0;
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // A withdrawal reply: on success it reports result 1 if requested and closes,
                    // like the submit reply.
                    case 5:
                        try {
                            Gson gson = new Gson();
                            Map<String,Object> map1 = gson.fromJson((String) msg.obj,Map.class);
                            if (map1.containsKey("result")&&map1.get("result").equals("success")){
                                Toast.makeText(EnrollInfo2.this,"您已成功退赛！",Toast.LENGTH_SHORT).show();
                                if (isRet)
                                    setResult(1);
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // A re-enroll reply: on success it reports result 1 if requested and closes.
                    case 6:
                        try {
                            Gson gson = new Gson();
                            Map<String,Object> map1 = gson.fromJson((String) msg.obj,Map.class);
                            if (map1.containsKey("result")&&map1.get("result").equals("success")){
                                Toast.makeText(EnrollInfo2.this,"重新报名成功！",Toast.LENGTH_SHORT).show();
                                if (isRet)
                                    setResult(1);
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // Edit mode for a map-path screen. The form is fetched again only to get
                    // comMap for submit and to show the submit button; the views already built
                    // from the map extra are reused and enabled.
                    case 7:
                        try {
                            Gson gson = new Gson();
                            mapBase = gson.fromJson((String) msg.obj,Map.class);
                            btn.setVisibility(View.VISIBLE);
                            if (mapBase.containsKey("enroll_form")&&mapBase.get("enroll_form")!=null){
                                comMap = (Map<String, Object>) mapBase.get("enroll_form");
                                // Each view is cast first to TextView and then to EditText.
                                // EditText extends TextView, so text inputs pass both; a plain
                                // TextView fails the second cast, which is only logged.
                                for (String key:textMap.keySet()){
                                    try {
                                        final TextView vp = (TextView) textMap.get(key);
                                        vp.setEnabled(true);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        final EditText vp = (EditText) textMap.get(key);
                                        vp.setEnabled(true);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // For each select or radio item that has options, the matching
                                // value TextView from reList gets its own click listener, which
                                // opens the picker directly without checking flag.
                                if (((Map) mapBase.get("enroll_form")).containsKey("form")){
                                    listE = (List) ((Map) mapBase.get("enroll_form")).get("form");
                                    for (int i = 0; i < listE.size(); i++) {
                                        final Map m = (Map) listE.get(i);
                                        for (final Map map:reList){
                                            for (final Object key:map.keySet()){
                                                // Matching is by label. A form item whose label is
                                                // not in reList gets no listener, and a form item
                                                // without a label throws and ends this pass.
                                                if (m.get("label").equals(key)){
                                                    if (m.containsKey("options")&&m.get("options")!=null){
                                                        TextView v = (TextView) map.get(key);
                                                        v.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    showDatePickerDialog((List) m.get("options"),(TextView) map.get(key));
                                                                }catch (ClassCastException e){
                                                                    List options = new ArrayList();
                                                                    String optStr = (String) m.get("options");
                                                                    String[] a = optStr.substring(1,optStr.length()-1).split(",");
                                                                    for (int k = 0;k<a.length;k++){

                                                                        options.add(a[k].substring(1,a[k].length()-1));
                                                                    }
                                                                    showDatePickerDialog(options,(TextView) map.get(key));
                                                                }catch (Exception e){

                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // Error reply: the server's message field is shown when present. If the reply
                    // cannot be parsed, a fixed error toast is shown instead.
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj,Map.class);
                            if (map.containsKey("message"))
                                Toast.makeText(EnrollInfo2.this,map.get("message").toString(),Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Toast.makeText(EnrollInfo2.this,"报名参数有误！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        // The stored token is dropped and login opens; its result 1 loads the
                        // form through onActivityResult if none is built yet.
                        AppManager.getInstances().token=null;
                        Intent intent1 = new Intent(EnrollInfo2.this,LoginActivity.class);
                        intent1.putExtra("result","yes");
                        startActivityForResult(intent1,1);

                        break;
                    case 99:
                        // Redraws the table rows after comfList changed.
                        enrollInfoAdapter.notifyDataSetChanged();
                        break;
                    // Reopens AddPerson3 for an existing row. msg.obj is the row position, read
                    // through Double so that 2 or 2.0 both give row 2. That row goes in as ml and
                    // indexJ is set to it, so the result replaces the row instead of appending
                    // one. Requires mp to have been set when a table item was built.
                    case 98:
                        try {
                            Intent intent = new Intent(EnrollInfo2.this, AddPerson3.class);
                            final Gson gson=new Gson();
                            try {
                                intent.putParcelableArrayListExtra("list", (ArrayList) mp.get("columns"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                intent.putParcelableArrayListExtra("list",
                                        (ArrayList) gson.fromJson((String) mp.get("columns"),List.class));}catch (Exception e){e.printStackTrace();}
                            try {
                                // A position outside comfList throws here and is only logged, so
                                // AddPerson3 opens without ml.
                                intent.putParcelableArrayListExtra("ml", (ArrayList) comfList.get(Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString())))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (mp.containsKey("required_columns")&&mp.get("required_columns")!=null){
                                try {
                                    intent.putParcelableArrayListExtra("required_columns", (ArrayList) mp.get("required_columns"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    intent.putParcelableArrayListExtra("required_columns",
                                            (ArrayList) gson.fromJson((String) mp.get("required_columns"),List.class));
                                }catch (Exception e){e.printStackTrace();}
                            }
                            intent.putExtra("indexJ", Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString()))));
                            intent.putExtra("title",getResources().getString(R.string.add_person));
                            intent.putExtra("resultCode", 3);
                            startActivityForResult(intent, 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        };
    }


    /**
     * Shows a bottom sheet with a wheel of the given items and writes the chosen item into
     * textView when finish is tapped; cancel leaves the view unchanged. The choice is carried in
     * the shared field text, so each new picker resets it.
     */
    private void showDatePickerDialog(List<String> mArrayList,final TextView textView) {
        View dateView = getLayoutInflater().inflate(R.layout.wheel_layout,null);
        WheelView mWheelView = (WheelView) dateView.findViewById(R.id.wv);
        final LinearLayout btn_finish = (LinearLayout) dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false = (LinearLayout) dateView.findViewById(R.id.btn_false);
        List<String> mArrayList1 = new ArrayList<>();
        // The items are copied into a new list before they reach the wheel. A null list throws
        // here, and every caller catches that.
        mArrayList1.addAll(mArrayList);
        mWheelView.setItems(mArrayList1);
        if (mArrayList1!=null && mArrayList1.size() > 0){
            // text starts as the first item, so tapping finish without scrolling writes that item.
            // An empty list gives an empty string.
            text = mArrayList1.get(0);
        }else {
            text = "";
        }

        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Each wheel selection overwrites text, and finish writes the latest one.
                text = item;

            }

        });

        final Dialog dialog = BottomDialogHelper.showDialogInBottom(EnrollInfo2.this,dateView,null);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText(text);
                dialog.dismiss();
            }
        });
        btn_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The back key finishes the screen and reports result 1 when isRet is set. The method returns
     * false for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (isRet)
                setResult(1);
            finish();
        }
        return false;
    }



    /**
     * Handles the back bar, the submit button and the operation bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if (isRet)
                    setResult(1);
                finish();
                break;
            case R.id.btn:
                try {
                    // The row count is checked first. With required_row_num 2 and one row added, a
                    // toast names both limits and nothing is sent.
                    if (index<minIndex){
                        Toast.makeText(this,"请至少添加"+minIndex+"名队员，至多添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Items come from two places in comMap: form, the list returned by message 4
                    // or 7, and enroll_form, read as a JSON string and parsed with Gson. Both
                    // lists are rewritten in place and collected into mapList in that order.
                    List<Map> form = (List<Map>) comMap.get("form");
                    List<Map> enrollForm = null;
                    Gson gson = new Gson();
                    if (comMap.containsKey("enroll_form"))
                        enrollForm=gson.fromJson((String) comMap.get("enroll_form"),List.class);
                    List<Map> mapList = new ArrayList<>();
                    boolean filled =true;
                    if (enrollForm!=null){
                        for (Map mp:enrollForm){
                            // A table item gets its columns turned into strings through
                            // Config.getList2, and its value set from comfList through
                            // Config.getListList.
                            if (mp.get("type").equals("table")){
                                try {
                                    List<String> options = (List<String>) mp.get("columns");

                                    LinkedList<String> queryLables = new LinkedList<String>();
                                    if(options != null) {
                                        for (Object option : options) {
                                            queryLables.add(option.toString());
                                        }
                                        mp.put("columns", Config.getList2(queryLables));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Log.v("thss","isRet  "+isRet);
                                if (isRet) {
                                    mp.put("value", Config.getListList(comfList));
                                    mapList.add(mp);
                                }else {
                                    if (filled){
                                        mp.put("value", Config.getListList(comfList));
                                        mapList.add(mp);
                                    }else {
                                        return;
                                    }
                                }
                            }else {
                                // A non-table item takes its text from the view stored under its
                                // label. An item with no such view adds nothing to mapList.
                                for (String key : textMap.keySet()) {
                                    if (key.equals(mp.get("label"))) {
                                        // value takes the view's text and options is serialised by
                                        // Config.getListtoString2. An empty entry sets filled to
                                        // false, shows a toast naming the label, and returns below
                                        // without sending anything.
                                        try {
                                            TextView vp = (TextView) textMap.get(key);
                                            mp.put("value", vp.getText());
                                            mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                            if (vp.getText().toString() == null || vp.getText().toString().length() <= 0) {
                                                filled=false;
                                                Toast.makeText(this, key + "还未填写，请填写", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                                mp.put(key, vp.getText().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // EditText extends TextView, so a text field passes both
                                        // attempts with the same result. For a select or radio
                                        // TextView this cast throws and is only logged.
                                        try {
                                            EditText vp = (EditText) textMap.get(key);
                                            mp.put("value", vp.getText());
                                            mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                            if (vp.getText().toString() == null || vp.getText().toString().length() <= 0) {
                                                filled=false;
                                                Toast.makeText(this, key + "还未填写，请填写", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                                mp.put(key, vp.getText().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The label-keyed copy written above is removed again
                                        // before the item is added, so only value and options
                                        // carry the input.
                                        if (filled) {
                                            if (mp.containsKey(mp.get("label")))
                                                mp.remove(mp.get("label"));
                                            mapList.add(mp);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The form items go through the same steps. In addition, unique_columns and
                    // required_columns, which Gson read as Doubles, are rebuilt as Integer lists
                    // through doubleTrans2 and Config.getList.
                    if (form != null) {
                        for (Map mp : form) {
                            if (mp.get("type").equals("table")) {
                                try {
                                    List<String> options = (List<String>) mp.get("unique_columns");
                                    LinkedList<Integer> queryLables = new LinkedList<Integer>();
                                    if (options != null) {
                                        for (Object option : options) {
                                            queryLables.add(Integer.valueOf(Config.doubleTrans2(Double.valueOf(option.toString()))));
                                        }
                                        mp.put("unique_columns", Config.getList(queryLables));
                                    }

                                    options = (List<String>) mp.get("required_columns");
                                    queryLables = new LinkedList<Integer>();
                                    if (options != null) {
                                        for (Object option : options) {
                                            queryLables.add(Integer.valueOf(Config.doubleTrans2(Double.valueOf(option.toString()))));
                                        }
                                        mp.put("required_columns", Config.getList(queryLables));
                                    }

                                    options = (List<String>) mp.get("columns");

                                    LinkedList<String> columnLables = new LinkedList<String>();
                                    if (options != null) {
                                        for (Object option : options) {
                                            columnLables.add(option.toString());
                                        }
                                        mp.put("columns", Config.getList2(columnLables));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Log.v("thss","isRet  "+isRet);
                                if (isRet) {
                                    mp.put("value", Config.getListList(comfList));
                                    mapList.add(mp);
                                }else {
                                    if (filled){
                                        mp.put("value", Config.getListList(comfList));
                                        mapList.add(mp);
                                    }else {
                                        return;
                                    }
                                }
                            }else {
                                for (String key : textMap.keySet()) {
                                    if (key.equals(mp.get("label"))) {
                                        try {
                                            TextView vp = (TextView) textMap.get(key);
                                            mp.put("value", vp.getText());
                                            mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                            if (vp.getText().toString() == null || vp.getText().toString().length() <= 0) {
                                                filled=false;
                                                Toast.makeText(this, key + "还未填写，请填写", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                                mp.put(key, vp.getText().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            EditText vp = (EditText) textMap.get(key);
                                            mp.put("value", vp.getText());
                                            mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                            if (vp.getText().toString() == null || vp.getText().toString().length() <= 0) {
                                                filled=false;
                                                Toast.makeText(this, key + "还未填写，请填写", Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                                mp.put(key, vp.getText().toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (filled) {
                                            if (mp.containsKey(mp.get("label")))
                                                mp.remove(mp.get("label"));
                                            mapList.add(mp);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The payload is comMap itself. form is dropped, enroll_form is replaced by
                    // the collected items, status is set to "1", invite_code gets the code extra
                    // (null if none was given), and tbl_enroll_form_id is copied from comMap's own
                    // id.
                    comMap.remove("form");
                    comMap.put("enroll_form",Config.getListMap1(mapList));
                    comMap.put("status","1");
                    comMap.put("invite_code",code);
                    comMap.put("tbl_enroll_form_id",comMap.get("id"));
                    String s=Config.getMaptoString(comMap);
                    Log.v("this","s   "+s);
                    Log.v("this","flagID   "+flagID);
                    // A blank form creates an enrollment with POST. An existing one is updated
                    // with PUT at ENROLL_ENROLL/id. Either reply is handled as message 3.
                    if(flagID)
                        upLoadPost(AppConstants.SERVER_URL+AppConstants.ENROLL_ENROLL, s, handler, 3, true);
                    else
                        upLoadPut(AppConstants.SERVER_URL+AppConstants.ENROLL_ENROLL+"/"+id, s, handler, 3, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.submit:
                // status "1" is an active enrollment, which offers view, edit and withdraw. Any
                // other status offers only re-enrollment.
                if (status.equals("1")){
                    new ActionSheetDialog(this).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("查看报名信息", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Opens GameInfoList with gameId, which is null when
                                            // the map had no tbl_enroll_form_id.
                                            Intent info = new Intent(EnrollInfo2.this, GameInfoList.class);
                                            info.putExtra("gameId", gameId);
                                            startActivity(info);

                                        }
                                    })
                            .addSheetItem("修改报名信息", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Edit turns flag on. When a content id was given, it
                                            // refetches the form as message 7 to get comMap and
                                            // show the submit button, and the adapter receives the
                                            // new flag.
                                            flag= true;
                                            if (contentId!=null){
                                                upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.ENROLL_INFO,contentId,type),    "", handler, 7, true);
                                            }
                                            if (enrollInfoAdapter!=null)
                                                enrollInfoAdapter.setFlag(flag);
                                        }
                                    })
                            .addSheetItem("取消报名", ActionSheetDialog.SheetItemColor.Red,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Withdraw sets status 0 through ENROLL_ENROLL_STATUS
                                            // followed directly by id; the reply is handled as
                                            // message 5.
                                            flag= false;
                                            upLoadPut(AppConstants.SERVER_URL+AppConstants.ENROLL_ENROLL_STATUS+id, "{\"status\":0} ", handler, 5, true);
                                        }
                                    }).show();
                }else {
                    new ActionSheetDialog(this).builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("重新报名", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Re-enroll sets status 1 the same way; the reply is
                                            // handled as message 6, which closes the screen on
                                            // success.
                                            flag= true;
                                            upLoadPut(AppConstants.SERVER_URL+AppConstants.ENROLL_ENROLL_STATUS+id, "{\"status\":1} ", handler, 6, true);
                                        }
                                    }).show();
                }

                break;
        }
    }

    /**
     * Dispatches on resultCode, not requestCode: 1 from login loads the blank form if none is built
     * yet, 3 from AddPerson3 stores a table row, and 500 closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case 1:
                // Only a blank-form screen that has no form yet loads it. A login returning in the
                // map path, or after the form is loaded, does nothing here.
                if (flagID&&comMap==null)
                    upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_INFO, id, type), "", handler, 4, true);
                break;
            case 3:
                // The row arrives as a map holding list, the column names in order, plus one entry
                // per column name. Values are taken in list order and names missing from the map
                // are skipped: with list [name, phone] and only name present, the row holds just
                // the name's value.
                Map mtRes = (Map) data.getSerializableExtra("map");
                LinkedList  retL = new LinkedList();
                Integer finalJ = data.getIntExtra("indexJ", 0);
                List l1 = (List) mtRes.get("list");
                List ml = new ArrayList();
                if (l1 != null) {

                    for (int i = 0;i<l1.size();i++){
                        if (mtRes.containsKey(l1.get(i)))
                            retL.add(mtRes.get(l1.get(i)));
                    }
                }

                ml.addAll(retL);
                // An indexJ below the row count replaces that row, which is the edit case from
                // message 98; otherwise the row is appended and index grows. With 2 rows, indexJ 2
                // appends and index becomes 3. A missing indexJ reads as 0.
                if (comfList.size()>finalJ)
                    comfList.set(finalJ, ml);
                else {
                    index++;
                    comfList.add(ml);
                }
                // The refresh goes through the handler as message 99.
                handler.obtainMessage(99).sendToTarget();
                break;
            case 500:
                // Result 500 tells the user to log in and closes the screen.
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }
}
