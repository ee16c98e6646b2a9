/*
 * Builds a community message response from element attributes; text callbacks are accepted and
 * ignored. The title element sets the group and total counts, each msg element adds its message
 * attribute to a list, and the list element sets name, class and paging. Each li element is added
 * to or merged into the last component. Unknown elements are accepted unchanged.
 */
package com.elneren.services.response;

import com.elneren.services.response.bean.ComponentInfo;
import com.elneren.services.response.bean.PageObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 论坛交流互动信息
 *
 */

public class CommunityResponser extends BaseResponser {
	private List<ComponentInfo> components;

	private String classType; // 分类类似

	private String name; // 主题

	private PageObj page;// 分页信息

	private List<String> smses;// 评论内容集合

	private int totalGroup; // 评论条数
	
	private int totalNum; // 总分页数
	
	public int getTotalGroup() {
		return totalGroup;
	}

	public void setTotalGroup(int totalGroup) {
		this.totalGroup = totalGroup;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public List<String> getSmses() {
		return smses;
	}

	public void setSmses(List<String> smses) {
		this.smses = smses;
	}

	/**
	 * 获取_分页信息
	 */
	public PageObj getPage() {
		return page;
	}

	/**
	 * 分页信息
	 */
	public void setPage(PageObj page) {
		this.page = page;
	}

	public List<ComponentInfo> getComponents() {
		return components;
	}

	public void setComponents(List<ComponentInfo> components) {
		this.components = components;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Always succeeds without storing text, so all content here must arrive in attributes.
	 */
	public boolean parse(String nodeName, String nodeValue) {
		return true;
	}

	public boolean parse(String nodeName, Attributes attributes,
			boolean nodeIsEnd) {
		boolean isSucessful = false;
		try {
			
			//站内信息，对话列表
			if (nodeName.equals("response")) {
				isSucessful = super.parse(nodeName, attributes);
			}
			//站内信息，一级评论条数、集合的数目
			else if(nodeName.equals("title")){
				int count = attributes.getLength();
				for(int i=0;i<count;i++){
					String name = attributes.getLocalName(i);
					String value = attributes.getValue(i);
					if(name.equals("totalGroup")){
						// totalNum here sets this class's field, while a totalNum on the list
						// element goes to the page object instead.
						setTotalGroup(Integer.valueOf(value));
					}else if(name.equals("totalNum")){
						setTotalNum(Integer.valueOf(value));
					}
				}
				return true;
			}
			//站内信息，对话参数集合
			else if(nodeName.equals("msg")){
				if(smses==null){
					smses = new ArrayList<String>();
				}
				int count = attributes.getLength();
				for(int i=0;i<count;i++){
					String name = attributes.getLocalName(i);
					String value = attributes.getValue(i);
					if(name.equals("message")){
						// Only the message attribute is kept: a msg element without it adds
						// nothing, and one with it adds exactly one string.
						smses.add(value);
					}
				}
				return true;
			} else if (nodeName.equals("list")) {
				int count = attributes.getLength();
				for (int i = 0; i < count; i++) {
					String name = attributes.getLocalName(i);
					String value = attributes.getValue(i);
					if (name.equals("name")) {
						setName(value);
					}else if(name.equals("class")){
						setClassType(value);
					}
					// list解析页面信息
					else if (name.equals("totalPage") || name.equals("curPage")
							|| name.equals("totalNum") || name.equals("curNum")) {
						if (page == null) {
							page = new PageObj();
						}
						return page.parse(nodeName, attributes);
					}
				}
				return true;
			} else if (nodeName.equals("li")) {
				if (components == null) {
					components = new ArrayList<ComponentInfo>();
				}

				ComponentInfo component;

				int len = components.size();
				// A new component starts on nodeIsEnd or when the list is empty; otherwise the
				// last one receives the attributes.
				if (nodeIsEnd || len == 0) {
					component = new ComponentInfo();
					components.add(component);
				} else {
					component = components.get(len - 1);
				}
				isSucessful = component.parse(nodeName, attributes);
			} else {
				isSucessful = true;
			}
		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}

}
