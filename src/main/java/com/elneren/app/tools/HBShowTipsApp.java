/*
 * Activity that shows a tip screen: a title and a text from the "title" and "key" extras, plus
 * optional "qq" and "bottom" lines that become visible only when they are non-empty. Both the back
 * button and the BACK key close it.
 */
package com.elneren.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;

public class HBShowTipsApp extends Activity{
	private Button cancel;
	private TextView titleView;
	private TextView textView;
	private TextView qqView;
	private TextView bottomView;
	private String   qq     = ""; 
	private String   bottom = "";
	private Context  context;
	
	private View.OnClickListener cancel_listen = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finishActivity();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_descrip_info);
		context = this;
		cancel  = (Button) findViewById(R.id.back_but);
		cancel.setOnClickListener(cancel_listen);
		qqView     = (TextView) findViewById(R.id.qq_content);
		bottomView = (TextView) findViewById(R.id.bottom_content);
		
		//设置半透明背景
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.activity_layout), 85);
		
		 /** 用于接收来自调用者的值. */
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, the title and description views keep their layout text, and both
		// optional lines stay as they are.
		if(bundle!=null){
			titleView = (TextView) findViewById(R.id.back_center_text);
			textView  = (TextView) findViewById(R.id.description_content);
			textView.setText(bundle.getString("key"));
			titleView.setText(bundle.getString("title"));
			
			try{
				qq     = bundle.getString("qq");
				bottom = bundle.getString("bottom");
			}catch(Exception e){}
		}	
		
		// qq is null when that extra is absent, hence the null check.
		if(qq!=null && !qq.equals("")){
			qqView.setText(qq);
			qqView.setVisibility(View.VISIBLE);
		}
		
		if(bottom!=null && !bottom.equals("")){
			bottomView.setText(bottom);
			bottomView.setVisibility(View.VISIBLE);
		}
	}
	
	private void finishActivity(){
        finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first BACK event, not to auto-repeats; every
		// other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return false;
	}
}
