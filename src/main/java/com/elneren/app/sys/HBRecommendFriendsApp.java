/*
 * onCreate builds the form from the LIST extra. Each component adds its label and appends its
 * content to message. Type 1 with content adds a read-only text, and type 2 adds an EditText kept
 * in edits at the same index as its ComponentInfo in fields. Send checks each field's length, then
 * passes type, message and a field's text to HBServiceApp.sms_Community, using a dialog handler
 * from HBShowDialogInfo.
 */
package com.elneren.app.sys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBShowDialogInfo;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.bean.ComponentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend-friends form of System 0003: extra LIST holds its ComponentInfos (type 1 is text to
 * show, type 2 a field to fill) and extra type the SMS action code. Send texts the form's message
 * (the components' content) to the typed phone number.
 */
public class HBRecommendFriendsApp extends Activity {
	private Context context;
	private String type;
	private String message = "";
	private List<ComponentInfo> fields = new ArrayList<ComponentInfo>();
	private List<EditText> edits = new ArrayList<EditText>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends);
		context = this;
		type = getIntent().getStringExtra("type");
		List<ComponentInfo> list = (List<ComponentInfo>) getIntent().getSerializableExtra("LIST");
		LinearLayout content = (LinearLayout) findViewById(R.id.recommend_content);
		if (list != null) {
			for (ComponentInfo c : list) {
				TextView label = new TextView(this);
				label.setText(c.getLabel());
				content.addView(label);
				// Every component's content is added, fields included. The message is therefore
				// fixed when the screen is built and never reflects what the user types.
				message += c.getComponentContent();
				if (c.getType() == 1 && !c.getComponentContent().equals("")) {
					TextView text = new TextView(this);
					text.setText(c.getComponentContent());
					content.addView(text);
				} else if (c.getType() == 2) {
					EditText edit = new EditText(this);
					// Input type 1 gets the phone keyboard, as on the top-up forms.
					edit.setInputType(c.getInputType() == 1 ? 4 : 15);
					edit.setSingleLine(true);
					content.addView(edit);
					fields.add(c);
					edits.add(edit);
				}
			}
		}
		findViewById(R.id.recommend_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.recommend_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = "";
				// The loop stops at the first empty or out-of-range field with a notice. For
				// example, with min 11 and max 11, a 7-digit entry fails. With several fields,
				// phone ends up holding the last one's text. With no fields at all, the SMS goes
				// out with an empty phone.
				for (int i = 0; i < edits.size(); i++) {
					ComponentInfo c = fields.get(i);
					phone = edits.get(i).getText().toString();
					if (phone.equals("")) {
						HBDialogApp.notifyUser(context, c.getLabel() + "不能为空。", 0);
						return;
					} else if (phone.length() < c.getMinLen() || phone.length() > c.getMaxLen()) {
						HBDialogApp.notifyUser(context, c.getLabel() + "应为" + c.getMinLen() + "到"
								+ c.getMaxLen() + "位。", 0);
						return;
					}
				}
				HBServiceApp service = new HBServiceApp(new HBShowDialogInfo(context, true).handler, context, true);
				service.sms_Community(type, message, phone, "", "1", "1");
			}
		});
	}
}
