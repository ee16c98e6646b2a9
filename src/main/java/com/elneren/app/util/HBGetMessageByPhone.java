/*
 * Reads the stored messages for one phone number and turns each record into a map keyed by this
 * object's CONTENT, TIME, ID and NAME fields.
 */
package com.elneren.app.util;

import android.content.Context;

import com.elneren.app.R;
import com.elneren.db.conf.HBSMSInfo;
import com.elneren.db.util.HBSMSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 根据电话，获取对应的短信
 */
public class HBGetMessageByPhone {
	
	/**
	 * Shows the shared progress dialog and leaves it open. The caller closes it with
	 * HBDialogApp.destoryDialog. Returns messages whose address equals phone.
	 */
	public List<HashMap<String, Object>> getDataByPhone(Context context, String phone){
		
		this.context = context;
		HBDialogApp.responsionDialog(this.context, R.string.respon_title, "正在获取数据，请稍候...");
	
	    List<HashMap<String,Object>> cGroupData = new ArrayList<HashMap<String,Object>>();
	    // getSMS takes column names and matching values as parallel arrays; here they hold a
	    // single equality on address.
	    String[] whereArgs = {"address"};
	    String[] whereValues = {phone};
	    List<HBSMSInfo> smsList = HBSMSUtil.getSMS(whereArgs, whereValues);
	    
	    int len = smsList.size();
	    for (int i = 0; i < len; i++){
	    	
	    	HashMap<String,Object> row = new HashMap<String,Object>();	    	
	    	
			// The ID key holds the record's type(), and NAME holds person().
			row.put(ID, smsList.get(i).type());
			row.put(CONTENT, smsList.get(i).body());
			row.put(TIME, smsList.get(i).date());	  
			row.put(NAME, smsList.get(i).person());
			cGroupData.add(row);
	    }
	    
	    return cGroupData;	
	}	
	
	private Context context;
	
	/**
	 * These keys are instance fields, so callers read the rows through the fields of the same
	 * object.
	 */
	public String CONTENT = "CONTENT";
	public String TIME = "TIME";
	public String ID = "ID";
	public String NAME = "NAME";
	
}
