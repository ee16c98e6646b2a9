/*
 * Shows a menu of five transfer rows. A completed touch on a row passes its tag to operateRow. The
 * "sendtransaccmsg" row opens HBSendTransMessageApp directly. The other four send a help_manage
 * request with code "0005" and a row-specific id. Before each request, operateRow sets isHelp and
 * title, and the handler reads them when the reply arrives, so they always describe the latest
 * request. A successful reply either shows help text in HBShowTipsApp or stores the bank list and
 * opens HBTransAcckInfoApp. A failure reply shows its description in a dialog.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.app.util.HBDialogApp;
import com.elneren.services.app.HBServiceApp;
import com.elneren.services.response.HelpResponser;
import com.elneren.services.response.bean.BankInfo;

import java.util.List;

/**
 * Menu of transfer topics. Each row's tag picks a help request or a screen in operateRow.
 */
public class HBTransAccApp extends Activity {

	private TableRow phonetranc;
	private TableRow atmtranc;
	private TableRow internettranc;
	private TableRow transaccinfo;
	private TableRow sendtransaccmsg;
	private Button cancel;
	private HBTransAccApp context;
	public TextView title_tv;
	private List<BankInfo> bankList;
	/**
	 * Picks the handler's success branch. It is true for the three help rows and false for
	 * transaccinfo.
	 */
	private boolean isHelp;
	private String title = "";
	/**
	 * onCreate overwrites this with each new instance.
	 */
	public static HBTransAccApp trans = null;

	/**
	 * Only ACTION_DOWN and ACTION_UP act. A move or cancel leaves the highlight in place.
	 */
	private View.OnTouchListener touch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_selected);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(0);
				operateRow(v.getTag().toString());
			}
			return true;
		}
	};
	/**
	 * Both what codes cast message.obj to HelpResponser. Other codes only reach super.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0: {
				// 没有错误
				if (isHelp) {
					String str = ((HelpResponser) message.obj).getHelpContent();
					Bundle bundle = new Bundle();
					bundle.putString("title", HBTransAccApp.this.title);
					bundle.putString("key", str);

					HBScreenSwitch.switchActivity(context,
							HBShowTipsApp.class, bundle);
				} else {
					// This local shadows the field. setBankList copies it to the field before the
					// next screen starts.
					List<BankInfo> bankList = ((HelpResponser) message.obj)
							.getBanks();
					setBankList(bankList);
					HBScreenSwitch.switchActivity(context,
							HBTransAcckInfoApp.class, null);
				}

				// Both branches end the same way: they interrupt the current thread and close the
				// progress dialog.
				if (!Thread.currentThread().isInterrupted())
					Thread.currentThread().interrupt();
				HBDialogApp.destoryDialog();
				break;
			}
			case 1: {
				if (!Thread.currentThread().isInterrupted())
					Thread.currentThread().interrupt();
				HBDialogApp.destoryDialog();
				// Closes the progress dialog first, then shows the reply's description.
				HBDialogApp.notifyDialog(context, "返回", "提示",
						((HelpResponser) message.obj).getDescription());
				break;
			}
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_transacc_main);
		this.context = this;
		// Publishes this instance in the static field for the life of the process.
		trans = this;
		cancel = (Button) findViewById(R.id.back_but);
		cancel.setOnClickListener(cancel_listen);

		title_tv = (TextView) findViewById(R.id.back_center_text);
		title_tv.setText("银行转账");

		// Reuses the title bar's center text for the screen title.
		transaccinfo = (TableRow) findViewById(R.id.tranaccinfo_id);
		// Tags must match the strings compared in operateRow. An unmatched tag makes a tap do
		// nothing.
		transaccinfo.setTag("transaccinfo");
		sendtransaccmsg = (TableRow) findViewById(R.id.sendtranaccmsg_id);
		sendtransaccmsg.setTag("sendtransaccmsg");
		phonetranc = (TableRow) findViewById(R.id.phone_bank_tranc_id);
		phonetranc.setTag("phonetranc");
		atmtranc = (TableRow) findViewById(R.id.atm_tranc_id);
		atmtranc.setTag("atmtranc");
		internettranc = (TableRow) findViewById(R.id.internet_tranc_id);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back),
                85);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back2),
                85);
		internettranc.setTag("internettranc");

		transaccinfo.setOnTouchListener(touch);
		sendtransaccmsg.setOnTouchListener(touch);
		phonetranc.setOnTouchListener(touch);
		atmtranc.setOnTouchListener(touch);
		internettranc.setOnTouchListener(touch);
	}

	private View.OnClickListener cancel_listen = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Each request creates a new HBServiceApp that reports to the same handler. A tag matching
	 * none of the five strings does nothing.
	 */
	protected void operateRow(String tag) {
		String id = "";
		if (tag.equals("transaccinfo")) {
			isHelp = false;
			title = "转账账户信息";
			id = "17261";
			HBServiceApp app = new HBServiceApp(handler,this.context, true);
			app.help_manage(handler, "0005",HBScreenSwitch.getAccountPsw(), id);
		} else if (tag.equals("sendtransaccmsg")) {
			id = "";
			Bundle bundle = new Bundle();
			// Passes the empty id in the bundle under the key "ID".
			bundle.putString("ID", id);
			HBScreenSwitch.switchActivity(context,
					HBSendTransMessageApp.class, bundle);
		} else if (tag.equals("phonetranc")) {
			isHelp = true;
			title = "电话银行转账";
			HBServiceApp app = new HBServiceApp(handler,this.context, true);
			app.help_manage(handler,"0005",  HBScreenSwitch.getAccountPsw(),
					"17259");
		} else if (tag.equals("atmtranc")) {
			isHelp = true;
			title = "柜台/ATM转账";
			HBServiceApp app = new HBServiceApp(handler,this.context, true);
			app.help_manage(handler,"0005", HBScreenSwitch.getAccountPsw(),
					"17260");
		} else if (tag.equals("internettranc")) {
			isHelp = true;
			title = "网上银行转账";
			HBServiceApp app = new HBServiceApp(handler,this.context, true);
			app.help_manage(handler,"0005",  HBScreenSwitch.getAccountPsw(),
					"17258");
		}
	}

	public List<BankInfo> getBankList() {
		return bankList;
	}

	public void setBankList(List<BankInfo> bankList) {
		this.bankList = bankList;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen. Repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
