package com.elneren.app.sys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elneren.app.R;
import com.elneren.services.response.bean.ComponentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the recommended friends of System 0003: extra LIST holds one ComponentInfo per item (label
 * and content are shown).
 */
public class HBRecommendFriendsApp extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_friends);
		List<ComponentInfo> list = (List<ComponentInfo>) getIntent().getSerializableExtra("LIST");
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		if (list != null) {
			for (ComponentInfo c : list) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("label", c.getLabel());
				row.put("content", c.getComponentContent());
				rows.add(row);
			}
		}
		((ListView) findViewById(R.id.recommend_listview)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "label", "content" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		findViewById(R.id.recommend_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
