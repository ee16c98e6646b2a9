/*
 * Defines the single-element attribute parse that the base response implements.
 */
package com.elneren.services.response;

import org.xml.sax.Attributes;

public interface IResponserTools {
	public boolean parse(String nodeName,
			Attributes attributes);
}
