/*
 * Collects a transfer notice: the account (prefilled from HBSystemInfo), an amount, and one of
 * eight banks, then sends it. Each bank row and its RadioButton are stored at the same position in
 * layoutlist and checklist. A tap on either the row or the button goes through changeChecked,
 * which uses that pairing to keep one bank checked and to copy the row's tag into selBank. On
 * confirm, the account, the amount (non-empty, at most 4 characters) and the bank choice are
 * checked in that order. The result is then sent as "bank,account,amount" with code "0011".
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowDialogInfo;
import com.elneren.app.tools.HBSoftKeyAction;
import com.elneren.app.util.HBDialogApp;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.services.app.HBServiceApp;

import java.util.ArrayList;

/**
 * 发送转账通知.
 */
public class HBSendTransMessageApp extends Activity {

	private EditText cardnum, money;
	private RadioButton checkbox, checkbox2, checkbox3, checkbox4, checkbox5,
			checkbox6, checkbox7, checkbox8;
	private Button ok_btn;
	private Button cancel_btn;
	private HBSendTransMessageApp context;
	/**
	 * checklist must stay in the same order as layoutlist, because changeChecked pairs them by
	 * index.
	 */
	private ArrayList<RadioButton> checklist = new ArrayList<RadioButton>();
	private ArrayList<RelativeLayout> layoutlist = new ArrayList<RelativeLayout>();
	/**
	 * Is null until the first pick. After that, changeChecked unchecks it before marking the new
	 * choice.
	 */
	private RadioButton lastChecked;
	private RelativeLayout buildbank, trafficbank, mailbank, tradebank,
			frambank, zsbank, chinabank, xybank;
	/**
	 * Stays empty until a bank is picked, and the confirm handler refuses to send while it is
	 * empty.
	 */
	private String selBank = "";

