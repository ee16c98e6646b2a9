/*
 * Shows the top-level charge menu. getChargeList builds three fixed rows, each map holding a
 * display name, an icon drawable and a car_type code, and HBMenuListAdapter binds the name and
 * icon to the row views. The item listener reads car_type back from the clicked row. It then opens
 * HBFillListApp with CHARGE_SELF set to true or false, or opens HBShowTipsApp with a help text.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.tools.HBSetLinearBackColor;
import com.elneren.app.tools.HBShowTipsApp;
import com.elneren.app.util.HBMenuListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HBMainFillApp extends Activity {
	private HBMenuListAdapter adapter;
	private ArrayList<HashMap<String, Object>> group;
	private ListView fill_list;
	/**
	 * These map keys are shared by getChargeList and the adapter's key array, and both must agree
	 * for the text and icon to be bound.
	 */
	private String fillfun_name = "fillfun_name";
	private String fillfun_img = "fillfun_img";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillmenu_main);
		System.out.println("onCreate===>HBMainFillApp");
		context = this;

		// group has to be built before the adapter, which takes it as its data.
		group = getChargeList();
		adapter = new HBMenuListAdapter(context, group, R.layout.fillmenu_list,
				new String[] { fillfun_name, fillfun_img }, new int[] {
						R.id.fillmenu_text, R.id.fillmenu_img });

		fill_list = (ListView) findViewById(R.id.fill_listview);
		fill_list.setAdapter(adapter);
		fill_list.setOnItemClickListener(fill_itemlistener);
		HBSetLinearBackColor.setListBackColor(fill_list,85);
	}

	private AdapterView.OnItemClickListener fill_itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bundle = null;
			// position indexes group directly because the adapter shows group in order. car_type
			// is stored as an Integer, so a row without it would fail on unboxing.
			int type = (Integer) group.get(position).get("car_type");
			switch (type) {
			case 0:
				bundle = new Bundle();
				bundle.putBoolean("CHARGE_SELF", true);
				HBScreenSwitch.switchActivity(HBMainFillApp.this.context,
						HBFillListApp.class, bundle);
				break;
			case 1:
				bundle = new Bundle();
				bundle.putBoolean("CHARGE_SELF", false);
				HBScreenSwitch.switchActivity(HBMainFillApp.this.context,
						HBFillListApp.class, bundle);
				break;
			case 2:
				// Builds the help text as one string of lines separated by \n and hands it over
				// under the extra "key".
				StringBuffer sb = new StringBuffer();
				sb.append("1.移动充值卡\n");
				sb.append("卡号：17位的序列号（例如10000190000000000\n");
				sb.append("密码：18位的密码（例如380001900000000000\n");
				sb.append("面额：充值卡的面额（支持30,50,100,300,500元\n");
				sb.append("注：此卡为移动公司发行，支持神州行全国通用充值卡。\n\n");
				sb.append("2.联通充值卡\n");
				sb.append("卡号：15位的序列号（例如501000000000000\n");
				sb.append("密码：19位的密码（例如5010019000000000000）\n");
				sb.append("面额：充值卡的面额（支持30,50,100,300,500元）\n");
				sb.append("注：此卡为联通公司发行，支持全国通用的联通一卡通充值卡。\n\n");
				sb.append("3.蛙聊充值卡\n");
				sb.append("卡号：15位卡号\n");
				sb.append("密码：8位密码\n");
				sb.append("面额：数字卡的金额（支持30,50,100,200,300,500,800,1000元）\n");
				sb.append("注：本卡为蛙聊（19talk）公司独家发行，只能为长话宝账户储值。\n\n");
				sb.append("所有卡输入成功后，请等待3-5分钟后查询余额。充值无异议后，请再丢弃充值卡。充值有问题，请马上联系客服0000-5550100.");
				bundle = new Bundle();
				bundle.putString("key", sb.toString());
				HBScreenSwitch.switchActivity(HBMainFillApp.this.context,
						HBShowTipsApp.class, bundle);
				break;
			}
		}
	};

	/**
	 * Row order fixes each option's place in the list, but clicks are dispatched on car_type
	 * rather than position, so reordering rows keeps each one's action.
	 */
	private ArrayList<HashMap<String, Object>> getChargeList() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = null;

		map = new HashMap<String, Object>();
		map.put(fillfun_name, "我要充值");
		map.put(fillfun_img, this.getResources().getDrawable(R.drawable.fill_owner));
		map.put("car_type", 0);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put(fillfun_name, "替人充值");
		map.put(fillfun_img, this.getResources().getDrawable(R.drawable.fill_other));
		map.put("car_type", 1);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put(fillfun_name, "充值帮助");
		map.put(fillfun_img, this.getResources().getDrawable(R.drawable.help_img));
		map.put("car_type", 2);
		data.add(map);

		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.onKeyDown, so this method handles no
		// key, Back included.
		return false;
	}
}
