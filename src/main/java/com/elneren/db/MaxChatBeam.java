/*
 * Plain mutable holder with unchecked getters and setters. The int fields default to 0, so a fresh
 * bean reads as a received message with friend id 0 until it is set.
 */
package com.elneren.db;

/**
 * Holds one chat_table row. isMyChat is 1 for a message the user sent, 0 for one received.
 */
public class MaxChatBeam {
	private String chatTime;
	private String chatText;
	private int isMyChat;
	private int firendId;

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
	}

	public int getIsMyChat() {
		return isMyChat;
	}

	public void setIsMyChat(int isMyChat) {
		this.isMyChat = isMyChat;
	}

	public int getFirendId() {
		return firendId;
	}

	public void setFirendId(int firendId) {
		this.firendId = firendId;
	}

}
