/*
 * Startup advert screen: it asks the server for an advert list, then shows up to three adverts in
 * turn while a countdown runs. It opens IndexActivity when the countdown reaches zero or the skip
 * area is tapped, and at once if no advert arrives. onCreate must find the views and build the
 * handler before initControl, because the request made there reports back through that handler.
 * The reply branch keeps the params list in adverts and starts an AdvertThread. Its message 101
 * ticks decide which advert Glide loads and move num, which the image tap uses to pick the link to
 * open.
 */
package com.dorvodex.llonline.android.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.service.AdvertThread;

import java.util.List;
import java.util.Map;

/**
 * 开机广告轮播
 */
public class AdvertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the current advert and is also the tap target that opens that advert's link.
     */
    ImageView img;
    /**
     * Skip area: tapping it goes to IndexActivity without waiting for the countdown.
     */
    LinearLayout gohome;
    /**
     * Shows the latest second value carried by message 101.
     */
    TextView time;
    /**
     * Stays null until a non-empty advert list arrives. The reply branch uses that null to decide
     * to leave at once, and the skip and key handlers check it before use.
     */
    AdvertThread advertThread;
    /**
     * Whole parsed reply. Gson turns a JSON object into a Map, so the params array arrives as a
     * List and each of its objects as a Map.
     */
    Map<String, Object> items;
    /**
     * Raw list taken from params. Each entry is read as a Map with type, path and link keys, and
     * only the first three entries are ever shown.
     */
    List adverts;
    /**
     * One-based index of the advert last loaded, from 1 for adverts.get(0) to 3 for
     * adverts.get(2). initControl starts it at 1, and the 101 branch moves it as each advert is
     * loaded.
     */
    int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        // The views and the handler must exist before initControl sends the request, since the
        // reply handling writes to them.
        reflaceView();
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        img = (ImageView) findViewById(R.id.img);
        time = (TextView) findViewById(R.id.time);
        gohome = (LinearLayout) findViewById(R.id.gohome);
    }

    @SuppressLint("HandlerLeak")
    public void setHandler() {
        // Message 3 carries the advert list response, and 500 an error reply handled the same way.
        // Message 101 carries an Integer that drives the countdown text and the advert switching.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 500:
                    case 3: {
                        try {
                            Gson gson = new Gson();
                            // An empty body gives null here, and text that is not a JSON object,
                            // or an obj that is not a String, throws. The catch below logs it,
                            // advertThread stays null, and the screen leaves for IndexActivity.
                            items = gson.fromJson((String) msg.obj, Map.class);
                            if (items != null && items.size() > 0) {
                                if (items.containsKey("params")) {
                                    // params must be a JSON array; any other value makes this cast
                                    // throw, and it is then handled like a missing list.
                                    adverts = (List) items.get("params");
                                    if (adverts != null && adverts.size() > 0) {
                                        // The value 6 matches the highest second the 101 branch
                                        // switches on, the tick that loads the first advert.
                                        advertThread = new AdvertThread(
                                                AdvertActivity.this, handler, 6);
                                        advertThread.start();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without adverts no countdown runs, so the screen moves on at once.
                        if (advertThread == null) {
                            Intent intent = new Intent(AdvertActivity.this, IndexActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    }
                    case 101: {
                        try {
                            // An obj that is not an Integer throws here, and the catch at the end
                            // of this branch drops the tick.
                            int second = (Integer) msg.obj;
                            time.setText(String.valueOf(second));
                            // A tick of zero starts IndexActivity. The second != 0 tests below
                            // keep this last tick from also loading an advert.
                            if (second == 0) {
                                Intent intent = new Intent(AdvertActivity.this, IndexActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            // With three or more adverts each gets two seconds. Tick 6 loads entry
                            // 0 and sets num to 1, tick 4 loads entry 1 with num 2, and tick 2
                            // loads entry 2 with num 3. Entries past the third are never shown.
                            // The % 2 test only lets even values through to a switch that already
                            // picks them out.
                            if (adverts.size() >= 3) {
                                if (second % 2 == 0 && second != 0) {
                                    switch (second) {
                                        case 2:
                                            num = 3;
                                            // Image and gif entries load the same way, and
                                            // DiskCacheStrategy.SOURCE keeps the downloaded
                                            // original in Glide's disk cache. Any other type still
                                            // moves num but loads nothing, so the previous picture
                                            // stays. A missing type or path key throws, and the
                                            // catch at the end of the branch swallows it.
                                            if (((Map) adverts.get(2)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(2)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(2)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(2)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        case 4:
                                            num = 2;
                                            if (((Map) adverts.get(1)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(1)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(1)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(1)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        case 6:
                                            num = 1;
                                            if (((Map) adverts.get(0)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(0)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // With exactly two adverts each gets three seconds: tick 6 loads entry
                            // 0 with num 1, and tick 3 loads entry 1 with num 2. For ticks 6 down
                            // to 0, ticks 6 to 4 show the first advert, 3 to 1 show the second,
                            // and 0 leaves.
                            if (adverts.size() == 2){
                                if (second % 3 == 0 && second != 0) {
                                    switch (second) {
                                        case 3:
                                            num = 2;
                                            if (((Map) adverts.get(1)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(1)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(1)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(1)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        case 6:
                                            num = 1;
                                            if (((Map) adverts.get(0)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(0)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // A single advert is loaded once, on tick 6, and num stays at 1.
                            if (adverts.size() == 1){
                                if (second % 6 == 0 && second != 0) {
                                    switch (second) {
                                        case 6:
                                            num = 1;
                                            if (((Map) adverts.get(0)).get("type").toString().equals("image")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            if (((Map) adverts.get(0)).get("type").toString().equals("gif")) {
                                                Glide.with(AdvertActivity.this)
                                                        .load(((Map) adverts.get(0)).get("path").toString())
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                        .into(img);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 0, getResources());
        // The server reply is handled by the handler's case 3 branch built in setHandler.
        upLoadGet(AppConstants.SERVER_URL + AppConstants.ADVERT_VIEW, "",
                handler, 3, false);
        gohome.setOnClickListener(this);
        img.setOnClickListener(this);
        // num starts at 1, so a tap before the first tick targets the first advert; the tap
        // handler still checks adverts before reading it.
        num = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gohome: {
                // The thread exists only if adverts arrived. Its flag is cleared before
                // IndexActivity is opened, the same step onKeyDown takes.
                if (advertThread != null) {
                    advertThread.setFlag(false);
                }
                Intent intent = new Intent(AdvertActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            // Opening the link neither finishes this screen nor touches the countdown thread.
            case R.id.img:
                Uri content_url = null;
                // Before the advert list arrives, or when it holds no advert at num, there is no
                // link to open.
                if (adverts == null || adverts.size() < num) {
                    break;
                }
                // num is matched as text. For example, with num 2 the link of adverts.get(1) is
                // opened. Uri.parse turns the link into the data of an ACTION_VIEW intent, and
                // Android picks the app that views it.
                switch (String.valueOf(num)) {
                    case "1":
                        content_url = Uri.parse(((Map) adverts.get(0)).get("link").toString());
                        break;
                    case "2":
                        content_url = Uri.parse(((Map) adverts.get(1)).get("link").toString());
                        break;
                    case "3":
                        content_url = Uri.parse(((Map) adverts.get(2)).get("link").toString());
                        break;
                    default:
                        break;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    /**
     * Any key press, not only back, clears the countdown thread's flag before the default key
     * handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (advertThread != null) {
            advertThread.setFlag(false);
        }
        return super.onKeyDown(keyCode, event);
    }
}
