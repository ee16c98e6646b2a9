/*
 * Carries one text message as a mutable bean with a long id. Every other attribute is stored as
 * text, including flags such as read, status and type, so callers must convert those themselves.
 * Each attribute has a no-argument getter and a same-named void setter, and none of them checks or
 * converts its input.
 */
package com.elneren.db.conf;

public class HBSMSInfo {
	
	/**
	 * Stays 0 until set, while the String fields below stay null until set.
	 */
	private long id;
	private String threadID;
	private String address;
	private String person;
	private String date;
	private String protocol;
	private String read;
	private String status;
	private String type;
	private String reply_path_present;
	private String subject;
	private String body;
	private String service_center;
	private String msg_type;
	
	public long id() {return id;}
	public void id(long id) {this.id = id;}
	
	public String threadID() {return threadID;}
	public void threadID(String threadID) {this.threadID = threadID;}
	
	public String address() {return address;}
	public void address(String address) {this.address = address;}
	
	public String person() {return person;}
	public void person(String person) {this.person = person;}
	
	public String date() {return date;}
	public void date(String date) {this.date = date;}
	
	public String protocol() {return protocol;}
	public void protocol(String protocol) {this.protocol = protocol;}
	
	public String read() {return read;}
	public void read(String read) {this.read = read;}
	
	public String status() {return status;}
	public void status(String status) {this.status = status;}
	
	public String type() {return type;}
	public void type(String type) {this.type = type;}
	
	public String reply_path_present() {return reply_path_present;}
	public void reply_path_present(String reply_path_present) {this.reply_path_present = reply_path_present;}
	
	public String subject() {return subject;}
	public void subject(String subject) {this.subject = subject;}
	
	public String body() {return body;}
	public void body(String body) {this.body = body;}
	
	public String service_center() {return service_center;}
	public void service_center(String service_center) {this.service_center = service_center;}
	
	public String msg_type() {
		return msg_type;
	}
	/**
	 * The parameter name differs from the field, so the assignment needs no this prefix;
	 * msg_type() returns exactly what is stored here.
	 */
	public void msg_type(String msgType) {
		msg_type = msgType;
	}
	
}
