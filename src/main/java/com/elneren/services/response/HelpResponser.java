/*
 * Holds a help response: paging from the list element, topic titles from topicContent elements,
 * and help text gathered from contentText text callbacks. A titleList element switches on title
 * collection and a contentText element switches it off, so only topicContent elements between them
 * become menu entries. The help text can later be split into bank entries on demand.
 */
package com.elneren.services.response;

import com.elneren.services.response.bean.BankInfo;
import com.elneren.services.response.bean.MenuObj;
import com.elneren.services.response.bean.PageObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class HelpResponser extends BaseResponser {
	private String classType; // 模块标识

	private List<MenuObj> titleList; // 标题列表

	private PageObj page;// 分页信息

	private String helpContent = ""; // 帮助内容

	private List<BankInfo> banks;// 银行列表信息

	/**
	 * Parses bank entries from the help text only when none are held, each entry being three
	 * colon-separated parts ended by a period: "A:B:1.C:D:2." gives two entries, and a part with
	 * any other count is skipped. Newlines are removed from the stored text first, so
	 * getHelpContent no longer doubles them afterwards. If nothing matches, the result stays null
	 * and the parse runs again on the next call.
	 */
	public List<BankInfo> getBanks() {

		// 本地解析内容
		if (banks == null || banks.size() == 0) {
			if (helpContent != null) {
				// 出款账户信息包含':'和'.'
				if (helpContent.indexOf(":") != -1
						&& helpContent.indexOf(".") != -1) {
					helpContent = helpContent.replaceAll("\n", "");
					String[] bankStrings = helpContent.split("\\.");
					for (String bank : bankStrings) {
						String[] values = bank.split(":");
						if (values.length == 3) {
							BankInfo info = new BankInfo();
							info.setBankName(values[0]);
							info.setUserName(values[1]);
							info.setCardNum(values[2]);

							if (banks == null) {
								banks = new ArrayList<BankInfo>();
							}
							banks.add(info);
						}
					}
				}
			}
		}
		return banks;
	}

	public void setBanks(List<BankInfo> banks) {
		this.banks = banks;
	}

	/**
	 * Example: stored "a\nb" is returned as "a\n\nb"; the stored text stays as it is.
	 */
	public String getHelpContent() {
		// 将换行符替换为双换行
		if (helpContent != null
				&& helpContent.indexOf("\n") != -1) {
			return helpContent.replaceAll("\n",
					"\n\n");
		}
		return helpContent;
	}

	public void setHelpContent(String helpContent) {
		this.helpContent = helpContent;
	}

	public PageObj getPage() {
		return page;
	}

	public void setPage(PageObj page) {
		this.page = page;
	}

	public List<MenuObj> getTitleList() {
		return titleList;
	}

	public void setTitleList(List<MenuObj> titleList) {
		this.titleList = titleList;
	}

	public boolean parse(String nodeName, String nodeValue,
			boolean nodeIsEnd) {
		boolean isSucessful = false;
		try {

			if (nodeName.equals("contentText")) {
				// With nodeIsEnd the value replaces the text, otherwise it is appended.
				helpContent = nodeIsEnd?nodeValue:helpContent+nodeValue;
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
				isSucessful = super.parse(nodeName, attributes);
			} else {
				if (nodeName.equals("list")) {
					int count = attributes.getLength();
					for (int i = 0; i < count; i++) {
						// The page is created inside the loop, so a list element with no
						// attributes leaves it null.
						if (page == null) {
							page = new PageObj();
						}

						String name = attributes.getLocalName(i);
						String value = attributes.getValue(i);
						if(name.equals("class")){
							continue;
						}
						else if (name.equals("totalPage")) {
							page.setTotalPage(Integer.parseInt(value));
						} else if (name.equals("curPage")) {
							page.setCurrentPage(Integer.parseInt(value));
						} else if (name.equals("totalNum")) {
							page.setTotalNum(Integer.parseInt(value));
						} else if (name.equals("curNum")) {
							page.setCurrentNum(Integer.parseInt(value));
						}
					}
				} else if (nodeName.equals("titleList")) {
					classType = "topicTitleList";
				} else if (nodeName.equals("feeMsgList")
						|| nodeName.equals("buttonList")) {
					// 无需处理
				} else if (nodeName.equals("topicContent")) {
					// Titles are kept only while the mode set by titleList is active.
					if (classType != null && classType.equals("topicTitleList")) {
						if (titleList == null) {
							titleList = new ArrayList<MenuObj>();
						}

						MenuObj content;
						int len = titleList.size();
						if (nodeIsEnd || len == 0) {
							content = new MenuObj();
							titleList.add(content);
						} else {
							content = titleList.get(len - 1);
						}
						// Returns the title parser's result directly instead of falling through to
						// the shared success value.
						return content.parse(nodeName, attributes);
					}

				} else if (nodeName.equals("contentText")) {
					classType = "topicTitleListContent";
				}
				isSucessful = true;
			}

		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}

}
