/*
 * Bean filled from one XML element's attributes during SAX parsing: parse copies id, name and
 * version and ignores any other attribute, and toString gives a tab-separated line for logs.
 */
package com.elneren.services.response.bean;

import org.xml.sax.Attributes;

/**
 * One menu, ad or help title, read from the id, name and version attributes of its element.
 */
public class MenuObj {
	private String id = "";
	private String name = "";
	private String version = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean parse(String nodeName, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			// Matching uses the local name, so a prefixed attribute still matches; a parser that
			// does not report namespaces may give an empty local name, and then nothing is set.
			String attrName = attributes.getLocalName(i);
			String attrValue = attributes.getValue(i);
			if (attrName.equals("id")) {
				setId(attrValue);
			} else if (attrName.equals("name")) {
				setName(attrValue);
			} else if (attrName.equals("version")) {
				setVersion(attrValue);
			}
		}
		// Always true; nodeName is not checked, and a later call overwrites only the attributes it
		// finds.
		return true;
	}

	@Override
	public String toString() {
		return "id:" + id + "\tname:" + name + "\tversion:" + version;
	}
}
