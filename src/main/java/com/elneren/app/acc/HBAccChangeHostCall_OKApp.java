/*
 * Shows the result of a calling-number change. onCreate reads the "phone" string from the intent
 * extras, which HBAccChangeHostCallApp fills before switching here, and displays it. The left
 * button and a first Back press close the screen, and the right button's listener has an empty
 * body.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBSetLinearBackColor;

/** 
	 * 
	 * @ClassName: HBAccChangeHostCall_OKApp 
	 * @Description: 更改主叫号码结果的界面展示类
	 *
	 */

public class HBAccChangeHostCall_OKApp extends Activity {

    private Button okbtn;
    private Button cancelbtn;
    private TextView phone;
    
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.acc_changehostcall_ok);
          phone = (TextView) findViewById(R.id.hostcall);
          HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);
          Intent intent = this.getIntent();
          Bundle bundle = intent.getExtras();
          // The screen must be opened with extras that carry "phone". If there are no extras,
          // getExtras returns null and onCreate fails at this line.
          phone.setText(bundle.getString("phone"));
          okbtn=(Button)findViewById(R.id.right_but);
          okbtn.setText("提交");
          cancelbtn=(Button)findViewById(R.id.left_but);
          cancelbtn.setText("取消");
          TextView centerText = (TextView)findViewById(R.id.center_text);
          centerText.setText("更改主叫");
          okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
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
   	 * @Title: onKeyDown 
   	 * @Description: 获取手机keycode事件的方法
   	 * @param keyCode
   	 * @param event
   	 * @return
   	 *
   	 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an unrepeated Back press is consumed, after closing the screen. Every other key,
        // and held-down Back repeats, return false as not handled.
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
