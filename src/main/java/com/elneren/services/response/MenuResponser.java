/*
 * Builds a list of menus: each menu element adds or reuses a menu and sets its id attribute, and
 * later name and version text is applied to the last menu.
 */
package com.elneren.services.response;

import com.elneren.services.response.bean.MenuObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MenuResponser extends BaseResponser {

	private List<MenuObj> menus;

	public List<MenuObj> getMenus() {
		return menus;
	}

	public void setMenus(List<MenuObj> menus) {
		this.menus = menus;
	}

	@Override
	public String toString() {
		// Relies on the list's own string form and the base error and description fields.
		return this.menus + "\t\t" + "errorcode:"
				+ this.getError() + "\t" + "descript:"
				+ this.getDescription();
	}

	public boolean parse(String nodeName, String nodeValue) {
		boolean isSucessful = false;
		try {
			if (nodeName.equals("name")) {
				// Before any menu element the list is null, so size throws and the call returns
				// false; with an empty list the text is dropped.
				int menuLen = getMenus().size();
				if (menuLen > 0) {
					menus.get(menuLen - 1).setName(nodeValue);
				}
			} else if (nodeName.equals("version")) {
				int menuLen = getMenus().size();
				if (menuLen > 0) {
					menus.get(menuLen - 1).setVersion(nodeValue);
				}
			}
			isSucessful = true;
		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}

	public boolean parse(String nodeName, Attributes attributes,
			boolean nodeIsEnd) {
		boolean isSucessful = false;
		try {

			if (nodeName.equals("response")) {
				return super.parse(nodeName, attributes);
			} else if (nodeName.equals("menu")) {
				if (getMenus() == null) {
					menus = new ArrayList<MenuObj>();
				}

				MenuObj menuObj;
				int len = menus.size();
				// nodeIsEnd or an empty list starts a new menu; otherwise the id goes to the last
				// one.
				if (nodeIsEnd || len == 0) {
					menuObj = new MenuObj();
					menus.add(menuObj);
				} else {
					menuObj = menus.get(len - 1);
				}

				int count = attributes.getLength();
				for (int i = 0; i < count; i++) {
					String name = attributes.getLocalName(i);
					String value = attributes.getValue(i);
					if (name.equals("id")) {
						menuObj.setId(value);
					}
				}
			}
			isSucessful = true;

		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}
}
