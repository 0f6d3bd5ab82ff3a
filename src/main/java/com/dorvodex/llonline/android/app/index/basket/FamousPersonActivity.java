/*
 * Lists famous persons fetched from the server and opens a detail screen for a tapped row.
 * onCreate looks up the views, then builds the handler, then calls initControl, which creates
 * listX and its adapter and starts the request with what 3; this order lets the request use the
 * handler and lets the reply append to an existing list. The reply is parsed into items, a list of
 * maps kept for clicks, and each map becomes one FamousPEnjoy in listX. A 400 reply has its
 * message field shown as a toast.
 */
package com.dorvodex.llonline.android.app.index.basket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.FamousPAdapter;
import com.dorvodex.llonline.android.app.index.info.FamousPersonInfo;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.FamousPEnjoy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamousPersonActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    TextView  title;
    LinearLayout back,inset_ly;
    ListView listView;
    List<FamousPEnjoy> listX;
    FamousPAdapter famousPAdapter;
    /**
     * Raw parsed rows; onItemClick passes the map at the tapped position to the detail screen.
     */
    List<Map<String ,Object>> items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_famous_person);
        reflaceView();
        setHandler();
        initControl();
    }
    @Override
    public void reflaceView(){
        title=(TextView) findViewById(R.id.title);
        back=(LinearLayout) findViewById(R.id.back);
        inset_ly=(LinearLayout)findViewById(R.id.inset_ly);
        listView=(ListView) findViewById(R.id.listView);
    }
    public void setHandler(){
        handler=new Handler(){
            @SuppressWarnings("unchecked")
			@Override
            public void handleMessage(Message msg) {
                   switch (msg.what){
                       case 3:

                           Gson gson=new Gson();
                           // Gson parses the body into a raw List whose elements are used as maps
                           // of field name to value.
                           items = gson.fromJson((String)msg.obj, List.class);
                           for(int i=0;i<items.size();i++){
                               FamousPEnjoy famousPEnjoy =new FamousPEnjoy();
                               // A missing photo key and a null photo both give an empty url, so
                               // setUrl never receives null; name below follows the same rule.
                               if(items.get(i).containsKey("photo")){
                            	   if(items.get(i).get("photo")!=null){
                            		   famousPEnjoy.setUrl(items.get(i).get("photo").toString());   
                            	   }else{
                            		   famousPEnjoy.setUrl("");
                            	   }
                                   
                               }else{
                                   famousPEnjoy.setUrl("");
                               }

                               if(items.get(i).containsKey("name")){
                            	   if(items.get(i).get("name")!=null){
                            		   famousPEnjoy.setName(items.get(i).get("name").toString());  
                            	   }else{
                            		   famousPEnjoy.setName("");
                            	   }
                                   
                               }else{
                            	   famousPEnjoy.setName("");
                               }
                               
                               // Entries are appended in the order of items, and only one request
                               // is made, in initControl, so a row's position in listX matches its
                               // map's position in items.
                               listX.add(famousPEnjoy);
                               
                           }
                           // inset_ly is visible only when the reply produced no entries, and
                           // hidden otherwise.
                           if(listX.size()>0){
                        	   inset_ly.setVisibility(View.GONE);
                           }else{
                        	   inset_ly.setVisibility(View.VISIBLE);
                           }
                           // The adapter was built over listX in initControl, and
                           // notifyDataSetChanged asks the list view to redraw after the appends.
                           famousPAdapter.notifyDataSetChanged();
                           break;
                       case 400:
                    	   try {
         					Gson g=new Gson();
         					// Any failure while parsing the error body is printed and no toast is
         					// shown.
         					Map map=g.fromJson((String)msg.obj, Map.class);
         					if(map.containsKey("message")){
         						Toast.makeText(FamousPersonActivity.this,map.get("message").toString(), Toast.LENGTH_SHORT).show();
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
    public void initControl(){
        Config.setFoot(getWindow(),1,getResources());
        title.setText(getResources().getString(R.string.famous_person_title));
        title.setTextColor(getResources().getColor(R.color.white));
        listX=new ArrayList<FamousPEnjoy>();
        famousPAdapter = new FamousPAdapter(this,listX);
        listView.setAdapter(famousPAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        // The reply arrives on handler with what 3, matching the case that fills listX.
        upLoadGet(AppConstants.SERVER_URL+AppConstants.FAMOUS+"pape=1", "", handler, 3,false);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Intent intent = new Intent(FamousPersonActivity.this, FamousPersonInfo.class);
        // The map is cast to Serializable to use the putExtra overload that carries it to
        // FamousPersonInfo under the key map.
        intent.putExtra("map",(Serializable) items.get(pos));
        startActivity(intent);
    }
}
