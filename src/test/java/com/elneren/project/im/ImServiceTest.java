/*
 * Tests the IM service layer by binding IMService through Robolectric, logging in through its AIDL
 * facade and driving the contact screens and dialogs. A script starts a local XMPP server before
 * each test, and two accounts are registered on it. Listener callbacks arrive on other threads, so
 * the tests push them into blocking queues. The tests then wait in await for one expected value,
 * up to 10 seconds.
 */
package com.elneren.project.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elneren.app.R;
import com.elneren.app.call.MaxAddContact;
import com.elneren.app.call.MaxContactApp;
import com.elneren.app.call.MaxDeleteContact;
import com.elneren.app.call.MaxImAlias;
import com.elneren.db.conf.HBSystemInfo;
import com.elneren.project.im.service.Contact;
import com.elneren.project.im.service.LoginAsyncTask;
import com.elneren.project.im.service.Message;
import com.elneren.project.im.service.PresenceAdapter;
import com.elneren.project.im.service.aidl.IChat;
import com.elneren.project.im.service.aidl.IChatManagerListener;
import com.elneren.project.im.service.aidl.IIMRosterListener;
import com.elneren.project.im.service.aidl.IMessageListener;
import com.elneren.project.im.service.aidl.IRoster;
import com.elneren.project.im.service.aidl.IXmppFacade;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The IM service layer against prosody (stubs/prosody), with two fresh accounts a and b. */
@RunWith(RobolectricTestRunner.class)
public class ImServiceTest {
	/**
	 * Begins with "@", so appending it to an account name gives that account's JID, as in b +
	 * DOMAIN. It is also set as HBSystemInfo's IM address.
	 */
	private static final String DOMAIN = "@im.chat.example";
	private String a, b;

	@Before
	public void setUp() throws Exception {
		// waitFor blocks until the start script returns, and setup fails unless the script exits
		// with 0.
		assertEquals(0, new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start().waitFor());
		HBSystemInfo.SetImAddress(DOMAIN);
		HBSystemInfo.SetImPort(5222);
		a = register();
		b = register();
		// Built with get() only, so no lifecycle method has run on it. The tests later read its
		// handler and its connection through this static field.
		MaxContactApp.maxContactApp = Robolectric.buildActivity(MaxContactApp.class).get();
	}

	private static String register() throws Exception {
		// nextInt(89999999) gives 0 to 89999998, so the account name is eight digits, from
		// 10000000 to 99999998. The password is always "pw" plus the name, which login relies on.
		String user = String.valueOf(10000000 + new Random().nextInt(89999999));
		ConnectionConfiguration config = new ConnectionConfiguration("im.chat.example", 5222, "im.chat.example");
		// With security disabled, the connection to the local server does not negotiate TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		new AccountManager(connection).createAccount(user, "pw" + user);
		connection.disconnect();
		return user;
	}

	/** What MaxContactApp's bind does: the service's binder as a facade. */
	private static IXmppFacade bind(String user, String password) {
		HBSystemInfo.setAccount(user);
		HBSystemInfo.setPassWord(password);
		Intent intent = new Intent("com.elneren.imservice.action");
		// create() runs the service's onCreate before onBind hands out the binder. The account and
		// password are put into HBSystemInfo before the service is created.
		return IXmppFacade.Stub.asInterface(Robolectric.buildService(IMService.class, intent).create().get().onBind(intent));
	}

	private static IXmppFacade login(String user) throws Exception {
		IXmppFacade facade = bind(user, "pw" + user);
		assertTrue(facade.login());
		return facade;
	}

