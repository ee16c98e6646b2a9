/*
 * Collects a recharge card number, password and amount, plus a target account when recharging
 * someone else, and sends them as one request. onCreate reads CHARGE_TYPE, TITLE and CHARGE_SELF
 * from the intent, shows the account fields only for recharges for others, and calls initFillInfo.
 * initFillInfo sets cardLen and pswLen for the card type and caps the input lengths. The click
 * listener validates the fields against those same lengths in a fixed order; if every check
 * passes, it builds a comma-separated payload and passes it to HBServiceApp with a dialog handler
 * that reports the result.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;

/**
 * 功能：手工充值
 *
 */
public class HBHandFillApp extends Activity{
	private HBHandFillApp context;
	private EditText cardnum;
	private EditText password;
	private EditText money;
	private EditText account;
	private EditText confir_acc;
	private TextView title;
	private TextView note;
	private Button fill_btn;
	private Button cancel_btn;
	private String chatge_type="";
	/**
	 * These defaults of 20 remain when CHARGE_TYPE matches no known code; submit requires the
	 * entered length to equal them exactly.
	 */
	private int cardLen=20;
	private int pswLen=20;
	private boolean isSelf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_view);
		context=this;
		
		cardnum=(EditText)findViewById(R.id.fill_cardnum);
		password=(EditText)findViewById(R.id.fill_password);
		money=(EditText)findViewById(R.id.fill_money);
		note=(TextView)findViewById(R.id.fill_note);
		title =(TextView)findViewById(R.id.center_text);
		
		//背景颜色
		HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
		
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// Without a bundle, chatge_type stays "" and isSelf stays false, so the account fields
			// are shown.
			chatge_type=bundle.getString("CHARGE_TYPE");
			title.setText(bundle.getString("TITLE"));
			isSelf=bundle.getBoolean("CHARGE_SELF");
		}
		
		//为别人充值
		if(!isSelf){
			// account and confir_acc stay null when recharging self; the validation below checks
			// for null before reading them.
			findViewById(R.id.linear_fill).setVisibility(View.VISIBLE);
			account=(EditText)findViewById(R.id.fill_account);
			confir_acc=(EditText)findViewById(R.id.fill_confir_account);
		}
			
		// initFillInfo throws if chatge_type is null; the catch lets the screen open, but in that
		// case no length filters are set.
		try{
			initFillInfo();	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		HBSoftKeyAction sofyKey=new HBSoftKeyAction(context);
		money.setOnKeyListener(sofyKey.keyListen);
		
		fill_btn =(Button)findViewById(R.id.right_but);
		cancel_btn =(Button)findViewById(R.id.left_but);
		
		fill_btn.setText("充值");
		fill_btn.setOnClickListener(clicklistener);
		cancel_btn.setOnClickListener(clicklistener);
	}
	
	/**
	 * 功能：编辑充值信息提示
	 */
	private void initFillInfo(){
		
		// The amount field is capped at 4 characters for every card type.
		int moneyLen=4;
		String noteInfo="";
		
		if(chatge_type.equals("0")){ //蛙聊
			cardLen=15;
			pswLen=8;
			noteInfo="本卡为蛙聊（19talk）公司独家发行，只能为蛙聊账户储值。卡号15位，密码8位。所填金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。";
		}else if(chatge_type.equals("1")){ //移动
			cardLen=17;
			pswLen=18;
			noteInfo="此卡为移动公司发行，卡号17位，密码18位。所填金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。";
		}else if(chatge_type.equals("2")){ //联通
			cardLen=15;
			pswLen=19;
			noteInfo="此卡为移动公司发行，卡号15位，密码19位。所填金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。";
		}else if(chatge_type.equals("3")){ //全国
			cardLen=19;
			pswLen=18;
			noteInfo="支持卡号19位，密码18位，卡号的第四位为1，面额50、100的全国卡。";
		}
		// The filters only cap typing, so shorter input is still possible; for a mobile card, for
		// example, 17 and 18 are caps here and exact lengths at submit.
		cardnum.setFilters(new InputFilter[ ] { new InputFilter.LengthFilter(cardLen) });
		password.setFilters(new InputFilter[ ] { new InputFilter.LengthFilter(pswLen) });
		money.setFilters(new InputFilter[ ] { new InputFilter.LengthFilter(moneyLen) });
		
		note.setText(noteInfo);
	}
	
	
	
	/**
	 * 功能：按钮监听事件
	 */
	private View.OnClickListener clicklistener=new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.left_but:
				//关闭当前Activity
				finish();
				break;
				
				//充值按钮
			case R.id.right_but:
				//各种空值内容提示
				if(cardnum.getText().toString().equals("") &&
						password.getText().toString().equals("") &&
						money.getText().toString().equals("")){
					// The combined message appears only when all three fields are empty; otherwise
					// the checks run in order (card, card length, password, password length,
					// amount, account, confirmation) and only the first failure is reported.
					HBDialogApp.notifyUser(context, "您输入的内容为空，请输入内容。", 0);
					
				}else if(cardnum.getText().toString().equals("")){
					HBDialogApp.notifyUser(context, "您输入的充值卡为空，请输入充值卡卡号。", 0);
					
				}else if(cardnum.getText().toString().length()!=cardLen){
					HBDialogApp.notifyUser(context, "您输入的充值卡卡号错误，请核对您的充值卡卡号重新输入。", 0);
					
				}else if(password.getText().toString().equals("")){
					HBDialogApp.notifyUser(context, "您输入的充值卡密码为空，请输入充值卡密码。", 0);
					
				}else if(password.getText().toString().length()!=pswLen){
					HBDialogApp.notifyUser(context, "您输入的充值卡密码错误，请核对您的充值卡密码重新输入。", 0);
					
				}else if(money.getText().toString().equals("")){
					HBDialogApp.notifyUser(context, "您输入的充值金额为空，请输入您的充值卡面额。", 0);
					
				}else if(!isSelf &&(account!=null && account.getText().toString().equals(""))){
					HBDialogApp.notifyUser(context, "您输入的充值账号或电话号码为空，请输入您需要充值的蛙聊账号或电话号码。", 0);
					
				}else if(!isSelf &&(account!=null && 
						!account.getText().toString().equals(confir_acc.getText().toString()))){
					HBDialogApp.notifyUser(context, "您两次输入的充值账号或电话号码不一致，请核对后再输入。", 0);
					
				}else{
					
					// The reply goes to HBShowDialogInfo's handler, so this screen does not
					// process the result itself.
					HBServiceApp service=new HBServiceApp(new HBShowDialogInfo(context,true).handler,context,true);
					
					//拼接请求参数
					StringBuffer buffer= new StringBuffer();
					String cd="0004";
					String ct="0";
					// Payload example: account "A" recharging target "B" with card "123", amount
					// "50" and password "xyz" gives "A,B,123*50,xyz"; when recharging self the
					// target is left out, giving "A,123*50,xyz".
					buffer.append(HBSystemInfo.getAccount()+",");
					
					if(!isSelf){
						ct="1";	//1:代充值
						buffer.append(account.getText().toString()+",");
					}
					
					buffer.append(cardnum.getText().toString()).append("*");
					buffer.append(money.getText().toString()).append(",");
					buffer.append(password.getText().toString());
					// Sends request code "0004" with chatge_type as the card type and ct "0" for
					// self or "1" for someone else.
					service.acc_fill_mennage(cd, buffer.toString(), chatge_type,ct);
				}
				
				break;
			}
		}
	};
	
	/**
	 * 按钮操作
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back event finishes the activity; held-key repeats return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 第一次点击按钮进入
			if (event.getRepeatCount() == 0) {
				finish();
				ret = true;
			}
		}
		return ret;
	}

}
