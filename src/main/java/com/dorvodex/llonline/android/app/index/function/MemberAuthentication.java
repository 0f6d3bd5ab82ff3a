/*
 * Screen where a member fills in personal details, attaches optional images and submits an
 * authentication request. onCreate sets up the handler, views, controls and an OSS client in that
 * order. initControl requests the region list, and the handler fills addrList from the reply and
 * shows the first region. On submit the fields go into mapComf. With no images the request is
 * posted at once; otherwise every image is uploaded asynchronously and the upload that completes
 * the count posts the request with the attachment URLs. Server replies return through the handler,
 * dispatched by message code.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.MemberAdapter;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.AddrEnjoy;
import com.dorvodex.llonline.android.enjoy.MemberEnjoy;
import com.dorvodex.llonline.android.util.ImageTools;
import com.dorvodex.llonline.android.widget.BottomDialogHelper;
import com.dorvodex.llonline.android.widget.MyGridViewTwo;
import com.dorvodex.llonline.android.widget.WheelView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements both click listeners itself, so every tappable row, the buttons and the image grid
 * are routed to onClick and onItemClick below.
 */
public class MemberAuthentication  extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    LinearLayout sex_layout,addr_n_layout,back,shen_tiem,inset_ly;
    TextView title,sex_tv,addr_n_tv,inset_tv;
    EditText name_tv,level_tv,addr_o_tv,birthday_tv,nation_tv,health_tv,political_status_tv,
    education_tv,education_es_tv,phone_tv,units_tv,addr_tv,shen_tv,desc;
    MyGridViewTwo gridView;
    /**
     * Image tiles shown in the grid; the code that adds images keeps an empty MemberEnjoy at the
     * end as the tile used to pick a new image.
     */
    List<MemberEnjoy> listX;
    MemberAdapter memberAdapter;
    /**
     * Regions parsed from the region reply; the list is replaced on each reply, and its order
     * defines the indices held in selectedIndex.
     */
    List<AddrEnjoy> addrList = new ArrayList<>();
    /**
     * Index into addrList of the confirmed region; it starts at 0 so the default matches the first
     * region name shown in addr_n_tv.
     */
    int selectedIndex;
    /**
     * Region index under the wheel while the picker is open; it is copied to selectedIndex only
     * when the choice is confirmed.
     */
    int wheelIndex;
    String type,text,path;
    /**
     * True only when the launching intent carried result "yes"; every exit path then sets result
     * code 1 before finishing.
     */
    boolean isRet;

    Button btn,inset_btn;
    /**
     * Request body holding basic_info, type and, after uploads, attachments; it lives as long as
     * the activity, so later submissions reuse it.
     */
    Map mapComf;
    // 拍照读取相册
    private static final int CHOOSE_PICTURE = 1;
    /**
     * Each side of a picked photo is divided by this, e.g. 3000x2400 becomes 1000x800.
     */
    private static final int SCALE = 3;// 照片缩小比例

    String status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_authentication);
        // The handler must exist before initControl, which hands it to the adapter and to the
        // region request.
        setHandler();
        // Views are looked up before initControl, which sets listeners and text on them.
        reflaceView();
        initControl();

        // The OSS client is needed only at submit time, so creating it last is enough.
        initOss();
    }
    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        sex_tv = (TextView) findViewById(R.id.sex_tv);
        addr_n_tv = (TextView) findViewById(R.id.addr_n_tv);

        inset_tv = (TextView) findViewById(R.id.inset_tv);

        name_tv = (EditText) findViewById(R.id.name_tv);
        level_tv = (EditText) findViewById(R.id.level_tv);
        addr_o_tv = (EditText) findViewById(R.id.addr_o_tv);
        birthday_tv = (EditText) findViewById(R.id.birthday_tv);
        nation_tv = (EditText) findViewById(R.id.nation_tv);
        health_tv = (EditText) findViewById(R.id.health_tv);
        political_status_tv = (EditText) findViewById(R.id.political_status_tv);
        education_tv = (EditText) findViewById(R.id.education_tv);
        education_es_tv = (EditText) findViewById(R.id.education_es_tv);
        phone_tv = (EditText) findViewById(R.id.phone_tv);
        units_tv = (EditText) findViewById(R.id.units_tv);
        addr_tv = (EditText) findViewById(R.id.addr_tv);
        shen_tv = (EditText) findViewById(R.id.shen_tv);
        desc = (EditText) findViewById(R.id.desc);
        sex_layout = (LinearLayout) findViewById(R.id.sex_layout);
        addr_n_layout = (LinearLayout) findViewById(R.id.addr_n_layout);
        back = (LinearLayout) findViewById(R.id.back);

        shen_tiem = (LinearLayout) findViewById(R.id.shen_tiem);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);

        btn = (Button) findViewById(R.id.btn);
        inset_btn = (Button) findViewById(R.id.inset_btn);
        gridView = (MyGridViewTwo) findViewById(R.id.gridView);

    }
    @Override
    public void initControl() {
        selectedIndex = 0;
        type = getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");

        // Any value of "result" other than "yes", or no extra at all, leaves isRet false.
        if (!getIntent().hasExtra("result") || !"yes".equals(getIntent().getStringExtra("result"))){
            isRet = false;
        }else{
            isRet = true;
        }

        // Only type "1" shows the shen_tiem row; type is also sent with the request.
        if (type.equals("1")){
            shen_tiem.setVisibility(View.VISIBLE);
        }else{
            shen_tiem.setVisibility(View.GONE);
        }

        mapComf = new HashMap();
        title.setText(getResources().getString(R.string.member_authentication_title));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        inset_btn.setOnClickListener(this);
        btn.setOnClickListener(this);
        addr_n_layout.setOnClickListener(this);
        sex_layout.setOnClickListener(this);

        // The default gender is the first wheel option, which putMap2 maps to "1".
        sex_tv.setText("男");
        // The reply comes back to the handler as message 3, where the region list and the status
        // notice are filled in.
        upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.ADVERT_REGION),"",handler,3,false);
        gridView.setOnItemClickListener(this);
        listX = new ArrayList<>();
        // Starts with only the placeholder tile, so listX.size() == 1 means no image has been
        // picked.
        listX.add(new MemberEnjoy());

        memberAdapter = new MemberAdapter(this,listX,handler);
        gridView.setAdapter(memberAdapter);

        getPersimmions();
    }


    /**
     * Handles replies by msg.what: 101 removes a tile, 3 loads regions, 4 ends a submission, 400
     * shows a server message, 401 sends the user to login, 500 hides progress and 5 reports an
     * upload failure.
     */
    public void setHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){

                    case 101:
                        // intValue selects List.remove(int), which removes by position; passing
                        // the Integer itself would remove by equality instead.
                        listX.remove(((Integer) msg.obj).intValue());
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 3://获取地区
                        try {
                            // The status notice is set only once the region reply arrives. Status
                            // "0" hides the notice row; "1" to "3" set its text; any other value
                            // leaves the row as it is.
                            switch (status){
                                case "0":{
                                    inset_ly.setVisibility(View.GONE);
                                }
                                break;
                                case "1":{
                                    inset_tv.setText("会员认证还在审核中，请耐心等待！");
                                }
                                break;
                                case "2":{
                                    inset_tv.setText("会员认证已经通过");
                                }
                                break;
                                case "3":{
                                    inset_tv.setText("会员认证未通过！");
                                }
                                break;
                            }

                            Gson gson = new Gson();
                            // Parsed untyped, so each element is a map of JSON fields. If id is a
                            // JSON number, Gson yields a Double, and toString gives "12.0" for 12.
                            // An element without id or region_name throws, and the catch below
                            // skips the rest.
                            List list = gson.fromJson((String) msg.obj, List.class);
                            addrList = new ArrayList<AddrEnjoy>();

                            if (list!= null && list.size()>0){

                                for (Object ob: list){
                                    AddrEnjoy addrEnjoy = new AddrEnjoy(((Map)ob).get("id").toString(),
                                            ((Map)ob).get("region_name").toString());
                                    addrList.add(addrEnjoy);
                                }
                            }


                            // Shows the first region, matching selectedIndex 0; if the list is
                            // empty the label keeps its previous text.
                            if (addrList!= null && addrList.size()>0){
                                AddrEnjoy addrEnjoy = addrList.get(0);
                                if (addrEnjoy.getRegion_name() != null){
                                    addr_n_tv.setText(addrEnjoy.getRegion_name());
                                }else{
                                    addr_n_tv.setText("");
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {

                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            // A reply without "result" leaves the screen and the progress dialog
                            // open. Any result value finishes the screen, but the toast shows only
                            // for "success".
                            if (map.containsKey("result")){
                                AppManager.getInstances().closeProgress();

                                if (map.get("result").equals("success")){
                                    Toast.makeText(MemberAuthentication.this,"认证申请已提交，请耐心等待",Toast.LENGTH_SHORT).show();
                                }
                                if (isRet){
                                    setResult(1);
                                }

                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            // Shows the server's message text when the error reply contains one.
                            if (map.containsKey("message")){
                                Toast.makeText(MemberAuthentication.this,map.get("message").toString(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        // Clears the stored token and opens login with request code 1;
                        // onActivityResult takes no action for that code.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(MemberAuthentication.this,LoginActivity.class);
                        intent.putExtra("result","no");
                        startActivityForResult(intent,1);
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                    case 5:
                        // Posted from the upload failure callback, so the toast is shown on the
                        // handler's thread.
                        Toast.makeText(MemberAuthentication.this,"图片上传失败，请重试",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }



    /**
     *
     * @param mArrayList
     * @param tv
     * @param flag  index 是不是Id
     */
    private void showDatePickerDialog(List<String> mArrayList, final TextView tv, final boolean flag){
        // Shows a bottom dialog with a wheel over the given items. Turning the wheel updates only
        // the pending text and index; Finish writes the text into tv, and Cancel discards it. flag
        // marks the region picker, whose index must also be kept.
        View _dateView =  getLayoutInflater().inflate(R.layout.wheel_layout, null);
        final WheelView mWheelView = (WheelView) _dateView.findViewById(R.id.wv);
        LinearLayout btn_finish = (LinearLayout) _dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false = (LinearLayout) _dateView.findViewById(R.id.btn_false);

        // The wheel gets its own copy, so the caller's list is not handed to it.
        final List<String> mArrayList2 = new ArrayList<>();
        mArrayList2.addAll(mArrayList);

        mWheelView.setItems(mArrayList2);
        // Resets the pending choice to the first item so that confirming without scrolling picks
        // item 0; an empty list confirms as "".
        wheelIndex = 0;

        if (mArrayList2 != null && mArrayList2.size()>0){
            text =  mArrayList2.get(0);
        }else{
            text = "";
        }

        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                text = item;
                if (flag){
                    // Only the region picker records the index; the gender picker passes false and
                    // so never changes the region index.
                    wheelIndex = selectedIndex;
                }
            }
        });
        final Dialog dialog = BottomDialogHelper.showDialogInBottom(this,_dateView,null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        btn_finish.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(text);
                if (flag){
                    // Committed only on confirm, so cancelling keeps the previous region.
                    selectedIndex = wheelIndex;
                }
                dialog.dismiss();
            }
        });
        btn_false.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Empty fields are left out of the map rather than sent as "".
     */
    public void putMap(Map map,String key,EditText et){
        if (!et.getText().toString().equals("")){
            map.put(key,et.getText().toString());
        }
    }

    /**
     * Joins the label text before the field text, e.g. region "A" and address "Road 5" give "ARoad
     * 5". The key is added when either part is non-empty.
     */
    public void putMap(Map map,String key,EditText et,TextView tv){
        if (!et.getText().toString().equals("") || !tv.getText().toString().equals("")){
            map.put(key,tv.getText().toString()+et.getText().toString());
        }
    }

    public void putMap(Map map,String key,TextView tv){
        if (!tv.getText().toString().equals("")){
            map.put(key,tv.getText().toString());
        }
    }
    /**
     * "男" maps to "1"; any other text, including empty, maps to "2".
     */
    public void putMap2(Map map,String key,TextView tv){
        if (tv.getText().toString().equals("男")){
            map.put(key,"1");
        }else{
            map.put(key,"2");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // The name is the only required field; without it nothing is sent and a toast asks
                // for it.
                if (!name_tv.getText().toString().equals("")){
                Map m = new HashMap();
                this.putMap(m,"name",name_tv);
                this.putMap(m,"origin",addr_o_tv);
                this.putMap(m,"level",level_tv);
                this.putMap(m,"dob",birthday_tv);
                this.putMap(m,"nation",nation_tv);
                this.putMap(m,"phone",phone_tv);
                this.putMap(m,"job_title",units_tv);
                // The address is prefixed with the chosen region name from addr_n_tv.
                this.putMap(m,"address",addr_tv,addr_n_tv);
                    this.putMap(m, "health", health_tv);
                this.putMap(m, "language", education_es_tv);
                this.putMap(m,"education",education_tv);
                this.putMap(m,"political",political_status_tv);
                    this.putMap(m, "desc", desc);
                this.putMap(m,"approve_date",shen_tv);
                this.putMap2(m, "gender", sex_tv);

                // Sends null for the region id when selectedIndex is outside addrList, for example
                // when the region list came back empty.
                Config.putMap(m, "tbl_region_id", selectedIndex < addrList.size() ? addrList.get(selectedIndex).getId() : null);

                // The fields are serialized into one string stored under basic_info, not added as
                // separate top-level keys.
                mapComf.put("basic_info", Config.getMaptoString3(m));
                mapComf.put("type", type);
                Log.v("this",Config.getMaptoString2(mapComf));


                // Only the placeholder is present, so there is nothing to upload and the request
                // is posted directly, with its reply handled as message 4.
                if (listX.size() == 1){
                    upLoadPost(String.format(AppConstants.SERVER_URL + AppConstants.ADVERT_ACCOUNT), Config.getMaptoString2(mapComf),handler,4,true);
                }else{
                    // The counter is reset before uploads start because each success callback
                    // compares it against the image count. num counts only tiles with a path, so
                    // the placeholder is skipped.
                    uploaded.set(0);
                    int num = 0;
                    for (MemberEnjoy memberEnjoy: listX){
                        if(memberEnjoy.getPath()!= null){
                            ossUpload(memberEnjoy.getUpPath(),memberEnjoy.getPath(),num);
                            num++;
                        }
                    }
                }
                // Progress is closed by the handler on codes 4 and 500, or by the upload failure
                // callback.
                AppManager.getInstances().openProgress(this,"");
               }else{
                   Toast.makeText(this,"您还没有填写名字哦!",Toast.LENGTH_SHORT).show();
               }
                break;
            case R.id.back:
                if (isRet){
                    setResult(1);
                }
                finish();
                break;
            case R.id.sex_layout:
                 // The gender options are fixed; the picker uses flag false so the region index is
                 // untouched.
                 List<String> l = new ArrayList<>();
                l.add("男");
                l.add("女");
                showDatePickerDialog(l,sex_tv,false);
                break;
            case R.id.addr_n_layout:
                // Region names that are null are left out of the wheel list.
                List<String> addrs = new ArrayList<>();
                for (int i=0;i<addrList.size();i++){
                    AddrEnjoy addrEnjoy = addrList.get(i);
                    if(addrEnjoy.getRegion_name() != null){
                        addrs.add(addrEnjoy.getRegion_name());
                    }

                }
                showDatePickerDialog(addrs,addr_n_tv,true);
                break;
            case R.id.inset_btn:{
                // Hides the status notice and its button together.
                inset_btn.setVisibility(View.GONE);
                inset_ly.setVisibility(View.GONE);
            }
                break;
        }
    }

    /**
     * Position of the tapped tile, read when the picked image comes back in onActivityResult.
     */
    int index = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        index  = position;
        // Opens the gallery for one image; the result arrives in onActivityResult with request
        // code CHOOSE_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick usually returns null data, so nothing changes.
        if (data != null) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    ContentResolver resolver = getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Bitmap photo = null;
                    try {
                        photo = MediaStore.Images.Media.getBitmap(resolver,
                                originalUri); // 显得到bitmap图片
                        if (photo != null) {
                            // Keeps a scaled copy for the tile and recycles the full-size bitmap,
                            // which is not used again.
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
                                    photo.getWidth() / SCALE, photo.getHeight()
                                            / SCALE);

                            photo.recycle();

                            String[] proj = {MediaStore.Images.Media.DATA};
                            // The file path is needed because the upload reads the local file. If
                            // the DATA column is absent or null, the break leaves the tiles
                            // unchanged.
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
                                break;
                            }
                            String path = cursor.getString(column_index);

                            Log.v("this","path  "+ path);

                                // Tapping the trailing placeholder appends: for example [img, ph]
                                // at index 1 becomes [img, img2, ph]. Tapping an existing image
                                // replaces it in place.
                                if (index == listX.size() - 1) {
                                    listX.remove(listX.size() -1);
                                    // Upload key is OSS_PATH plus userId, "/", the current
                                    // milliseconds and ".png"; the same key later forms the
                                    // attachment URL.
                                    listX.add(new MemberEnjoy(smallBitmap,path,AppConstants.OSS_PATH+AppManager.getInstances().userId+"/"+System.currentTimeMillis()+".png"));
                                    listX.add(new MemberEnjoy());
                                }else{
                                    listX.remove(index);
                                    listX.add(index,new MemberEnjoy(smallBitmap,path,AppConstants.OSS_PATH+AppManager.getInstances().userId+"/"+System.currentTimeMillis()+".png"));
                                }
                                memberAdapter.notifyDataSetChanged();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }




    /**
     * Created in initOss and used by every image upload.
     */
    OSSClient oss;
    /**
     * Count of finished uploads. It is atomic because the upload callbacks may run concurrently on
     * SDK threads.
     */
    AtomicInteger uploaded = new AtomicInteger();
    public void initOss(){
        // Credentials are fetched from the OSS_STS endpoint by the provider; the client settings
        // are 15 s connect and socket timeouts, at most 8 concurrent requests and 2 retries.
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(AppConstants.OSS_STS);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(getApplicationContext(), AppConstants.OSS_ENDPOINT, credentialProvider, conf);
    }

    /**
     * Uploads the local file at uploadFilePath under key strPath asynchronously. num is used only
     * in a log line.
     */
    public void ossUpload(String strPath,String uploadFilePath,final int num){
        Log.v("this","strPath  " +strPath);
        Log.v("this","uploadFilePath  " +uploadFilePath);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET, strPath,
                uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.v("this", "onSuccess 子 上传成功  " + result.toString());
                // Posts once successes equal the image count, which is listX.size() minus the
                // placeholder; with 3 images the list size is 4, so the third success sends the
                // request.
                if (uploaded.incrementAndGet() == listX.size() -1){
                    List<String> l = new ArrayList<String>();
                   for (MemberEnjoy memberEnjoy: listX){
                       if (memberEnjoy.getPath() != null){
                           // Attachment URLs are OSS_URL plus each tile's upload key, in tile
                           // order, not in completion order.
                           l.add(AppConstants.OSS_URL+memberEnjoy.getUpPath());
                       }
                   }
                    Log.v("this", Config.getListtoString2(l));
                    mapComf.put("attachments", Config.getListtoString2(l));
                    Log.v("this", Config.getMaptoString2(mapComf));
                    Log.v("this", "onSuccess  上传成功  "+num +"  "+listX.size());
                    // Sent from the upload callback with reply code 4, so the handler finishes the
                    // screen the same way as a submission without images.
                    upLoadPost(String.format(AppConstants.SERVER_URL + AppConstants.ADVERT_ACCOUNT), Config.getMaptoString2(mapComf), handler, 4, true);
                }

            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    Log.v("this","本地异常如网络异常等    ");
                    // Any failure, local or service-side, closes the progress dialog.
                    AppManager.getInstances().closeProgress();
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {

                    AppManager.getInstances().closeProgress();
                    // 服务异常
                    Log.v("this","服务异常    ");

                }
                // Posted through the handler so the failure toast is shown on the handler's
                // thread.
                handler.obtainMessage(5).sendToTarget();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes the screen after the same optional result 1 as the back row; false
        // is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRet){
                setResult(1);
            }
            finish();
        }
        return  false;
    }





    /**
     * 6.0动态获取权限，
     * 读写权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Runtime permissions exist only from API 23. Only the storage permissions not yet granted
        // are requested, with request code 0x7F, and nothing is requested when both are granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            // 读写权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7F);
            }
        }
    }
}
