/*
 * Carries one friend row between callers and MaxDAO, where addFirendData stores its name, sign and
 * userId but not firendId, since the table assigns f_id itself.
 */
package com.elneren.db;

public class MaxFirendBean {
	private int firendId;
	private String firendName;
	private String firendSign;
	private int userId;

	public int getFirendId() {
		return firendId;
	}

	public void setFirendId(int firendId) {
		this.firendId = firendId;
	}

	public String getFirendName() {
		return firendName;
	}

	public void setFirendName(String firendName) {
		this.firendName = firendName;
	}

	public String getFirendSign() {
		return firendSign;
	}

	public void setFirendSign(String firendSign) {
		this.firendSign = firendSign;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
