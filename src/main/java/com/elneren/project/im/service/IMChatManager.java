/*
 * Maps Smack chats to ChatAdapter objects keyed by bare JID, so every chat with one contact,
 * whatever resource it came from, shares one adapter and its listeners. Smack's chat listener and
 * createChat both go through adapter(), which creates or refreshes the entry, and creation events
 * go to listeners registered with addChatCreationListener.
 */
package com.elneren.project.im.service;

import android.os.RemoteException;

import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IChatManager;
import com.elneren.project.im.service.aidl.IChatManagerListener;
import com.elneren.project.im.service.aidl.IMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Chats of the logged-in account, one per bare JID. A chat that Smack opens (by createChat or by
 * an incoming message) is reported to the creation listeners.
 */
public class IMChatManager extends IChatManager.Stub {
	private final ChatManager mManager;
	/**
	 * Guarded by this object's lock: adapter(), the lookup in createChat and removeMsgListener all
	 * synchronize on it.
	 */
	private final HashMap<String, ChatAdapter> mChats = new HashMap<String, ChatAdapter>();
	private final List<IChatManagerListener> mListeners = new CopyOnWriteArrayList<IChatManagerListener>();

	public IMChatManager(ChatManager manager) {
		mManager = manager;
		manager.addChatListener(new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean createdLocally) {
				ChatAdapter adapter = adapter(chat);
				try {
					for (IChatManagerListener l : mListeners)
						l.chatCreated(adapter, createdLocally);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private synchronized ChatAdapter adapter(Chat chat) {
		// Stripping the resource makes "bob@host/phone" and "bob@host" the same key.
		String jid = StringUtils.parseBareAddress(chat.getParticipant());
		ChatAdapter adapter = mChats.get(jid);
		if (adapter == null) {
			adapter = new ChatAdapter(jid);
			mChats.put(jid, adapter);
		}
		adapter.setChat(chat);
		return adapter;
	}

	public IChat createChat(Contact contact, IMessageListener listener) {
		ChatAdapter adapter;
		synchronized (this) {
			adapter = mChats.get(StringUtils.parseBareAddress(contact.getJID()));
		}
		// Smack's createChat also notifies the chat listener, so adapter() runs for the new chat
		// there and again here; the second call finds the entry and only re-sets the chat, which
		// setChat's contains check keeps from adding a second message listener.
		if (adapter == null)
			adapter = adapter(mManager.createChat(contact.getJID(), null));
		adapter.addMessageListener(listener);
		return adapter;
	}

	public void addChatCreationListener(IChatManagerListener listener) {
		mListeners.add(listener);
	}

	/** Takes the message listeners off every chat. */
	public synchronized void removeMsgListener() {
		for (ChatAdapter adapter : mChats.values())
			adapter.mListeners.clear();
	}
}
