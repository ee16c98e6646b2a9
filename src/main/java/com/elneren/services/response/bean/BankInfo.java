/*
 * Plain holder for one bank account's details; every field starts as an empty string, so a field
 * that is never set reads back as "" rather than null.
 */
package com.elneren.services.response.bean;

/**
 * One account to transfer money to: bank, holder and card number.
 */
public class BankInfo {
	private String bankName = "";
	private String userName = "";
	private String cardNum = "";

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
