/*
 * Runs the account tab: it shows the signed-in user's name, avatar and membership badge, routes
 * menu taps to feature screens or to login, and handles nickname change, avatar change and logout.
 * onCreateView binds views, builds the handler, wires clicks and creates the OSS client, in that
 * order. Server calls go out through the inherited upLoadGet and upLoadPost with a code of 3, 4 or
 * 5, and each code has a matching case in the handler that parses the reply. The handler keeps the
 * login state shown on screen in step with AppManager's token, and it keeps the last account
 * "info" map in items for the VIP row. Avatar files go to OSS first, and then the resulting URL is
 * posted to the server.
 */
package com.dorvodex.llonline.android.app.index.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.gson.JsonObject;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.AboutOur;
import com.dorvodex.llonline.android.app.index.function.MyBidList;
import com.dorvodex.llonline.android.app.index.function.RegistrationInquiry;
import com.dorvodex.llonline.android.app.index.function.VipActivity;
import com.dorvodex.llonline.android.app.index.info.AnswerRetActivity;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.login.PasswordActivity;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.db.UserTokenDao;
import com.dorvodex.llonline.android.util.ImageUtils;
import com.dorvodex.llonline.android.widget.ios_dialog.ActionSheetDialog;
import com.dorvodex.llonline.android.widget.ios_dialog.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 我的页面
 */
public class MyFragment extends BaseFragmnetActivity implements View.OnClickListener {
    RelativeLayout ly0;//VIP会员
    RelativeLayout ly1;//注册查询
    RelativeLayout ly2;//密码修改
    RelativeLayout ly3;//私信查询
    RelativeLayout ly4;//关于我们
    RelativeLayout ly5;//我的竞标
    LinearLayout person_login;

    LinearLayout back_app;

    TextView name;
    TextView vip;
    ImageView icon;

    /**
     * Created by initOss during onCreateView and used by ossUpload, so an upload only works after
     * onCreateView has run.
     */
    OSSClient oss;
    String path;
    int index = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params from the container are
        // applied to the root view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my, null);

        // The order matters: initControl uses the bound views, and it may call upLoadGet with
        // handler, so both reflaceView and setHandler must run before it.
        reflaceView(view);
        setHandler();
        initControl();
        initOss();

