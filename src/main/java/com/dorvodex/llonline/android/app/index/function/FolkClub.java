/*
 * Shows a list of records built from name, contact, phone, address and images fields, and opens a
 * detail screen for the tapped one. onCreate binds the views and installs the Handler. initControl
 * then requests the list if a token is present, or starts LoginActivity for a result if not. The
 * response returns to the Handler as message 3, which fills items with the raw maps and listX with
 * the adapter's rows at matching indexes, so a tap can hand the right map on. The same Handler
 * shows a server message on 400 and clears the token and restarts login on 401, and
 * onActivityResult decides whether to load or close.
 */
package com.dorvodex.llonline.android.app.index.function;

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
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.TrainingAAdapter;
import com.dorvodex.llonline.android.app.index.info.FolkClubInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.TrainingAEnjoy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolkClub extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	TextView title;
	TrainingAAdapter trainingAAdapter;
	LinearLayout next,back,inset_ly;
    /**
     * The adapter's rows: created once in initControl and only appended to afterwards, so the
     * object given to trainingAAdapter stays the one in use.
     */
    List<TrainingAEnjoy>listX;
    /**
     * Raw maps of the latest response, replaced on each one and indexed by the clicked row
     * position in onItemClick.
     */
    List<Map> items;
     ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basketball_stadium);
		reflaceView();
		// Must run before initControl, which passes handler to upLoadGet for the first request.
		setHandler();
		initControl();
	}
	public void reflaceView() {
		 title=(TextView)findViewById(R.id.title);
		 next=(LinearLayout)findViewById(R.id.next);
		 back=(LinearLayout)findViewById(R.id.back);
		 inset_ly=(LinearLayout)findViewById(R.id.inset_ly);
		 listView=(ListView)findViewById(R.id.listView);
	}
	public void setHandler() {
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 3:
					try{
						Gson gson = new Gson();  
						// Gson turns an untyped JSON array into a List whose objects arrive as
						// Maps, which is why each element can be read with get by key.
						items =gson.fromJson((String)msg.obj, List.class); 
					// If any record throws here, the outer catch ends the whole loop: rows added
					// so far stay in listX, but the empty-view update and notifyDataSetChanged are
					// skipped.
					for(int i=0;i<items.size();i++){
						TrainingAEnjoy training=null;
                        // Only the first image is used. A record without "images" gets an empty
                        // image string, and a missing name, contact, phone or address an empty text.
                        List<String> images=(List<String>) items.get(i).get("images");
                        if(images!=null&&!images.isEmpty()){
                        	  training=new TrainingAEnjoy(
                            		   images.get(0),
                            		   Config.notNull(items.get(i),"name"),Config.notNull(items.get(i),"contact"),
                            		   Config.notNull(items.get(i),"phone"),Config.notNull(items.get(i),"address"));
                        }else{
                        	  training=new TrainingAEnjoy(
                            		  "",
                            		   Config.notNull(items.get(i),"name"),Config.notNull(items.get(i),"contact"),
                            		   Config.notNull(items.get(i),"phone"),Config.notNull(items.get(i),"address"));
                        }
						listX.add(training);
					}
					// inset_ly is the empty-state view, hidden once at least one row exists and
					// shown when the response held no records.
					if(listX.size()>0){
						inset_ly.setVisibility(View.GONE);
					}else{
						inset_ly.setVisibility(View.VISIBLE);
					}
					trainingAAdapter.notifyDataSetChanged();
					}catch(Exception e){	
					e.printStackTrace();
				}
			   break;
			   case 400:
				   try{
			    	Gson gson = new Gson();  
					Map<String, Object> map =gson.fromJson((String)msg.obj, Map.class); 
					// A 400 body is read as a JSON object and only its message key is shown; a
					// body that is not an object fails to parse and is only logged.
					if(map.containsKey("message")){
						Toast.makeText(FolkClub.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
					}
					
					}catch(Exception e){
			    	e.printStackTrace();
			    	
			    }
			    break;
		      case 401:
		    	  // A 401 drops the shared token so AppManager no longer reports a login, then
		    	  // reopens LoginActivity with request code 1; its outcome comes back through
		    	  // onActivityResult.
		    	  AppManager.getInstances().token=null;
		    	   Intent intent = new Intent(
						FolkClub.this,
						LoginActivity.class);
				intent.putExtra("result", "yes");
				startActivityForResult(
						intent, 1);
		    	   break;
				}
			}
		};
		
	}

	public void initControl() {
		Config.setFoot(getWindow(), 1, getResources());
		 title.setText(getResources().getString(R.string.header_tv4));
		 title.setTextColor(getResources().getColor(R.color.white));	 
		 listX=new ArrayList<TrainingAEnjoy>();
		 trainingAAdapter=new TrainingAAdapter(this, listX);
		 listView.setAdapter(trainingAAdapter);
		 listView.setDivider(null);
		 listView.setOnItemClickListener(this);
		back.setOnClickListener(this);	
		// With no token no request is made here; loading waits until onActivityResult receives
		// result code 1 after login.
		if(AppManager.getInstances().token!=null){
			 upLoadGet(AppConstants.SERVER_URL+AppConstants.INDEX_CLUB+"pape=1", "", handler, 3, true);
		}else{
		 Intent intent=new Intent(this,LoginActivity.class);
		 intent.putExtra("result", "yes");
		 startActivityForResult(intent, 1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: 1 loads the list, 500 shows a not-logged-in
		// toast and closes the screen, and any other result leaves the list as it is.
		switch (resultCode) {
		case 1:
		 upLoadGet(AppConstants.SERVER_URL+AppConstants.INDEX_CLUB+"pape=1", "", handler, 3, true);
        break;
		case 500:
			Toast.makeText(FolkClub.this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	};
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,FolkClubInfo.class);
		// position indexes items directly, which relies on items and listX holding one entry per
		// record in the same order; the map travels as a Serializable extra under the key map.
		intent.putExtra("map", (Serializable)items.get(position));
		startActivity(intent);
	}
	

}
