/*
 * Recovers a password in two requests. Submitting a non-empty phone number saves it as the user
 * phone and sends "0009" through an HBServiceApp that reports to acc_handler. A success reply
 * opens getPasswordInfo with the reply text. While isGetPsw is false, that dialog offers OK, which
 * sets the flag and sends "0010" to the same handler. The next success reply opens the dialog
 * again, this time with only a button that closes the screen. isGetPsw records which step the
 * dialog belongs to and is reset on each submit.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;

/** 
	 * 
	 * @ClassName: HBGetPasswordApp 
	 * @Description: 密码找回界面
	 *
	 */

public class HBGetPasswordApp extends Activity {

    private Button okbtn;
    private Button cancelbtn;
    private EditText phone;
    
    private Context context;
    
    /**
     * This stays false until the user confirms the first dialog, and getPasswordInfo reads it to
     * choose its buttons.
     */
    private boolean isGetPsw = false;
    
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.acc_setrecommend);
          context = this;
          phone = (EditText) findViewById(R.id.recommend_acc);
          HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
          phone.setOnKeyListener(sofyKey.keyListen);
          okbtn=(Button)findViewById(R.id.right_ok_but);
          cancelbtn=(Button)findViewById(R.id.left_ok_but);
          TextView centerText = (TextView) findViewById(R.id.center_ok_text);
          centerText.setText("找回密码");
          TextView recomText = (TextView) findViewById(R.id.recom_lable);
          recomText.setText("请输入您的手机号码");
          okbtn.setOnClickListener(setListener);
          cancelbtn.setOnClickListener(cancleListener);
    }
      /** 
    	 * 
    	 * @fields setListener 
    	 * 请求服务接口
    	 */
      private View.OnClickListener setListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			// The number is stored as the user phone before request "0009" is sent with empty
 			// arguments, and its reply asks for confirmation again. An empty field only shows a
 			// prompt.
 			if(phone.getText().toString() != null && !(phone.getText().toString()).equals("")){
 				// Resetting here makes each submit start again at the first step, for example
 				// after the second request has failed and left the flag true.
 				isGetPsw = false;
 				HBSystemInfo.setUserPhone(phone.getText().toString());
 	        	HBServiceApp service = new HBServiceApp(acc_handler,context,false);
 	        	service.acc_mennage("0009", "", "");
 			}else{
 				HBDialogApp.notifyUser(context,"请输入您的手机号码。",0);
 			}
 		}
     };

      private Handler acc_handler = new Handler(){
    	 public void handleMessage(Message msg){
    		   switch (msg.what) {
 				case 0:/*忘记密码接口成功并返回信息*/	
 					// Success replies from both steps arrive here, and the current value of
 					// isGetPsw decides which dialog appears.
 					getPasswordInfo(((AccountResponser)msg.obj).getDescription());
 					HBDialogApp.destoryDialog();
 	            	 if(!Thread.currentThread().isInterrupted()){
 	                  	Thread.currentThread().interrupt();
 	                  }
 					break;
 				case 1:/*忘记密码接口失败并返回信息*/	
 					// A failure does not change isGetPsw, so the dialog shows the reply's
 					// description and the form stays open.
 					HBDialogApp.simpleDialog(context, null, 0, R.string.dialog_title,((AccountResponser)msg.obj).getDescription(), 0, R.string.button_back);
 					HBDialogApp.destoryDialog();
 	            	if(!Thread.currentThread().isInterrupted()){
 	                  	Thread.currentThread().interrupt();
 	                  }
 					break;
 				default:
 					break;
   		   }
    	 }
      };
      /** 
    	 * @fields cancleListener 
    	 * 取消按钮
    	 */
      private View.OnClickListener cancleListener = new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			finish();
 		}
     };
     /** 
 	 * @Title: getPasswordInfo 
 	 * @Description: 弹出确认密码取回窗口
 	 * @param diaMsg 显示的提示信息
 	 *
 	 */
     private void getPasswordInfo(String diaMsg){
    	 final AlertDialog.Builder aBuilder=new AlertDialog.Builder(context); 
    	 aBuilder.setTitle("找回密码");
    	 aBuilder.setMessage(diaMsg);
    	 // The negative button reads Cancel in the first step and OK in the second, where it is
    	 // the only button.
    	 int textID = R.string.button_cancel;
    	 if(!isGetPsw){
    		 aBuilder.setPositiveButton(R.string.button_ok, 
    	        	new DialogInterface.OnClickListener() {
    		     @Override
    		     public void onClick(DialogInterface dia, int which) {
    		   		 // The flag is set before "0010" is sent, so the reply to that request opens
    		   		 // the closing dialog.
    		   		 isGetPsw = true;
    		   		 dia.dismiss();
    		   		 HBServiceApp service = new HBServiceApp(acc_handler,context,true);
    		   		 service.acc_mennage("0010", "", "");
    		     }
    		 });
    	 }else{
    		 textID = R.string.button_ok;
    	 }
       aBuilder.setNegativeButton(textID,
      		  new DialogInterface.OnClickListener() {
	  		     public void onClick(DialogInterface dialog, int which) {
	  		    	 dialog.dismiss();
	  		    	 // Only in the second step does the negative button close the activity. In the
	  		    	 // first step it just dismisses the dialog and the form stays open.
	  		    	 if(isGetPsw){
	  		    		 if(!Thread.currentThread().isInterrupted()){
	  		    			 Thread.currentThread().interrupt();
	  		    		 }
	  		    		 finish();
	  		    	 }
	      	 	}
       });
       //设置弹出对话窗的窗口
     	aBuilder.create().show();	
     }
     /** 
    	 * 
    	 * @Title: onKeyDown 
    	 * @Description: 按键事件获取方法
    	 * @param keyCode
    	 * @param event
    	 * @return
    	 *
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
