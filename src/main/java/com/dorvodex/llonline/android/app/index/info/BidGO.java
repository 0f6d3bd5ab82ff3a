/*
 * Collects a bidder's organisation, contact person and phone plus optional photo attachments, and
 * submits them as a bid for the item whose id arrives in the launching intent's "id" extra. Photos
 * are picked from the gallery, shrunk for the grid and kept in listX with their local file path
 * and an OSS object key, next to a trailing entry that opens the picker. On submit, a form with no
 * photos is posted at once; otherwise each photo is uploaded to OSS and the last successful upload
 * posts the form with the attachment list. Server replies and upload failures reach the UI thread
 * through the Handler built in setHandler, which must exist before initControl hands it to the
 * adapter.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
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
import com.dorvodex.llonline.android.enjoy.MemberEnjoy;
import com.dorvodex.llonline.android.util.ImageTools;
import com.dorvodex.llonline.android.widget.MyGridViewTwo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BidGO extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    TextView title;
    LinearLayout back;
    Button btn;

    EditText tender_org, tender_people, tender_phone;

    //创建GridView
    MyGridViewTwo gridView;

    //创建备选的照片
    List<MemberEnjoy> listX;

    //照片的适配器
    MemberAdapter memberAdapter;

    /**
     * 图片压缩
     */
    //缩放高宽比例
    private final static int SCALE = 3;
    //照片的提取码
    private final static int CHOOSE_PICTURE = 1;

    /**
     * Grid position last tapped; onActivityResult reads it to decide whether a picked photo
     * replaces an existing entry or fills the trailing add slot.
     */
    int index = 0;

    //阿里云OSS接口
    OSSClient oss;

    // Uploads of the current submit that have succeeded. OSS calls back on its own threads.
    AtomicInteger uploaded = new AtomicInteger();

    /**
     * Order matters: views must be found before initControl uses them, and the handler must exist
     * before initControl passes it to MemberAdapter; the OSS client is only needed once the user
     * submits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_go);

        setHandler();
        reflaceView();
        initControl();
        initOss();
    }

    @Override
    public void reflaceView() {
        gridView = findViewById(R.id.gridView);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        btn = findViewById(R.id.btn);
        tender_org = findViewById(R.id.tender_org);
        tender_people = findViewById(R.id.tender_people);
        tender_phone =findViewById(R.id.tender_phone);
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 101 carries, as an Integer in obj, the grid position to drop; the
                    // adapter was given this handler in initControl.
                    case 101:
                        listX.remove(((Integer) msg.obj).intValue());
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                    case 5:
                        // An attachment failed to upload, so the bid was not posted.
                        Toast.makeText(BidGO.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    // Code 4 is the reply to the bid post, a JSON string in obj. Only a "result"
                    // of "success" closes the screen; any other reply just closes the progress
                    // dialog and leaves the form for another try.
                    case 4:
                        Gson gson = new Gson();
                        Map m = gson.fromJson((String) msg.obj, Map.class);
                        if (m.containsKey("result")) {
                            if (m.get("result").equals("success")) {
                                Toast.makeText(BidGO.this, "您的申请已提交，请耐心等待", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    case 401:
                        // Clears the stored token and opens the login screen with the "result"
                        // extra set to "no".
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(BidGO.this, LoginActivity.class);
                        intent.putExtra("result", "no");
                        startActivityForResult(intent, CHOOSE_PICTURE);
                        break;
                    case 400:
                        // Code 400 carries a JSON body whose "message" is shown as a toast; a body
                        // that fails to parse is only logged.
                        try {
                            Gson errorGson = new Gson();
                            Map map = errorGson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message"))
                                Toast.makeText(BidGO.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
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
        title.setText(getResources().getString(R.string.bid_title));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);

        btn.setOnClickListener(this);

        //添加点击事件
        gridView.setOnItemClickListener(this);

        //创建照片
        listX = new ArrayList<>();
        // The single starting entry is the add slot, so a list size of 1 in onClick means no photo
        // has been picked.
        listX.add(new MemberEnjoy());

        //设置适配器
        memberAdapter = new MemberAdapter(this, listX, handler);
        gridView.setAdapter(memberAdapter);

        // Storage permissions are asked for here because picking and reading gallery files needs
        // them on API 23 and later.
        getPersimmions();
    }

    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 读取存储权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // 写入存储权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only permissions not yet granted are requested, so nothing is shown once both are
            // held.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen slot is remembered before the picker opens because the result only returns
        // the picked image, not the position.
        index = position;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn:
                // The organisation is required: text made only of ordinary spaces, such as "   ",
                // becomes empty after the replace and shows the tip toast instead of submitting.
                if(tender_org.getText().length() > 0 && !tender_org.getText().toString().replace(" ", "").equals("")){
                    Log.v("this", getJson(false, ""));

                    //上传基本信息
                    if(listX.size() == 1){
                        // With no photos the form is posted straight away without a
                        // tender_attachment field; the reply arrives as message 4.
                        upLoadPost(AppConstants.SERVER_URL + AppConstants.BID_GO, getJson(false, ""), handler, 4, true);
                    }//上传文件和基本信息
                    else{
                        // num counts only entries that have a file path. ossUpload counts the
                        // finished uploads to spot the last one.
                        uploaded.set(0);
                        int num = 0;
                        for (MemberEnjoy memberEnjoy : listX){
                            if(memberEnjoy.getPath() != null){
                                // Each upload runs asynchronously, so this loop ends before any of
                                // them finishes and the form is posted later from a callback.
                                ossUpload(memberEnjoy.getUpPath(), memberEnjoy.getPath(), num);
                                num++;
                            }
                        }
                    }
                    // The progress dialog opens after the requests start and is closed by message
                    // 4, message 500 or an upload failure.
                    AppManager.getInstances().openProgress(this, "");
                }else{
                    Toast.makeText(this, getResources().getString(R.string.vip_btn_tip), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the bid form: the bid id from the launching intent, the three text fields, and
     * tender_attachment only when flag is true. For example, getJson(false, "") yields the form
     * without attachments, which is what the no-photo submit sends.
     */
    private String getJson(boolean flag, String attachments){
        Map associatorMap = new HashMap<>();

        Config.putMap(associatorMap, "tbl_bids_id", getIntent().getStringExtra("id"));
        Config.putMap(associatorMap, "tender_org", tender_org.getText().toString());
        Config.putMap(associatorMap, "tender_people", tender_people.getText().toString());
        Config.putMap(associatorMap, "tender_phone", tender_phone.getText().toString());
        if(flag){
            Config.putMap(associatorMap, "tender_attachment", attachments);
        }

        return Config.getMaptoString3(associatorMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, in which case nothing changes.
        if (data != null) {
            switch (requestCode) {
                //照片
                case CHOOSE_PICTURE:
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    try {
                        // 使用ContentProvider通过照片的原始资源地址获取照片bitmap
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        if (photo != null) {
                            // 为防止原始照片过大，使用缩放的方式压缩照片
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
                                    photo.getWidth() / SCALE,
                                    photo.getHeight() / SCALE);
                            // 释放原始照片的Bitmap
                            photo.recycle();

                            String[] proj = {MediaStore.Images.Media.DATA};
                            // The DATA column gives the on-disk file path, which ossUpload later
                            // hands to the OSS request as the file to send.
                            @SuppressWarnings("deprecation")
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null);

                            // A source without a file path (no cursor, column or value) cannot be
                            // uploaded, so the photo is not added.
                            int column_index = cursor == null ? -1 : cursor.getColumnIndex(
                                    MediaStore.Images.Media.DATA);

                            // Breaking here leaves the switch, so the scaled bitmap is dropped and
                            // the grid is not refreshed.
                            if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
                                break;
                            }

                            String path = cursor.getString(column_index);
                            Log.v("this", "path  " + path + "   ");

                            // Tapping the trailing slot turns it into the photo and appends a new
                            // slot, e.g. [slot] with index 0 becomes [photo, slot]; tapping a
                            // photo replaces it in place, e.g. [a, b, slot] with index 1 becomes
                            // [a, new, slot].
                            if(index == listX.size() - 1){
                                listX.remove(listX.size() - 1);
                                // The object key is OSS_PATH plus the current time in milliseconds
                                // and ".png"; the same key is later used both for the upload and
                                // in the attachment list.
                                listX.add(new MemberEnjoy(smallBitmap, path, AppConstants.OSS_PATH + System.currentTimeMillis() + ".png"));
                                listX.add(new MemberEnjoy());
                            }else{
                                listX.remove(index);
                                listX.add(index, new MemberEnjoy(smallBitmap, path, AppConstants.OSS_PATH + System.currentTimeMillis() + ".png"));
                            }

                            // 刷新照片列表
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
     * Builds the OSS client that ossUpload uses; the SDK provider fetches temporary credentials
     * from the OSS_STS address. onCreate runs this, so the client exists before any submit.
     */
    public void initOss(){
        /**
         * oss
         */
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(AppConstants.OSS_STS);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(getApplicationContext(),AppConstants.OSS_ENDPOINT, credentialProvider, conf);
    }

    /**
     * Starts one asynchronous upload. The form is posted only from the success callback that
     * completes the last of the photos' uploads; a failed upload leaves it unposted.
     */
    public void ossUpload(String strPath, String uploadFilePath, final int num){

        Log.v("this", "strPath  " + strPath);
        Log.v("this", "uploadFilePath  " + uploadFilePath);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET, strPath, uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The callbacks run on the SDK's threads, so onSuccess calls upLoadPost from there and
        // onFailure reports to the UI only through the handler.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.v("this", "onSuccess 子 上传成功  " + result.toString());
                // With n photos the list size is n + 1, so the post is sent when the n-th upload
                // succeeds, that is once every photo is stored.
                if(uploaded.incrementAndGet() == listX.size() - 1){

                    //图片
                    List<Map> l = new ArrayList<>();
                    // Entries with a null path are skipped, so only picked photos become
                    // attachments.
                    for (MemberEnjoy memberEnjoy : listX){
                        if(memberEnjoy.getPath() != null){
                            Map m = new HashMap<>();
                            // For a key "temp/123.png" the attachment name is "123.png" and its
                            // path is OSS_URL followed by "temp/123.png".
                            m.put("name", memberEnjoy.getUpPath().replace("temp/",""));
                            m.put("path", AppConstants.OSS_URL + memberEnjoy.getUpPath());
                            l.add(m);
                        }
                    }

                    Log.v("this", Config.getListMap(l));
                    Log.v("this", getJson(true, Config.getListMap(l)));
                    Log.v("this", "onSuccess  上传成功  " + num + "  " + listX.size());
                    // The combined form and attachment list are posted once, and the reply is
                    // handled as message 4 like the no-photo case.
                    upLoadPost(AppConstants.SERVER_URL + AppConstants.BID_GO, getJson(true, Config.getListMap(l)), handler, 4, true);

                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    Log.v("this", "本地异常如网络异常等    ");
                    AppManager.getInstances().closeProgress();
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    AppManager.getInstances().closeProgress();
                    Log.v("this", "服务异常    ");
                }
                handler.obtainMessage(5).sendToTarget();
            }
        });
    }

}
