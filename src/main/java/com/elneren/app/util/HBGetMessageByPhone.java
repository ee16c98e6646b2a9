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
	 * HBDialogApp.destoryDialog. Returns messages whose address equals CPhone.
	 */
	public List<HashMap<String, Object>> getDataByPhone(Context context, String CPhone){
		
		this.context = context;
		HBDialogApp.responsionDialog(this.context, R.string.respon_title, "正在获取数据，请稍候...");
	
	    List<HashMap<String,Object>> cGroupData = new ArrayList<HashMap<String,Object>>();
	    String[] whereArgs = {"address"};
	    String[] whereValues = {CPhone};
	    List<HBSMSInfo> smsList = HBSMSUtil.getSMS(whereArgs, whereValues);
	    
	    int len = smsList.size();
	    for (int i = 0; i < len; i++){
	    	
	    	HashMap<String,Object> cGroupData_1 = new HashMap<String,Object>();	    	
	    	
			// ID holds the message type value, not a row id.
			cGroupData_1.put(ID, smsList.get(i).type());
			cGroupData_1.put(CONTENT, smsList.get(i).body());
			cGroupData_1.put(TIME, smsList.get(i).date());	  
			cGroupData_1.put(NAME, smsList.get(i).person());
			cGroupData.add(cGroupData_1);
	    }
	    
	    return cGroupData;	
	}	
	
	private Context context;
	
	public String CONTENT = "CONTENT";
	public String TIME = "TIME";
	public String ID = "ID";
	public String NAME = "NAME";
	
}
