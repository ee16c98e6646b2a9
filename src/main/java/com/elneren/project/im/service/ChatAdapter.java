/*
 * Wraps the Smack chat with one contact as an IChat. IMChatManager creates one per bare JID and
 * calls setChat each time Smack opens a chat with that JID, so sends go through the newest one.
 * Incoming messages arrive in processMessage, are converted to the app's Message and handed to
 * every listener added through addMessageListener.
 */
package com.elneren.project.im.service;

import android.os.RemoteException;

import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;

/**
 * The chat with one bare JID. It sends through the latest Smack chat with that JID and passes
 * each received message with a body to its listeners on Smack's thread.
 */
public class ChatAdapter extends IChat.Stub implements MessageListener {
	private final Contact mParticipant;
	private Chat mChat;
	/**
	 * Copy-on-write so Smack's thread can iterate while another thread adds listeners;
	 * IMChatManager.removeMsgListener clears it directly.
	 */
	final List<IMessageListener> mListeners = new CopyOnWriteArrayList<IMessageListener>();

	ChatAdapter(String bareJid) {
		mParticipant = new Contact(bareJid);
	}

	void setChat(Chat chat) {
		mChat = chat;
		// The contains check stops a chat that is set twice from delivering each message twice.
		if (!chat.getListeners().contains(this))
			chat.addMessageListener(this);
	}

	public void sendMessage(Message message) throws RemoteException {
		org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message();
		m.setBody(message.getBody());
		try {
			mChat.sendMessage(m);
		} catch (XMPPException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void setOpen(boolean open) {
	}

	public void addMessageListener(IMessageListener listener) {
		if (listener != null && !mListeners.contains(listener))
			mListeners.add(listener);
	}

	public Contact getParticipant() {
		return mParticipant;
	}

	public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
		// Bodyless messages and error replies are dropped before any listener sees them.
		if (message.getBody() == null || message.getType() == org.jivesoftware.smack.packet.Message.Type.error)
			return;
		// Type 200 marks a chat message; the recipient is the packet's to address and the sender
		// is copied into mFrom.
		Message msg = new Message(message.getTo(), 200);
		msg.setBody(message.getBody());
		msg.mFrom = message.getFrom();
		try {
			for (IMessageListener l : mListeners)
				l.processMessage(this, msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
