/*
 * Collects an account response from SAX callbacks: a text handler builds one multi-line money
 * string, and an element handler fills card, card-component, card-reader and ad lists. Each list
 * entry is added or reused by the same rule: a call with nodeIsEnd true, or on an empty list,
 * appends a new object, and any other call returns the last one so its parser can add more
 * attributes. Card detail elements always go to the last card, so a cardType element must come
 * before them, and li entries need an earlier list element. The response and userInfo elements go
 * to the shared base parser.
 */
package com.elneren.services.response;

import com.elneren.services.response.bean.CardObj;
import com.elneren.services.response.bean.ComponentInfo;
import com.elneren.services.response.bean.MenuObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * @ClassName: AccountResponser
 */
public class AccountResponser extends BaseResponser {
	
	/**账号余额信息*/
	private String leaveMoneyInfo = "";
	/**广告信息*/
	private List<MenuObj> menuAds;
	/**卡信息阅读器*/
	private ArrayList<ComponentInfo> cardFlowInfos;
	/**卡信息*/
	private List<CardObj> cardInfos;
	
	/**
	 * Returns the last line of the stored text when it has two or more lines; for "Balance\nA\nB"
	 * it gives "B", while the middle line is returned by neither getter. Since split drops
	 * trailing empty strings, "Balance\n" yields one element and an empty result.
	 */
	public String getNews(){
		String[] arr = leaveMoneyInfo.split("\n");
		if(arr.length > 1){
			return arr[arr.length-1];
		}
		else{
			return "";
		}
	}
	
	/**
	 * 获取关于金钱的信息
	 */
	public String getLeaveMoneyInfo() {
		// Takes the first line of the same stored text that getNews reads its last line from.
		return this.leaveMoneyInfo.split("\n")[0];
	}
	
	/**
	 * 关于金钱的信息
	 */
	public void setLeaveMoneyInfo(String leaveMoneyInfo) {
		this.leaveMoneyInfo = leaveMoneyInfo;
	}

	/**
	 * 获取关于广告的信息
	 */
	public List<MenuObj> getMenuAds() {
		return menuAds;
	}
	
	/**
	 * 关于广告的信息
	 */
	public void setMenuAds(List<MenuObj> menuAds) {
		this.menuAds = menuAds;
	}
	
	/**
	 * 获取卡信息阅读器
	 */
	public ArrayList<ComponentInfo> getCardFlowInfos() {
		return cardFlowInfos;
	}

	/**
	 * 卡信息阅读器
	 */
	public void setCardFlowInfos(ArrayList<ComponentInfo> cardFlowInfos) {
		this.cardFlowInfos = cardFlowInfos;
	}

	/**
	 * 获取卡信息
	 */
	public List<CardObj> getCardInfos() {
		return cardInfos;
	}

	/**
	 * 卡信息
	 */
	public void setCardInfos(List<CardObj> cardInfos) {
		this.cardInfos = cardInfos;
	}
	
	public boolean parse(String nodeName, String nodeValue,
			boolean nodeIsEnd) {
		boolean isSucessful = false;
		try {
			if (nodeName.equals("contentText")) {
				// With nodeIsEnd the value replaces the text, otherwise it is appended, so text
				// delivered in pieces is joined.
				leaveMoneyInfo = nodeIsEnd?nodeValue:leaveMoneyInfo + nodeValue;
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
			}
			/*卡类*/
			else if (nodeName.equals("cardType")) {
				if (cardInfos == null) {
					cardInfos = new ArrayList<CardObj>();
				}
				

				CardObj cardInfo;
				
				int len = cardInfos.size();
				// A card is started on nodeIsEnd or when none exists; its component list is
				// created here so the card detail branch below can add to it.
				if (nodeIsEnd || len == 0) {
					cardInfo = new CardObj();
					cardInfo.setCompones(new ArrayList<ComponentInfo>());
					cardInfos.add(cardInfo);
				} else {
					cardInfo = cardInfos.get(len-1);
				}
				
				
				isSucessful = cardInfo.parse(nodeName, attributes);
			}
			else if(nodeName.equals("cardNum") ||
					nodeName.equals("cardPwd") ||
					nodeName.equals("cardAmount") ||
					nodeName.equals("cardDescription") ||
					nodeName.equals("cardAccount") ||
					nodeName.equals("cardAccountBase")){
				
				// Detail elements need a card to attach to, so without an earlier cardType they
				// fail.
				if (cardInfos==null || cardInfos.size() == 0) {
					return false;
				}
				
				/*填充卡内容*/
				int len = cardInfos.size();
				CardObj cardInfo = cardInfos.get(len-1);
				
				int componentCount = cardInfo.getCompones().size();
				ComponentInfo tempComponent;
				if (nodeIsEnd || componentCount == 0) {
					tempComponent = new ComponentInfo();
					cardInfo.getCompones().add(tempComponent);
				}
				else{
					tempComponent = cardInfo.getCompones().get(componentCount-1);
				}
				isSucessful = tempComponent.parse(nodeName, attributes);
				
			}
			/*填充卡信息阅读器*/
			else if (nodeName.equals("cardPInfo")) {
				if (cardFlowInfos == null) {
					cardFlowInfos = new ArrayList<ComponentInfo>();
				}
				
				ComponentInfo tempComponent;
				int len = cardFlowInfos.size();
				if (nodeIsEnd || len == 0) {
					tempComponent = new ComponentInfo();
					cardFlowInfos.add(tempComponent);
				}
				else{
					tempComponent = cardFlowInfos.get(len - 1);
				}
				
				isSucessful = tempComponent.parse(nodeName, attributes);
			}
			else if (nodeName.equals("list")){
				if (menuAds == null) {
					menuAds = new ArrayList<MenuObj>();
				}
				isSucessful = true;
			}
			/*广告内容*/
			else if (nodeName.equals("li")) {
				if (menuAds == null) {
					isSucessful = false;
				}
				else{
					MenuObj menuObj;
					int len = menuAds.size();
					if (nodeIsEnd || len == 0) {
						menuObj = new MenuObj();
						menuAds.add(menuObj);
					}
					else{
						menuObj = menuAds.get(len - 1);
					}
					isSucessful = menuObj.parse(nodeName, attributes);
				}
			}
			else if (nodeName.equals("userInfo")) {
				isSucessful = super.parse(nodeName, attributes);
			}
			else{
				isSucessful=true;
			}
		} catch (Exception e) {
			isSucessful = false;
		}
		return isSucessful;
	}



}
