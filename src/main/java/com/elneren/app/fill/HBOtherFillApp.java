/*
 * Lists the card types received in the list_cards extra and opens the entry form for the chosen
 * one. initData reads CHARGE_SELF to set the title, then turns each CardObj into a row holding
 * only its card name, in the same order as array_list. Because of that order, a clicked position
 * indexes both lists. The click listener forwards that card's name, components, index and the
 * CHARGE_SELF flag to HBHandOtherFillApp under the keys it reads.
 */
package com.elneren.app.fill;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBScreenSwitch;
import com.elneren.app.util.HBMenuListAdapter;
import com.elneren.services.response.bean.CardObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBOtherFillApp extends Activity {
	private HBMenuListAdapter adapter;
	private ArrayList<HashMap<String, Object>> group;
	private ListView fill_list;
	private Context context;
	private Button back;
	
	private List<CardObj> array_list;
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_list_menu);
		this.context = this;
		
		this.initData();
		
		// With no cards the list gets no adapter and the back button gets no listener, so only the
		// hardware Back key leaves the screen.
		if(group != null && group.size() > 0){
			adapter = new HBMenuListAdapter(context, group,
					R.layout.menu_list_item,
					new String[] { "fillfun_name" },
					new int[] { R.id.menu_list_txt });

			fill_list = (ListView) findViewById(R.id.fill_listview);
			back = (Button)findViewById(R.id.back_but);

			fill_list.setAdapter(adapter);
			fill_list.setOnItemClickListener(fill_listener);
			
			back.setOnClickListener(back_listen);
			
			// Alpha 85 on the 0–255 scale makes the list background partly transparent.
			fill_list.getBackground().setAlpha(85);
			fill_list.invalidate();
		}
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		this.group = new ArrayList<HashMap<String, Object>>();
		String title = "我要充值";
		// Without extras the title keeps the layout's text, isSelf stays false and group stays
		// empty.
		if(bundle != null){
			isSelf = bundle.getBoolean("CHARGE_SELF");
			if (!isSelf) {
				title = "替人充值";
			}
			
			((TextView)this.findViewById(R.id.back_center_text)).setText(title);
			this.array_list = (List<CardObj>)bundle.getSerializable("list_cards");
			
			if(this.array_list != null){
				CardObj card = null;
				HashMap<String, Object> map = null;
				for(int i = 0; i < this.array_list.size(); i++){
					card = this.array_list.get(i);
					map = new HashMap<String, Object>();
					map.put("fillfun_name", card.getCardName());
					this.group.add(map);
				}
			}
		}
	}

	private View.OnClickListener back_listen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener fill_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bundle = null;
			
			bundle = new Bundle();
			bundle.putString("TITLE", array_list.get(position).getCardName());
			// The component list is passed as Serializable, and HBHandOtherFillApp casts it back
			// to a List when it reads "LIST".
			bundle.putSerializable("LIST", (Serializable)array_list.get(position).getCompones());
			bundle.putBoolean("CHARGE_SELF", HBOtherFillApp.this.isSelf);
			bundle.putString("CHARGE_TYPE", array_list.get(position).getCardIndex());
			HBScreenSwitch.switchActivity(HBOtherFillApp.this.context,
					HBHandOtherFillApp.class, bundle);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press finishes; other keys return false without reaching the base
		// class handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return false;
	}
}
