/*
 * Stores, deletes and reads call entries in the HBRecord table through a shared HBSQL helper, and
 * also reads or clears the device call log through a ContentResolver. Rows from both sources
 * become HBRecordInfo objects. getRecordInfo maps table cursors and getSystemCallRecords maps
 * call-log cursors, and each adds a relative time description from getTimeDescription. Table dates
 * are kept as text in yyyy-MM-dd HH:mm:ss, and dateFormat and stringTypeTime convert between that
 * text and Date.
 */
package com.elneren.db.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.elneren.db.HBRecord;
import com.elneren.db.HBSQL;
import com.elneren.db.conf.HBRecordInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HBRecordUtil {
	private static HBSQL helper = new HBSQL();

	/**
	 * 保存一组BHRecord数据
	 */
	public static long saveRecord(HBRecordInfo recordInfo) {
		// Returns the helper's insert result. The date text should use yyyy-MM-dd HH:mm:ss,
		// because getRecordInfo parses it back with that pattern.
		ContentValues cv = new ContentValues();
		cv.put("name", recordInfo.name());
		cv.put("phone", recordInfo.phone());
		cv.put("address", recordInfo.address());
		cv.put("date", recordInfo.date());
		cv.put("status", recordInfo.status());
		cv.put("field1", "");
		cv.put("field2", "");
		cv.put("field3", "");
		cv.put("field4", "");
		cv.put("field5", "");
		return helper.insert("HBRecord", cv);
	}
	
	/**
	 * 按条件删除通话记录
	 * @param fieldNames	删除条件字段
	 * @param fieldValues	删除条件字段的值
	 */
	public static int deleteRecord(String[] fieldNames,String[] fieldValues){
		// Joins the names into one AND clause with one placeholder per name, so {"name","phone"}
		// gives "name=? and phone=?" and the values are bound in the same order. Null or
		// mismatched arrays return 0 without touching the table. An empty array makes
		// fieldNames[-1] throw inside the try, so it also returns 0.
		String whereClause = "";
		int delete = 0;
		if(fieldNames!=null&&fieldValues!=null&&(fieldNames.length==fieldValues.length)){
		try {
			for (int i = 0; i < fieldNames.length-1; i++) {
				whereClause += fieldNames[i];
				whereClause += "=? and ";
			}
			whereClause += fieldNames[fieldNames.length-1];
			whereClause += "=?";
			delete = helper.delete("HBRecord", whereClause, fieldValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return delete;
	}
	
	/**
	 * Removes every HBRecord row with a raw statement; the boolean is whatever helper.execSQL
	 * reports.
	 */
	public static boolean deleteRecord(){
		return helper.execSQL("delete from HBRecord");
	}
	
	/**
	 * 获取status为0的通话记录
	 */
	public static List<HBRecordInfo> getReceiver(){
		return getRecordInfo(select("status=?",new String[]{"0"}));
	}
	
	/**
	 * 获取status为1的通话记录
	 */
	public static List<HBRecordInfo> getUnReceiver(){
		return getRecordInfo(select("status=?",new String[]{"1"}));
	}
	
	/**
	 * 获取status为2的通话记录
	 */
	public static List<HBRecordInfo> getCallRecords(){
		return getRecordInfo(select("status=?",new String[]{"2"}));
	}
	
	/**
	 * 获取所有通话记录
	 */
	public static List<HBRecordInfo> getAllRecords(){
		return getRecordInfo(select(null,null));
	}
	
	/**
	 * Maps columns by position, so HBRecord.FIELD_NAMES must list id, name, phone, address, date
	 * and status in that order. Consumes and closes the cursor, and tags every entry
	 * WA_LIAO_RECORD.
	 */
	private static List<HBRecordInfo> getRecordInfo(Cursor cursor){
		List<HBRecordInfo> list = new ArrayList<HBRecordInfo>();
		HBRecordInfo info;
		while(cursor.moveToNext()){
			info = new HBRecordInfo();
			info.RecordType(HBRecordInfo.WA_LIAO_RECORD);
			info.id(cursor.getLong(0));
			info.name(cursor.getString(1));
			info.phone(cursor.getString(2));
			info.address(cursor.getString(3));
			String dateStringFormat = cursor.getString(4);
			info.date(dateStringFormat);
			// The stored text is parsed back into a Date to fill both the millisecond time and the
			// relative description.
			Date date = dateFormat(dateStringFormat, "yyyy-MM-dd HH:mm:ss");
			info.timeDescription(getTimeDescription(date));
			info.time(date.getTime());
			info.status(cursor.getInt(5));
			list.add(info);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Sorting on the date text gives newest first, because the fixed-width yyyy-MM-dd HH:mm:ss
	 * form sorts in the same order as time.
	 */
	private static Cursor select(String selection,String[] selectionArgs){
		return helper.select(
				"HBRecord", 
				HBRecord.FIELD_NAMES, 
				selection, 
				selectionArgs, 
				null, 
				null, 
				"date desc");
	}
	
	/**
	 * 获取系统中所有呼叫纪录
	 */
	public static List<HBRecordInfo> getSystemCallRecords(Context context){
		List<HBRecordInfo> recordInfoList = new ArrayList<HBRecordInfo>();
		//获取通讯纪录
		ContentResolver cr = context.getContentResolver();
        // Columns are read by index below: 0 number, 2 type, 3 date, 4 duration, 5 _ID.
        Cursor cursor = cr.query(
        		CallLog.Calls.CONTENT_URI, 
        		new String[]{CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION,CallLog.Calls._ID},
        		null, 
        		null, 
        		CallLog.Calls.DEFAULT_SORT_ORDER);
        HBRecordInfo mHBRecordInfo;
        for (int i = 0; i < cursor.getCount(); i++) {
        	mHBRecordInfo = new HBRecordInfo();
            cursor.moveToPosition(i);
         	mHBRecordInfo.phone(cursor.getString(0));
            // status receives the call-log type value unchanged.
            mHBRecordInfo.status(cursor.getInt(2));
            // The call-log date holds epoch milliseconds; it is formatted into the same text
            // pattern the HBRecord table uses.
            Date date = new Date(Long.parseLong(cursor.getString(3)));
            String dateStringFormat = stringTypeTime(date, "yyyy-MM-dd HH:mm:ss");
            mHBRecordInfo.date(dateStringFormat);
            mHBRecordInfo.timeDescription(getTimeDescription(date));
            mHBRecordInfo.time(date.getTime());
            mHBRecordInfo.talkTime(getTalkTime(cursor.getLong(4)));
            long id = cursor.getLong(5);
            mHBRecordInfo.id(id);
            mHBRecordInfo.RecordType(HBRecordInfo.SYSTEM_RECORD);
            recordInfoList.add(mHBRecordInfo);
        }
        cursor.close();
		return recordInfoList;
	}
	
	/**
	 * 得到对时间的的描述
	 * @param beginTime
	 */
	public static String getTimeDescription(Date beginTime){
		Date currentTime = new Date();
		// Age in whole seconds. For 125 s, 125 % 3600 / 60 = 2, giving "2分钟前". For 5400 s the
		// first test fails and 5400 / 3600 = 1, giving "1小时前". From one to two days it shows 昨天
		// with HH:mm, and older entries show MM-dd HH:mm:ss; the day cut-offs count elapsed time,
		// not calendar days.
		long diff = (currentTime.getTime() - beginTime.getTime()) / 1000;
		String mTimeDescription;
		if (diff < 60 * 60) {
			mTimeDescription = diff % 3600 / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60){
			mTimeDescription = diff % (60 * 60 * 24) / 3600 + "小时前";
		} else if (diff < 24 * 60 * 60 * 2) {
			mTimeDescription = "昨天" + " " + stringTypeTime(beginTime, "HH:mm");
		} else {
			mTimeDescription = stringTypeTime(beginTime, "MM-dd HH:mm:ss");
		}
		return mTimeDescription;
	}
	
	private static String stringTypeTime(Date date,String formater){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formater);
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Returns null when the text does not match the pattern; the exception is only printed.
	 */
	public static Date dateFormat(String time,String format){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Seconds become text: 45 gives 45秒, 125 gives 2分5秒 and 3725 gives 1小时2分5秒.
	 */
	private static String getTalkTime(long time){
		String talkTime="";
		if(time<60){
			talkTime = String.valueOf(time)+"秒";
		}else if(time<60*60){
			long minute = time / 60;
			long second = time % 60;
			talkTime = String.valueOf(minute)+"分"+String.valueOf(second)+"秒";
		}else{
			talkTime = String.valueOf(time / 3600)+"小时"+String.valueOf(time % 3600 / 60)+"分"+String.valueOf(time % 60)+"秒";
		}
		return talkTime;
	}
	
    /**
     * 删除系统所有的呼叫纪录
     * @param context
     */
    public static void delAllSystemCallRecord(Context context){
    	// Removes every entry in the device call log, not just the ones this class read.
    	ContentResolver resolver = context.getContentResolver();
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
    }
}
