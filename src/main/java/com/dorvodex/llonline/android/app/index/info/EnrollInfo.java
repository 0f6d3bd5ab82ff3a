/*
 * Shows an enrollment form and sends it, in one of two modes that initControl picks from the
 * starting Intent. With a "map" extra, the screen is built at once from a saved enrollment and
 * starts read-only. The action sheet behind the submit bar can then reload the form for editing
 * (reply what=7), cancel it (what=5) or re-enroll (what=6). Without that extra, a blank form is
 * fetched from the server (reply what=4), after a login round trip when no token is held. Both
 * builders register each entry's input view by label in textMap, and table rows live in comfList,
 * which AddPerson3 results extend or change through onActivityResult. Every server reply and row
 * event comes back through the one Handler built in setHandler, and submitForm reads the views
 * back by label and posts or puts the form (reply what=3).
 */
package com.dorvodex.llonline.android.app.index.info;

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
import android.widget.ScrollView;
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
import java.util.Set;

/**
 * The fields below are shared by both row builders, the Handler and submitForm, so which mode ran
 * decides what they hold when a later message or click reads them.
 */
public class EnrollInfo extends BaseActivity implements View.OnClickListener {
    TextView title,end_enroll;
    TextView submit_tv;
    LinearLayout back,submit;
    /**
     * Pending choice of the open picker dialog. It is set to the first item when the dialog opens,
     * replaced on each onSelected call and written to the target view on confirm. All pickers
     * share this one field, so only one dialog at a time keeps its own choice.
     */
    String text;
    /**
     * Set by what=96 messages and handed to each new EnrollInfoAdapter and to updataView on
     * what=97. initControl starts it at -1.
     */
    int num;
    ScrollView scrollView;
    /**
     * A new adapter is built for each table entry, so with several tables this field and listView
     * point at the last one built, which is what messages 97 and 99 refresh.
     */
    EnrollInfoAdapter enrollInfoAdapter;
    /**
     * Starts as the Intent's id extra and is overwritten with the saved map's id in map mode. It
     * fills the blank-form URL and is the path id of the status and update PUT requests.
     */
    String id;
    /**
     * Form entries of the most recent build or what=7 reply. The map-mode table add button scans
     * this field again on every click, so it sees whichever form was stored last.
     */
    List  listE;
    /**
     * Gates editing: the name_layout picker listeners and the table add buttons do nothing while
     * it is false. It starts false in map mode and true for a blank form, and the action sheet
     * items change it.
     */
    boolean  flag;
    Button  btn;
    /**
     * Read only from the saved map. gameId is passed on to GameInfoList, and contentId, when not
     * null, fills the URL of the edit reload.
     */
    String gameId,contentId;
    LinearLayout top_rl,add_c,play_table;
    /**
     * Invite code sent by submitForm as invite_code; map mode replaces the Intent's value with the
     * saved map's invite_code.
     */
    String code;
    /**
     * Second argument of the ENROLL_INFO format string in both the blank-form request and the edit
     * reload.
     */
    String type;
    /**
     * Row bounds of the current table: minIndex is checked by the submit button and maxIndex by
     * each add click. Both are reloaded from row_num and required_row_num whenever a table is
     * built or an add button is pressed.
     */
    int minIndex,maxIndex;
    /**
     * Text form of the saved enrollment's status. "1" opens the three-item action sheet, and any
     * other value, including the default "0", offers only re-enrolling.
     */
    String status;
    /**
     * True when the starting Intent carried result equal to "yes"; each exit path then calls
     * setResult(1) before finish.
     */
    boolean isRet;
    /** 参数集合 */
    LinkedList<List> comfList;
    MyListView listView;
    /**
     * Holds the enroll_form object from the last what=4 or what=7 reply. submitForm builds the
     * request body from it, so submitting does nothing until one of those replies has arrived.
     */
    Map<String,Object> comMap;
    /**
     * Whole parsed body of the last what=4 or what=7 reply; comMap is taken from its enroll_form
     * entry.
     */
    Map<String,Object> mapBase;
    /**
     * Maps each label to its input view. Labels must be unique: a repeated label keeps only the
     * last view, and submitForm reads values back by label.
     */
    Map<String,Object> textMap;
    /** 临时键值对*/
    Map  mp;
    /** 录入参数*/
    int index;
    /**
     * Picks the submit request: true (blank form) sends a POST to ENROLL_ENROLL, false (map mode)
     * a PUT to ENROLL_ENROLL/id. It also decides whether a result 1 in onActivityResult reloads
     * the blank form.
     */
    boolean flagID;
    /** 数据集合*/
    List addr_list,group_list;
    /** 键集合*/
    List<Map> reList;
    /**
     * setHandler must run before initControl, which may send a request whose reply needs handler,
     * and reflaceView must run before it too, because initControl writes into the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enroll_info);
        setHandler();

        reflaceView();
        initControl();

    }
    /**
     * Looks up the views the rest of the class reads; those fields stay null until this has run.
     */
    @Override
    public void reflaceView() {
        title=(TextView)findViewById(R.id.title);
        end_enroll=(TextView)findViewById(R.id.end_enroll);
        submit_tv=(TextView)findViewById(R.id.submit_tv);
        back=(LinearLayout)findViewById(R.id.back);
        add_c=(LinearLayout)findViewById(R.id.add_c);
        play_table=(LinearLayout)findViewById(R.id.play_table);
        submit=(LinearLayout)findViewById(R.id.submit);
        top_rl=(LinearLayout)findViewById(R.id.top_rl);
        btn=(Button)findViewById(R.id.btn);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
    }

