/*
 * Keeps the loaded contacts in two static fields that every instance shares: a flat list, and a
 * map that groups contacts by the first letter of their pinyin. HBGetContactData fills both
 * through setHBContactInfo and initData, and the static getters hand those same objects to
 * callers. It also looks up a contact's display name from a phone number through the contacts
 * provider.
 */
package com.elneren.app.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HBContactManage {
	
	private static Map<String,List<HBContactInfo>> contect_group;  //联系人列表
	private static List<HBContactInfo> contect_list;  //联系人列表
	public static String CONTACT_KEY = "CONTACT_KEY";  //联系人
	public static String CON_NAME = "CON_NAME";
	public static String CON_PHONE = "CON_PHONE";  //用户电话
	public static String CONINFO_TYPE = "CONINFO_TYPE";  //类型
	public static String CON_EMAIL = "CON_EMAIL";  //邮箱
	public static String CON_PHONE_MULT = "CON_PHONE_MULT";
	
	/**
	 * Resets only the grouped map; the flat list stays as it was.
	 */
	public static void clearData() {
		contect_group = null;
	}
	
	public static Map<String,List<HBContactInfo>> getAllContact()
	{
		return contect_group;
	}
    
	public static List<HBContactInfo> getHBContactInfo()
	{
		return contect_list;
	}
	
	/**
	 * Inserts the given contacts at the front; setHBContactInfo must have run first, or
	 * contect_list is null.
	 */
	public static void addHBContactInfo(List<HBContactInfo> list)
	{
		contect_list.addAll(0,list);
	}
	
	public void setHBContactInfo(List<HBContactInfo> info)
	{
		contect_list = info;
	}
	
	/**
	 * A null argument becomes an empty map, so after this call getAllContact returns a map, not
	 * null, until clearData runs.
	 */
	public void initData(Map<String,List<HBContactInfo>> contect) {
		if(contect==null){
			contect_group=new HashMap<String,List<HBContactInfo>>();
		}else {
			contect_group = contect;
		}
		
	}
	
	/**
	 * 根据用户的拼音进行排序
	 * */
	public Map<String,List<HBContactInfo>> sort(List<HBContactInfo> infos) {
		// Empty or null input yields null, which initData turns into an empty map.
		if (infos == null || infos.size() == 0) {
			return null;
		}
		try {
			Map<String, List<HBContactInfo>> mapList = new HashMap<String, List<HBContactInfo>>();
			Iterator<HBContactInfo> it = infos.iterator();
			while (it.hasNext()) {
				HBContactInfo user = it.next();
				String keyWords = user.user_pinying;
				// The key is the first character, or the whole string when it has one or no
				// characters, so an empty pinyin groups under ""; for example "li" and "liu" both
				// go under "l".
				if (keyWords.length() > 1) {
					keyWords = user.user_pinying.substring(0, 1);
				}
				if (mapList.containsKey(keyWords)) {
					List<HBContactInfo> userList = mapList.get(keyWords);
					userList.add(user);
				} else {
					if (keyWords != null) {
						List<HBContactInfo> userList = new ArrayList<HBContactInfo>();
						userList.add(user);
						mapList.put(keyWords, userList);
					}
				}
			}
			// TreeMap sorts the group keys in natural String order, so "l" comes before "z".
			return new TreeMap<String, List<HBContactInfo>>(mapList);
			
		} catch (Exception e) {

		}
		return null;
	}
	
	//根据电话号码-->联系人
	public static String getContactNameFromPhoneNum(Context context, String phoneNum) {
        // Returns the display name from the first row whose stored NUMBER equals phoneNum exactly,
        // or "" on no match, empty input or any exception.
        String contactName = "";
        if(phoneNum == null || phoneNum.equals("")){
			return contactName;
		}
        try{
	        ContentResolver cr = context.getContentResolver();
	        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { phoneNum }, null);
	        if (pCur.moveToFirst()) {
	            contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
	        }
	        pCur.close();
        }catch (Exception e) {
		} 
        return contactName;
       
    }

}
