/*
 * Account login form. onCreate prefills the alias with the stored phone, or with the stored
 * account when no phone is saved, and fills in the stored password. With both fields empty, OK
 * clears the stored identity. Otherwise it validates the input, saves the phone or account and the
 * password to HBSystemInfo, and runs a QueryServerInfo on a new thread. The result comes back to
 * the handler as CMD_QUERY_SERVER_INFORMATION. Success stores the returned account and phone and
 * finishes with RESULT_OK. Failure shows a toast and leaves the form open.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.MaxApplication;
import com.elneren.webinterface.InterfaceConst;
import com.elneren.webinterface.QueryServerInfo;

/** 
	 * 
	 * @ClassName: HBAccSettingApp 
	 * @Description: 登录界面展示类
	 *
	 */

public class HBAccSettingApp extends Activity {

	private Context context;
	
    private Button okbtn; //确定按钮
    private Button cancelbtn;//取消按钮
    private EditText inputAlias;//输入账号
    private EditText pwd;//密码
    private Button findPasswordBt;
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.accsetting);
        context = this;
        //取得布局文件中的输入框
        inputAlias=(EditText)findViewById(R.id.accset_input);
        pwd=(EditText)findViewById(R.id.accset_password);
        HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
        //将帐号和手机号码显示到登陆窗口
        String tmpText = HBSystemInfo.getUserPhone();
        // The phone takes priority, and the account is shown only when the stored phone is null or
        // empty.
        if(tmpText==null || tmpText.length()<=0){    //为空或为长度等于0的字符串
        	tmpText = HBSystemInfo.getAccount();
        }
        inputAlias.setText(tmpText);
        pwd.setText(HBSystemInfo.getPassWord());
        HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
        pwd.setOnKeyListener(sofyKey.keyListen);
        //确定,取消按钮
        okbtn=(Button)findViewById(R.id.right_ok_but);
        cancelbtn=(Button)findViewById(R.id.left_ok_but);
        TextView centerText = (TextView) findViewById(R.id.center_ok_text);
        centerText.setText("账户设置");
        okbtn.setOnClickListener(clicklistener);
        cancelbtn.setOnClickListener(clicklistener);
        findPasswordBt = (Button) findViewById(R.id.MaxFindPasswordButton);
        findPasswordBt.setOnClickListener(findPasswordClick);
    }
	private View.OnClickListener findPasswordClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HBScreenSwitch.switchActivity(context, HBGetPasswordApp.class, null);
		}
	}; 
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_ok_but:
				setResult(RESULT_CANCELED,null);
			   	finish();
				break;
			case R.id.right_ok_but:
				// When both fields are empty this acts as a logout. The phone, account, nickname
				// and user set info are cleared, the level is set to "-1", and the password is
				// stored as the empty field text. No result is set, so the caller gets the default
				// RESULT_CANCELED.
				if(inputAlias.getText().toString().equals("") && 
						pwd.getText().toString().equals("")) {//账号和密码都为空
			      	//注销操作
			      	HBSystemInfo.setUserPhone("");
					HBSystemInfo.setAccount("");
			      	HBSystemInfo.setPassWord(pwd.getText().toString());
			      	HBSystemInfo.setUserLevel("-1");
			      	HBSystemInfo.setNickname("");
			      	HBSystemInfo.setUserSetInfo("");
					finish();
				}else if(inputAlias.getText().toString().equals("")){
					HBDialogApp.notifyUser(context,"账号或手机号为空，请重新输入",0);
				}else if(inputAlias.getText().toString().length() <8 || inputAlias.getText().toString().length() >12){
					HBDialogApp.notifyUser(context,"您输入的账号或手机号不正确，请重新输入",0);
				}else if(pwd.getText().toString().equals("")) {
					HBDialogApp.notifyUser(context,"密码为空，请重新输入",0);
				}else{
		        	// The password must be 1 to 8 characters; 9 or more stop the submit here.
		        	if(pwd.getText().toString().length() > 8){
		        		HBDialogApp.notifyUser(context,"密码不能超过8位",0);
		        		return;
		        	}else{
			        	String alias = inputAlias.getText().toString();
			        	int loginMode = 1;//手机登陆
			        	// Since the alias is already 8 to 12 characters, 11 or 12 are taken as a
			        	// phone (mode 1) and stored as the user phone. 8 to 10 are taken as an
			        	// account (mode 2).
			        	if(alias.length() >= 11){
			        		HBSystemInfo.setUserPhone(alias);
			        		
			        	}else{
			        		//登陆账号
			        		loginMode = 2;
			        		HBSystemInfo.setAccount(alias);
			        	}
			        	// The values are saved before the query starts, so they stay stored even
			        	// if it fails. On success the account and phone from the reply overwrite
			        	// them.
			        	HBSystemInfo.setPassWord(pwd.getText().toString());
			        	//查询地址
			        	QueryServerInfo maxLogin = new QueryServerInfo(handler, alias,loginMode);
			        	// The query runs on its own thread and reports back only through handler,
			        	// which finishes or re-enables the form.
			        	Thread thread = new Thread(maxLogin);
			        	thread.start();
		        	}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 
		 * @fields handler 
		 * @Description: 接受消息处理方法
		 *
		 */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case InterfaceConst.CMD_QUERY_SERVER_INFORMATION:
    			{
    				QueryServerInfo request = (QueryServerInfo)msg.obj;
      		    	boolean bSuccess = request.isOperationSuccess();
      		    	if(bSuccess ==true && request!=null )
      		    	{ //服务器返回成功
      		    		 // Both are stored from the reply, so an earlier try leaves no other account.
      		    		 HBSystemInfo.setAccount(request.GetAccount());
      		    		 HBSystemInfo.setUserPhone(request.GetPhone());
      		    		 Log.i("MAX Login","succ---");
      		    		 setResult(RESULT_OK,null);
      		    		 finish();
      		    	}else {//服务器返回错误
      		    		 int errCode = request.GetLastError();
      		    		 String reason = request.GetErrorDescription(errCode);
      		    		 // A generic server-error description is replaced by a message saying the
      		    		 // connection timed out and asking the user to check internet access.
      		    		 if("服务器返回错误".equals(reason)){
      		    			 reason = "连接超时!无法访问网络,请检查是否可以访问互联网";    		    			 
      		    		 }    
      		    		 // The toast uses the application instance instead of this activity as its
      		    		 // context.
      		    		 Toast.makeText(MaxApplication.getInstance(), reason, Toast.LENGTH_SHORT).show();
      		    		 Log.i("MAX Login","failed---");
    		    	}
    			}break;
    			default:
    				break;
    		}
    		super.handleMessage(msg);	
    	}
	};
    /** 
   	 * @Title: onKeyDown 
   	 * @Description: 获取手机按键的方法
   	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press closes the screen and is consumed. Repeats and all other keys
        // return false.
        boolean bResult = false;
        switch (keyCode)  {
        case KeyEvent.KEYCODE_CALL: 
        	break;
    		case KeyEvent.KEYCODE_BACK:
            if(event.getRepeatCount()==0){
            	finish();
            	bResult = true;
            }else{
            	bResult = false;
            }
            break;
        default:
        	break;
        }
        return bResult;
    }
}