    /**
     * Chooses the mode from the Intent and either builds the rows at once from the saved map or
     * requests the blank form. A failure while reading the map is caught and printed, so the rows
     * built before the bad entry stay on screen and the remaining ones are skipped.
     */
    @Override
    public void initControl() {

        // -1 until a what=96 message supplies a row number.
        num=-1;
        comfList =new LinkedList<>();
        reList=new ArrayList<>();
        textMap=new HashMap<>();
        status="0";
        // Checking hasExtra first keeps equals from being called on a null extra.
        if (getIntent().hasExtra("result")&&getIntent().getStringExtra("result").equals("yes")){
            isRet=true;
        }else{
            isRet=false;
        }
        Intent intent=getIntent();
        // In map mode this value is replaced below by the saved map's invite_code.
        if (intent.hasExtra("code")){
            code=intent.getStringExtra("code");
        }
        Log.v("thss","code  "+code);
        type=intent.getStringExtra("type");
        id=intent.getStringExtra("id");
        scrollView.smoothScrollTo(0, 0);
        title.setText(intent.getStringExtra("name"));
        // Without a name extra, the setText above received null and this fixed title replaces it.
        if (!intent.hasExtra("name")){
            title.setText("报名信息");
        }
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
       btn.setOnClickListener(this);
        // Map mode: the saved enrollment arrives as a Serializable map whose values are shaped
        // like a Gson parse, with numbers as Doubles.
        if (intent.hasExtra("map")){
            try {
                submit.setVisibility(View.VISIBLE);
                submit_tv.setText("操作");
                // submit=no hides the action bar completely, and further down it also hides the
                // arrow icon on select rows.
                if (intent.hasExtra("submit")){
                    if ("no".equals(intent.getStringExtra("submit"))){
                        submit.setVisibility(View.GONE);
                    }
                }
                // btn, which calls submitForm, stays hidden until a what=7 reply shows it again.
                btn.setVisibility(View.GONE);
                flag=false;
                flagID=false;
                Map map= (Map) intent.getSerializableExtra("map");
                // Gson stores numbers as Doubles, so each number is read through Double.valueOf of
                // its text, such as 12.0, and Config.doubleTrans2 turns that into the string kept
                // in the field.
                id= Config.doubleTrans2(Double.valueOf(map.get("id").toString()));
                code=Config.doubleTrans2(Double.valueOf(map.get("invite_code").toString()));
                if (map.containsKey("tbl_enroll_form_id")){
                gameId= Config.doubleTrans2(Double.valueOf(map.get("tbl_enroll_form_id").toString()));
                }
                if (map.containsKey("content_id")){
                    contentId= Config.doubleTrans2(Double.valueOf(map.get("content_id").toString()));
                }
                // A null status reads as "0", which leads to the re-enroll menu when the submit
                // bar is tapped.
                if (map.get("status")==null){
                    status="0";
                }else{
                    status= Config.doubleTrans2(Double.valueOf(map.get("status").toString()));
                }
                if (map.containsKey("content")){
                    // The deadline comes from content.enroll_end here, while the blank-form reply
                    // takes it from enroll_form.enroll_deadline.
                    Config.setTextNotNull(end_enroll, (Map) map.get("content"), "enroll_end");
                }
                if (map.containsKey("enroll_form")){
                    if (map.get("enroll_form")!=null){
                        listE= (List) map.get("enroll_form");
                        // Each entry becomes one row. mNext looks one entry ahead, so a separator
                        // is added after a row only when another row follows and that next row is
                        // not a table.
                        for (int i = 0; i <listE.size() ; i++) {
                            final int finalI=i;
                            final Map m= (Map) listE.get(i);
                            Map mNext=null;
                            if ((i+1)<listE.size()){
                                mNext= (Map) listE.get(i+1);
                            }
                            View fenge = getLayoutInflater().inflate(R.layout.fenge_layout, null);
                            // Starts as an empty list so the string fallback below has a list to
                            // add to.
                            List<String> l= new ArrayList();
                            // The row kind comes from the entry's type; an unknown type adds no
                            // view, although the separator was already inflated.
                            switch (m.get("type").toString()){
                                case "text":
                                    View view=getLayoutInflater().inflate(R.layout.text_layout,null);
                                    TextView name = (TextView) view.findViewById(R.id.name);
                                    EditText name_ed = (EditText) view.findViewById(R.id.name_ed);
                                    Config.setTextNotNull(name,m,"label");
                                    // Unlike the select and radio rows, the text row's saved value
                                    // is filled through the four-argument overload of
                                    // setTextNotNull.
                                    Config.setTextNotNull(name_ed,m,"value",false);
                                    // The EditText is registered under its label so submitForm and
                                    // the what=7 reply can reach it. An entry without a label
                                    // throws here, and the outer catch then ends the whole build.
                                    textMap.put(m.get("label").toString(),name_ed);
                                    add_c.addView(view);
                                    if (mNext!=null){
                                        if (!mNext.get("type").toString().equals("table")){
                                            add_c.addView(fenge);
                                        }
                                    }

                                    break;
                                case "select":
                                    View view1=getLayoutInflater().inflate(R.layout.select_layout,null);
                                    TextView name1 = (TextView) view1.findViewById(R.id.name);
                                    final TextView  name_tv = (TextView) view1.findViewById(R.id.name_tv);
                                    LinearLayout name_layout = (LinearLayout) view1.findViewById(R.id.name_layout);
                                    ImageView  name_img = (ImageView) view1.findViewById(R.id.name_img);
                                    Config.setTextNotNull(name1,m,"label");
                                    Config.setTextNotNull(name_tv,m,"value");
                                    if (intent.hasExtra("submit")){
                                        if ("no".equals(intent.getStringExtra("submit"))){
                                            name_img.setVisibility(View.GONE);
                                        }
                                    }
                                    // options may be a List or a String. For a String the cast
                                    // throws ClassCastException, and the catch cuts the first and
                                    // last characters and splits on commas, so "[a,b]" becomes a
                                    // and b. Items split this way keep any quotes they had.
                                    try{
                                        l= (List) m.get("options");

                                    }catch (Exception e){
                                        String s  = (String) m.get("options");
                                        String  s1=s.substring(1,s.length()-1);
                                        String[] s2=s1.split(",");
                                       for (int j = 0; j <s2.length ; j++) {
                                            l.add(s2[j]);
                                        }
                                    }
                                    // With no saved value, the first option is shown as the
                                    // default choice.
                                    if (!m.containsKey("value")){
                                        if (l!=null&&l.size()>0){
                                            name_tv.setText(l.get(0));
                                        }
                                    }
                                    // Taps do nothing unless flag is true; in map mode that
                                    // happens only after an action-sheet item turns it on.
                                    name_layout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (m.containsKey("options")){
                                                if (m.get("options")!=null){
                                                    if (flag) {
                                                        // When options is a String, the cast throws and the
                                                        // list is rebuilt here, also cutting the first and
                                                        // last character of each item, so ["A","B"] gives A
                                                        // and B. Any other exception, including a null
                                                        // options value, is swallowed and no dialog opens.
                                                        try {
                                                            showDatePickerDialog((List) m.get("options"),name_tv);
                                                        } catch (ClassCastException e) {
                                                            List<String> l = new ArrayList<String>();
                                                            String s =(String) m.get("options");
                                                            String[] s2=s.substring(1,s.length()-1).split(",");
                                                            for (int i = 0; i < s2.length; i++) {
                                                                l.add(s2[i].substring(1,s2[i].length()-1));
                                                            }
                                                            showDatePickerDialog(l,name_tv);
                                                        } catch (Exception e){

                                                        }
                                                    }
                                                }
                                            }


                                        }
                                    });
                                    // The view is registered twice: in textMap for submitForm, and
                                    // in reList as a one-entry map that the what=7 reply uses to
                                    // attach a picker directly to name_tv.
                                    textMap.put(m.get("label").toString(),name_tv);
                                    add_c.addView(view1);
                                    if (m.containsKey("label")){
                                        Map rem=new HashMap();
                                        rem.put(m.get("label").toString(),name_tv);
                                        reList.add(rem);
                                    }
                                    if (mNext!=null){
                                        if (!mNext.get("type").toString().equals("table")){
                                            add_c.addView(fenge);
                                        }
                                    }
                                    break;

                                // Radio rows reuse the select layout and behave like select rows,
                                // except that their options come from Config.optionList.
                                case "radio":
                                    View view2=getLayoutInflater().inflate(R.layout.select_layout,null);
                                    TextView name2 = (TextView) view2.findViewById(R.id.name);
                                    final TextView  name_tv2 = (TextView) view2.findViewById(R.id.name_tv);
                                    LinearLayout name_layout2 = (LinearLayout) view2.findViewById(R.id.name_layout);
                                    Config.setTextNotNull(name2,m,"label");
                                    Config.setTextNotNull(name_tv2,m,"value");
                                    // Unlike the select row above, which parses options inline,
                                    // this row takes its list from Config.optionList; the first
                                    // option is shown only when there is no saved value.
                                    List<String> l2= Config.optionList(m.get("options"));
                                    if (!m.containsKey("value")&&l2!=null&&l2.size()>0){
                                        name_tv2.setText(l2.get(0));
                                    }
                                    name_layout2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (m.containsKey("options")){
                                                if (m.get("options")!=null){
                                                    if (flag) {
                                                        try {
                                                            showDatePickerDialog((List) m.get("options"),name_tv2);
                                                        } catch (ClassCastException e) {
                                                            List<String> l = new ArrayList<String>();
                                                            String s =(String) m.get("options");
                                                            String[] s2=s.substring(1,s.length()-1).split(",");
                                                            for (int i = 0; i < s2.length; i++) {
                                                                l.add(s2[i].substring(1,s2[i].length()-1));
                                                            }
                                                            showDatePickerDialog(l,name_tv2);
                                                        } catch (Exception e){

                                                        }
                                                    }
                                                }
                                            }


                                        }
                                    });
                                    // Registered in textMap and reList the same way as a select
                                    // row.
                                    textMap.put(m.get("label").toString(),name_tv2);
                                    if (m.containsKey("label")){
                                        Map rem=new HashMap();
                                        rem.put(m.get("label").toString(),name_tv2);
                                        reList.add(rem);
                                    }
                                    add_c.addView(view2);
                                    if (mNext!=null){
                                        if (!mNext.get("type").toString().equals("table")){
                                            add_c.addView(fenge);
                                        }
                                    }
                                    break;

                                // A table entry becomes a list of rows backed by comfList, plus an
                                // add button that opens AddPerson3.
                                case "table":
                                    View view3=getLayoutInflater().inflate(R.layout.table_layout,null);
                                    LinearLayout add = (LinearLayout) view3.findViewById(R.id.add);

                                    // Opens AddPerson3 for a new row. listE is read at click time,
                                    // so after a what=7 reply the loop scans the new form. Every
                                    // table entry found resets maxIndex and minIndex, and
                                    // AddPerson3 is started for each table that still has room, so
                                    // the last table read sets the bounds that are left behind.
                                    add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (flag){
                                                for (int i=0;i<listE.size();i++){

                                                    Map m= (Map) listE.get(i);
                                                    if (m.get("type").equals("table")){
                                                        // row_num arrives as a Double such as 5.0, so it
                                                        // goes through Double.valueOf and doubleTrans2
                                                        // before Integer.valueOf. With 5, a click when index
                                                        // is already 5 shows the limit toast instead.
                                                        maxIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));
                                                        if (m.containsKey("required_row_num")){
                                                            if (m.get("required_row_num")!=null){
                                                                minIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                            }else{
                                                                minIndex=0;
                                                            }
                                                        }else{
                                                            minIndex=0;
                                                        }
                                                        if ( index<maxIndex) {
                                                            try{
                                                                Intent intent = new Intent(EnrollInfo.this, AddPerson3.class);
                                                                Gson gson=new Gson();
                                                                // columns may be a List or a JSON string. The first
                                                                // try passes a List as it is; the second parses a
                                                                // string with Gson and overwrites the extra. The
                                                                // form that does not match throws, and the exception
                                                                // is only printed.
                                                                try {
                                                                    intent.putParcelableArrayListExtra("list", (ArrayList) m.get("columns"));
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    intent.putParcelableArrayListExtra("list", (ArrayList) gson.fromJson((String) m.get("columns"), List.class));
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // The same two tries apply to required_columns,
                                                                // which is sent only when the key is present and its
                                                                // value is not null.
                                                                if (m.containsKey("required_columns")){
                                                                    if (m.get("required_columns")!=null){
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("required_columns", (ArrayList) m.get("required_columns"));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("required_columns", (ArrayList) gson.fromJson((String) m.get("required_columns"), List.class));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }

                                                                // onActivityResult reads indexJ back to choose
                                                                // between appending and replacing a row. index
                                                                // counts the rows added so far, so a new row is
                                                                // requested at the end. indexI is this entry's
                                                                // position in the form.
                                                                intent.putExtra("indexJ", index);
                                                                intent.putExtra("indexI", finalI);

                                                                intent.putExtra("title" , getResources().getString(R.string.add_person));
                                                                intent.putExtra("resultCode" , 3);
                                                                // Request code 3, but onActivityResult dispatches on
                                                                // the result code, where 3 stores the returned row.
                                                                startActivityForResult(intent, 3);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }

                                                        }else {
                                                            Toast.makeText(EnrollInfo.this,"最多只能添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                                                        }



                                                    }
                                                }
                                            }

                                        }
                                    });
                                    // Saved rows are copied into comfList, and index and maxIndex
                                    // both become the saved row count. No more rows can be added
                                    // until an add click, which needs flag, reloads maxIndex from
                                    // row_num. mp remembers this entry for the what=98 edit path.
                                    if (m.containsKey("value")){
                                        if (m.get("value")!=null){
                                            List ml= (List) m.get("value");
                                            mp = m;
                                            // comfList is shared by every table entry, so the
                                            // saved rows of several tables end up in one list.
                                            comfList.addAll(ml);
                                            index=ml.size();
                                            maxIndex=ml.size();
                                            if (m.containsKey("required_row_num")){
                                                if (m.get("required_row_num")!=null){
                                                    minIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                }else{
                                                    minIndex=0;
                                                }
                                            }else{
                                                minIndex=0;
                                            }


                                        }
                                    }
                                    // The adapter receives flag's value at construction time; the
                                    // modify action later updates it through setFlag.
                                    listView = (MyListView) view3.findViewById(R.id.listView);
                                    enrollInfoAdapter = new EnrollInfoAdapter(this, comfList,flag,handler,m,num);
                                    listView.setAdapter(enrollInfoAdapter);
                                    add_c.addView(view3);
                                    break;
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Blank-form mode: the rows will be editable and the submission will be a POST.
            flag=true;
            flagID=true;
            // Without a token, login comes first, and result 1 in onActivityResult then sends this
            // same request.
            if (AppManager.getInstances().token!=null){
                // ENROLL_INFO is a format string filled with id and type; the reply comes back as
                // what=4.
                upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_INFO, id, type), "", handler, 4, true);
            }else{
                Intent intent1=new Intent(this, LoginActivity.class);
                intent1.putExtra("result","yes");
                startActivityForResult(intent1,1);
            }
        }

    }

    /**
     * Builds the Handler that every request and row event reports to. msg.what names the request
     * or event, and msg.obj carries the reply text or a row number. The server-reply cases catch
     * their own exceptions, so a malformed body is printed and otherwise ignored.
     */
    public void setHandler() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // what=4 builds the blank form. Rows are built as in map mode but without
                    // saved values: select and radio rows show their first option, and no row is
                    // added to reList.
                    case 4:
                        try{
                            Gson gson=new Gson();
                            // Gson parsing into Map.class yields nested Maps, Lists, Strings and
                            // Doubles, and the casts below depend on those types.
                            mapBase= gson.fromJson((String) msg.obj, Map.class);
                            if (mapBase.containsKey("enroll_form")){
                                if (mapBase.get("enroll_form")!=null){
                                    comMap= (Map<String, Object>) mapBase.get("enroll_form");
                                    Config.setTextNotNull(end_enroll,(Map) mapBase.get("enroll_form"),"enroll_deadline");
                                    if (((Map) mapBase.get("enroll_form")).containsKey("form")){
                                        // listE is replaced, so the map-mode add-button loop, if
                                        // one exists, scans this form from now on.
                                        listE= (List) ((Map) mapBase.get("enroll_form")).get("form");
                                        for (int i = 0; i <listE.size() ; i++) {
                                            final Map m= (Map) listE.get(i);
                                            Map mNext=null;
                                            final int finalI=i;
                                            if ((i+1)<listE.size()){
                                                mNext= (Map) listE.get(i+1);
                                            }
                                            // The separator is inflated for every entry but added
                                            // only when the look-ahead allows it.
                                            View fenge = getLayoutInflater().inflate(R.layout.fenge_layout, null);
                                            switch (m.get("type").toString()){
                                                case "text":
                                                    View view=getLayoutInflater().inflate(R.layout.text_layout,null);
                                                    TextView name = (TextView) view.findViewById(R.id.name);
                                                    EditText name_ed = (EditText) view.findViewById(R.id.name_ed);
                                                    Config.setTextNotNull(name,m,"label");
                                                    // A blank text row has no preset value; the EditText
                                                    // is only registered for submitForm and what=7.
                                                    textMap.put(m.get("label").toString(),name_ed);
                                                    add_c.addView(view);
                                                    if (mNext!=null){
                                                        if (!mNext.get("type").toString().equals("table")){
                                                            add_c.addView(fenge);
                                                        }
                                                    }
                                                    break;
                                                case "select":
                                                    View view1=getLayoutInflater().inflate(R.layout.select_layout,null);
                                                    TextView name1 = (TextView) view1.findViewById(R.id.name);
                                                    final TextView  name_tv = (TextView) view1.findViewById(R.id.name_tv);
                                                    LinearLayout name_layout = (LinearLayout) view1.findViewById(R.id.name_layout);
                                                    Config.setTextNotNull(name1,m,"label");
                                                    // options may be a List or a string such as
                                                    // ["A","B"], which Gson reads into a List.
                                                    List<String> l= Config.optionList(m.get("options"));
                                                    if (l!=null&&l.size()>0){
                                                        name_tv.setText(l.get(0));
                                                    }
                                                    // Gated by flag in the same way as the map-mode
                                                    // rows.
                                                    name_layout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (flag) {
                                                                try {
                                                                    showDatePickerDialog((List) m.get("options"),name_tv);
                                                                } catch (ClassCastException e) {
                                                                    List<String> l = new ArrayList<String>();
                                                                    String s =(String) m.get("options");
                                                                    String[] s2=s.substring(1,s.length()-1).split(",");
                                                                    for (int i = 0; i < s2.length; i++) {
                                                                        l.add(s2[i].substring(1,s2[i].length()-1));
                                                                    }
                                                                    showDatePickerDialog(l,name_tv);
                                                                } catch (Exception e){

                                                                }
                                                            }

                                                        }
                                                    });
                                                    // This select row goes into textMap only, so a later
                                                    // what=7 reply attaches no extra picker to it.
                                                    textMap.put(m.get("label").toString(),name_tv);
                                                    add_c.addView(view1);
                                                    if (mNext!=null){
                                                        if (!mNext.get("type").toString().equals("table")){
                                                            add_c.addView(fenge);
                                                        }
                                                    }
                                                    break;

                                                // Built like the select row above, with options from
                                                // Config.optionList.
                                                case "radio":
                                                    View view2=getLayoutInflater().inflate(R.layout.select_layout,null);
                                                    TextView name2 = (TextView) view2.findViewById(R.id.name);
                                                    final TextView  name_tv2 = (TextView) view2.findViewById(R.id.name_tv);
                                                    LinearLayout name_layout2 = (LinearLayout) view2.findViewById(R.id.name_layout);
                                                    Config.setTextNotNull(name2,m,"label");
                                                    List<String> l2= Config.optionList(m.get("options"));
                                                    if (l2!=null&&l2.size()>0){
                                                        name_tv2.setText(l2.get(0));
                                                    }
                                                    name_layout2.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (flag) {
                                                                try {
                                                                    showDatePickerDialog((List) m.get("options"),name_tv2);
                                                                } catch (ClassCastException e) {
                                                                    List<String> l = new ArrayList<String>();
                                                                    String s =(String) m.get("options");
                                                                    String[] s2=s.substring(1,s.length()-1).split(",");
                                                                    for (int i = 0; i < s2.length; i++) {
                                                                        l.add(s2[i].substring(1,s2[i].length()-1));
                                                                    }
                                                                    showDatePickerDialog(l,name_tv2);
                                                                } catch (Exception e){

                                                                }
                                                            }

                                                        }
                                                    });
                                                    textMap.put(m.get("label").toString(),name_tv2);
                                                    add_c.addView(view2);
                                                    if (mNext!=null){
                                                        if (!mNext.get("type").toString().equals("table")){
                                                            add_c.addView(fenge);
                                                        }
                                                    }
                                                    break;
                                                // Blank table: comfList is not filled here, and the
                                                // second switch below sets the bounds.
                                                case "table":
                                                    View view3=getLayoutInflater().inflate(R.layout.table_layout,null);
                                                    LinearLayout add = (LinearLayout) view3.findViewById(R.id.add);
                                                    // play_table is pointed at the view inside this
                                                    // table layout.
                                                    play_table = (LinearLayout) view3.findViewById(R.id.play_table);

                                                    // Unlike the map-mode button, this one reads the
                                                    // bounds from its own entry only.
                                                    add.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (flag){
                                                                // maxIndex and minIndex are reloaded on every click,
                                                                // because another table's button or the second pass
                                                                // below may have changed them since the build.
                                                                maxIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));
                                                                if (m.containsKey("required_row_num")){
                                                                    if (m.get("required_row_num")!=null){
                                                                        minIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                                    }else{
                                                                        minIndex=0;
                                                                    }
                                                                }else{
                                                                    minIndex=0;
                                                                }
                                                                if ( index<maxIndex) {
                                                                    try{
                                                                        Intent intent = new Intent(EnrollInfo.this, AddPerson3.class);
                                                                        Gson gson =new Gson();
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("list", (ArrayList) m.get("columns"));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        try {
                                                                            intent.putParcelableArrayListExtra("list", (ArrayList) gson.fromJson((String) m.get("columns"), List.class));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (m.containsKey("required_columns")){
                                                                            if (m.get("required_columns")!=null) {
                                                                                try {
                                                                                    intent.putParcelableArrayListExtra("required_columns", (ArrayList) m.get("required_columns"));
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                try {
                                                                                    intent.putParcelableArrayListExtra("required_columns", (ArrayList) gson.fromJson((String) m.get("required_columns"), List.class));
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                        intent.putExtra("title" , getResources().getString(R.string.add_person));
                                                                        // index is the row count, so the new row is
                                                                        // requested after the last one; indexI is this
                                                                        // entry's position in listE.
                                                                        intent.putExtra("indexJ", index);
                                                                        intent.putExtra("indexI", finalI);
                                                                        intent.putExtra("resultCode" , 3);
                                                                        startActivityForResult(intent, 3);
                                                                    }catch (Exception e){
                                                                        e.printStackTrace();
                                                                    }
                                                                }else {
                                                                    Toast.makeText(EnrollInfo.this,"最多只能添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                                                                }


                                                            }


                                                        }
                                                    });
                                                    // mp keeps the last table entry, which what=98 uses
                                                    // to open an existing row for editing.
                                                    mp = m;
                                                    listView = (MyListView) view3.findViewById(R.id.listView);
                                                    enrollInfoAdapter = new EnrollInfoAdapter(EnrollInfo.this, comfList, flag, handler,m,num);
                                                    listView.setAdapter(enrollInfoAdapter);
                                                    add_c.addView(view3);
                                                    break;
                                            }

                                            // Second pass over the same entry. A table resets
                                            // index to 0 and loads both bounds, so the submit
                                            // check starts from an empty table; for example,
                                            // row_num 4.0 and required_row_num 2.0 give maxIndex 4
                                            // and minIndex 2.
                                            switch (m.get("type").toString()){
                                                case "table":
                                                    index=0;
                                                    maxIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("row_num").toString())));

                                                    if (m.containsKey("required_row_num")){
                                                        if (m.get("required_row_num")!=null){
                                                            minIndex= Integer.valueOf(Config.doubleTrans2(Double.valueOf(m.get("required_row_num").toString())));
                                                        }else{
                                                            minIndex=0;
                                                        }
                                                    }else{
                                                        minIndex=0;
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=96 stores a row number in num for later adapter calls. msg.obj goes
                    // through toString and Double.valueOf, so Integer or Double values both work,
                    // and a non-number throws out of handleMessage.
                    case  96:
                        num= Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString())));
                        break;
                    // what=97 redraws one row through updataView, passing the number in msg.obj
                    // together with num. It needs a table to have been built, because
                    // enrollInfoAdapter is used without a null check.
                    case 97:
                        enrollInfoAdapter.updataView(Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString()))),num,listView);
                        break;
                    // what=98 opens an existing row for editing. msg.obj is the row position; the
                    // row goes out as ml, and the same position goes out as indexJ, so
                    // onActivityResult replaces that row instead of appending one.
                    case 98:
                        try {
                            Intent intent = new Intent(EnrollInfo.this, AddPerson3.class);
                            Gson gson=new Gson();
                            try {
                                intent.putParcelableArrayListExtra("list", (ArrayList) mp.get("columns"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                intent.putParcelableArrayListExtra("list", (ArrayList) gson.fromJson((String) mp.get("columns"), List.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // An out-of-range position throws and is only printed, so
                                // AddPerson3 still opens, just without ml.
                                intent.putParcelableArrayListExtra("ml", (ArrayList) comfList.get(Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString())))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mp.containsKey("required_columns")){
                                if (mp.get("required_columns")!=null){
                                    try {
                                        intent.putParcelableArrayListExtra("required_columns", (ArrayList) mp.get("required_columns"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        intent.putParcelableArrayListExtra("required_columns", (ArrayList) gson.fromJson((String) mp.get("required_columns"), List.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            intent.putExtra("indexJ", Integer.valueOf(Config.doubleTrans2(Double.valueOf(msg.obj.toString())))) ;
                            intent.putExtra("title" , getResources().getString(R.string.add_person));
                            intent.putExtra("resultCode" , 3);
                            startActivityForResult(intent, 3);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=99 redraws the table after onActivityResult has changed comfList.
                    case  99:

                        enrollInfoAdapter.notifyDataSetChanged();
                        break;
                    // what=3 is the reply to submitForm's POST or PUT. Only a result of "success"
                    // shows the toast and closes the screen; any other body leaves it open without
                    // a message.
                    case 3:
                        try{
                            Gson gson=new Gson();
                            Map<String, Object> map= gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("result")&&map.get("result").equals("success")){
                                Toast.makeText(EnrollInfo.this,"恭喜您报名成功",Toast.LENGTH_SHORT).show();
                                if (isRet){
                                    setResult(1);
                                }
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=5 is the reply to the cancel item, which sent status 0, and it closes
                    // the screen on success.
                    case 5:
                        try{
                            Gson gson=new Gson();
                            Map<String, Object> map= gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("result")&&map.get("result").equals("success")){
                                Toast.makeText(EnrollInfo.this,"您已成功退赛！",Toast.LENGTH_SHORT).show();
                                if (isRet){
                                    setResult(1);
                                }
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=6 is the reply to the re-enroll item, which sent status 1, and it
                    // closes the screen on success.
                    case 6:
                        try{
                            Gson gson=new Gson();
                            Map<String, Object> map= gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("result")&&map.get("result").equals("success")){
                                Toast.makeText(EnrollInfo.this,"重新报名成功！",Toast.LENGTH_SHORT).show();
                                if (isRet){
                                    setResult(1);
                                }
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=7 is the reply to the modify item. It shows btn, replaces comMap with
                    // the fresh form, enables every registered input and hooks pickers onto the
                    // rows saved in reList. It does not rebuild rows or reset index or the bounds.
                    case 7:
                        try{
                            Gson gson=new Gson();
                            mapBase= gson.fromJson((String) msg.obj, Map.class);
                            btn.setVisibility(View.VISIBLE);
                            if (mapBase.containsKey("enroll_form")){

                                if (mapBase.get("enroll_form") != null) {
                                    comMap = (Map<String, Object>) mapBase.get("enroll_form");
                                    // Each view is first cast to TextView, which also covers
                                    // EditText. The second cast therefore repeats the call for an
                                    // EditText and throws, caught, for a plain TextView.
                                    Iterator<String> it = textMap.keySet().iterator();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        try {
                                            TextView vp = (TextView) textMap.get(key);
                                            vp.setEnabled(true);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        try {
                                            EditText vp = (EditText) textMap.get(key);
                                            vp.setEnabled(true);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                    if (((Map) mapBase.get("enroll_form")).containsKey("form")) {
                                        listE = (List) ((Map) mapBase.get("enroll_form")).get("form");
                                        // Matches each form entry to reList by label and sets a
                                        // listener on the value TextView itself. These listeners
                                        // do not check flag.
                                        for (int i = 0; i < listE.size(); i++) {
                                            final Map m = (Map) listE.get(i);
                                            for (Map rem:reList){
                                                Set set1 = rem.keySet();
                                                Iterator iter1 = set1.iterator();
                                                while (iter1.hasNext()) {
                                                    Object key = iter1.next();
                                                    // Every entry needs a label: equals on a null label
                                                    // throws, and the outer catch ends the scan.
                                                    if (m.get("label").equals(key)){
                                                        if (m.containsKey("options")){
                                                            if (m.get("options")!=null){
                                                                final TextView tv= (TextView) rem.get(key);
                                                                // setOnClickListener replaces any earlier listener
                                                                // on tv, so a second what=7 reply does not stack
                                                                // listeners.
                                                                tv.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            // rem and key are fixed for each iteration, so each
                                                                            // listener keeps its own row and reads the options
                                                                            // of its own entry m.
                                                                            showDatePickerDialog((List) m.get("options"),  (TextView) rem.get(key));
                                                                        } catch (ClassCastException e) {
                                                                            List<String> l = new ArrayList<String>();
                                                                            String s =(String) m.get("options");
                                                                            String[] s2=s.substring(1,s.length()-1).split(",");
                                                                            for (int i = 0; i < s2.length; i++) {
                                                                                l.add(s2[i].substring(1,s2[i].length()-1));
                                                                            }
                                                                            showDatePickerDialog(l,(TextView) rem.get(key));
                                                                        } catch (Exception e){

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
                                }




                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // what=400 shows the server's message text when the body parses and has one. A
                    // body that fails to parse produces a generic toast instead.
                    case 400:
                        try {
                            Gson gson=new Gson();
                            Map map= gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")){
                                Toast.makeText(EnrollInfo.this,map.get("message").toString(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(EnrollInfo.this,"报名参数有误！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                    case 401:
                        // Clears the token so the next request needs a fresh login. Coming back
                        // with result 1 loads the form if none is built yet.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(EnrollInfo.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        };
    }
    /**
     * Shows a bottom dialog with a WheelView over the given items and writes the chosen item to tv
     * on confirm; cancel leaves tv unchanged. list must not be null, since addAll would throw, and
     * the callers' catch blocks absorb that. The items are copied into a new list before the wheel
     * receives them.
     */
    private void showDatePickerDialog(List<String> list, final TextView tv) {
        final View _dateView = getLayoutInflater().inflate(R.layout.wheel_layout, null);
        final WheelView mWheelView = (WheelView)_dateView.findViewById(R.id.wv);
        LinearLayout btn_finish= (LinearLayout) _dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false= (LinearLayout) _dateView.findViewById(R.id.btn_false);
        List<String> mArrayList = new ArrayList<String>();
        mArrayList.addAll(list);
        mWheelView.setItems(mArrayList);
        // text starts as the first item, so confirming before any onSelected call writes that
        // item; an empty list gives an empty string.
        if (mArrayList!=null&&mArrayList.size()>0){
            text=mArrayList.get(0);
        }else{
            text="";
        }
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                text=item;
            }
        });
        // Only btn_finish writes to tv, so closing the dialog any other way keeps the old value.
        final Dialog dialog = BottomDialogHelper.showDialogInBottom(this, _dateView, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(text);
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
     * Returns false for every key, including back after finish, and never calls super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // The back key leaves the screen the same way as the back
            // button in the title bar.
            case KeyEvent.KEYCODE_BACK:
                if (isRet){
                    setResult(1);
                }
                finish();
                break;
        }
        return false;
    }
    /**
     * Handles the back bar, the submit bar's action sheet and btn.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if (isRet){
                    setResult(1);
                }
                finish();
                break;
            case R.id.submit:
                // A status of "1" marks an active enrollment and offers view, modify and cancel;
                // any other status offers only re-enrolling.
                if (status.equals("1")){
                    new ActionSheetDialog(this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("查看报名信息", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // The view item passes gameId, which only the saved
                                            // map can set, so it may be null.
                                            Intent intent = new Intent( EnrollInfo.this,GameInfoList.class);
                                            intent.putExtra("gameId", gameId);
                                            startActivity(intent);
                                        }
                                    })
                            .addSheetItem("修改报名信息", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Modify turns editing on at once. btn and the reList
                                            // pickers arrive only with the what=7 reply, and
                                            // without contentId no request is sent, so only the
                                            // adapter is updated.
                                            flag=true;
                                            if (contentId!=null){
                                                upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_INFO, contentId, type), "", handler, 7, true);
                                            }

                                            if (enrollInfoAdapter!=null){
                                                enrollInfoAdapter.setFlag(flag);
                                                enrollInfoAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }).addSheetItem("取消报名", ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Cancel sends status 0 for this id in a PUT; a success reply
                                    // (what=5) closes the screen.
                                    flag=false;
                                    upLoadPut(AppConstants.SERVER_URL + AppConstants.ENROLL_ENROLL_STATUS + id, "{\"status\":0} ", handler, 5, true);

                                }
                            }).show();
                }else{
                    new ActionSheetDialog(this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("重新报名", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            flag=true;
                                            // Re-enroll sends status 1 for this id in a PUT, and
                                            // what=6 closes the screen on success. flag is set,
                                            // but no rows change before that.
                                            upLoadPut(AppConstants.SERVER_URL + AppConstants.ENROLL_ENROLL_STATUS + id, "{\"status\":1} ", handler, 6, true);
                                        }
                                    }).show();
                }

                break;
            // btn checks only the row minimum before submitForm. For example, minIndex 2 with one
            // row added (index 1) shows the toast with both bounds; with minIndex 0, an empty
            // table passes.
            case R.id.btn:
                try {
                    if (index>=minIndex){
                        submitForm();
                    }else {
                        Toast.makeText(EnrollInfo.this,"请至少添加"+minIndex+"名队员，至多添加"+maxIndex+"名队员",Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }
    }
    /** 收集表单内容并提交；有未填写项时不提交 */
    private  void  submitForm(){
        // Builds comfrom from two lists in comMap, first enroll_form, read as a JSON string when
        // present, then form. Entry maps are changed in place. Tables take every row of comfList,
        // and other entries take the text of the view under their label. The first empty field
        // shows a toast and returns before any request.
        try{
            List<Map> from= (List<Map>) comMap.get("form");
            List<Map> enroll_form=null;
            Gson  gson=new Gson();
            if (comMap.containsKey("enroll_form")){

                enroll_form=gson.fromJson((String) comMap.get("enroll_form"),List.class);
            }
            List<Map> comfrom=new ArrayList<Map>();
            // This local flag hides the field of the same name; it turns false at the first empty
            // input, and the method then returns.
            boolean flag=true;
            if (enroll_form!=null){
                // The loop variable mp hides the field mp; changes go into the parsed enroll_form
                // entries.
                for (Map mp:enroll_form){
                    if (mp.get("type").equals("table")){
                        try {
                            // columns are turned into their strings and re-encoded through
                            // Config.getList2 before sending.
                            List l3= (List) mp.get("columns");
                            LinkedList<String>   l31=new LinkedList<String>();
                            if (l3!=null){
                                for (Object ob:l3){
                                    String  s=ob.toString();
                                    l31.add(s);
                                }
                                mp.put("columns", Config.getList2(l31));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Log.v("thss","isRet  "+isRet);
                        // Both branches store the same value, every row of comfList through
                        // Config.getListList, so with several tables each one receives the full
                        // row list.
                        if (isRet){
                                mp.put("value",   Config.getListList(comfList));
                                comfrom.add(mp);


                        }else{
                            mp.put("value",   Config.getListList(comfList));
                            comfrom.add(mp);
                        }
                    }else{
                        // The input is found by comparing the entry's label with every key of
                        // textMap.
                        Iterator<String> it=textMap.keySet().iterator();
                        while (it.hasNext()){
                            final String key= it.next();
                            if (key.equals(mp.get("label"))){
                                // Both casts run. An EditText passes each, so its value is read
                                // twice, while a plain TextView fails the second cast, which is
                                // caught. value stores the CharSequence itself, and options is
                                // re-encoded through Config.getListtoString2.
                                try{
                                    TextView vp= (TextView) textMap.get(key);
                                    mp.put("value",vp.getText());
                                    mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                    // A non-empty value is also stored under the label as a key;
                                    // it is removed again below before the entry is kept.
                                    if (vp.getText().toString()!=null&&vp.getText().toString().length()>0){
                                        mp.put(key,vp.getText().toString());
                                    }else {
                                        flag=false;
                                        Toast.makeText(EnrollInfo.this, key+"还未填写，请填写" , Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    EditText vp= (EditText) textMap.get(key);
                                    mp.put("value",vp.getText());
                                    mp.put("options",Config.getListtoString2((List) mp.get("options")));
                                    if (vp.getText().toString()!=null&&vp.getText().toString().length()>0){
                                        mp.put(key,vp.getText().toString());
                                    }else{
                                        flag=false;
                                        Toast.makeText(EnrollInfo.this, key+"还未填写，请填写" , Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // One empty field stops the whole submission: a blank field
                                // labelled Name shows a toast, and nothing is sent.
                                if (flag){
                                    if (mp.containsKey(mp.get("label"))){
                                        mp.remove(mp.get("label"));
                                    }
                                    // Only entries with a matching textMap key are kept, so a
                                    // non-table entry whose label has no input view is left out of
                                    // comfrom.
                                    comfrom.add(mp);
                                }else{
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // The same conversion runs over form, which also turns unique_columns and
            // required_columns into integer lists: each Double such as 2.0 goes through
            // doubleTrans2 and Integer.valueOf to 2 before Config.getList.
            if (from!=null){
                for (Map mp:from){
                    if (mp.get("type").equals("table")){
                        try {
                            List l1= (List) mp.get("unique_columns");
                            LinkedList<Integer>   l11=new LinkedList<Integer>();
                            if (l1!=null){
                                for (Object ob:l1){
                                    Integer i=   Integer.valueOf(Config.doubleTrans2(Double.valueOf(ob.toString())));
                                    l11.add(i);
                                }
                                mp.put("unique_columns",Config.getList(l11));
                            }
                            List l2= (List) mp.get("required_columns");
                            LinkedList<Integer>   l21=new LinkedList<Integer>();
                            if (l2!=null){
                                for (Object ob:l2){
                                    Integer i=   Integer.valueOf(Config.doubleTrans2(Double.valueOf(ob.toString())));
                                    l21.add(i);
                                }
                                mp.put("required_columns",Config.getList(l21));
                            }
                            List l3= (List) mp.get("columns");
                            LinkedList<String>   l31=new LinkedList<String>();
                            if (l3!=null){
                                for (Object ob:l3){
                                    String  s=ob.toString();
                                    l31.add(s);
                                }
                                mp.put("columns",Config.getList2(l31));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.v("thss","isRet  "+isRet);
                        if (isRet){
                                mp.put("value",   Config.getListList(comfList));
                                comfrom.add(mp);

                        }else{
                            mp.put("value",   Config.getListList(comfList));
                            comfrom.add(mp);
                        }
                    }else{
                        // Same label lookup as above; an entry checked here after an identical one
                        // in enroll_form reads the same view again.
                        Iterator<String> it=textMap.keySet().iterator();
                        while (it.hasNext()){
                            final String key= it.next();
                            if (key.equals(mp.get("label"))){
                                try{
                                    TextView vp= (TextView) textMap.get(key);
                                    mp.put("value",vp.getText());
                                    mp.put("options", Config.getListtoString2((List) mp.get("options")));
                                    if (vp.getText().toString()!=null&&vp.getText().toString().length()>0){
                                        mp.put(key,vp.getText().toString());
                                    }else {
                                        flag=false;
                                        Toast.makeText(EnrollInfo.this, key+"还未填写，请填写" , Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    EditText vp= (EditText) textMap.get(key);
                                    mp.put("value",vp.getText());
                                    mp.put("options",Config.getListtoString2((List) mp.get("options")));
                                    if (vp.getText().toString()!=null&&vp.getText().toString().length()>0){
                                        mp.put(key,vp.getText().toString());
                                    }else{
                                        flag=false;
                                        Toast.makeText(EnrollInfo.this, key+"还未填写，请填写" , Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if (flag){
                                    if (mp.containsKey(mp.get("label"))){
                                        mp.remove(mp.get("label"));
                                    }
                                    comfrom.add(mp);
                                }else{
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // form is dropped and replaced by enroll_form, which holds the checked entries, along
            // with status "1", the invite code and the form's own id as tbl_enroll_form_id.
            comMap.remove("form");
            comMap.put("enroll_form", Config.getListMap1(comfrom));
            comMap.put("status","1");
            comMap.put("invite_code",code);
            comMap.put("tbl_enroll_form_id",comMap.get("id"));
            // Config.getMaptoString turns the map into the request body.
            String s = Config.getMaptoString(comMap);
            Log.v("this","s   "+s);
            Log.v("this","flagID   "+flagID);
            // flagID picks a new enrollment (POST) or an update of the saved one at id (PUT); both
            // replies arrive as what=3.
            if (flagID==true){
                upLoadPost(AppConstants.SERVER_URL + AppConstants.ENROLL_ENROLL, s, handler, 3, true);

            }else{
                upLoadPut(AppConstants.SERVER_URL + AppConstants.ENROLL_ENROLL+"/"+id, s, handler, 3, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on resultCode, not requestCode, so any screen started here that returns 1, 3 or
     * 500 reaches the same branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case 1:
                // Result 1, as after login, loads the blank form with the current id and type when
                // none is built yet. The reply arrives as what=4.
                if (flagID&&comMap==null){
                    upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_INFO, id, type), "", handler, 4, true);
                }
                break;
            // Result 500 ends this screen with a login prompt.
            case 500:
                Toast.makeText(EnrollInfo.this,"您还未登录，请登录",Toast.LENGTH_SHORT).show();
                finish();
                break;
            // Result 3 comes from AddPerson3. data must carry map, because it is read without a
            // null check. The map's list entry gives the column keys in order, and the row keeps
            // the values of the keys present, in that order, skipping missing ones.
            case 3:
                Map mtRes=(Map)data.getSerializableExtra("map");
                LinkedList retL = new LinkedList<>();
                // A missing indexJ reads as 0, which replaces the first row if one exists.
                Integer finalJ = data.getIntExtra("indexJ", 0);
                // With no list entry the row stays empty but is still stored.
                List le = (List) mtRes.get("list");
                List ml = new ArrayList();
                if (le != null) {
                    for(int i = 0; i < le.size(); i++) {
                        if(mtRes.containsKey(le.get(i))) {
                            retL.add(mtRes.get(le.get(i)));
                        }
                    }
                }
                ml.addAll(retL);
                // indexJ chooses between replacing and appending. With 2 rows, indexJ 0 replaces
                // row 0, while indexJ 2 appends and raises index to 3. Only appending counts
                // toward the row bounds.
                if (comfList.size()> finalJ){
                    comfList.set(finalJ,ml);
                }else{
                    index++;
                    comfList.add(ml);
                }

                // Posted rather than called directly, so the redraw goes through the what=99 case
                // after this callback returns.
                handler.obtainMessage(99).sendToTarget();
                break;
        }
    }
}
