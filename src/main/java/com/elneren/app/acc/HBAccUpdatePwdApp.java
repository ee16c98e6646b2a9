/*
 * Password change screen. onCreate fills the old-password field from the stored password. Submit
 * checks the new password and its repeat, then calls acc_mennage with "0008", the
 * HBScreenSwitch.getAccountPsw() value joined to the new password by a comma, and an empty third
 * argument. The handler gets message 0 on success: it stores the new password and shows the reply
 * in a dialog that is given this same handler. Message 1 shows the failure description, and
 * messages 3 and 4 close the screen.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;

/** 
	 * 
	 * @ClassName: HBAccUpdatePwdApp 
	 * @Description: 密码修改界面展示类
	 *
	 */

public class HBAccUpdatePwdApp extends Activity {

    private Button okbtn;
    private Button cancelbtn;
    private EditText newpwd;
    private EditText re_newpwd;
    
    private Context context;
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_updatepwd);
        context = this;
        // The old-password field is only displayed, and submit never reads it.
        EditText oldpwd = (EditText) findViewById(R.id.old_pwd);
        oldpwd.setText(HBSystemInfo.getPassWord());
        newpwd = (EditText) findViewById(R.id.new_pwd);
        re_newpwd = (EditText) findViewById(R.id.renew_pwd);
        okbtn=(Button)findViewById(R.id.right_ok_but);
        cancelbtn=(Button)findViewById(R.id.left_ok_but);
        TextView centerText = (TextView) findViewById(R.id.center_ok_text);
        centerText.setText("修改密码");
        HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
        HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
        re_newpwd.setOnKeyListener(sofyKey.keyListen);
        okbtn.setOnClickListener(requeListener);
        cancelbtn.setOnClickListener(cancelListener);
    }
    /** 
 			* @fields requeListener 
 		 	* 提交修改密码
 			*/
      private View.OnClickListener requeListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {//判断输入密码是否正确，并请求服务接口更改密码
 			// The checks run in order: empty, longer than 8 characters, then equal to the repeat.
 			// For example, "abc" with repeat "abd" passes the first two and gets the mismatch
 			// prompt.
 			if(newpwd.getText().toString().equals("")) {
				HBDialogApp.notifyUser(context,"输入的新密码为空，请重新输入。",0);  
			}else if(newpwd.getText().toString().length() > 8){
				HBDialogApp.notifyUser(context,"输入的密码不能超过六位。",0);  
			}else if(newpwd.getText().toString().equals(re_newpwd.getText().toString())) {//判断密码是否相同
				HBServiceApp service = new HBServiceApp(handler,context,true);
	        	// The request is sent only when both entries match exactly.
	        	service.acc_mennage("0008", HBScreenSwitch.getAccountPsw()+","+newpwd.getText().toString(), "");
 			}else{
 				HBDialogApp.notifyUser(context,"您输入的修改密码不一致，请核对后再修改。",0);
 			}
 		}
     };
     private Handler handler = new Handler(){
   	  public void handleMessage(Message msg) {
   		  switch (msg.what) {
			case 0:/*修改密码接口成功并返回信息*/
				// The new password is read from the field when the reply arrives and saved only on
				// this success path. A failed request leaves the stored password unchanged.
				HBSystemInfo.setPassWord(newpwd.getText().toString());
				// Unlike the failure dialog, this one gets the handler and an OK button.
				HBDialogApp.simpleDialog(context, handler, 0, R.string.dialog_title, 
						((AccountResponser)msg.obj).getDescription(), R.string.button_ok, 0);
				HBDialogApp.destoryDialog();
           	 if(!Thread.currentThread().isInterrupted()){
               	Thread.currentThread().interrupt();
               }
				break;
			case 1:/*修改密码接口失败并返回信息*/	
				HBDialogApp.simpleDialog(context, null, 0, R.string.dialog_title, ((AccountResponser)msg.obj).getDescription(), 0, R.string.button_back);
				HBDialogApp.destoryDialog();
           	 if(!Thread.currentThread().isInterrupted()){
               	Thread.currentThread().interrupt();
               }
				break;
			// Both message codes share one branch that ends the activity.
			case 3:
			case 4:
					finish();
				break;
			default:
				break;
			}
    		  super.handleMessage(msg);
   	  }
     };
     /** 
    	 * @fields cancelListener 
    	 * 返回退出更改密码界面
    	 */
      private View.OnClickListener cancelListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			finish();
 		}
     };
     /** 
    	 * 
    	 * @Title: onKeyDown 
    	 * @Description: 获取手机按键的方法
    	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press closes the screen and returns true. Repeats and all other keys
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
