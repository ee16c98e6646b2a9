/*
 * Collects the attributes of a list element and its li children, passed in from XmlParser's SAX
 * callbacks for the system and update-soft types. The list element fills name, class type, action
 * type and a PageObj created on first use. Each li element either appends a new ComponentInfo or
 * updates the last one. A response element goes to the base class, and text content is accepted
 * and dropped.
 */
package com.elneren.services.response;

import com.elneren.services.response.bean.ComponentInfo;
import com.elneren.services.response.bean.PageObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SystemResponser extends BaseResponser {
	private String name;
	private String classType;
	private String actionType;
	private List<ComponentInfo> components;
	private PageObj page;
	private String recommentdedAccount;
	
	public void setRecommentdedAccount(String account) {
		this.recommentdedAccount = account;
	}
	
	public String getRecommentdedAccount() {
		return recommentdedAccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public List<ComponentInfo> getComponents() {
		return components;
	}

	public void setComponents(List<ComponentInfo> components) {
		this.components = components;
	}

	public PageObj getPage() {
		return page;
	}

	public void setPage(PageObj page) {
		this.page = page;
	}

	/**
	 * Text callbacks are accepted but ignored, so only element attributes ever reach this object.
	 */
	public boolean parse(String nodeName, String nodeValue) {
		return true;
	}

	public boolean parse(String nodeName, Attributes attributes,
			boolean nodeIsEnd) {
		boolean result = false;
		try {
			if (nodeName.equals("response")) { // super node
				result = super.parse(nodeName, attributes);
			} else if (nodeName.equals("list")) { // list node
				for (int i = 0; i < attributes.getLength(); i++) {
					String attrName = attributes.getLocalName(i);
					String attrValue = attributes.getValue(i);
					if (attrName.equals("name")) {
						setName(attrValue);
					} else if (attrName.equals("class")) {
						setClassType(attrValue);
					} else if (attrName.equals("smt")) {
						setActionType(attrValue);
					} else if (attrName.equals("totalPage")
							|| attrName.equals("curPage")
							|| attrName.equals("totalNum")
							|| attrName.equals("curNum")) {
						if (page == null) {
							page = new PageObj();
						}
						// On the first paging attribute the whole attribute set goes to PageObj
						// and the method returns at once, so name, class or smt attributes placed
						// after it in the same element are not read by this loop.
						return page.parse(nodeName, attributes);
					}
				}
				result = true;
			} else if (nodeName.equals("li")) { // component node
				if (components == null) {
					components = new ArrayList<ComponentInfo>();
				}
				ComponentInfo component;
				int len = components.size();
				// A new component starts when the list is empty or an end tag came before this
				// start tag. XmlParser sets that flag on every end tag, so sibling li elements
				// each get their own entry. An li opened directly inside another li instead adds
				// its attributes to the last entry.
				if (nodeIsEnd || len == 0) {
					component = new ComponentInfo();
					components.add(component);
				} else {
					component = components.get(len - 1);
				}
				result = component.parse(nodeName, attributes);
			} else {
				result = true;
			}
		} catch (Exception e) {
		}
		// Any exception thrown while reading attributes or by the delegated parsers is swallowed
		// and yields false.
		return result;
	}
}
