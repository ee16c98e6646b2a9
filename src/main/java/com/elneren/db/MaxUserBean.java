/*
 * Plain holder of four strings: name, password, portrait and signature. Each has an unchecked
 * getter and setter, every field stays null until set, and the password is kept exactly as given.
 */
package com.elneren.db;

/**
 * Holds one user_table row.
 */
public class MaxUserBean {
	private String userName;
	private String userPass;
	private String userPortrait;
	private String userSign;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserPortrait() {
		return userPortrait;
	}

	public void setUserPortrait(String userPortrait) {
		this.userPortrait = userPortrait;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

}
