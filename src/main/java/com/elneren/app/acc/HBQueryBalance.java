/*
 * Shows a text screen whose title, main content and optional news line come from the launching
 * intent's extras "TITLE", "CONTENT" and "NEWS". Both the on-screen back button and the hardware
 * back key only close it.
 */
package com.elneren.app.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBSetLinearBackColor;

public class HBQueryBalance extends Activity {
	private TextView title;
	private TextView textView;
	private TextView content;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.acc_query);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.back),85);//设置LinearLayout背景色
		HBSetLinearBackColor.setLinearBackColor((LinearLayout)findViewById(R.id.activity_layout),85);
		title = (TextView) findViewById(R.id.back_center_text);
		textView = (TextView) findViewById(R.id.acc_query_activity);
		content = (TextView) findViewById(R.id.acc_query_content);
		cancel = (Button) findViewById(R.id.back_but);
		cancel.setOnClickListener(cancel_listen);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the layout keeps its default texts. With extras, all three keys must be
		// present, because each getString result is compared with equals directly.
		if (bundle != null) {
			// An empty value leaves the layout's default title in place. The same rule applies to
			// CONTENT below.
			if (!bundle.getString("TITLE").equals("")) {
				title.setText(bundle.getString("TITLE"));
			}
			if (!bundle.getString("CONTENT").equals("")) {
				content.setText(bundle.getString("CONTENT"));
			}
			if (!bundle.getString("NEWS").equals("")) {
				textView.setText(bundle.getString("NEWS"));
				textView.setVisibility(View.VISIBLE);
			}else{
				textView.setVisibility(View.GONE);
				LinearLayout layout = (LinearLayout)findViewById(R.id.activity_layout);
				layout.setVisibility(View.GONE);
			}
		}

	}

	private View.OnClickListener cancel_listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen. Repeats and other keys return false, so
		// the system handles them.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
