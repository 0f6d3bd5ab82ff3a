/*
 * Lets a user fill in an organization membership application, pick a region and attach photos,
 * then posts the form to the server. onCreate runs setHandler, reflaceView, initControl and
 * initOss in that order, so the handler and views exist before initControl uses them. Server
 * replies, upload failures and adapter deletions all come back as what-codes on the shared
 * handler. On submit, a form with no photos is posted at once. Otherwise each photo is first
 * uploaded to OSS, and the form is posted with the attachment list once the success count matches
 * the number of photos.
 */
package com.dorvodex.llonline.android.app.index.info;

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

// 我的 机构会员 编辑/申请详情
public class OrganizationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Photo grid model. The last entry is normally an empty MemberEnjoy with no path, which works
     * as the "add photo" slot, so the photo count is size() - 1.
     */
    List<MemberEnjoy> listX;
    MemberAdapter memberAdapter;
    MyGridViewTwo gridView;

    EditText org_name;//机构名称
    EditText legal_rep;//法人代表
    EditText contact;//联系人
    EditText phone_1;//联系电话1
    EditText phone_2;//联系电话2
    EditText post_address;//联系地址
    EditText zip_code;//邮政编码
    EditText email;//电子邮箱
    EditText fax;//传真
    EditText site_url;//网址
    TextView addr_tv;

    TextView title;
    LinearLayout back;
    LinearLayout addr_layout;
    Button btn;

    /**
     * Regions loaded from the server. getJson reads it by selectedIndex, and the wheel dialog
     * lists its names.
     */
    List<AddrEnjoy> addrList = new ArrayList<>();
    /**
     * The wheel item currently shown, copied into the target TextView only when the user confirms.
     */
    String text;
    /**
     * Index of the confirmed region, sent as tbl_region_id. It stays 0 until the user confirms a
     * choice.
     */
    int selectedIndex;
    /**
     * The wheel's live position, which becomes selectedIndex only when the user taps finish.
     */
    int wheelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_organization);
        // The handler must be built before initControl, which passes it to upLoadGet and to
        // MemberAdapter.
        setHandler();
        reflaceView();
        initControl();
        initOss();
    }

    public void setHandler() {
        // Message codes: 3 is the region list, 4 the submit reply, 400 a server message, 500 a
        // request end that closes the progress dialog, 5 a photo upload failure, and 101 removal
        // of the grid item at index msg.obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3: {
                        Gson gson = new Gson();
                        // Gson turns each region into a Map, so id and region_name are read with
                        // get().toString(). A missing key would throw here.
                        List list = gson.fromJson((String) msg.obj, List.class);

                        addrList = new ArrayList<>();
                        if (list != null && list.size() > 0) {
                            for (Object ob : list) {
                                AddrEnjoy addrEnjoy = new AddrEnjoy(((Map) ob).get("id").toString(), ((Map) ob).get("region_name").toString());
                                addrList.add(addrEnjoy);
                            }
                        }

                        // The label starts with the first region, matching selectedIndex 0.
                        if (addrList != null && addrList.size() > 0) {
                            AddrEnjoy addrEnjoy = addrList.get(0);
                            if (addrEnjoy.getRegion_name() != null) {
                                addr_tv.setText(addrEnjoy.getRegion_name());
                            } else {
                                addr_tv.setText("");
                            }
                        }
                    }
                        break;
                    case 4: {
                        Gson gson = new Gson();
                        Map m = gson.fromJson((String) msg.obj, Map.class);
                        // Only a "success" result closes the screen. Any other reply leaves the
                        // form as it is for another try.
                        if (m.containsKey("result") && m.get("result").equals("success")) {
                            Toast.makeText(OrganizationActivity.this, "您的申请已提交，请耐心等待", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // The progress opened on submit is closed whatever the result was.
                        AppManager.getInstances().closeProgress();
                    }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(OrganizationActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                    case 5:
                        Toast.makeText(OrganizationActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        // msg.obj carries a boxed Integer position. It is cast to int so the
                        // remove(int index) overload is chosen rather than remove(Object).
                        listX.remove(((int) msg.obj));
                        memberAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        selectedIndex = 0;
        title.setText(getResources().getString(R.string.header_tv9));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        addr_layout.setOnClickListener(this);
        // Loads the region list asynchronously. The reply arrives as what = 3 and fills addrList.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ADVERT_REGION), "", handler, 3, false);

        gridView.setOnItemClickListener(this);
        // Starts with just the placeholder slot, so the grid shows one "add" cell and listX.size()
        // == 1 means no photos.
        listX = new ArrayList<>();
        listX.add(new MemberEnjoy());
        memberAdapter = new MemberAdapter(this, listX, handler);
        gridView.setAdapter(memberAdapter);

        // Storage permissions are needed to read the chosen images and their file paths.
        getPersimmions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so onActivityResult knows which grid cell the picked image belongs to.
        index = position;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    @TargetApi(23)
    private void getPersimmions() {
        // Runtime permissions exist only from API 23. Only the missing ones are requested, with
        // request code 127, and nothing is asked when both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }
    }

    @Override
    public void reflaceView() {
        gridView = (MyGridViewTwo) findViewById(R.id.gridView);
        title = (TextView) findViewById(R.id.title);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        back = (LinearLayout) findViewById(R.id.back);
        addr_layout = (LinearLayout) findViewById(R.id.addr_layout);
        btn = (Button) findViewById(R.id.btn);
        org_name = (EditText) findViewById(R.id.org_name);
        legal_rep = (EditText) findViewById(R.id.legal_rep);
        contact = (EditText) findViewById(R.id.contact);
        phone_1 = (EditText) findViewById(R.id.phone_1);
        phone_2 = (EditText) findViewById(R.id.phone_2);
        post_address = (EditText) findViewById(R.id.post_address);
        zip_code = (EditText) findViewById(R.id.zip_code);
        email = (EditText) findViewById(R.id.email);
        fax = (EditText) findViewById(R.id.fax);
        site_url = (EditText) findViewById(R.id.site_url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addr_layout:
                List<String> addrs = new ArrayList<>();
                for (int i = 0; i < addrList.size(); i++) {
                    AddrEnjoy addrEnjoy = addrList.get(i);
                    if (addrEnjoy.getRegion_name() != null) {
                        addrs.add(addrEnjoy.getRegion_name());
                    }
                }
                showDatePickerDialog(addrs, addr_tv);
                break;
            case R.id.btn:
                // The organization name is required. Spaces are removed before the empty check, so
                // "   " counts as empty and shows the tip.
                if (org_name.getText().length() > 0 && !org_name.getText().toString().replace(" ", "").equals("")) {
                    Log.v("this", getJson(false, ""));

                    // Only the placeholder is present, so the form is posted straight away without
                    // attachments.
                    if (listX.size() == 1) {
                        upLoadPost(AppConstants.SERVER_URL + AppConstants.ADVERT_COOPERATION, getJson(false, ""), handler, 4, false);
                    } else {
                        // The counter is reset so successes from an earlier submit don't count
                        // toward this one.
                        uploaded.set(0);
                        int num = 0;
                        for (MemberEnjoy memberEnjoy : listX) {
                            if (memberEnjoy.getPath() != null) {
                                // Each entry with a path is a real photo. num is only used in
                                // logging inside the callback.
                                ossUpload(memberEnjoy.getUpPath(), memberEnjoy.getPath(), num);
                                num++;
                            }
                        }
                    }
                    // The progress dialog is opened on both paths. It is closed by handler codes 4
                    // and 500, or by an upload failure.
                    AppManager.getInstances().openProgress(this, "");
                } else {
                    Toast.makeText(this, getResources().getString(R.string.vip_btn_tip), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private String getJson(boolean flag, String attachments) {
        Map associatorMap = new HashMap();
        Config.putMap(associatorMap, "org_name", org_name.getText().toString());
        Config.putMap(associatorMap, "legal_rep", legal_rep.getText().toString());
        Config.putMap(associatorMap, "contact", contact.getText().toString());
        Config.putMap(associatorMap, "phone_1", phone_1.getText().toString());
        Config.putMap(associatorMap, "phone_2", phone_2.getText().toString());
        Config.putMap(associatorMap, "post_address", post_address.getText().toString());
        Config.putMap(associatorMap, "zip_code", zip_code.getText().toString());
        Config.putMap(associatorMap, "email", email.getText().toString());
        Config.putMap(associatorMap, "fax", fax.getText().toString());
        Config.putMap(associatorMap, "site_url", site_url.getText().toString());
        // Sends null when the index is out of range, for example when the region list never loaded
        // and addrList is still empty.
        Config.putMap(associatorMap, "tbl_region_id", selectedIndex < addrList.size() ? addrList.get(selectedIndex).getId() : null);
        // Attachments are added only on the post-upload path, where attachments is the JSON list
        // built in ossUpload.
        if (flag) {
            Config.putMap(associatorMap, "attachments", attachments);
        }
        return Config.getMaptoString3(associatorMap);
    }

    private void showDatePickerDialog(List<String> list, final TextView tv) {
        View _dateView = getLayoutInflater().inflate(R.layout.wheel_layout, null);
        WheelView mWheelView = (WheelView) _dateView.findViewById(R.id.wv);
        LinearLayout btn_finish = (LinearLayout) _dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false = (LinearLayout) _dateView.findViewById(R.id.btn_false);

        final List<String> mArrayList = new ArrayList<>();
        mArrayList.addAll(list);
        mWheelView.setItems(mArrayList);
        // Each time the dialog opens, the pending choice is reset to the first item, so confirming
        // without scrolling picks it. With an empty list, text becomes "".
        wheelIndex = 0;
        if (mArrayList != null && mArrayList.size() > 0) {
            text = mArrayList.get(0);
        } else {
            text = "";
        }

        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                text = item;
                wheelIndex = index;
            }
        });

        final Dialog dialog = BottomDialogHelper.showDialogInBottom(OrganizationActivity.this, _dateView, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm commits both the shown text and the index. Cancel just dismisses,
                // leaving the earlier selection in place.
                tv.setText(text);
                selectedIndex = wheelIndex;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, and nothing changes.
        if (data == null)
            return;
        switch (requestCode) {
            case CHOOSE_PICTURE:
                ContentResolver resolver = getContentResolver();
                Uri originalUri = data.getData();
                Bitmap photo = null;
                try {

                    photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    if (photo != null) {
                        // Shrinks the preview by SCALE in each dimension; a 1200x900 photo becomes
                        // 400x300. The full bitmap is recycled after that, so only the small copy
                        // is kept.
                        Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
                        photo.recycle();

                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                        int column_index;

                        column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // Without a readable file path there is nothing to upload, so the method
                        // stops before the image is added to the list.
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
                            break;
                        }

                        String path = cursor.getString(column_index);
                        Log.v("this", "path  " + path);

                        // Picking on the placeholder appends. The placeholder is replaced by the
                        // new photo and a fresh placeholder is added after it, so the "add" slot
                        // stays last. Picking on an existing photo replaces it in place.
                        if (index == listX.size() - 1) {
                            listX.remove(listX.size() - 1);
                            // The OSS object key is OSS_PATH2 followed by the current milliseconds
                            // and ".png". The same key is later used both to upload and to build
                            // the attachment path.
                            listX.add(new MemberEnjoy(smallBitmap, path, AppConstants.OSS_PATH2 + System.currentTimeMillis() + ".png"));
                            listX.add(new MemberEnjoy());
                        } else {
                            listX.remove(index);
                            listX.add(index, new MemberEnjoy(smallBitmap, path, AppConstants.OSS_PATH2 + System.currentTimeMillis() + ".png"));
                        }
                        memberAdapter.notifyDataSetChanged();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //上传
    private static final int CHOOSE_PICTURE = 1;
    /**
     * Divisor applied to both width and height of picked photos.
     */
    private static final int SCALE = 3;//照片缩小比例

    /**
     * Grid position of the cell being edited, set in onItemClick and read in onActivityResult.
     */
    int index = 0;
    String path;
    OSSClient oss;
    /**
     * Counts completed uploads. Several upload callbacks can increment it, which is why it is
     * atomic.
     */
    AtomicInteger uploaded = new AtomicInteger();

    public void initOss() {
        // Credentials are fetched from the OSS_STS service rather than held in the app. The client
        // allows 15 s timeouts, 8 concurrent requests and 2 retries.
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(AppConstants.OSS_STS);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(8);
        conf.setMaxErrorRetry(2);
        oss = new OSSClient(getApplicationContext(), AppConstants.OSS_ENDPOINT, credentialProvider, conf);
    }

    public void ossUpload(String strPath, String uploadFilePath, final int num) {
        Log.v("this", "strPath  " + strPath);
        Log.v("this", "uploadFilePath  " + uploadFilePath);
        PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET, strPath, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.v("this", "onSuccess 子 上传成功  " + result.toString());

                // The form is posted only when successes equal the photo count (size - 1). With 3
                // photos, listX has 4 entries, and the third success makes 3 == 3 trigger the
                // post. If any upload fails, the count is never reached and nothing is posted.
                if (uploaded.incrementAndGet() == listX.size() - 1) {
                    List<Map> l = new ArrayList<Map>();
                    for (MemberEnjoy memberEnjoy : listX) {
                        if (memberEnjoy.getPath() != null) {
                            Map m = new HashMap();
                            // Each attachment's name is its key with "temp/guest/" removed, and
                            // its path is OSS_URL plus the key.
                            m.put("name", memberEnjoy.getUpPath().replace("temp/guest/", ""));
                            m.put("path", AppConstants.OSS_URL + memberEnjoy.getUpPath());
                            l.add(m);
                        }
                    }

                    Log.v("this", Config.getListMap(l));
                    Log.v("this", getJson(true, Config.getListMap(l)));
                    Log.v("this", "onSuccess  上传成功  " + num + "  " + listX.size());
                    upLoadPost(AppConstants.SERVER_URL + AppConstants.ADVERT_COOPERATION, getJson(true, Config.getListMap(l)), handler, 4, false);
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
                // The failure toast is shown through the handler, by sending code 5, rather than
                // from inside this callback.
                handler.obtainMessage(5).sendToTarget();
            }
        });
    }
}
