/*
 * Shows a pushed message or forwards to its link. With the localpush extra set, it opens the
 * messagelink target at once and closes. Otherwise it shows the body and button text from the
 * intent and waits for the button. The button's handler closes the screen, reports the push_id if
 * there is one, and routes by messagelinktype.
 */
package com.melrilio.oem.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;

public class KcShowMsg extends Activity {
	private static final String TAG = "ConnectionService";
	private TextView notice_content;
	private Button notice_button ;
	private String type;
	private String link;
	private String content;
	private String buttonText;
	private	String push_id,ext_flag; 
	private Context mContext = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_notice_display);
		Intent intent=getIntent();
		//取得标识区分是否是推送，判断打开方式
		boolean fromLocalPush = intent.getBooleanExtra("localpush",false);
		if(fromLocalPush){
			//如果是從本地打開的就直接執行跳轉
			link = intent.getStringExtra("messagelink");
			 //如果aty list的大小爲0 通過action跳轉到主界面
			if (KcApplication.getInstance().getActivitySize() == 0) {
				Intent intentGo = new Intent(KcUserConfig.getDataString(mContext, "DfineGoMainAction"));
					 intentGo.putExtra("messagelink", link);
					 startActivity(intentGo);
					 } else {
						 KcUtil.showActivity(link, true, mContext);
					 }
			finish();
		}else{
			//非本地跳转标识，是推送信息提起的，走传统的方式
			notice_content = (TextView) findViewById(R.id.notice_content);
			 notice_button = (Button) findViewById(R.id.notice_buttontext);
	        content = intent.getStringExtra("messagebody");
	        link = intent.getStringExtra("messagelink");
	        type = intent.getStringExtra("messagelinktype");
	        //button 按钮文字
	        buttonText = intent.getStringExtra("messagebuttontext");
	        push_id = intent.getStringExtra("push_id");
	        ext_flag = KcCoreService.rtNoNullString(intent.getStringExtra("ext_flag"));
	        // Missing or empty extras leave the layout's default texts in place.
	        if (content !=null && content.length() > 0) {
	        	notice_content.setText(content);
	        }
	        if (buttonText !=null && buttonText.length() > 0) {
				notice_button.setText(buttonText);
			}      
	        notice_button.setOnClickListener(goKcActivity);
		}
       
      
       
    }

    private View.OnClickListener goKcActivity = new View.OnClickListener() {
        public void onClick(View v) {
        	// finish only schedules the close, so the starts below still run from this activity.
        	finish();
        	if(	push_id !=null && push_id.length()>0){
        		KcUtil.StartfeedBack(mContext, push_id,ext_flag);
        	}
        	//分两种情况 当程序已经被激活 就直接跳转 否则就激活整个程序
        	if("in".equals(type)){
        	 //如果act list的大小爲0 通過action跳轉到主界面
    		if (KcApplication.getInstance().getActivitySize() == 0) {
    					Intent intent = new Intent(KcUserConfig.getDataString(mContext, "DfineGoMainAction"));
    					 intent.putExtra("messagelink", link);
    					 startActivity(intent);
    					 }else {
    							 KcUtil.showActivity(link, true, mContext);
    						 }
        	}else if("out".equals(type)){
        		 // An out link goes to whichever app handles ACTION_VIEW for its URI, for example
        		 // a browser for an http address.
        		 Uri uri = Uri.parse(link);
        		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		 startActivity(intent);
        	}
           
        }
    };
}
