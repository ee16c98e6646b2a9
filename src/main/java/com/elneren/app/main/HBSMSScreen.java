/*
 * Hosts the messaging screen inside an ActivityGroup. onCreate binds the shared bottom bar to the
 * body frame. It then starts HBComMessageApp as an embedded child under id "msg" and shows that
 * child's window in the frame.
 */
package com.elneren.app.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.elneren.app.R;
import com.elneren.app.sms.HBComMessageApp;

public class HBSMSScreen extends ActivityGroup {
    private Context context;
	private HBMainBottom bottom;
    private FrameLayout middlemodel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_module_layout);
        context =  HBSMSScreen.this;
		middlemodel = (FrameLayout) this.findViewById(R.id.containerBody);
		bottom = (HBMainBottom) findViewById(R.id.bottom_btn_layout);
		bottom.bindLinearLayout(this, middlemodel,"");
		
		middlemodel.removeAllViews();
		Intent i = new Intent(this,HBComMessageApp.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passing the returned window's decor view into the frame is what makes the child's UI
		// visible here.
		Window window = getLocalActivityManager().startActivity("msg", i);
		middlemodel.addView(window.getDecorView());
		middlemodel.requestFocus();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A fresh back press finishes the whole group rather than the embedded child.
    	if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
	        this.finish();
	        return true;
    	}else{
    		return false;
    	}
    }
}
