/*
 * Serializable record for one device contact, filled by HBGetContactData: display name, the two
 * strings from PinyinConv.getFirstSpell, a nickname, and lists of email and phone entries.
 */
package com.elneren.app.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBContactInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String user_name = "";
	public String user_pinying = ""; 
	public String user_pyNumber = ""; 
	public String user_nick = "";
	/**
	 * Each map holds one email under HBContactManage.CON_EMAIL; each phone map below holds one
	 * number under CON_PHONE_MULT.
	 */
	public List<HashMap<String, Object>> email_address = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> cont_phones = new ArrayList<HashMap<String, Object>>();
	
}
