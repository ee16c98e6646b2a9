/*
 * Builds a data-entry form from a list of ComponentInfo descriptors passed in the launching
 * intent, then checks the entered values and submits them as one charge request. onCreate reads
 * the extras, and initFillInfo walks the descriptors to collect label text for the note view. For
 * each entry field it calls addEdit to create one labelled EditText, plus a second box when
 * confirmation is required. addEdit records entry fields in edit and confirmation pairs in authen.
 * The click listener reads both vectors, checks that each pair matches and that no entry is empty,
 * then joins the values into a comma-separated string for HBServiceApp.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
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

import java.util.List;
import java.util.Vector;

public class HBHandOtherFillApp extends Activity {
	// Pairs of (EditText, component index) for each input field
	private Vector<Object> edit;
	// Pairs of (input, confirmation input) that must match
	private Vector<authInput> authen;

	private Button fill_btn;
	private Button cancel_btn;
	private List<ComponentInfo> fill_list;
	private TextView title;
	private TextView note_view;
	private Context context;
	private LinearLayout fill_layout;
	/**
	 * Copied from the CHARGE_SELF extra; the submit handler sends ct "0" when it is true and "1"
	 * when it is false.
	 */
	private boolean isSelf;
	/**
	 * Copied from the CHARGE_TYPE extra and placed first in the submitted string; it stays empty
	 * when the intent has no extras.
	 */
	private String chatge_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_other_view);
		this.context = this;
		
		edit = new Vector<Object>();
		this.authen = new Vector<authInput>();

		title = (TextView) findViewById(R.id.center_text);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras fill_list stays null, so initFillInfo returns at once and the form has no
		// input fields.
		if (bundle != null) {
			this.chatge_type = bundle.getString("CHARGE_TYPE");
			title.setText(bundle.getString("TITLE"));
			fill_list = (List) bundle.getSerializable("LIST");
			isSelf = bundle.getBoolean("CHARGE_SELF");
		}

		note_view = (TextView) findViewById(R.id.fill_note);
		fill_layout = (LinearLayout) findViewById(R.id.linear_fill);

		// Must run after note_view and fill_layout are looked up, because addEdit and the note
		// text write into them.
		initFillInfo();

		fill_btn = (Button) findViewById(R.id.right_but);
		cancel_btn = (Button) findViewById(R.id.left_but);
		fill_btn.setText("充值");

		fill_btn.setOnClickListener(clicklistener);
		cancel_btn.setOnClickListener(clicklistener);
		
		LinearLayout change_layout = (LinearLayout)findViewById(R.id.back);
		HBSetLinearBackColor.setLinearBackColor(change_layout, 85);
	}

	private void initFillInfo() {
		if (fill_list == null) {
			return;
		}
		int len = fill_list.size();
		String notify = "";
		ComponentInfo component = null;
		int editLen = -1;
		HBSoftKeyAction sofyKey = new HBSoftKeyAction(this.context);
		for (int i = 0; i < len; i++) {
			component = fill_list.get(i);
			// Type 1 entries only add their label to the note text, type 2 entries become input
			// fields, and other types get no field of their own.
			if (component.getType() == 1) {
				notify += component.getLabel();
			} else if (component.getType() == 2) {
				// Starts at -1, so after the loop it is the position of the last type 2 field
				// among the entry fields, or -1 when the card has none.
				editLen++;
				this.addEdit(component, "0");
			}
			
			// A component marked "1" gets a second box for re-entry, created right after its first
			// box, so the two land next to each other in authen.
			if (component.getAuthentication().equals("1")) {
				this.addEdit(component, "1");
			}
		}
		
		// edit holds two slots per entry field, so editLen * 2 is the slot of that field's
		// EditText; the soft-key listener is attached only to that box.
		if (editLen >= 0) {
			((EditText)edit.get(editLen * 2)).setOnKeyListener(sofyKey.keyListen);
		}
		note_view.setText(notify);
		fill_layout.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Adds one labelled input row to fill_layout. With "0" the box is an entry field: it shows the
	 * component label and is stored with its index in edit for submission. With "1" it is a
	 * confirmation box: it shows the description text and is not stored in edit, so its value is
	 * only compared and never sent.
	 */
	private void addEdit(ComponentInfo component, String authentication){
		TextView text_lable = null;
		LinearLayout lineart = new LinearLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lineart.setLayoutParams(params);
		lineart.setPadding(10, 10, 10, 0);
		lineart.setOrientation(LinearLayout.VERTICAL);
		
		text_lable = new TextView(context);
		text_lable.setTextAppearance(getApplicationContext(),
				R.style.titlestyle);
		EditText edit = new EditText(this);
		
		if(component.getInputType() == 1){
			edit.setInputType(4);
		}else{
			edit.setInputType(15);
		}

		if (authentication.equals("0")) {
			text_lable.setText(component.getLabel());
			this.edit.add(edit);
			this.edit.add(component.getIndex());
		} else {
			text_lable.setText(component.getAxDescription());
		}

		// Runs for both boxes of a confirmed component, so authen gets the entry box and then the
		// confirmation box, each carrying the component label used in the mismatch message.
		if (component.getAuthentication().equals("1")) {
			authInput auth = new authInput(edit, component.getLabel());
			this.authen.add(auth);
		}

		edit.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.edit_css));
		// Caps the number of characters typed at the component's maximum length.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				component.getMaxLen()) });
		lineart.addView(text_lable);
		lineart.addView(edit);
		fill_layout.addView(lineart);
		edit.setSingleLine(true);
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText field = null;
			switch (v.getId()) {
			case R.id.right_but:
				authInput auth = null;
				authInput confirmAuth = null;
				// edit stores an EditText and an index alternately, so half its size is the number
				// of entry fields.
				int len = HBHandOtherFillApp.this.edit.size() / 2;
				StringBuffer buffer = new StringBuffer();
				buffer.append(HBHandOtherFillApp.this.chatge_type).append(",");
				String ct = "0";
				if(!HBHandOtherFillApp.this.isSelf){
					ct = "1";
				}
				
				// authen is read in pairs of entry and confirmation; the first pair whose texts
				// differ shows a message naming that field and stops the submit.
				int ax_len = HBHandOtherFillApp.this.authen.size() / 2;
				for(int i = 0; i < ax_len; i++){
					auth = HBHandOtherFillApp.this.authen.get(i * 2);
					confirmAuth = HBHandOtherFillApp.this.authen.get(i * 2 + 1);
					if(!auth.getEdit().getText().toString().equals(confirmAuth.getEdit()
							.getText().toString())){
						HBDialogApp.notifyUser(
								HBHandOtherFillApp.this.context,
								auth.getDes() + "两次的输入不匹配，请重新输入。", 0);
						return;
					}
				}
				
				// Appends index*text items joined by commas after the type prefix. For example,
				// charge type "7" with fields "1" set to "123" and "2" set to "abc" gives
				// "7,1*123,2*abc". An empty field aborts with a message before anything is sent.
				for (int i = 0; i < len; i++) {
					field = (EditText) edit.get(i * 2);
					String text = field.getText().toString();
					
					if (text.equals("")) {
						HBDialogApp.notifyUser(
								HBHandOtherFillApp.this.context,
								"您输入的内容不完整，请重新输入。", 0);
						return;
					}

					// The index slot is cast to String, so a non-String index would throw
					// ClassCastException here.
					buffer.append((String) edit.get(i * 2 + 1)).append("*")
							.append(text);
					if (i < len - 1) {
						buffer.append(",");
					}
				}
				
				HBShowDialogInfo dialogInfo = new HBShowDialogInfo(HBHandOtherFillApp.this.context, true);
				HBServiceApp service = new HBServiceApp(dialogInfo.handler, HBHandOtherFillApp.this.context, true);
				// Sends the stored account password from HBScreenSwitch, the built payload and the
				// ct flag in one call.
				service.acc_fill_mennage("0005", HBScreenSwitch.getAccountPsw(), buffer.toString(), ct);
				break;
			case R.id.left_but:
				finish();
				break;
			}

		}
	};

	/**
	 * Pairs one input box with the label text named in the mismatch message.
	 */
	public class authInput {
		private EditText edit;
		private String des;

		public authInput(EditText edit, String des) {
			this.setEdit(edit);
			this.setDes(des);
		}

		public EditText getEdit() {
			return edit;
		}

		public void setEdit(EditText edit) {
			this.edit = edit;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back closes the screen; key repeats and all other keys return
		// false without calling the base class handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}

}
