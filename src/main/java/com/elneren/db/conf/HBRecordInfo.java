/*
 * Holds one call-log entry as a plain mutable object. Each field is read by a no-argument method
 * and written by a same-named one-argument method that returns nothing, so setters cannot be
 * chained. Nothing is validated: unset strings stay null and numbers stay 0.
 */
package com.elneren.db.conf;

public class HBRecordInfo {
	/**系统通话记录*/
	public static final int SYSTEM_RECORD = 1;
	/**微聊通话记录*/
	public static final int WA_LIAO_RECORD = 2;
	
	/**
	 * Possible direction codes for a call; the class itself never reads these or checks any field
	 * against them.
	 */
	public static final int INCOMING_TYPE = 1;
	public static final int OUTGOING_TYPE = 2;
	public static final int MISSED_TYPE = 3;
	
	private long id;
	private String name;
	private String phone;
	private String address;
	private String date;
	private int status;
	private String talkTime;
	/**
	 * Backs RecordType. Its javadoc names SYSTEM_RECORD or WA_LIAO_RECORD, but any int is
	 * accepted, and 0 means never set.
	 */
	private int type;
	private String timeDescription;
	/**
	 * Numeric time kept apart from the text date; neither setter updates the other.
	 */
	private long time;
	
	public long id() {return id;}
	public String name() {return name;}
	public String phone() {return phone;}
	public String address() {return address;}
	public String date() {return date;}
	public int status() {return status;}
	
	public void id(long id) {this.id = id;}
	public void name(String name) {this.name = name;}
	public void phone(String phone) {this.phone = phone;}
	public void address(String address) {this.address = address;}
	public void date(String date) {this.date = date;}
	public void status(int status) {this.status = status;}
	public String talkTime() {
		return talkTime;
	}
	public void talkTime(String talkTime) {
		this.talkTime = talkTime;
	}
	/**
	 * 记录的类型
	 * @return 系统通话记录|微聊通话记录
	 */
	public int RecordType() {
		return type;
	}
	/**
	 * 记录的类型
	 * @param type 系统通话记录|微聊通话记录
	 */
	public void RecordType(int type) {
		this.type = type;
	}
	
	/**
	 * 记录时间所对应描述
	 */
	public String timeDescription() {
		return timeDescription;
	}
	/**
	 * 记录时间所对应描述
	 */
	public void timeDescription(String timeDescription) {
		this.timeDescription = timeDescription;
	}
	
	public long time() {return time;}
	public void time(long time) {this.time = time;}
}
