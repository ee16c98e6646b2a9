/*
 * Serializable description of one input component, holding an index, a label, type codes, length
 * limits, content and ax-related text. parse copies the recognised attributes of an li element
 * into it, and SystemResponser keeps these objects in its list. Strings start empty and ints start
 * at zero, so absent attributes leave empty strings rather than null.
 */
package com.elneren.services.response.bean;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class ComponentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String index = "";
	private String label = "";
	private int type;
	private int inputType;
	private int minLen;
	private int maxLen;
	private String componentContent = "";
	/**
	 * Filled from the ax attribute, not from an attribute of this name.
	 */
	private String authentication = "";
	private String axDescription="";

	public String getComponentContent() {
		return componentContent;
	}

	public void setComponentContent(String componentContent) {
		this.componentContent = componentContent;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public int getMinLen() {
		return minLen;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public void setMinLen(int minLen) {
		this.minLen = minLen;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}
	
	public String getAxDescription() {
		return axDescription;
	}

	public void setAxDescription(String axDescription) {
		this.axDescription = axDescription;
	}

	/**
	 * Loop order matters: description and name both set the label, so when both appear the later
	 * one wins; description="A" name="B" gives label B. type, inputType, minLen and maxLen go
	 * through Integer.valueOf. A non-numeric value such as "x" throws, the method returns false,
	 * and attributes after it are left unread.
	 */
	public boolean parse(String nodeName, Attributes attributes) {
		boolean result = false;
		try {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				String attrValue = attributes.getValue(i);
				if (attrName.equals("index")) {
					setIndex(attrValue);
				} else if (attrName.equals("type")) {
					setType(Integer.valueOf(attrValue));
				} else if (attrName.equals("description")
						|| attrName.equals("name")) {
					setLabel(attrValue);
				} else if (attrName.equals("axDescription")) {
					setAxDescription(attrValue);
				} else if (attrName.equals("inputType")) {
					setInputType(Integer.valueOf(attrValue));
				} else if (attrName.equals("minLen")) {
					setMinLen(Integer.valueOf(attrValue));
				} else if (attrName.equals("maxLen")) {
					setMaxLen(Integer.valueOf(attrValue));
				} else if (attrName.equals("content")) {
					setComponentContent(attrValue);
				} else if (attrName.equals("ax")) {
					setAuthentication(attrValue);
				}

			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String toString() {
		// Leaves out content, authentication and axDescription.
		return "index:" + index + "\tlabel:" + label + "\ttype:" + type + "\tinputType:" + inputType + "\tminlen:" + minLen + "\tmaxLen:" + maxLen;
	}
}
