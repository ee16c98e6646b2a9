/*
 * Registers the user by phone number. A number of acceptable length is stored in HBSystemInfo,
 * then sent through HBServiceApp.acc_mennage, with regeditHandler receiving the reply as an
 * AccountResponser. A what of 0 saves account, password and level, shows a tips screen and opens
 * TalkMain. A what of 1 clears the stored phone and shows an error dialog. The right button opens
 * HBAccSettingApp for a result instead, and a RESULT_OK return also leads to TalkMain.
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

import com.elneren.app.R;
import com.elneren.app.TalkMain;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDefine;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.db.util.HBSystemUtil;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.AccountResponser;

public class HBRegeditApp extends Activity {
	private EditText phone;
	private EditText confir_phone;
	private Button regedit;
	private Button set_account;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		regedit = (Button) findViewById(R.id.register_but);
		set_account = (Button) findViewById(R.id.right_but);
		regedit.setOnClickListener(regedit_listener);
		set_account.setOnClickListener(set_listener);
		phone = (EditText) findViewById(R.id.regedit_phone);
		confir_phone = (EditText) findViewById(R.id.regedit_confirmPhone);
		HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
		// Only the confirmation field gets the HBSoftKeyAction key listener.
		confir_phone.setOnKeyListener(sofyKey.keyListen);
	}

	private View.OnClickListener regedit_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String edit_phone = phone.getText().toString();
			// Empty input stops here with a notice, before the length check runs.
			if (edit_phone.equals("")) {
				HBDialogApp.notifyUser(context, "您输入的号码为空，请重新输入。", 0);
				return;
			}
			// Only the length is checked, 11 to 16 characters inclusive. For example, an 11-digit
			// number is sent, while a 10-digit one gets the "not standard" notice.
			if (edit_phone.length() >= 11 && edit_phone.length() <= 16) {
				// The phone is stored before the request is sent. The failure branch of
				// regeditHandler resets it to empty.
				HBSystemInfo.setUserPhone(edit_phone);
				HBServiceApp service = new HBServiceApp(regeditHandler, context,
						true);
				service.acc_mennage("0001", "", "");
			} else {
				HBDialogApp.notifyUser(context, "您输入的号码不规范，请重新输入。", 0);
			}
		}
	};

	private void finishActivity() {
		// An account equal to a single space is treated as unset, and in that case the stored
		// phone is cleared before closing.
		if (HBSystemInfo.getAccount().equals(" ")) {
			HBSystemUtil.userPhone("");
		}
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK under the request code used by set_listener moves on to TalkMain. Other
		// results fall through to the default handling and keep this screen open.
		if (requestCode == HBDefine.SET_ACCOUNT_ACTIVITY_RESULT && resultCode == RESULT_OK) {
			this.startActivity(new Intent(this, TalkMain.class));
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (HBSystemInfo.getAccount().equals(" ")) {
				HBSystemUtil.userPhone("");
			}
			// The caller receives RESULT_CANCELED before finishActivity runs its own account check
			// and closes the screen.
			setResult(Activity.RESULT_CANCELED, null);
			finishActivity();
			return true;
		}
		return false;
	}

	private Handler regeditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 1 and 0 are handled, and any other what value is ignored. In both branches
			// msg.obj is cast to AccountResponser.
			switch (msg.what) {
			case 1:
				// Both the HBSystemUtil phone and the HBSystemInfo phone are cleared, so a
				// rejected registration leaves no stored number.
				HBSystemUtil.userPhone("");
				HBDialogApp.simpleDialog(context, null, 0, R.string.regedit_error,
						((AccountResponser) msg.obj).getDescription(), 0,
						R.string.button_ok);
				HBSystemInfo.setUserPhone("");
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				break;
			case 0:
				HBSystemInfo.setAccount(((AccountResponser) msg.obj).getAccount());
				HBSystemInfo.setPassWord(((AccountResponser) msg.obj).getPassword());
				// An empty user level in the reply keeps whatever level was stored before.
				if(!((AccountResponser) msg.obj).getUserLevel().equals("")){
					HBSystemInfo.setUserLevel(((AccountResponser) msg.obj).getUserLevel());
				}
				// Each "*" in the description becomes a blank line. For example, "a*b" is shown as
				// "a", an empty line, then "b".
				String notifyInfo = ((AccountResponser) msg.obj).getDescription().replace("*", "\n\n");
				Bundle bundle = new Bundle();
				bundle.putString("key", notifyInfo);
				bundle.putString("title", "注册成功");
				// HBShowTipsApp receives the text under "key" and the title under "title".
				HBScreenSwitch.switchActivity(context, HBShowTipsApp.class, bundle);
				if (!Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
				}
				HBDialogApp.destoryDialog();
				// TalkMain is started right after the tips screen, and registration then finishes,
				// so back navigation cannot return here.
				HBRegeditApp.this.startActivity(new Intent(HBRegeditApp.this,
						TalkMain.class));
				HBRegeditApp.this.finish();
			}
		}
	};

	private View.OnClickListener set_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HBRegeditApp.this, HBAccSettingApp.class);
			HBRegeditApp.this.startActivityForResult(intent, HBDefine.SET_ACCOUNT_ACTIVITY_RESULT);
		}
	};
}
