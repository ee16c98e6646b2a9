/*
 * Paging counters read from an element's attributes by parse, which converts each of totalPage,
 * curPage, totalNum and curNum with Integer.parseInt; a missing attribute leaves its field at 0 or
 * its earlier value.
 */
package com.elneren.services.response.bean;

import org.xml.sax.Attributes;

/**
 * Paging of a list reply, from the totalPage, curPage, totalNum and curNum attributes. A value
 * that is not a number makes parse return false.
 */
public class PageObj {
	private int totalPage;
	private int currentPage;
	private int totalNum;
	private int currentNum;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}

	public boolean parse(String nodeName, Attributes attributes) {
		try {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if (attrName.equals("totalPage")) {
					// Values must be plain decimal integers: " 5" or "5.0" throws
					// NumberFormatException.
					setTotalPage(Integer.parseInt(attributes.getValue(i)));
				} else if (attrName.equals("curPage")) {
					setCurrentPage(Integer.parseInt(attributes.getValue(i)));
				} else if (attrName.equals("totalNum")) {
					setTotalNum(Integer.parseInt(attributes.getValue(i)));
				} else if (attrName.equals("curNum")) {
					setCurrentNum(Integer.parseInt(attributes.getValue(i)));
				}
			}
			return true;
		} catch (NumberFormatException e) {
			// Fields set before the bad value keep their new values, so after false the object can
			// be half updated; totalPage="3" followed by curPage="x" leaves totalPage 3 and
			// currentPage unchanged.
			return false;
		}
	}
}
