/*
 * Shows basketball history text fetched from the server, sending the user to log in first when no
 * token is held. initControl builds the handler before any request is made; upLoadGet is given
 * what 1, whose reply fills the context text view, while a 400 reply is parsed as JSON and its
 * message toasted. Login goes through LoginActivity for a result, and the fetch is repeated or the
 * screen closed depending on the result code.
 */
package com.dorvodex.llonline.android.app.index.basket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;

import java.util.Map;

public class BasketballHistoryActivity extends BaseActivity implements View.OnClickListener{
    TextView  title,context;
    LinearLayout back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_inteodiction);
        reflaceView();
        initControl();
    }
    @Override
    public void initControl(){
    	title.setText(getResources().getString(R.string.basketball_history_title));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        handler=new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch(msg.what){
        			case 1:
        				context.setText((String)msg.obj);
        				break;
        			case 400:
        				try {
        					Gson gson=new Gson();
        					// Any parse failure or non-string obj is caught and only printed, so
        					// no toast appears.
        					Map map=gson.fromJson((String)msg.obj, Map.class);
        					if(map.containsKey("message")){
        						Toast.makeText(BasketballHistoryActivity.this,map.get("message").toString(), Toast.LENGTH_SHORT).show();
        					}
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        				break;
        		}
        	}
        };
        if(AppManager.getInstances().token!=null){
			upLoadGet(AppConstants.WEB_URL+"篮球历史", "", handler, 1,true);
		}else{
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("result", "yes");
			startActivityForResult(intent,1);
		}
    }
    @Override
    public void reflaceView(){
        title=(TextView) findViewById(R.id.title);
        context=(TextView)findViewById(R.id.context);
        back=(LinearLayout) findViewById(R.id.back);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// The switch is on resultCode, not requestCode: 1 repeats the history request, 500 shows a
		// toast and finishes; any other code leaves the screen without fetched content.
		switch(resultCode){
		case 1:
			upLoadGet(AppConstants.WEB_URL+"篮球历史", "", handler, 1,true);
			break;
		case 500:
			Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
                }
        
    }
}
