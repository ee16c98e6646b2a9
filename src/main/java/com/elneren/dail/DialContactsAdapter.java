/*
 * Adapter for the dial pad's contact match list: each row shows a contact's name and first phone
 * number. The part of each that matches the digits typed so far is colored green. The typed text
 * is read from the shared mNumberText view on every getView call, so rows follow the current input
 * whenever the list redraws. setContacts only swaps the backing list.
 */
package com.elneren.dail;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.tools.HBContactInfo;
import com.elneren.app.tools.HBContactManage;
import com.elneren.app.util.MaxContactUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 拨号盘-联系人Adapter
 */
public class DialContactsAdapter extends BaseAdapter {
	private Context context;
	private List<HBContactInfo> contacts;
	private TextView mNumberText;


	public List<HBContactInfo> getContacts() {
		return contacts;
	}

	public void setContacts(List<HBContactInfo> contacts) {
		this.contacts = contacts;
	}

	public DialContactsAdapter(Context context, List<HBContactInfo> contacts,
			TextView mNumberText) {
		this.context = context;
		this.contacts = contacts;
		this.mNumberText = mNumberText;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so rows cannot be looked up
		// through them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.max_contact_item, null);
		TextView nameTextView = (TextView) view
				.findViewById(R.id.ContactName);
		TextView numberTextView = (TextView) view
				.findViewById(R.id.ContactNumber);
		HBContactInfo c = contacts.get(position);
		if(c!=null){
			changeTextColor(nameTextView,numberTextView,c);
		}
		return view;
	}
	
	private void changeTextColor(TextView nameTextView,
			TextView numberTextView,HBContactInfo c){
		String mNumberTextStr = mNumberText.getText().toString();
		String pyNumberStr = c.user_pyNumber;
		String cName = c.user_name;
		if(mNumberTextStr != null && !"".equals(mNumberTextStr)
				&& pyNumberStr != null && pyNumberStr.contains(mNumberTextStr)){
			nameTextView.setText(getSpannableString(Color.GREEN, 
					cName, pyNumberStr.indexOf(mNumberTextStr),
					pyNumberStr.indexOf(mNumberTextStr)+mNumberTextStr.length()));
		}else{
			nameTextView.setText(cName);
		}
		List<HashMap<String, Object>> pList =c.cont_phones;
		// Only the first map in cont_phones is shown; a null or empty list leaves the number view
		// as inflated.
		if (null!=pList && pList.size()!=0 && mNumberTextStr!=null) {
			HashMap<String, Object> pMap =pList.get(0);
			if(pMap!=null){
				String phoneStr =MaxContactUtil.formatNumber(
						pMap.get(HBContactManage.CON_PHONE_MULT).toString());
				// Highlights the first occurrence of the typed digits in the dash-stripped number:
				// "138" in "0138138" starts at index 1 and colors indexes 1 to 3.
				if (!"".equals(mNumberTextStr) && phoneStr.contains(mNumberTextStr)) {
					numberTextView.setText(this.getSpannableString(Color.GREEN, 
							phoneStr, mNumberTextStr));
				}else{
					numberTextView.setText(phoneStr);
				}
			}
		}
	}
	
	/**
	 * Colors the first occurrence of changeColorStr in str; the caller in this class checks
	 * contains first, so indexOf finds a match.
	 */
	protected SpannableStringBuilder getSpannableString(int color,String str,String changeColorStr){
		SpannableStringBuilder styled = new SpannableStringBuilder(str);
		styled.setSpan(new ForegroundColorSpan(color), 
				str.indexOf(changeColorStr), 
				str.indexOf(changeColorStr)+changeColorStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}
	
	/**
	 * Colors the half-open range from sNum up to, but not including, eNum.
	 */
	protected SpannableStringBuilder getSpannableString(int color,String str,int sNum,int eNum){
		SpannableStringBuilder styled = new SpannableStringBuilder(str);
		styled.setSpan(new ForegroundColorSpan(color), 
						sNum, 
						eNum,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}
}
