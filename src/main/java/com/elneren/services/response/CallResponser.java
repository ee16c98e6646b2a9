/*
 * Reads a call response: base header fields from the response element, a maximum count from the
 * list element's maxNum attribute, and one phone string per li text node. The count and the list
 * are filled independently, so phoneCount need not match the list's size.
 */
package com.elneren.services.response;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CallResponser extends BaseResponser {
	
	/**紧急联系的地址*/
	private List<String> phones;
	/**紧急联系地址的总受*/
	private int phoneCount;
	public int getPhoneCount() {
		return phoneCount;
	}

	public void setPhoneCount(int phoneCount) {
		this.phoneCount = phoneCount;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	/**
	 * 解析自定义节点
	 * @param nodeName
	 * @param nodeValue
	 * @return
	 */
	public boolean parse(String nodeName, String nodeValue) {
		boolean isSucessful = false;
		try {
			if(nodeName.equals("li")){
				if(phones==null){
					phones = new ArrayList<String>();
				}
				// Each li text is added as its own entry, so duplicates and empty strings are kept
				// in order.
				phones.add(nodeValue);
			}
			isSucessful=true;
		} catch (Exception e) {
			isSucessful=false;
		}
		return isSucessful;
	}
	
	/**
	 * 系统解析接口
	 */
	public boolean parse(String nodeName, Attributes attributes,
			boolean nodeIsEnd) {
		boolean isSucessful = false;

		try {
			if (nodeName.equals("response")) {
				isSucessful = super.parse(nodeName, attributes);
			} else if (nodeName.equals("list")) {
				int count = attributes.getLength();
				for (int i = 0; i < count; i++) {
					String name = attributes.getLocalName(i);
					String value = attributes.getValue(i);
					if(name.equals("maxNum")){
						// A non-numeric maxNum throws, which the catch turns into false.
						setPhoneCount(Integer.valueOf(value));
					}
				}
				return true;
			} else {
				isSucessful = true;
			}


		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}
}
