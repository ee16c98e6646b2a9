/*
 * Reads every contact from the Android contacts provider in display-name order and turns each one
 * into an HBContactInfo with its name, pinyin, phone numbers and emails. initConatctAddress runs
 * the whole scan synchronously on the calling thread. After the tenth contact it stores the
 * growing list in HBContactManage and signals the login flow through the handler, so later steps
 * can start before the scan ends. At the end it stores the complete list and its grouped map, then
 * marks the loader finished. phone_count and phone_total let callers follow progress.
 */
package com.elneren.app.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.elneren.app.TalkMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HBGetContactData {
	/**
	 * Static, so every instance uses the context of the most recently constructed one.
	 */
	private static Context context;
	private int phone_count;
	private int phone_total;
	private boolean isStart;
	private boolean isFinish;
	
	public int getPhone_total() {
		return phone_total;
	}

	public int getPhone_count() {
		return phone_count;
	}

	public HBGetContactData(Context con){
		context = con;
	}
	
	/**
	 * 初始化
	 * */
	public void initConatctAddress(Handler mHandler){
		isStart = true;
		getContactAddress(mHandler);
		
	}
	
	private void getContactAddress(Handler mHandler) {
		int num=0;
		List<HBContactInfo> contact = new ArrayList<HBContactInfo>();
		HBContactManage contact_manege = new HBContactManage();
		try {
			String orderBy = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
					+ " COLLATE LOCALIZED ASC";
			Cursor cur = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null, orderBy);
			// Number of rows the contacts query returned; phone_count climbs toward it as rows are
			// read.
			phone_total = cur.getCount();  //手机联系人的数量
			if (cur.moveToFirst()) {
				int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
				int displayNameColumn = cur
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				do {
					phone_count++;
					HBContactInfo con_info = new HBContactInfo();
					String contactId = cur.getString(idColumn);
					String disPlayName = cur.getString(displayNameColumn);
					disPlayName= disPlayName==null?"":disPlayName;
					con_info.user_name = disPlayName;
					// spell[0] becomes the pinyin that HBContactManage.sort uses for grouping.
					String spell[] = PinyinConv.getFirstSpell(disPlayName);
					con_info.user_pinying = spell[0];  
					con_info.user_pyNumber = spell[1];
					
					// Phone rows are queried only for contacts flagged as having a number, while
					// emails are queried in both branches.
					if (cur.getInt(cur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
						Cursor phones = context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null,
								null);

						if (phones != null) {
							if (phones.moveToFirst()) {
								do {
									try {
										String phoneNumber = phones
												.getString(phones.getColumnIndex
																(ContactsContract.CommonDataKinds.Phone.NUMBER));
										if (phoneNumber != null) {
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put(HBContactManage.CON_PHONE_MULT,phoneNumber);
											con_info.cont_phones.add(map);
										}
									} catch (RuntimeException ex) {
										 // Moving the outer cursor to its last row makes
										 // cur.moveToNext() return false, so after a runtime error
										 // the scan stops once this contact is finished.
										 cur.moveToLast();
										 ex.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}

								} while (phones.moveToNext());
							}
							phones.close();
						}

						try {
							Cursor emailsCur = context.getContentResolver().query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									new String[] { ContactsContract.CommonDataKinds.Email._ID,ContactsContract.CommonDataKinds.Email.DATA },
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = " + contactId, null,
									null);

							if (emailsCur.moveToFirst()) {
								do {
									String emailValue = emailsCur
											.getString(emailsCur
													.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									if (emailValue != null) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put(HBContactManage.CON_EMAIL,emailValue);
										con_info.email_address.add(map);
									}
								} while (emailsCur.moveToNext());

							}
							emailsCur.close();
						} catch (RuntimeException ex) {
							cur.moveToLast();
							ex.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Cursor emailsCur = context.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
											new String[] { ContactsContract.CommonDataKinds.Email._ID,
													ContactsContract.CommonDataKinds.Email.DATA },
											ContactsContract.CommonDataKinds.Email.CONTACT_ID
													+ " = " + contactId, null,
											null);

							if (emailsCur.moveToFirst()) {
								do {
									String emailValue = emailsCur
											.getString(emailsCur
													.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									if (emailValue != null) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put(HBContactManage.CON_EMAIL,emailValue);
										con_info.email_address.add(map);
									}
								} while (emailsCur.moveToNext());

							}
							emailsCur.close();
						} catch (RuntimeException ex) {
							cur.moveToLast();
							ex.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					contact.add(con_info);
					num++;
					// Fires only when exactly ten contacts have been added, so with fewer contacts
					// no early message is sent. The list stored here is the same object that keeps
					// growing, so HBContactManage also sees the contacts added later.
					if(num==10){
						contact_manege.setHBContactInfo(contact);
						// first contacts loaded, let the login flow go on
						mHandler.sendEmptyMessage(TalkMain.LOGIN_STEP_LOAD_CONTACTS_COMPLETE);
						System.out.println("mHandler.sendEmptyMessage(TalkMain.LOGIN_STEP_LOAD_CONTACTS_COMPLETE)");
						TalkMain.isSendAddreLoad=true;
					}
				} while (cur.moveToNext());

			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even after a failed query and publishes whatever was collected; an empty list makes
		// sort return null, which initData turns into an empty map.
		contact_manege.setHBContactInfo(contact);
		contact_manege.initData(contact_manege.sort(contact));
		// Set last, after both HBContactManage fields are stored, so isFinish() being true means
		// the data is in place.
		setFinish(true);
		System.gc();
		
	}
	
	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public boolean isStart() {
		return isStart;
	}
}
