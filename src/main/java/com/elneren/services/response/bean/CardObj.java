/*
 * Serializable bean describing a card: its index, name, input info, a declared component count and
 * a component list. parse fills the first four from an element's attributes, while the list is set
 * only through its setter.
 */
package com.elneren.services.response.bean;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

public class CardObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cardIndex;
	private String cardName;
	private String inputInfo;
	/**
	 * Count as read from the totalNum attribute, not derived from compones, so the two can differ.
	 */
	private int componeSize;
	private List<ComponentInfo> compones;

	public String getCardIndex() {
		return cardIndex;
	}

	public void setCardIndex(String cardIndex) {
		this.cardIndex = cardIndex;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getInputInfo() {
		return inputInfo;
	}

	public void setInputInfo(String inputInfo) {
		this.inputInfo = inputInfo;
	}
	
	public int getComponeSize() {
		return componeSize;
	}

	public void setComponeSize(int componeSize) {
		this.componeSize = componeSize;
	}

	public List<ComponentInfo> getCompones() {
		return compones;
	}

	public void setCompones(List<ComponentInfo> compones) {
		this.compones = compones;
	}

	/**
	 * Attributes are read in document order and unknown names are skipped. A non-numeric totalNum
	 * throws inside the loop, so the method returns false with earlier attributes already applied
	 * and later ones unread.
	 */
	public boolean parse(String nodeName, Attributes attributes) {
		boolean result = false;
		try {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);
				if (attrName.equals("cardIndex")) {
					setCardIndex(attrValue);
				} else if (attrName.equals("cardName")) {
					setCardName(attrValue);
				} else if (attrName.equals("totalNum")) {
					setComponeSize(Integer.valueOf(attrValue));
				} else if(attrName.equals("inputInfo")){
					setInputInfo(attrValue);
				}

			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String toString() {
		// Joins the fields and the list's own string form into one line.
		return "cardIndex:" + cardIndex + "  cardName:" + cardName + "\tinputInfo:" + inputInfo + "\tcomp size:" + componeSize + "  compones:" + compones;
	}
}
