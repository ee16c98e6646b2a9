/*
 * Parses a login response by reading only the response element's header attributes; every other
 * element is accepted and ignored.
 */
package com.elneren.services.response;

import org.xml.sax.Attributes;

public class LoginResponser extends BaseResponser{
	public boolean parse(String nodeName, Attributes attributes,
			boolean nodeIsEnd) {
		boolean isSucessful = false;
		try {
			 if(nodeName.equals("response")){
				 isSucessful = super.parse(nodeName, attributes);
			 }
			 else{
				 isSucessful = true;
			 }
			
		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}
}
