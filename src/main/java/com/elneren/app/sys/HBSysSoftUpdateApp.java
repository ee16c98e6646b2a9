/*
 * Shows the version and the text extras. OK starts HBDownNewSoftUtil with the url and new_version
 * extras and this screen's handler, which finishes the screen only on UPDATE_SUCCESS. Cancel
 * always just finishes. In this code, the remain extra only changes the cancel button's label.
 */
package com.elneren.app.sys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.util.HBDefine;

/**
 * The update screen. Extras: key (update info), new_version, pinfo, url, describ and remain (true
 * for a forced update from TalkMain, which has already finished: leaving here ends the app).
 */
public class HBSysSoftUpdateApp extends Activity {
	private String url;
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_update);
		// getExtras() is used without a null check, so the screen must be started with an extras
		// bundle.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		version = bundle.getString("new_version");
		((TextView) findViewById(R.id.soft_update_version)).setText("最新版本：" + version);
		((TextView) findViewById(R.id.soft_update_info)).setText(bundle.getString("key"));
		((TextView) findViewById(R.id.soft_update_pinfo)).setText(bundle.getString("pinfo"));
		((TextView) findViewById(R.id.soft_update_describ)).setText(bundle.getString("describ"));
		Button cancel = (Button) findViewById(R.id.soft_update_cancel);
		if (bundle.getBoolean("remain")) {
			cancel.setText("退出");
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.soft_update_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new HBDownNewSoftUtil(HBSysSoftUpdateApp.this, handler).downFile(url, version);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UPDATE_ERRO and any other message leave the screen open, so the user can tap OK
			// again or cancel.
			if (msg.what == HBDefine.UPDATE_SUCCESS) {
				finish();
			}
		}
	};
}
