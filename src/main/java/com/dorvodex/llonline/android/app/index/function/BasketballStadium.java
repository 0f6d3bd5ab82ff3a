/*
 * An Android screen that lists basketball stadiums fetched from the server and can also show them
 * as markers on a Baidu map. onCreate binds the views, builds the Handler and then calls
 * initControl, which requests the region list under code 4. Case 4 of the handler stores the
 * regions and requests stadiums for the first region, or for all stadiums if there are no regions,
 * under code 3. Case 3 rebuilds the shared row list and the map markers. Codes 400 and 401 report
 * a server message or send the user to login, and the map view is passed the activity's lifecycle
 * calls.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.PopAdapter;
import com.dorvodex.llonline.android.adapter.TrainingAAdapter;
import com.dorvodex.llonline.android.app.index.info.BasketballStadiumInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.AddrEnjoy;
import com.dorvodex.llonline.android.enjoy.MapEnjoy;
import com.dorvodex.llonline.android.enjoy.TrainingAEnjoy;
import com.dorvodex.llonline.android.enjoy.pointAddInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasketballStadium extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TextView title;
    ImageButton choose_btn;
    LinearLayout next,back,inset_ly,map_layout;
    ListView listView;
    /**
     * Index of the region last picked in the popup; -1 until the user picks one.
     */
    int clickPsition=-1;
    /**
     * Raw stadium maps from the latest code-3 reply, in the same order as listX, so a row position
     * also indexes the matching raw map.
     */
    List<Map> items;
    TrainingAAdapter trainingAAdapter;
    /**
     * Backing list handed to trainingAAdapter; it is cleared and refilled in place so the adapter
     * keeps pointing at the same list.
     */
    List<TrainingAEnjoy> listX;
    /**
     * Regions parsed in case 4; null until that reply arrives, and read by the region popup.
     */
    ArrayList<AddrEnjoy> list;
    TextView next_tv;
    PopupWindow pw;
    private SDKReceiver mReceiver;
    MapView bmapView;
    private BaiduMap mBaiduMap;
    private Marker marker=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_stadium);

        reflaceView();
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);

        next_tv=(TextView)findViewById(R.id.next_tv);
        next=(LinearLayout)findViewById(R.id.next);
        back=(LinearLayout)findViewById(R.id.back);
        inset_ly=(LinearLayout)findViewById(R.id.inset_ly);
        map_layout=(LinearLayout)findViewById(R.id.map_layout);
        listView=(ListView)findViewById(R.id.listView);
        choose_btn=(ImageButton)findViewById(R.id.choose_btn);
        bmapView = (MapView) findViewById(R.id.bmapView);
    }

    /**
     * Builds the handler that receives request replies; msg.obj holds the JSON text and msg.what
     * is the code given to upLoadGet.
     */
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes used here: 3 is the stadium list, 4 the region list, 400 an error body
                // with a message, and 401 an expired login.
                switch (msg.what) {
                    case 3:
                        try {
                            // Clears the old rows and markers first, so a new region replaces the
                            // list and the map rather than adding to them.
                            listX.clear();
                            mBaiduMap.clear();
                            Gson gson = new Gson();
                            // Gson parses an untyped JSON array into a List of Maps, and any JSON
                            // numbers become Double values.
                            items = gson.fromJson((String) msg.obj, List.class);
                            List<pointAddInfoModel> points = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                if(points.size()>0){
                                showPopAndMarker(points);
                            }
                                TrainingAEnjoy trainingAEnjoy;
                                // Only the first image is kept as the row's picture; a stadium
                                // without images gets an empty image string in the else branch.
                                List<String> images = (List<String>) items.get(i).get("images");
                                if (images != null && !images.isEmpty()) {
                                    // A missing name, contact, phone or address becomes an empty
                                    // string, so the stadium is still listed.
                                    trainingAEnjoy = new TrainingAEnjoy(images.get(0), Config.notNull(items.get(i), "name"),
                                            Config.notNull(items.get(i), "contact"), Config.notNull(items.get(i), "phone"),
                                            Config.notNull(items.get(i), "address"));
                                } else {
                                    trainingAEnjoy = new TrainingAEnjoy("", Config.notNull(items.get(i), "name"),
                                            Config.notNull(items.get(i), "contact"), Config.notNull(items.get(i), "phone"),
                                            Config.notNull(items.get(i), "address"));
                                }
                                if (items.get(i).containsKey("coordinate")&&items.get(i).get("coordinate")!=null) {
                                    try {
                                        Map coordinateMap = (Map) items.get(i).get("coordinate");
                                        // The lat and lng values go through toString and
                                        // Double.valueOf, so numbers and numeric strings both
                                        // work; a missing or bad value throws, and the catch below
                                        // keeps the stadium in the list without a map position.
                                        MapEnjoy mapEnjoy = new MapEnjoy(Double.valueOf(coordinateMap.get("lat").toString()), Double.valueOf(coordinateMap.get("lng").toString()));
                                        trainingAEnjoy.setMapEnjoy(mapEnjoy);
                                        Log.v("thss", mapEnjoy.getLat() + "   " + mapEnjoy.getLng());
                                        LatLng cenpt = new LatLng(mapEnjoy.getLat(), mapEnjoy.getLng());
                                        // The camera is moved for every stadium that has
                                        // coordinates, so after the loop the map is centred on the
                                        // last such stadium at zoom 12.
                                        MapStatus mMapStatus = new MapStatus.Builder()
                                                .target(cenpt)
                                                .zoom(12)
                                                .build();
                                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                                        mBaiduMap.setMapStatus(mMapStatusUpdate);
                                        LatLng point = new LatLng(mapEnjoy.getLat(), mapEnjoy.getLng());
                                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
                                        OverlayOptions option = new MarkerOptions()
                                                .position(point)
                                                .icon(bitmap);
                                        mBaiduMap.addOverlay(option);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The row is added even when its coordinate could not be read.
                                listX.add(trainingAEnjoy);
                            }
                            // inset_ly is the placeholder shown only when the reply produced no
                            // stadiums.
                            if (listX.size() > 0) {
                                inset_ly.setVisibility(View.GONE);
                            }else{
                                inset_ly.setVisibility(View.VISIBLE);
                            }
                            trainingAAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The region reply: each entry needs "id" and "region_name", otherwise the
                    // cast or toString throws and the whole reply is skipped by the catch.
                    case 4:
                        try {
                            Gson gson=new Gson();
                            List list1=gson.fromJson((String)msg.obj, List.class);
                            list=new ArrayList<>();
                            if(list1!=null&&list1.size()>0){
                                for (Object li : list1) {
                                    // The id arrives as a Gson double, for example 7 becomes 7.0,
                                    // and is passed through Config.doubleTrans2 before it is
                                    // stored.
                                    AddrEnjoy addrEnjoy=new AddrEnjoy(Config.doubleTrans2(Double.valueOf((((Map) li).get("id")).toString())),
                                            ((Map) li).get("region_name").toString());
                                    list.add(addrEnjoy);
                                }
                            }
                            // With regions, the first one is shown in next_tv and its stadiums are
                            // loaded; with none, the region button stays as it is and all stadiums
                            // are requested.
                            if(list!=null&&list.size()>0){
                                next.setVisibility(View.VISIBLE);
                                next_tv.setText(list.get(0).getRegion_name());
                                // String.format puts the region id into the INDEX_STADIUM_REGION
                                // path template.
                                upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_STADIUM_REGION, list.get(0).getId()),
                                        "",handler, 3, false);
                            }else{
                                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_STADIUM,
                                        "", handler, 3, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Error body: a toast is shown only if the JSON object has a "message" key.
                    case 400:
                        try {
                            Gson gson=new Gson();
                            Map map=gson.fromJson((String)msg.obj, Map.class);
                            if(map.containsKey("message")){
                                Toast.makeText(BasketballStadium.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Clears the stored token and opens login with request code 1;
                    // onActivityResult handles what comes back.
                    case 401:
                        AppManager.getInstances().token=null;
                        Intent intent=new Intent(BasketballStadium.this, LoginActivity.class);
                        intent.putExtra("result","yes");
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        // Sets up the adapter and listeners before any request is sent, so the first code-3 reply
        // already has listX and trainingAAdapter to fill.
        Config.setFoot(getWindow(),1,getResources());
        title.setText(getResources().getString(R.string.header_tv3));
        title.setTextColor(getResources().getColor(R.color.white));

        listX=new ArrayList<>();
        trainingAAdapter=new TrainingAAdapter(this,listX);
        listView.setAdapter(trainingAAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);

        choose_btn.setOnClickListener(this);
        choose_btn.setVisibility(View.VISIBLE);
        // First network call; the reply arrives as code 4 and starts the chain of calls described
        // above.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ADVERT_REGION), "", handler, 4, false);
        //注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        // mBaiduMap is only used by the handler when a reply arrives, so it is set here after the
        // request has been sent.
        mBaiduMap = bmapView.getMap();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode: 1 reloads the full stadium list without
        // a region filter, and 500 shows a "not logged in" toast and closes the screen.
        switch (resultCode){
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_STADIUM, "", handler, 3, true);
                break;
            case 500:
                Toast.makeText(BasketballStadium.this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_btn:
                // The tag works as a two-state flag: "0" means the list is showing and "1" means
                // the map is showing. It must start as a non-null string, because equals is called
                // on it.
                if (choose_btn.getTag().equals("0")) {
                    choose_btn.setImageResource(R.mipmap.map_bg);
                    choose_btn.setTag("1");
                    map_layout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                } else {
                    choose_btn.setImageResource(R.mipmap.list_bg);
                    choose_btn.setTag("0");
                    map_layout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.next://展示地点
                // Region picker: a 240 by 600 pixel focusable popup anchored under next_tv that
                // lists the regions parsed in case 4.
                View myView = getLayoutInflater().inflate(R.layout.pop, null);
                pw = new PopupWindow(myView, 240, 600,true);
                pw.setFocusable(true);
                pw.showAsDropDown(next_tv);
                ListView lv=(ListView)myView.findViewById(R.id.lv_pop);
                lv.setAdapter(new PopAdapter(this, list));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        next_tv.setText(list.get(position).getRegion_name());
                        // The picked position is recorded, then that region's stadiums are
                        // requested under code 3, which replaces both the list and the markers.
                        if(clickPsition!=position){
                            clickPsition=position;
                        }
                        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_STADIUM_REGION,list.get(clickPsition).getId()),
                                "",handler, 3, false);
                        pw.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the raw stadium map for the tapped row to the detail screen; this relies on items
        // and the adapter rows being in the same order.
        Intent intent=new Intent(BasketballStadium.this,BasketballStadiumInfo.class);
        intent.putExtra("map", (Serializable) items.get(position));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the map view and the SDK receiver that was registered in initControl.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        bmapView.onDestroy();
        //取消监听 SDK 广播
        unregisterReceiver(mReceiver);
    }
    @Override
    protected void onResume() {
        // The map view's onResume and onPause follow the activity's, as the map SDK expects.
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        bmapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        bmapView.onPause();
    }


    /**
     * Only logs the SDK's key-check and network results; it does not change the screen.
     */
    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.v("thss","SDKReceiver s    "+s);
            // getAction is not null here, because the filter only lets the three named actions
            // through.
            if (s.equals("permission check error")) {
                Log.v("thss","key 验证出错! 错误码 :" + intent.getIntExtra
                        ("error_code", 0)
                        +" ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s
                    .equals("permission check ok")) {
                Log.v("thss","key 验证成功! 功能可以正常使用");
            } else if (s
                    .equals("network error")) {
                Log.v("thss","网络出错");
            }
        }
    }

    //画气泡
    private Bitmap drawbitmap() {
        // Copies the info_bubble drawable into a new mutable ARGB_8888 bitmap of the same size, so
        // text can later be drawn onto the copy.
        Bitmap photo= BitmapFactory.decodeResource(getResources(), R.drawable.info_bubble);
        int width=photo.getWidth();
        int hight=photo.getHeight();
        Bitmap newb =Bitmap.createBitmap( width, hight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newb);
        Paint photoPaint = new Paint();
        canvas.drawBitmap(photo,0,0,photoPaint);
        // Save followed at once by restore leaves the canvas unchanged.
        canvas.save(Canvas.ALL_SAVE_FLAG);//保存
        canvas.restore();
        return newb;
    }
    //写字
    private Bitmap drawtext(Bitmap  background,String info) {
        // Returns a same-size copy of background with info drawn on it.
        int width = background.getWidth();
        int hight = background.getHeight();
        Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888); //create a new bitmap

        Canvas canvas = new Canvas(icon);
        Paint photoPaint = new  Paint();
        photoPaint.setDither(true); //获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true);//过滤一些
        // src and dst are the same size, so the background is drawn 1:1 with no scaling.
        Rect src = new  Rect(0, 0, background.getWidth(), background.getHeight());// 创建一个指定的新矩形的坐标
        Rect dst = new Rect(0, 0, width, hight);// 创建一个指定的新矩形的坐标
        canvas.drawBitmap(background, src, dst, photoPaint);//将photo 缩放或则扩大到 dst使用的填充区photoPaint
        Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); //新建一个画笔
        textPaint.setTextSize(28);//像素
        textPaint.setTypeface(Typeface.DEFAULT_BOLD); //采用默认粗体
        textPaint.setColor(Color.BLACK); //采用的颜色
        // Text is drawn at x 23 with its baseline at y 32, in 28-pixel bold black, and is not
        // wrapped or clipped to fit.
        canvas.drawText(info,23,32, textPaint);//绘制上去字
        canvas.save(Canvas.ALL_SAVE_FLAG);//保存
        canvas.restore();
        return icon;
    }

    //地图上添加信息
    public void showPopAndMarker(List<pointAddInfoModel> points) {
        for(int i=0;i<points.size();i++) {
            Bitmap baseBitmap = null;
            Bitmap labelBitmap= null;
            try {
                // Both bitmaps are recycled in finally at the end of each loop pass, so at most
                // one pair is held at a time.
                baseBitmap = drawbitmap();
                labelBitmap = drawtext(baseBitmap, points.get(i).getInfo());
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(labelBitmap);

                OverlayOptions option = new MarkerOptions()
                        .position(points.get(i).getPoint())
                        .icon(bitmap);
                mBaiduMap.addOverlay(option);

            } finally {
                baseBitmap.recycle();
                labelBitmap.recycle();
            }
        }
    }
}
