/*
 * Lets the user set a recommender account. The input field is prefilled from the "Recomment"
 * extra, and OK validates the entry before sending sys_manage with code "0002" and the account
 * through HBServiceApp. Replies go to an HBShowDialogInfo handler, and cancel or the first
 * back-key event closes the screen.
 */
package com.elneren.app.acc;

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
import com.elneren.app.tools.HBShowDialogInfo;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.app.HBServiceApp;

public class HBSetRecommendApp extends Activity{
	private Context context;
	private Button okbtn;
	private Button cancelbtn;
	private EditText recom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acc_setrecommend);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		context = this;
		recom = (EditText) findViewById(R.id.recommend_acc);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
		HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
		recom.setOnKeyListener(sofyKey.keyListen);
		// The launching intent must carry extras, since getExtras is used without a null check. A
		// missing "Recomment" key leaves the field empty.
		recom.setText(bundle.getString("Recomment"));
		okbtn = (Button) findViewById(R.id.right_ok_but);
		cancelbtn = (Button) findViewById(R.id.left_ok_but);
		TextView title = (TextView)findViewById(R.id.center_ok_text);
		title.setText("设置推荐人");
		okbtn.setOnClickListener(setListener);
		cancelbtn.setOnClickListener(cancleListener);
	}
	private View.OnClickListener setListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty input and input longer than 10 characters are rejected with a notice. Exactly
			// 10 characters passes.
			if(recom.getText().toString()==null||recom.getText().toString().equals("")){
				HBDialogApp.notifyUser(context, "请输入设置的推荐人账号。", 0);
			}else if(recom.getText().toString().length()>10){
				HBDialogApp.notifyUser(context, "账号不能超过十位，请重新输入。", 0);
			}else{
				// The reply is shown through HBShowDialogInfo's handler, and this screen stays
				// open after the request is sent.
				HBShowDialogInfo info = new HBShowDialogInfo(context,true);
				HBServiceApp service = new HBServiceApp(info.handler, context,true);
				service.sys_manage("0002",recom.getText().toString());
			}
		}
	};
	private View.OnClickListener cancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
