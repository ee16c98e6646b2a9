package com.elneren.project.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.elneren.app.call.MaxDeleteContact;

import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.Message;
import com.elneren.project.im.service.PresenceAdapter;
import com.elneren.project.im.service.XmppFacade;
import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IChatManagerListener;
import com.elneren.project.im.service.aidl.IIMRosterListener;
import com.elneren.project.im.service.aidl.IMessageListener;
import com.elneren.project.im.service.aidl.IRoster;
import com.elneren.project.im.service.aidl.IXmppFacade;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The IM service layer against prosody (stubs/prosody), with two fresh accounts a and b. */
@RunWith(RobolectricTestRunner.class)
public class ImServiceTest {
	private static final String DOMAIN = "@im.chat.example";
	private String a, b;

	@Before
	public void setUp() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
		HBSystemInfo.SetImAddress(DOMAIN);
		HBSystemInfo.SetImPort(5222);
		a = register();
		b = register();
	}

	private static String register() throws Exception {
		String user = String.valueOf(10000000 + new Random().nextInt(89999999));
		ConnectionConfiguration config = new ConnectionConfiguration("im.chat.example", 5222, "im.chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		new AccountManager(connection).createAccount(user, "pw" + user);
		connection.disconnect();
		return user;
	}

	private static IXmppFacade login(String user) throws Exception {
		HBSystemInfo.setAccount(user);
		HBSystemInfo.setPassWord("pw" + user);
		IXmppFacade facade = IXmppFacade.Stub.asInterface(new XmppFacade().asBinder());
		assertTrue(facade.login());
		return facade;
	}

	private static void await(BlockingQueue<?> events, Object expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
			if (expected.equals(events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)))
				return;
		throw new AssertionError("no " + expected);
	}

	@Test
	public void friendIsAddedSeenRenamedAndDeleted() throws Exception {
		IRoster roster = login(a).getRoster();
		IXmppFacade other = login(b);
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		roster.addRosterListener(new IIMRosterListener.Stub() {
			public void onEntriesAdded(List<String> addresses) { events.add("added " + addresses); }
			public void onEntriesUpdated(List<String> addresses) { }
			public void onEntriesDeleted(List<String> addresses) { events.add("deleted " + addresses); }
			public void onPresenceChanged(PresenceAdapter presence) { events.add(presence.getStatus()); }
		});
		String jid = b + DOMAIN;
		assertNotNull(roster.addContact(jid, "bee", new String[] { "work" }));
		await(events, "added [" + jid + "]");
		assertEquals(Arrays.asList("work"), roster.getGroupsNames());
		assertEquals(Arrays.asList("work"), roster.getContact(jid).getGroups());

		other.changeStatus(400, "meeting", 1);
		await(events, 400);
		Contact friend = roster.getContactList().get(0);
		assertEquals("bee", friend.getName());
		assertEquals("meeting[net:wifi]", friend.getMsgState());

		roster.setContactName(jid, "Bob");
		assertEquals("Bob", roster.getContact(jid).getName());
		Dialog delete = new MaxDeleteContact(Robolectric.buildActivity(Activity.class).setup().get(), roster, friend, null).create();
		delete.show();
		((AlertDialog) delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await(events, "deleted [" + jid + "]");
		assertNull(roster.getContact(jid));
	}

	@Test
	public void chatMessagesGoBothWays() throws Exception {
		IXmppFacade fa = login(a), fb = login(b);
		final BlockingQueue<Object> atA = new LinkedBlockingQueue<Object>(), atB = new LinkedBlockingQueue<Object>();
		final IMessageListener listenerB = new Recorder(atB);
		fb.getChatManager().addChatCreationListener(new IChatManagerListener.Stub() {
			public void chatCreated(IChat chat, boolean locally) throws RemoteException {
				chat.addMessageListener(listenerB);
			}
		});
		Message hi = new Message(b + DOMAIN, 200);
		hi.setBody("{\"msgTxt\":\"hi\"}");
		fa.getChatManager().createChat(new Contact(b + DOMAIN), new Recorder(atA)).sendMessage(hi);
		await(atB, a + DOMAIN + " {\"msgTxt\":\"hi\"}");

		Message back = new Message(a + DOMAIN, 200);
		back.setBody("{\"msgTxt\":\"hello\"}");
		((Recorder) listenerB).last.sendMessage(back);
		await(atA, b + DOMAIN + " {\"msgTxt\":\"hello\"}");
	}

	private static class Recorder extends IMessageListener.Stub {
		private final BlockingQueue<Object> queue;
		IChat last;

		Recorder(BlockingQueue<Object> queue) {
			this.queue = queue;
		}

		public void processMessage(IChat chat, Message msg) throws RemoteException {
			last = chat;
			queue.add(chat.getParticipant().getJID() + " " + msg.getBody());
		}

		public void stateChanged(IChat chat) {
		}
	}
}
