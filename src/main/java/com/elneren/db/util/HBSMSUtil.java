/*
 * Stores, updates, deletes and queries text messages in the HBSMS table through a shared HBSQL
 * helper, converting between HBSMSInfo objects and rows. Callers pass filters as parallel arrays
 * of column names and values, and deleteSMS, updateSMS and getSMS each turn them into an AND
 * clause of placeholders. Every read goes through getSMSInfo, which maps columns by position and
 * closes the cursor. All reads except getNewSMS also go through select, which always orders by
 * date descending.
 */
package com.elneren.db.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.elneren.db.HBSMS;
import com.elneren.db.HBSQL;
import com.elneren.db.conf.HBSMSInfo;

import java.util.ArrayList;
import java.util.List;

public class HBSMSUtil {
    private static HBSQL helper = new HBSQL();
    
    /**
     * Writes all thirteen message columns from smsInfo, nulls included, plus empty strings in the
     * five spare fields, and returns the helper's insert result.
     */
    public static long saveSMS(HBSMSInfo smsInfo){
        ContentValues cv = new ContentValues();
        cv.put("thread_id", smsInfo.threadID());
        cv.put("address", smsInfo.address());
        cv.put("person", smsInfo.person());
        cv.put("date", smsInfo.date());
        cv.put("protocol", smsInfo.protocol());
        cv.put("read", smsInfo.read());
        cv.put("status", smsInfo.status());
        cv.put("type", smsInfo.type());
        cv.put("reply_path_present", smsInfo.reply_path_present());
        cv.put("subject", smsInfo.subject());
        cv.put("body", smsInfo.body());
        cv.put("service_center", smsInfo.service_center());
        cv.put("msg_type", smsInfo.msg_type());
        cv.put("field1", "");
        cv.put("field2", "");
        cv.put("field3", "");
        cv.put("field4", "");
        cv.put("field5", "");
        return helper.insert("HBSMS", cv);
    }
    
