/*
 * Drives the home tab: onCreateView binds the views, builds the message handler, then initControl
 * wires the listeners, sends the banner and hot-item requests and opens a progress dialog. Replies
 * come back to handleMessage, which fills the shared fields itemsG, imageUrlList and items, and
 * the banner adapter and the player tap later read them. Scrolling past 60 pixels switches the
 * title bar between its image look and its solid-colour look. The six grid cells open other
 * screens or the login page. The receiver is registered in initControl and removed in
 * onDestroyView.
 */
package com.dorvodex.llonline.android.app.index.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.GAdapter;
import com.dorvodex.llonline.android.app.index.function.FitnessPerson;
import com.dorvodex.llonline.android.app.index.function.GamerunBase;
import com.dorvodex.llonline.android.app.index.function.ShanDBasketBase;
import com.dorvodex.llonline.android.app.index.function.SportsBase;
import com.dorvodex.llonline.android.app.index.function.SportsEvaluation;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.util.ImageUtils;
import com.dorvodex.llonline.android.widget.MyGridView;
import com.dorvodex.llonline.android.widget.ObservableScrollView;
import com.dorvodex.llonline.android.widget.banner.CircleFlowIndicator;
import com.dorvodex.llonline.android.widget.banner.ImagePagerAdapter;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home tab. A banner is built from the INDEX_BANNER response (what 3) and a featured "hot" item
 * from INDEX_HOT (what 4). Both arrive through the handler, and a broadcast on
 * "com.dorvodex.llonline.android.app.index" reloads both.
 */