	/**
	 * Events that do not match are taken off the queue and dropped, so each await also discards
	 * whatever arrived before the expected value. Each poll waits at most the time left; a null
	 * from a timed-out poll never equals the expected value. An int argument such as 400 is boxed
	 * to Integer and matches only an Integer event of the same value.
	 */
	private static void await(BlockingQueue<?> events, Object expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
			if (expected.equals(events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)))
				return;
		throw new AssertionError("no " + expected);
	}

	/** Runs only the click, so that what it sends to MaxContactApp stays queued. */
	private static void clickOk(Dialog dialog) {
		dialog.show();
		// idle runs the tasks queued by show, so the dialog's buttons are laid out before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// runOneTask runs only the next queued main-looper task, where idle would drain the whole
		// queue.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void loginTaskLogsInAndHandsOverTheConnection() throws Exception {
		// onProgressUpdate is delivered on the main looper. The list therefore fills only when
		// that looper is idled, as the test does after get.
		final List<Integer> progress = new ArrayList<Integer>();
		LoginAsyncTask task = new LoginAsyncTask() {
			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.add(values[0]);
			}
		};
		// get blocks the test thread until the task's background work has finished or 20 seconds
		// pass.
		assertTrue(task.execute(bind(a, "pw" + a)).get(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 2), progress);

		// After the login, MaxContactApp holds a connection logged in as a. Saving a vCard and
		// loading it back by a's JID shows that this connection works.
		XMPPConnection connection = MaxContactApp.maxContactApp.getConnection();
		VCard card = new VCard();
		card.setField("sex", "girl");
		card.save(connection);
		card = new VCard();
		card.load(connection, a + DOMAIN);
		assertEquals("girl", card.getField("sex"));

		// A wrong password makes the task return false and leaves IM_CONNECTION_TIMED_OUT queued
		// on MaxContactApp's handler.
		assertFalse(new LoginAsyncTask().execute(bind(b, "wrong")).get(20, TimeUnit.SECONDS));
		assertTrue(MaxContactApp.maxContactApp.getHandler().hasMessages(MaxContactApp.IM_CONNECTION_TIMED_OUT));
	}

	@Test
	public void friendIsAddedSeenRenamedAndDeleted() throws Exception {
		IXmppFacade facade = login(a);
		IXmppFacade other = login(b);
		// The private field is set by reflection so that the screens and dialogs, which go through
		// MaxContactApp, reach a's logged-in service.
		Field field = MaxContactApp.class.getDeclaredField("mXmppFacade");
		field.setAccessible(true);
		field.set(MaxContactApp.maxContactApp, facade);
		IRoster roster = facade.getRoster();
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		roster.addRosterListener(new IIMRosterListener.Stub() {
			// List.toString gives strings such as "added [<b's JID>]", which the later awaits
			// compare against.
			public void onEntriesAdded(List<String> addresses) { events.add("added " + addresses); }
			public void onEntriesUpdated(List<String> addresses) { }
			public void onEntriesDeleted(List<String> addresses) { events.add("deleted " + addresses); }
			public void onPresenceChanged(PresenceAdapter presence) { events.add(presence.getStatus()); }
		});
		// setup() runs the full activity lifecycle, so its views exist for findViewById.
		Activity screen = Robolectric.buildActivity(MaxAddContact.class).setup().get();
		((EditText) screen.findViewById(R.id.AddContactAccount)).setText(b);
		((EditText) screen.findViewById(R.id.AddContactAlias)).setText("bee");
		screen.findViewById(R.id.AddContactOk).performClick();
		assertEquals(screen.getString(R.string.AddCContactAdded), ShadowToast.getTextOfLatestToast());
		String jid = b + DOMAIN;
		// Waiting for the added event is what shows the click's request reached the server; the
		// toast alone comes from the screen.
		await(events, "added [" + jid + "]");

		other.changeStatus(400, "meeting", 1);
		// Presence events carry the status as an Integer, so the 400 set by b is awaited as a
		// number.
		await(events, 400);
		// Index 0 is b, because both accounts are new and a has only this one contact.
		Contact friend = roster.getContactList().get(0);
		assertEquals("bee", friend.getName());
		assertEquals("meeting[net:wifi]", friend.getMsgState());

		Dialog alias = new MaxImAlias(screen, roster, friend).create();
		alias.show();
		((EditText) ((FrameLayout) alias.findViewById(android.R.id.custom)).getChildAt(0)).setText("Bob");
		clickOk(alias);
		assertEquals("Bob", roster.getContact(jid).getName());
		assertTrue(MaxContactApp.maxContactApp.getHandler().hasMessages(MaxContactApp.UPDATE_CONTACT_ALIAS));
		// The queued alias message is removed after the check so that no later looper run handles
		// it.
		MaxContactApp.maxContactApp.getHandler().removeMessages(MaxContactApp.UPDATE_CONTACT_ALIAS);

		clickOk(new MaxDeleteContact(screen, roster, friend, null).create());
		// Deletion is confirmed by both the roster event and the roster no longer knowing the JID.
		await(events, "deleted [" + jid + "]");
		assertNull(roster.getContact(jid));
	}

	@Test
	public void chatMessagesGoBothWays() throws Exception {
		IXmppFacade fa = login(a), fb = login(b);
		final BlockingQueue<Object> atA = new LinkedBlockingQueue<Object>(), atB = new LinkedBlockingQueue<Object>();
		final Recorder listenerB = new Recorder(atB);
		// Every chat that b's manager creates, including one opened by an incoming message, gets
		// listenerB. This lets the test see what reaches b.
		fb.getChatManager().addChatCreationListener(new IChatManagerListener.Stub() {
			public void chatCreated(IChat chat, boolean locally) throws RemoteException {
				chat.addMessageListener(listenerB);
			}
		});
		Message hi = new Message(b + DOMAIN, 200);
		hi.setBody("{\"msgTxt\":\"hi\"}");
		fa.getChatManager().createChat(new Contact(b + DOMAIN), new Recorder(atA)).sendMessage(hi);
		// Recorder formats each message as the sender's JID, a space and the body.
		await(atB, a + DOMAIN + " {\"msgTxt\":\"hi\"}");

		Message back = new Message(a + DOMAIN, 200);
		back.setBody("{\"msgTxt\":\"hello\"}");
		// b answers on the chat that delivered a's message, so the reply goes back over the same
		// chat.
		listenerB.last.sendMessage(back);
		await(atA, b + DOMAIN + " {\"msgTxt\":\"hello\"}");
	}

	/**
	 * Records each incoming message as "JID body" in its queue. It keeps the chat of the latest
	 * message so that the test can answer on it.
	 */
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