	private View.OnClickListener click = new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
			changeChecked(lastChecked, v);
		}
	};

	/**
	 * ACTION_DOWN highlights the row. Any other action, including move or cancel, clears the
	 * highlight and selects the row. Returning true consumes the whole gesture.
	 */
	private View.OnTouchListener touch = new View.OnTouchListener() {
	    @Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_selected);
			} else {
				v.setBackgroundResource(0);
				changeChecked(lastChecked, v);
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_transmessage_main);
		context = this;

		cardnum = (EditText) findViewById(R.id.card_number);
		money = (EditText) findViewById(R.id.money);
		// 本行不需要填充，自动填充账号
		cardnum.setText(HBSystemInfo.getAccount());
		buildbank = (RelativeLayout) findViewById(R.id.buildbank);
		trafficbank = (RelativeLayout) findViewById(R.id.trafficbank);
		mailbank = (RelativeLayout) findViewById(R.id.mailbank);
		tradebank = (RelativeLayout) findViewById(R.id.tradebank);
		frambank = (RelativeLayout) findViewById(R.id.frambank);
		zsbank = (RelativeLayout) findViewById(R.id.zhaoshangbank);
		chinabank = (RelativeLayout) findViewById(R.id.chinabank);
		xybank = (RelativeLayout) findViewById(R.id.xingyebank);

		HBSoftKeyAction sofyKey = new HBSoftKeyAction(context);
		money.setOnKeyListener(sofyKey.keyListen);

		// 设置背景颜色
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back),
                85);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back1),
                85);
		HBSetLinearBackColor.setLinearBackColor((LinearLayout) findViewById(R.id.back2),
                85);

		// This order must match the order of checklist below.
		layoutlist.add(buildbank);
		layoutlist.add(trafficbank);
		layoutlist.add(mailbank);
		layoutlist.add(tradebank);
		layoutlist.add(frambank);
		layoutlist.add(zsbank);
		layoutlist.add(chinabank);
		layoutlist.add(xybank);

		for (int i = 0; i < layoutlist.size(); i++){
			layoutlist.get(i).setOnTouchListener(touch);
		}

		checkbox = (RadioButton) findViewById(R.id.build_bank_check);
		checkbox2 = (RadioButton) findViewById(R.id.traffic_bank_check);
		checkbox3 = (RadioButton) findViewById(R.id.mail_bank_check);
		checkbox4 = (RadioButton) findViewById(R.id.trade_bank_check);
		checkbox5 = (RadioButton) findViewById(R.id.framing_bank_check);
		checkbox6 = (RadioButton) findViewById(R.id.zhaoshang_bank_check);
		checkbox7 = (RadioButton) findViewById(R.id.china_bank_check);
		checkbox8 = (RadioButton) findViewById(R.id.xingye_bank_check);

		checklist.add(checkbox);
		checklist.add(checkbox2);
		checklist.add(checkbox3);
		checklist.add(checkbox4);
		checklist.add(checkbox5);
		checklist.add(checkbox6);
		checklist.add(checkbox7);
		checklist.add(checkbox8);

		for (int i = 0; i < checklist.size(); i++){
			checklist.get(i).setOnClickListener(click);
		}

		ok_btn = (Button) findViewById(R.id.right_but);
		cancel_btn = (Button) findViewById(R.id.left_but);
		TextView title_tv = (TextView) findViewById(R.id.center_text);
		title_tv.setText("发送转账通知");
		ok_btn.setText("转账");
		ok_btn.setOnClickListener(clicklistener);
		cancel_btn.setOnClickListener(clicklistener);
	}

	/**
	 * Runs for taps on both rows and radio buttons. v's id is matched against both lists.
	 */
	public void changeChecked(RadioButton cb, View v) {
		// Clears the previous mark first, so only one button stays checked.
		if (lastChecked != null) {
			for (int i = 0; i < checklist.size(); i++) {
				if (lastChecked == checklist.get(i)) {
					lastChecked.setChecked(false);
					break;
				}
			}
		}
		int id = v.getId();
		// For example, tapping mailbank, or its button, matches i = 2. That checks checkbox3,
		// makes it lastChecked and sets selBank to mailbank's tag. A view matching neither list
		// changes nothing after the uncheck.
		outmost: for (int i = 0; i < layoutlist.size(); i++) {
			int layoutID = layoutlist.get(i).getId();
			int checkID = checklist.get(i).getId();
			if (id == layoutID || id == checkID) {
				checklist.get(i).setChecked(true);
				lastChecked = checklist.get(i);
				// The row must carry a tag, or toString throws.
				selBank = layoutlist.get(i).getTag().toString();
				break outmost;
			}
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
				// Each failed check shows a message and breaks out of the switch before the
				// request is built.
				if ("".equals(cardnum.getText().toString())) {
					//请输入要充值的蛙聊帐号
					HBDialogApp.notifyUser(context, "您需要充值的蛙聊账号为空，请输入账号。", 0);
					break;
				}
				if ("".equals(money.getText().toString())) {
					HBDialogApp.notifyUser(context, "请输入您需要转账的金额。", 0);
					break;
				}
				// This counts characters, so "9999" passes and "10000" is refused.
				if (money.getText().toString().length() > 4) {
					HBDialogApp.notifyUser(context, "金额不能超过4位，请重新输入。", 0);
					break;
				}
				if ("".equals(selBank)) {
					HBDialogApp.notifyUser(context, "您还没有选择转入的银行，请选择转账的银行。", 0);
					break;
				}
				HBServiceApp app = new HBServiceApp(new HBShowDialogInfo(context, true).handler, context, true);
				// For example, selBank "B", account "123" and amount "50" give "B,123,50".
				String payload = selBank + "," + cardnum.getText().toString() + ","+ money.getText().toString();
				app.acc_mennage("0011",HBScreenSwitch.getAccountPsw(), payload);
				break;
			}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press is handled. Repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		}
		return flag;
	}
}
