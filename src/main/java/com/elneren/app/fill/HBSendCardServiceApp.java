/*
 * Builds a form at runtime from the ComponentInfo list passed in the launching Intent, then checks
 * the entries and sends them. Components of type 1 only add their label to a note at the top.
 * Components of type 2 each become a labelled EditText, which getData records in edit,
 * length_array and label_array. On confirm, clicklistener reads those three lists back by field
 * number and checks that each field is non-empty and within its max length. It then joins the
 * fields as "index*value" pairs separated by commas and passes them to HBServiceApp.acc_mennage
 * with code "0006" and HBScreenSwitch.getAccountPsw().
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowDialogInfo;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.bean.ComponentInfo;

import java.util.ArrayList;
import java.util.Vector;

public class HBSendCardServiceApp extends Activity {

	// pairs of (EditText, component index)
	private Vector<Object> edit;
	private Button ok_btn;
	private Button cancel_btn;
	private Context context ;
	/**
	 * Holds each field's max length, stored by field number rather than by component position, so
	 * it can differ from compList order when type 1 components come first.
	 */
	private Vector<Integer> length_array = new Vector<Integer>();
	private Vector<String> label_array = new Vector<String>();
	private ArrayList<ComponentInfo> compList;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        edit = new Vector<Object>();
        initCompList();
		getData();
    }
	
	
	private void initCompList(){
		Intent i = this.getIntent();	
		// If the extras are null this throws in onCreate. If "COMPLIST" is missing, compList stays
		// null and getData fails inside its try, so setContentView is never reached.
		compList = (ArrayList<ComponentInfo>) i.getExtras().get("COMPLIST");
	}
	
	private void getData() {
			try {
					
				int len =compList.size();
				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.fill_sendcard, null);
				LinearLayout lineart =(LinearLayout)v.findViewById(R.id.sendcard_content);
				
				HBSetLinearBackColor.setLinearBackColor((LinearLayout)v.findViewById(R.id.back),85);
				HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);	
				TextView texti;
				EditText editi;
				LinearLayout linearti;
				StringBuffer buffer =new StringBuffer();
				for (int i = 0; i < len; i++) {
					ComponentInfo comp =compList.get(i);
					// Every component gets a wrapper, but only type 2 wrappers are added to
					// lineart.
					linearti = new LinearLayout(this);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					linearti.setLayoutParams(params);
					linearti.setPadding(5, 5, 5, 0);
					linearti.setOrientation(LinearLayout.VERTICAL);
					
					// Type 1 labels are joined with no separator and appear in fill_note after the
					// loop.
					if(comp.getType()==1){
						buffer.append(comp.getLabel());
					}else if (comp.getType()==2){
						texti = new TextView(this);
						texti.setText(comp.getLabel());
						// length_array and label_array grow once per field, in the same order as
						// edit, so length_array.get(n) and label_array.get(n) belong to the n-th field.
						length_array.add(comp.getMaxLen());
						label_array.add(comp.getLabel());
						texti.setTextAppearance(context,android.R.style.TextAppearance_Medium);
						texti.setTextColor(Color.WHITE);
						linearti.addView(texti);
		
						editi = new EditText(this);
		
						if(comp.getInputType()==0x01){
							editi.setInputType(4);
						}else{
							editi.setInputType(15);
						}
						editi.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_css));
						if(i==1) editi.requestFocus();
						linearti.addView(editi);
						
						// Each field takes two slots: its EditText at 2n and its component index
						// at 2n+1. For example, fields with indexes "3" and "5" give [e0, "3", e1,
						// "5"].
						edit.add(editi);
						edit.add(comp.getIndex());
						
						// i is the position in compList, so only a type 2 component in the last
						// position gets the soft-key listener.
						if (i < len - 1) {
							editi.setSingleLine(true);
						}else if(i == len -1){
							editi.setOnKeyListener(sofyKey.keyListen);
						}
						lineart.addView(linearti);
					}
				}
				if(buffer.length() > 0){
					TextView note =(TextView)v.findViewById(R.id.fill_note);
					note.setText(buffer.toString());
				}
				lineart.setOrientation(LinearLayout.VERTICAL);
				// The buttons and title are looked up on the activity, so they can only be found
				// after setContentView.
				setContentView(v);
				
				ok_btn = (Button) findViewById(R.id.right_but);
				cancel_btn = (Button) findViewById(R.id.left_but);
				TextView title_tv = (TextView) findViewById(R.id.center_text);
				title_tv.setText("送卡上门");
				ok_btn.setText("确定");
				ok_btn.setOnClickListener(clicklistener);
				cancel_btn.setOnClickListener(clicklistener);
			} catch (Exception e) {

			}
		}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_but: {
				finish();
				break;
			}
			case R.id.right_but: {
				// Gives the number of fields, because each field uses two slots in edit.
				int len = edit.size()/2;
				EditText field;
				StringBuffer buffer = new StringBuffer();
				String value;
				for (int i = 0; i < len; i++) {
					field = ((EditText) edit.get(i * 2));
					value = field.getText().toString();
					// The first failing field shows a message and returns, so nothing is sent.
					if (value.equals("")) {
						HBDialogApp.notifyUser(
								context, (label_array.get(i) + "不能为空。"), 0);
						return;
					} else if (value.length() > length_array.get(i).intValue()) {
						HBDialogApp.notifyUser(
								context, label_array.get(i) + "不能超过"
										+ length_array.get(i) + "位。", 0);
						return;
					} else if (i < len - 1) {
						// Each valid field but the last adds "index*value,". For example, index "3"
						// with value "12" gives "3*12,". The last is added after the loop.
						buffer.append((String) edit.get(i * 2 + 1)).append("*").append(
								value).append(",");
					}
				}
				// The last field is added without a trailing comma. Fields "3"→"12" and "5"→"ab"
				// give "3*12,5*ab". With no fields, an empty string is sent.
				if (len > 0) {
					buffer.append((String) edit.get((len - 1) * 2 + 1)).append("*").append(
							((EditText) edit.get((len - 1) * 2)).getText()
									.toString());
				}
				
				HBServiceApp app = new HBServiceApp(new HBShowDialogInfo(context, true).handler,context, true);
				app.acc_mennage("0006",HBScreenSwitch.getAccountPsw(),buffer.toString());

				break;
			}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press finishes the screen and consumes the event. Other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;				
		}
		return flag;
	}
}
