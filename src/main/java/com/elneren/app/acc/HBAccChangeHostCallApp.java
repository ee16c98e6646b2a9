/*
 * Lets the user submit a new calling number. onCreate shows the text passed under the intent extra
 * "key". The submit button checks only the length of the phone field, then calls acc_mennage on an
 * HBServiceApp with "0013", the HBScreenSwitch.getAccountPsw() value and the typed number, passing
 * in this activity's handler. The handler gets message 0 or 1. On 0 it passes the number to
 * HBAccChangeHostCall_OKApp under "phone" and closes this screen. On 1 it shows the reply's
 * description and keeps the form open.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;

/** 
	 * 
	 * @ClassName: HBAccChangeHostCallApp 
	 * @Description: 更改主叫号码的界面展示类
	 *
	 */

public class HBAccChangeHostCallApp extends Activity {

    private Button okbtn;
    private Button cancelbtn;
    private TextView desc;
    private EditText phone;
    
    private Context context;
    
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.acc_changehostcall);
          context = this;
          phone = (EditText) findViewById(R.id.hostcall);
          HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
          HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
          phone.setOnKeyListener(sofyKey.keyListen);
          desc = (TextView) findViewById(R.id.hostcall_explain);
          Intent intent = this.getIntent();
          Bundle bundle = intent.getExtras();
          // The launching intent must carry extras that include a "key" string. Without any
          // extras, getExtras returns null and onCreate stops here with an exception.
          desc.setText(bundle.getString("key"));
          okbtn=(Button)findViewById(R.id.right_but);
          okbtn.setText("提交");
          cancelbtn=(Button)findViewById(R.id.left_but);
          cancelbtn.setText("取消");
          TextView centerText = (TextView)findViewById(R.id.center_text);
          centerText.setText("更改主叫");
          okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//判断输入的号码是否正确，并调用接口更改主叫号码
				// Only the length is checked, and an empty field gets its own prompt. Any other
				// length outside 11 to 16 is refused, so 10 digits are rejected while 11 are sent.
				// The characters themselves are not checked.
				if(phone.getText().toString().length() == 0) {
					HBDialogApp.notifyUser(context,"请输入手机号码",0);
				} else if( phone.getText().toString().length() <11 || phone.getText().toString().length() >16){
					HBDialogApp.notifyUser(context,"输入的手机号码不规范",0);
				} else{	
		        	// Handing this activity's handler to the service is what brings the result
		        	// back as message 0 or 1 below.
		        	HBServiceApp service = new HBServiceApp(handler,context,true);
		        	service.acc_mennage("0013", HBScreenSwitch.getAccountPsw(), phone.getText().toString());
				}	
			}
        });
          cancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//退出更改主叫界面
				finish();
			}
        });
    }
     /** 
    	 * 
    	 * @fields handler 
    	 * 控件的信息处理的方法
    	 */
      private Handler handler = new Handler(){
    	  public void handleMessage(Message msg) {
    		  switch (msg.what) {
			case 0:/*更改主叫接口成功并返回信息*/
				Bundle bundle = new Bundle();
				// The number is read from the field again when the reply arrives, so the result
				// screen shows whatever the field holds at that moment.
				bundle.putString("phone", phone.getText().toString());
				HBScreenSwitch.switchActivity(context, HBAccChangeHostCall_OKApp.class, bundle);
				HBDialogApp.destoryDialog();
            	if(!Thread.currentThread().isInterrupted()){
                	Thread.currentThread().interrupt();
                }					
				// Finishing after the switch removes this form, so closing the result screen does
				// not lead back to it.
				finish();
				break;
			case 1:/*更改主叫接口失败并返回信息*/	
				AccountResponser response = (AccountResponser)msg.obj;
				// The failure dialog shows the reply's description with only a back button. The
				// activity stays open so the number can be edited and sent again.
				HBDialogApp.simpleDialog(context, null, 0, R.string.dialog_title, response.getDescription(), 0, R.string.button_back);
				HBDialogApp.destoryDialog();
            	if(!Thread.currentThread().isInterrupted()){
                	Thread.currentThread().interrupt();
                }
				break;
			default:
				break;
			}
    		super.handleMessage(msg);	
    	  }
    	  
      };
      
    /** 
   	 * @Title: onKeyDown 
   	 * @Description: 获取手机keycode事件的方法
   	 * @param keyCode
   	 * @param event
   	 * @return
   	 *
   	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press (repeat count 0) closes the screen and returns true. Repeated Back
        // events, the call key and all other keys return false, so they count as not handled.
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
