/*
 * TYPES maps each call-type index, 0 to 2, to its radio button. That index is what
 * MaxSettingConstant.callSetting and the database hold. onCreate checks the button for the current
 * value, and the listener maps the checked id back to its index and saves it.
 */
package com.elneren.app.sys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.elneren.app.R;
import com.elneren.app.call.MaxSettingConstant;
import com.elneren.db.MaxDAO;

/**
 * Chooses the call type (smart, call-back or VoIP); a choice is stored at once in setting_table and
 * in MaxSettingConstant.callSetting.
 */
public class MaxCallSetting extends Activity {
	private static final int[] TYPES = { R.id.call_type_intelligent, R.id.call_type_callback, R.id.call_type_voip };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_setting);
		RadioGroup group = (RadioGroup) findViewById(R.id.call_setting_group);
		// callSetting must be 0, 1 or 2 here, or the array lookup throws.
		group.check(TYPES[MaxSettingConstant.callSetting]);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				for (int type = 0; type < TYPES.length; type++) {
					if (TYPES[type] == checkedId) {
						new MaxDAO(MaxCallSetting.this).updateCallSetting(type);
						MaxSettingConstant.callSetting = type;
					}
				}
			}
		});
		findViewById(R.id.call_setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
