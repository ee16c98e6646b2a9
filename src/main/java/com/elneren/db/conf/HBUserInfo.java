/*
 * Describes one user profile as a mutable bean: a long id plus text attributes covering identity,
 * contact, location and personal details. Each attribute pairs a no-argument getter with a
 * same-named void setter that stores the argument as given, with no checks or conversion. Fields
 * stay null, and id stays 0, until set.
 */
package com.elneren.db.conf;

public class HBUserInfo {
	
	/**
	 * A numeric id separate from the text userID; the class links the two in no way.
	 */
	private long id;
	private String userID;
	private String phone;
	private String nickName;
	private String note;
	private String name;
	/**
	 * Age is stored as text and independently of birthday, so the class keeps no consistency
	 * between them, and callers must parse it themselves.
	 */
	private String age;
	private String sex;
	private String country;
	private String province;
	private String sign;
	private String avatar;
	/**
	 * services and level are plain text too, so any numeric or list meaning must be parsed by
	 * callers.
	 */
	private String services;
	private String level;
	private String zodiac;
	private String bloodType;
	private String professional;
	private String constellation;
	private String birthday;
	private String space;
	
	public long id() {return id;}
	public void id(long id) {this.id = id;}
	
	public String userID() {return userID;}
	public void userID(String userID) {this.userID = userID;}
	
	public String phone() {return phone;}
	public void phone(String phone) {this.phone = phone;}
	
	public String nickName() {return nickName;}
	public void nickName(String nickName) {this.nickName = nickName;}
	
	public String note() {return note;}
	public void note(String note) {this.note = note;}
	
	public String name() {return name;}
	public void name(String name) {this.name = name;}
	
	public String age() {return age;}
	public void age(String age) {this.age = age;}
	
	public String sex() {return sex;}
	public void sex(String sex) {this.sex = sex;}
	
	public String country() {return country;}
	public void country(String country) {this.country = country;}
	
	public String province() {return province;}
	public void province(String province) {this.province = province;}
	
	public String sign() {return sign;}
	public void sign(String sign) {this.sign = sign;}
	
	public String avatar() {return avatar;}
	public void avatar(String avatar) {this.avatar = avatar;}
	
	public String services() {return services;}
	public void services(String services) {this.services = services;}
	
	public String level() {return level;}
	public void level(String level) {this.level = level;}
	
	public String zodiac() {return zodiac;}
	public void zodiac(String zodiac) {this.zodiac = zodiac;}
	
	public String bloodType() {return bloodType;}
	public void bloodType(String bloodType) {this.bloodType = bloodType;}
	
	public String professional() {return professional;}
	public void professional(String professional) {this.professional = professional;}
	
	public String constellation() {return constellation;}
	public void constellation(String constellation) {this.constellation = constellation;}
	
	public String birthday() {return birthday;}
	public void birthday(String birthday) {this.birthday = birthday;}
	
	public String space() {return space;}
	public void space(String space) {this.space = space;}
	
}
