/*
 * Collects a subject and body for an email to an address passed in the "email_address" extra, then
 * hands the message to the system chooser through an ACTION_SEND intent. The send button first
 * checks that the subject and body are filled, then checks the address with isEmail, and only then
 * builds the intent and finishes. Cancel and the back key simply finish.
 */
package com.elneren.app.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.util.HBDialogApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HBSendEmailApp extends Activity{
	
	private Button sendbtn;
	private Button cancelbtn;
	private EditText email_subject;
	private EditText content;
	private Context context;
	/**
	 * Shows the recipient; its text, not the extra itself, is the address that gets sent.
	 */
	private TextView toFriend;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_email);
        context=this;
        
        toFriend=(TextView) findViewById(R.id.email_address);
        email_subject=(EditText) findViewById(R.id.email_theme);
        content=(EditText) findViewById(R.id.email_content);
        sendbtn=(Button)findViewById(R.id.com_email_send);
        cancelbtn=(Button)findViewById(R.id.com_email_cancel);
        
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back), 85);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back1), 85);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back2), 85);
   
        sendbtn.setOnClickListener(clickListener);
        cancelbtn.setOnClickListener(clickListener);	
        
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The bundle and the "email_address" extra are both dereferenced with no null check; an
		// empty value leaves the view's layout text in place.
		if (!bundle.get("email_address").toString().equals("")) {
            toFriend.setText(bundle.get("email_address").toString());
            
        }
    }
    
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.com_email_send:
				// The combined check comes first so that the message naming both fields wins when
				// both are empty; each branch returns before any intent is built.
				if(email_subject.getText().toString().equals("") && content.getText().toString().equals("")){
					HBDialogApp.notifyUser(context,"邮件的主题和内容为空。", 0);
					return;
				}
				else if(email_subject.getText().toString().equals("")){
					HBDialogApp.notifyUser(context,"邮件的主题为空。", 0);
					return;
				}
				else if(content.getText().toString().equals("")){
					HBDialogApp.notifyUser(context,"邮件的内容为空。", 0);
					return;
				}
				
				Intent i=new Intent(Intent.ACTION_SEND);
				String email_add=toFriend.getText().toString();
				
				if(isEmail(email_add)){
					try {
						i.setType("text/plain");
						// EXTRA_EMAIL takes an array of addresses, here a single one.
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { email_add});
						i.putExtra(Intent.EXTRA_SUBJECT,email_subject.getText().toString());
						i.putExtra(Intent.EXTRA_TEXT,content.getText().toString());
						// If starting the chooser throws, finish is skipped and the screen stays
						// open behind the failure notice.
						startActivity(Intent.createChooser(i, "请选择邮件"));
						finish();
					} 
					catch (Exception e) {
						HBDialogApp.notifyDialog(context, "确定", "提示", "发送失败，请检查您的GMail邮箱是否登陆！");
					}	
				}
				else{
					HBDialogApp.notifyDialog(context, "确定", "提示", "您的GMail邮箱地址不规范");
				}
				break;
			case R.id.com_email_cancel:
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 判断输入的是否是Email
	 */
	public static boolean isEmail(String strEmail) { 
		String strPattern = "^[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";        
		Pattern p = Pattern.compile(strPattern);        
		Matcher m = p.matcher(strEmail);       
	
		return m.matches(); 
   }	    
	
	/**
	 * Closes only on the first back press; every other key is left unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return false;
	}
}