    /**
     * Builds the same clause as updateSMS and getSMS: {"address","read"} with {"x","0"} becomes
     * "address=? and read=?". Null, mismatched or empty arrays leave the table untouched and
     * return 0; an empty array does this because fieldNames[-1] throws inside the try.
     */
    public static int deleteSMS(String[] fieldNames, String[] fieldValues){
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
                delete = helper.delete("HBSMS", whereClause, fieldValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return delete;
    }
    
    public static boolean deleteAll(){
    	return helper.execSQL("delete from HBSMS");
    }
    
    /**
     * Returns the row count from update. It returns 0 when the arrays are null or of unequal
     * length, or when building or running the update throws.
     */
    public static int updateSMS(HBSMSInfo smsInfo,String[] fieldNames, String[] fieldValues){
        String whereClause = "";
        int update = 0;
        if(fieldNames!=null&&fieldValues!=null&&(fieldNames.length==fieldValues.length)){
            try {
                for (int i = 0; i < fieldNames.length-1; i++) {
                    whereClause += fieldNames[i];
                    whereClause += "=? and ";
                }
                whereClause += fieldNames[fieldNames.length-1];
                whereClause += "=?";
                update = update(smsInfo, whereClause, fieldValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return update;
    }
    
    /**
     * Returns an empty list rather than null when the filter is rejected or the query throws.
     */
    public static List<HBSMSInfo> getSMS(String[] fieldNames,String[] fieldValues){
        List<HBSMSInfo> list = new ArrayList<HBSMSInfo>();
        if(fieldNames!=null&&fieldValues!=null&&(fieldNames.length==fieldValues.length)){
            try {
                String whereClause = "";
                for (int i = 0; i < fieldNames.length-1; i++) {
                    whereClause += fieldNames[i];
                    whereClause += "=? and ";
                }
                whereClause += fieldNames[fieldNames.length-1];
                whereClause += "=?";
                list = getSMSInfo(select(whereClause, fieldValues,null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 获取所有未读短信，值为未读
     */
    public static List<HBSMSInfo> getUnReadSMS(){
        // read is stored and compared as text, so the filter value is passed as the string "0" or
        // "1".
        return getSMSInfo(select("read=?", new String[]{"0"},null));
    }
    
    /**
     * 获取所有已读短信，值为已读
     */
    public static List<HBSMSInfo> getReadSMS(){
        return getSMSInfo(select("read=?", new String[]{"1"},null));
    }
    
    /**
     * 获取所有短信
     */
    public static List<HBSMSInfo> getAllSMS(){
        return getSMSInfo(select(null, null,null));
    }
    
    /**
     * 按号码分组获取短信，按日期倒序
     */
    public static List<HBSMSInfo> getNewSMS(){
        String sql = "";
        // SELECT * comes first, so columns 0 to 13 are still the HBSMS columns that getSMSInfo
        // expects. The count and max columns land after them and are ignored, and each address
        // yields a single row.
        sql += "SELECT *, COUNT(DISTINCT ";
        sql += "address";
        // MAX(date) makes the bare columns of each group come from its newest message.
        sql += "), MAX(date)";
        sql += " FROM ";
        sql += "HBSMS";
        sql += " GROUP BY ";
        sql += "address";
        sql += " ORDER BY ";
        sql += "date";
        sql += " DESC";
        return getSMSInfo(helper.rawQuery(sql, null));
    }
    
    /**
     * Positions 0 to 13 must follow both HBSMS.FIELD_NAMES and the table's own column order,
     * because getNewSMS uses SELECT *. Column 0 is read as a long id and all the others as
     * strings.
     */
    private static List<HBSMSInfo> getSMSInfo(Cursor cursor){
        List<HBSMSInfo> list = new ArrayList<HBSMSInfo>();
        HBSMSInfo smsInfo;
        while(cursor.moveToNext()){
            smsInfo = new HBSMSInfo();
            smsInfo.id(cursor.getLong(0));
            smsInfo.threadID(cursor.getString(1));
            smsInfo.address(cursor.getString(2));
            smsInfo.person(cursor.getString(3));
            smsInfo.date(cursor.getString(4));
            smsInfo.protocol(cursor.getString(5));
            smsInfo.read(cursor.getString(6));
            smsInfo.status(cursor.getString(7));
            smsInfo.type(cursor.getString(8));
            smsInfo.reply_path_present(cursor.getString(9));
            smsInfo.subject(cursor.getString(10));
            smsInfo.body(cursor.getString(11));
            smsInfo.service_center(cursor.getString(12));
            smsInfo.msg_type(cursor.getString(13));
            list.add(smsInfo);
        }
        cursor.close();
        return list;
    }
    
    /**
     * groupBy is null in every call here, and results always come back newest first.
     */
    private static Cursor select(String selection,String[] selectionArgs,String groupBy){
        return helper.select(
                "HBSMS", 
                HBSMS.FIELD_NAMES, 
                selection, 
                selectionArgs, 
                groupBy, 
                null, 
                "date desc");
    }
    
    /**
     * Only non-null fields are written, so a partly filled HBSMSInfo changes just those columns
     * and leaves the rest of each matching row as it was. For example, setting only read updates
     * that one column.
     */
    private static int update(HBSMSInfo smsInfo ,String whereClause, String[] whereArgs){
        ContentValues cv = new ContentValues();
        if(smsInfo.threadID()!=null){
             cv.put("thread_id", smsInfo.threadID());
        }
        if(smsInfo.address()!=null){
             cv.put("address", smsInfo.address());
        }
        if(smsInfo.person()!=null){
             cv.put("person", smsInfo.person());
        }
        if(smsInfo.date()!=null){
             cv.put("date", smsInfo.date());
        }
        if(smsInfo.protocol()!=null){
             cv.put("protocol", smsInfo.protocol());
        }
        if(smsInfo.read()!=null){
             cv.put("read", smsInfo.read());
        }
        if(smsInfo.status()!=null){
             cv.put("status", smsInfo.status());
        }
        if(smsInfo.type()!=null){
             cv.put("type", smsInfo.type());
        }
        if(smsInfo.reply_path_present()!=null){
             cv.put("reply_path_present", smsInfo.reply_path_present());
        }
        if(smsInfo.subject()!=null){
             cv.put("subject", smsInfo.subject());
        }
        if(smsInfo.body()!=null){
             cv.put("body", smsInfo.body());
        }
        if(smsInfo.service_center()!=null){
             cv.put("service_center", smsInfo.service_center());
        }
        if(smsInfo.msg_type()!=null){
             cv.put("msg_type", smsInfo.msg_type());
        }
        return helper.update("HBSMS", cv, whereClause, whereArgs);
    }
}
