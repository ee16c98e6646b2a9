/*
 * Shows a read-only list of bank accounts that money can be transferred into, with the bank name,
 * account holder and card number on each row. onCreate first copies the bank list held by
 * HBTransAccApp.trans into key-value rows, then wires the back button and title, and finally binds
 * the rows to the list view. The on-screen back button and the hardware back key both just finish
 * the activity.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.util.HBBankInfoAdapter;
import com.elneren.services.response.bean.BankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转入账户信息
 */
public class HBTransAcckInfoApp extends Activity {
	private HBTransAcckInfoApp context;
	private ListView bankinfo_lv;
	private Button cancel;
	private TextView title_tv;
	/**
	 * Each row maps bank_name, acc_name and bank_acc to the values of one BankInfo; the adapter in
	 * onCreate binds these same keys to the row views.
	 */
	private ArrayList<HashMap<String, Object>> bankinfo;//银行账户
	private View.OnClickListener cancel_listen = new View.OnClickListener() {//取消按钮监听
		public void onClick(View v) {
			HBTransAcckInfoApp.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_transacc_info_main);
		
		context = this;
		
		// Must run before the size check below, because it is what creates bankinfo; moving it
		// later would make that check dereference null.
		this.getBankInfo();
		
		bankinfo_lv = (ListView)this.findViewById(R.id.transacc_info_listview);
		
		cancel = (Button)this.findViewById(R.id.back_but);
		cancel.setOnClickListener(cancel_listen);
		title_tv = (TextView)this.findViewById(R.id.back_center_text);
		title_tv.setText("转入账号信息");
		
		// When the source list is null or empty no adapter is set, so the list view stays blank.
		if(bankinfo.size() > 0){
			HBBankInfoAdapter adapter = new HBBankInfoAdapter(context, bankinfo,
					R.layout.fill_transacc_info_list, 
					new String[]{"bank_name","acc_name","bank_acc"}, 
					new int[]{R.id.bank_name,R.id.acc_name,R.id.bank_acc});
			bankinfo_lv.setAdapter(adapter);
			bankinfo_lv.requestFocus();
		}
	}
	/**
	 * 获取银行账户信息
	 */
	private void getBankInfo(){
		bankinfo = new ArrayList<HashMap<String,Object>>();
		// A null list leaves bankinfo empty instead of failing.
		List<BankInfo> bankList = HBTransAccApp.trans.getBankList();
		
		if(bankList != null){
			for(int i=0;i<bankList.size();i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("bank_name", bankList.get(i).getBankName());
				map.put("acc_name", bankList.get(i).getUserName());
				map.put("bank_acc", bankList.get(i).getCardNum());
				bankinfo.add(map);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; auto-repeated presses and all other keys return
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}else{
			return false;
		}
	}

}