public class IndexFragment extends BaseFragmnetActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ScrollViewListener {
    View v;
    ViewFlow mViewFlow;
    CircleFlowIndicator mFlowIndicator;
    ListView listView;
    LinearLayout ly1, ly2, ly3, ly4, ly5, player;
    LinearLayout top_rl;
    LinearLayout title_layout;
    MyGridView gridView;
    GAdapter gAdapter;
    /**
     * Entries of the last INDEX_BANNER reply, parsed by Gson as maps; they are handed to the
     * banner adapter along with the URLs derived from them.
     */
    List<Map> itemsG;
    TextView title,desc,vs,vs_time;
    ImagePagerAdapter imagePagerAdapter;
    /**
     * Holds one entry per itemsG element at the same index: its poster as text, or null when the
     * entry has no poster, so the two lists stay aligned.
     */
    List<String> imageUrlList;
    ImageView img,play_icon;
    /**
     * Last INDEX_HOT reply as a map; it is null until a reply has been parsed, and onClick treats
     * null as nothing to play.
     */
    Map<String,Object> items;
    /**
     * Created empty in initControl and passed to each banner adapter.
     */
    List<Map<String,Object>> mapinfo ;
    ObservableScrollView scrollView;
    BroadcastReceiver receiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_index, null);
        reflaceView(view);
        // setHandler must run before initControl, since initControl passes the handler straight to
        // the two requests.
        setHandler();
        initControl();
        return view;
    }

    @Override
    public void reflaceView(View view) {
        title = (TextView) view.findViewById(R.id.title);
        mViewFlow = (ViewFlow) view.findViewById(R.id.mViewFlow);
        mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.mFlowIndicator);
        listView = (ListView) view.findViewById(R.id.listView);
        ly1 = (LinearLayout) view.findViewById(R.id.ly1);
        ly2 = (LinearLayout) view.findViewById(R.id.ly2);
        ly3 = (LinearLayout) view.findViewById(R.id.ly3);
        ly4 = (LinearLayout) view.findViewById(R.id.ly4);
        ly5 = (LinearLayout) view.findViewById(R.id.ly5);
        player = (LinearLayout)view.findViewById(R.id.player);
        top_rl = (LinearLayout) view.findViewById(R.id.top_rl);
        title_layout= (LinearLayout) view.findViewById(R.id.title_layout);
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        title = (TextView) view.findViewById(R.id.title);
        desc = (TextView) view.findViewById(R.id.desc);
        vs = (TextView) view.findViewById(R.id.vs);
        vs_time = (TextView) view.findViewById(R.id.vs_time);
        img = (ImageView) view.findViewById(R.id.img);
        play_icon=(ImageView) view.findViewById(R.id.play_icon);
        scrollView=(ObservableScrollView) view.findViewById(R.id.scrollView);
    }

    /**
     * Runs again on each banner reply, so a reload replaces the adapter and restarts the auto-flow
     * timer with the new list. The pager loops without end, and its start position is a multiple
     * of the image count far from zero, so there are many positions on either side: 4 images start
     * at 4000.
     */
    private void initBanner(List<String> imageUrlList) {
        imagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList, mapinfo, itemsG).setInfiniteLoop(true);
        mViewFlow.setAdapter(imagePagerAdapter);
        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数，
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
        // The indicator is sized to its dots: separation times (count - 1) plus 24, and 5 more on
        // screens at least 1080 pixels wide. With separation 20 and 4 images that is 84, or 89 on
        // a wide screen, and it is centred at the bottom of the banner.
        FrameLayout.LayoutParams framely ;
        if (metrics.widthPixels >= 1080) {
            framely = new FrameLayout.LayoutParams((int) mFlowIndicator.getCircleSeparation()
                    * (imageUrlList.size() - 1) + 24 + 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            framely = new FrameLayout.LayoutParams((int) mFlowIndicator.getCircleSeparation()
                    * (imageUrlList.size() - 1) + 24, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        framely.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mFlowIndicator.setLayoutParams(framely);
    }

    @Override
    public void initControl() {
        player.setOnClickListener(this);
        title.setText( getResources().getString(R.string.indexfragment_index));
        title.setTextColor(getResources().getColor(R.color.white));
        // Focus goes to the top bar and the grid is made non-focusable, so the grid does not take
        // focus and scroll the page down to itself.
        top_rl.requestFocus();
        scrollView.setScrollViewListener(this);
        gridView.setFocusable(false);
        mapinfo = new ArrayList<Map<String,Object>>();
        gAdapter = new GAdapter(getActivity());
        gridView.setAdapter(gAdapter);
        gridView.setOnItemClickListener(this);
        imageUrlList = new ArrayList<String >();
        Config.setFoot(getActivity().getWindow(),0,getResources());
        upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_BANNER, "", handler, 3, false);
        upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_HOT, "", handler, 4, false);
       // The dialog opens after both requests are sent. The handler closes it on the first of
       // messages 3, 4 or 500, so it may close while the other reply is still pending, and a 400
       // reply does not close it.
       AppManager.getInstances().openProgress(getActivity(),"");
        // A reload by broadcast refetches both parts but opens no progress dialog. The receiver is
        // unregistered in onDestroyView.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("thss", "index  receiver  ");
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_BANNER, "", handler, 3, false);
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_HOT, "",  handler, 4,false);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.dorvodex.llonline.android.app.index");
        // A failed registration is only logged; the receiver field is still set, and onDestroyView
        // copes with unregistering it.
        try {
            getActivity().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example after a
            // failed registration, so the call is wrapped and the error only logged.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The switch happens at 60 pixels of scroll: at y = 61 the title shows over the app
        // colour, and at y = 60 or less it is hidden and the image background comes back. Both
        // branches run on every scroll event.
        if(y>60)
        {
            title.setVisibility(View.VISIBLE);
            title_layout.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        else
        {
            title.setVisibility(View.GONE);
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }

    @Override
    public void setHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 3 carries the banner JSON, 4 the hot-item JSON, 400 an error body whose
                // "message" is toasted, and 500 only closes the progress dialog; other codes are
                // ignored.
                switch (msg.what){
                    case 3:
                        try
                        {
                            Gson gson = new Gson();
                            // Cleared first so that a reload does not append to the old URLs.
                            imageUrlList.clear();
                            // Gson parses the raw List type into maps for JSON objects and turns
                            // JSON numbers into Double. Any parse or cast failure skips the banner
                            // rebuild, but the dialog is still closed below.
                            itemsG = gson.fromJson((String) msg.obj,List.class);
                            for(int i=0;i<itemsG.size();i++)
                            {
                                if(itemsG.get(i).get("poster")==null)
                                {
                                    imageUrlList.add(null);
                                }
                                else
                                    imageUrlList.add(itemsG.get(i).get("poster").toString());
                            }
                            initBanner(imageUrlList);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    case 4:
                        try
                        {
                            Gson gson = new Gson();
                            // A reply that parses to null, or has no "hot" key, shows the no-play
                            // text instead.
                            items = gson.fromJson((String) msg.obj,Map.class);
                            if(items!=null)
                            {
                                if(items.size()>0&&items.containsKey("hot"))
                                {
                                    // The name is set before the inner try, so it stays shown even
                                    // if the poster, teams, time or status fields fail. A failure
                                    // stops at the first bad field and leaves the later ones
                                    // unset.
                                    Config.setTextNotNull(desc, (Map) items.get("hot"), "name");
                                    try {
                                        ImageUtils.disImageLoad(getActivity(), ((Map) items.get("hot")).get("poster").toString(), img);
                                        Config.setTextNotNullL(vs, (Map) items.get("hot"), "teams");
                                        Config.setTextNotNull(vs_time,(Map)items.get("hot"),"time");
                                        // live_status arrives as a Double, for example 2 parsed as
                                        // 2.0, and goes through doubleTrans2 before it is matched
                                        // against "1", "2" or "3". Only status 3 makes the icon
                                        // visible; 1 and 2 change the image but leave visibility
                                        // as it was, and any other value changes nothing.
                                        switch (Config.doubleTrans2(Double.valueOf(((Map) items.get("hot")).get("live_status").toString()))) {
                                            case "1":
                                                play_icon.setImageResource(R.mipmap.play_1);
                                                break;
                                            case "2":
                                                play_icon.setImageResource(R.mipmap.play_2);
                                                break;
                                            case "3":
                                                play_icon.setImageResource(R.mipmap.play_4);
                                                play_icon.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    desc.setText(getResources().getString(R.string.nullplay));
                                }
                            }
                            else
                            {
                                desc.setText(getResources().getString(R.string.nullplay));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    case 400:
                        try
                        {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj,Map.class);
                            // Shows the server's message when the error body has one; an
                            // unparsable body is only logged.
                            if(map.containsKey("message"))
                            {
                                Toast.makeText(getActivity(),map.get("message").toString(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.player:
                // A tap only opens the hot item when the last INDEX_HOT response had a "hot" entry
                // with a non-null "link". The item's name, or "" without one, becomes the page title.
                if(items==null)
                    Toast.makeText(getActivity(),getResources().getString(R.string.nullplay),Toast.LENGTH_SHORT).show();
                else
                {
                    if(items.size()>0&&items.containsKey("hot"))
                    {
                        if(((Map) items.get("hot")).containsKey("link")&&((Map) items.get("hot")).get("link")!=null) {
                            Intent intent = new Intent(getActivity(),X5WebActivity.class);
                            intent.putExtra("url",((Map) items.get("hot")).get("link").toString());
                            intent.putExtra("title",Config.notNull((Map) items.get("hot"),"name"));
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(getActivity(),getResources().getString(R.string.nulllink),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                       Toast.makeText(getActivity(),getResources().getString(R.string.nullplay),Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions 0 to 5 each open one screen, and position 4 also passes the tab07 label
        // as "type". Any other position does nothing.
        switch (position)
        {
            case 0:
                Intent intent = new Intent(getActivity(),ShanDBasketBase.class);
                startActivity(intent);
                break;
            case 1:
                 intent = new Intent(getActivity(),GamerunBase.class);
                startActivity(intent);
                break;
            case 2:
                 intent = new Intent(getActivity(), SportsBase.class);
                startActivity(intent);
                break;
            case 3:
                  intent = new Intent(getActivity(), FitnessPerson.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity(), SportsEvaluation.class);
                intent.putExtra("type",getResources().getString(R.string.tab07_tv));
                startActivity(intent);
                break;
            case 5:
                // A non-null token counts as logged in and only shows a toast saying so; otherwise
                // the login screen opens with "result" set to "no".
                if(AppManager.getInstances().token!=null)
                {
                    Toast.makeText(getActivity(),"您已经登录",Toast.LENGTH_SHORT).show();
                }
                else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("result","no");
                    startActivity(intent);
                }
                break;
        }
    }
}