        return view;
    }

    @Override
    public void reflaceView(View view) {
        ly0 = (RelativeLayout) view.findViewById(R.id.ly0);
        ly1 = (RelativeLayout) view.findViewById(R.id.ly1);
        ly2 = (RelativeLayout) view.findViewById(R.id.ly2);
        ly3 = (RelativeLayout) view.findViewById(R.id.ly3);
        ly4 = (RelativeLayout) view.findViewById(R.id.ly4);
        ly5 = (RelativeLayout) view.findViewById(R.id.ly5);
        person_login = (LinearLayout) view.findViewById(R.id.person_login);

        back_app = (LinearLayout) view.findViewById(R.id.back_app);

        name = (TextView) view.findViewById(R.id.name);
        vip = (TextView) view.findViewById(R.id.vip);
        icon = (ImageView) view.findViewById(R.id.icon);

        // The DAO is fetched here because handler case 3 uses it to delete the stored token record
        // when logout succeeds.
        userTokenDao = AppManager.getInstances().getDaoSession().getUserTokenDao();
    }

    UserTokenDao userTokenDao;
    /**
     * The last "info" object from the account-info reply, parsed by Gson into nested maps. It is
     * null until case 4 first succeeds, and the VIP row reads it to decide whether the user is
     * already certified.
     */
    Map items;
    BroadcastReceiver receiver;

    @Override
    public void initControl() {
        ly0.setOnClickListener(this);
        ly1.setOnClickListener(this);
        ly2.setOnClickListener(this);
        ly3.setOnClickListener(this);
        ly4.setOnClickListener(this);
        ly5.setOnClickListener(this);
        person_login.setOnClickListener(this);

        back_app.setOnClickListener(this);

        icon.setOnClickListener(this);

        // The badge starts hidden and is shown only after handler case 4 has parsed an account
        // reply.
        vip.setVisibility(View.GONE);

        // A non-null token counts as signed in: the account info is requested with code 4 and the
        // logout row and avatar are shown. Without a token, the name field shows the login prompt
        // instead.
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);

            back_app.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
        } else {
            back_app.setVisibility(View.GONE);
            name.setText(getActivity().getResources().getString(R.string.btn_login_tv));
            vip.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        }

        // Any broadcast with this action re-requests the account info, but only while a token is
        // held. The action string equals this class's full name. onDestroyView unregisters it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("thss", "myfragment  receiver  ");
                if (AppManager.getInstances().token != null) {
                    upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
                }
            }
        };

        //获取IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        //设置符合条件的类型
        intentFilter.addAction("com.dorvodex.llonline.android.app.index.fragment.MyFragment");
        //注册
        try {
            // Registration goes through the host activity, so it lasts until onDestroyView
            // unregisters it. Any exception here is printed and then ignored.
            getActivity().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if registration above failed, so the call is wrapped.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the handler that receives the server replies. Each msg.what is either a request code
     * passed to upLoadGet or upLoadPost (3, 4, 5) or an HTTP-style status (400, 401, 500), and
     * msg.obj holds the reply text as JSON.
     */
    @Override
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3://退出
                        try {
                            Gson gson = new Gson();
                            // Gson decodes into an untyped Map, so nested objects become Maps and
                            // JSON numbers become Double. That is why numeric fields below go
                            // through Double.valueOf before they are compared.
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("result")) {
                                if (map.get("result").equals("success")) {
                                    back_app.setVisibility(View.GONE);
                                    AppManager.getInstances().token = null;
                                    name.setText(getActivity().getResources().getString(R.string.btn_login_tv));
                                    vip.setVisibility(View.GONE);
                                    icon.setVisibility(View.GONE);
                                    // This clears the persisted login record, stored under key 1,
                                    // so the session is not restored later.
                                    userTokenDao.deleteByKey(1L);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress dialog opened by the logout click is closed whether or not
                        // the reply parsed or reported success.
                        AppManager.getInstances().closeProgress();
                        break;
                    case 4://个人信息
                        try {
                            Gson gson = new Gson();
                            // Every field update below sits inside one try block. A cast failure
                            // partway through therefore keeps the updates already made and skips
                            // the rest.
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                items = (Map) map.get("info");
                                // If "name" is present but null, the account name is shown
                                // instead. If the key is missing entirely, the text is left
                                // unchanged.
                                if (items.containsKey("name")) {
                                    if (items.get("name") != null) {
                                        Config.setTextNotNull(name, items, "name");
                                    } else {
                                        Config.setTextNotNull(name, items, "account");
                                    }
                                }
                                // If "head" is null, the default image is shown. If the key is
                                // missing, the current avatar stays.
                                if (items.containsKey("head")) {
                                    if (items.get("head") != null) {
                                        try {
                                            ImageUtils.disImageLoad1(getActivity(), items.get("head").toString(), icon);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ImageUtils.disImageLoad(getActivity(), R.mipmap.img1, icon);
                                    }
                                }

                                back_app.setVisibility(View.VISIBLE);

                                Map mp = (Map) map.get("info");
                                if (mp.containsKey("id")) {
                                    // A JSON id of 42 arrives as 42.0, and it passes through
                                    // Config.doubleTrans2 before being stored as the global
                                    // userId.
                                    AppManager.getInstances().userId = Config.doubleTrans2(Double.valueOf(mp.get("id").toString()));
                                }

                                vip.setVisibility(View.VISIBLE);
                                icon.setVisibility(View.VISIBLE);
                                // The role decides the badge: role 2 and role 4 each get their own
                                // string, role 3 gets the certified string only when
                                // adv_account.status is 2, and every other case, including a
                                // missing role, falls back to the ordinary-user string.
                                if (items.containsKey("role") && items.get("role") != null &&
                                        Config.doubleTrans2(Double.valueOf(items.get("role").toString())).equals("2")) {
                                    vip.setText(getActivity().getResources().getString(R.string.online_vip_2));//vip会员
                                } else if (items.containsKey("role") && items.get("role") != null &&
                                        Config.doubleTrans2(Double.valueOf(items.get("role").toString())).equals("3")) {
                                    //判断是否认证vip
                                    if (items != null && items.containsKey("adv_account") && items.get("adv_account") != null) {
                                        // This is the same adv_account status check that the VIP
                                        // row click performs, so the badge and the click agree on
                                        // who counts as certified.
                                        Map<String, Object> m = (Map) items.get("adv_account");
                                        if (m.containsKey("status") && m.get("status") != null &&
                                                Config.doubleTrans2(Double.valueOf(m.get("status").toString())).equals("2")) {
                                            vip.setText(getActivity().getResources().getString(R.string.online_vip_3));//认证vip
                                        } else {
                                            vip.setText(getActivity().getResources().getString(R.string.online_vip_1));//普通注册用户
                                        }
                                    } else {
                                        vip.setText(getActivity().getResources().getString(R.string.online_vip_1));//普通注册用户
                                    }
                                } else if (items.containsKey("role") && items.get("role") != null &&
                                        Config.doubleTrans2(Double.valueOf(items.get("role").toString())).equals("4")) {
                                    vip.setText(getActivity().getResources().getString(R.string.online_vip_4));//客服
                                } else {
                                    vip.setText(getActivity().getResources().getString(R.string.online_vip_1));//普通注册用户
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5://修改昵称或头像
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("result")) {
                                if (map.get("result").equals("success")) {
                                    // After a successful nickname or avatar change, the account
                                    // info is fetched again with code 4, so the screen shows the
                                    // server's stored values rather than the local input.
                                    upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress dialog is closed however the reply turned out. The avatar
                        // upload path closes it on OSS failure as well.
                        AppManager.getInstances().closeProgress();
                        break;
                    // An auth error resets the screen to signed-out and drops the in-memory token.
                    // Unlike case 3, it does not delete the stored record.
                    case 401://鉴权错误
                        back_app.setVisibility(View.GONE);
                        AppManager.getInstances().token = null;
                        name.setText(getActivity().getResources().getString(R.string.btn_login_tv));
                        vip.setVisibility(View.GONE);
                        break;
                    // The server's "message" text is shown as a toast only when the key exists.
                    // Other 400 bodies are silently ignored.
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(getActivity(), map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // On a server error, only the progress dialog is closed. Nothing else changes
                    // on screen.
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    //图片选取方式
    public Uri imageUri;
    /**
     * Together with imageUri, this keeps the path of the file the camera is told to write. Both
     * stay on the fragment after the capture intent is launched.
     */
    public String IMAGE_FILE_LOCATION;

    /**
     * Every menu row except "about" checks the token first, sending signed-out users to
     * LoginActivity. Both the login screen and the feature screens get the extra result="my" and
     * request code 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar offers gallery or camera. Both start through the host activity's
            // startActivityForResult, with codes 10 and 11, so those results reach the activity
            // rather than this fragment.
            case R.id.icon:
                //选择头像图片来源
                new ActionSheetDialog(getActivity())
                        .builder()
                        .setTitle("选取图片，更换头像")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("相册",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                        getActivity().startActivityForResult(intent, 10);
                                    }
                                })
                        .addSheetItem("拍照",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {

                                            // The capture file lives in app_photos at the root of
                                            // external storage. mkdir creates only that last
                                            // directory level.
                                            String saveDir = Environment.getExternalStorageDirectory() + "/app_photos";
                                            File dir = new File(saveDir);
                                            if (!dir.exists()) {
                                                dir.mkdir(); // 创建文件夹
                                            }

                                            //用于保存调用相机拍照后所生成的文件
                                            SimpleDateFormat t = new SimpleDateFormat("yyyyMMddssSSS");
                                            // The pattern yields 13 digits: eight for the date,
                                            // two for seconds and three for milliseconds. The file
                                            // is named MT plus those digits plus .jpg.
                                            String filename = "MT" + (t.format(new Date())) + ".jpg";
                                            File file = new File(saveDir, filename);
                                            //跳转到调用系统相机
                                            IMAGE_FILE_LOCATION = file.getPath();
                                            // With EXTRA_OUTPUT set, the camera writes the full
                                            // image to this file rather than returning a
                                            // thumbnail.
                                            imageUri = Uri.fromFile(file);
                                            Intent intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            getActivity().startActivityForResult(intent, 11);
                                        } else {
                                            Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                }).show();
                break;
            // The fragment's own startActivityForResult is used here, unlike the photo pickers, so
            // request code 1 results return to this fragment.
            case R.id.ly1:
                //注册查询
                if (AppManager.getInstances().token != null) {
                    Intent intent3 = new Intent(getActivity(), RegistrationInquiry.class);
                    intent3.putExtra("result", "my");
                    startActivityForResult(intent3, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result", "my");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ly2:
                if (AppManager.getInstances().token != null) {
                    Intent intent3 = new Intent(getActivity(), PasswordActivity.class);
                    intent3.putExtra("result", "my");
                    startActivityForResult(intent3, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result", "my");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ly3:
                //私信查询
                if (AppManager.getInstances().token != null) {
                    Intent intent3 = new Intent(getActivity(), AnswerRetActivity.class);
                    intent3.putExtra("result", "my");
                    startActivityForResult(intent3, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result", "my");
                    startActivityForResult(intent, 1);
                }
                break;
            // The about page needs no login and returns no result, so it uses a plain
            // startActivity.
            case R.id.ly4:
                //关于我们
                Intent intent2 = new Intent(getActivity(), AboutOur.class);
                startActivity(intent2);
                break;
            case R.id.ly5:
                //我的竞标
                if (AppManager.getInstances().token != null) {
                    Intent intent5 = new Intent(getActivity(), MyBidList.class);
                    intent5.putExtra("result", "my");
                    startActivityForResult(intent5, 1);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result", "my");
                    startActivityForResult(intent, 1);
                }
                break;
            // A signed-in user whose adv_account.status converts to "2" only gets a toast.
            // Everyone else signed in opens VipActivity, including the case where items is still
            // null because account info never loaded.
            case R.id.ly0:
                //VIP会员
                if (AppManager.getInstances().token != null) {

                    if (items != null && items.containsKey("adv_account") && items.get("adv_account") != null) {
                        Map<String, Object> m = (Map) items.get("adv_account");
                        if (m.containsKey("status") && m.get("status") != null &&
                                Config.doubleTrans2(Double.valueOf(m.get("status").toString())).equals("2")) {
                            Toast.makeText(getActivity(), "您已经会员认证了哦！", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getActivity(), VipActivity.class);
                            intent.putExtra("result", "my");
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        intent.putExtra("result", "my");
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result", "my");
                    startActivityForResult(intent, 1);
                }
                break;
            // The name area has two roles: while signed out it opens login, and while signed in it
            // opens the nickname dialog.
            case R.id.person_login:
                if (AppManager.getInstances().token == null) {
                    Intent intent3 = new Intent(getActivity(), LoginActivity.class);
                    intent3.putExtra("result", "my");
                    startActivityForResult(intent3, 1);
                } else {
                    AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                    final EditText ed = alertDialog.setEdMsg();
                    alertDialog.setTitle("请输入您的新昵称")
                            .setPositiveButton("确认", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Input made only of spaces, or nothing at all, is rejected.
                                    // Anything else is sent exactly as typed, inner and outer
                                    // spaces included.
                                    if (!ed.getText().toString().replace(" ", "").equals("")) {
                                        //更改资料，昵称经 JSON 转义后提交
                                        JsonObject body = new JsonObject();
                                        // Gson's JsonObject escapes the text when it serialises,
                                        // so typing a"b sends {"name":"a\"b"}. Code 5 routes the
                                        // reply to the reload step.
                                        body.addProperty("name", ed.getText().toString());
                                        upLoadPost(AppConstants.SERVER_URL + AppConstants.ACCOUNT_NAME,
                                                body.toString(), handler, 5, true);//type 修改昵称
                                    } else {
                                        Toast.makeText(getActivity(), "新昵称不能是空哦", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                break;
            // A progress dialog is opened before the logout call. Handler case 3 closes it, or
            // case 500 does on a server error.
            case R.id.back_app:
                AppManager.getInstances().openProgress(getActivity(), "");
                upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_OUT, "", handler, 3, true);//退出
                break;
            default:
                break;
        }
    }


    /**
     * The credential provider requests temporary credentials from the server at
     * AppConstants.OSS_STS. The client also gets 15 × 1000 = 15000 ms connect and socket timeouts,
     * at most 8 parallel requests and 2 retries after a failure.
     */
    public void initOss() {
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(AppConstants.OSS_STS);


        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // endpoint是OSS区域地址
        oss = new OSSClient(getActivity().getApplicationContext(), AppConstants.OSS_ENDPOINT, credentialProvider, conf);
    }

    /**
     * Uploads the local file at uploadFilePath to the bucket under the object key strPath. The
     * call returns at once, and the outcome arrives in the callbacks below.
     */
    public void ossUpload(final String strPath, String uploadFilePath, int num) {
        Log.v("this", "strPath  " + strPath);
        Log.v("this", "uploadFilePath  " + uploadFilePath);
        // The object key is strPath. The same string is later appended to AppConstants.OSS_URL to
        // form the avatar URL.
        final PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET, strPath, uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });


        // asyncPutObject runs the upload off the calling thread. The progress dialog opened by the
        // caller is closed either by handler case 5 after the follow-up post, or in onFailure.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.v("this", "onSuccess  上传成功  ");
                // For strPath "head/a.jpg", this posts {"temp":"<OSS_URL>head/a.jpg"} to the
                // avatar endpoint with code 5. After that, handler case 5 reloads the account info
                // so the new avatar appears.
                upLoadPost(AppConstants.SERVER_URL + AppConstants.ACCOUNT_HEAD,
                        "{\"temp\":\"" + AppConstants.OSS_URL + strPath + "\"}", handler, 5, true);//修改头像
            }

            // A client exception means the request failed locally, for example on the network,
            // while a service exception carries an error from OSS. Either one closes the progress
            // dialog.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    Log.v("this", "本地异常如网络异常等    ");
                    AppManager.getInstances().closeProgress();
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    AppManager.getInstances().closeProgress();
                    // 服务异常
                    Log.v("this", "服务异常    ");
                }
            }
        });
    }
}
