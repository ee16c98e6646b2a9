package com.elneren.app.call;

import static com.elneren.app.call.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elneren.app.R;
import com.elneren.app.main.HBMainScreen;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Host;

/** The IM jobs from the contacts tab of the main screen, as seed account A with B and C far away. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.Unbind.class)
public class ImJobsTest {
	@Before
	public void setUpPhone() throws Exception {
		setUp();
	}

	@After
	public void tearDown() {
		end();
	}

	private static int head(TextView name) {
		return shadowOf(((View) name.getParent().getParent()).findViewById(R.id.FriendItemPortrait).getBackground()).getCreatedFromResId();
	}

	@Test
	public void j28RosterAfterLoginTimeOutAndReLogin() throws Exception {
		XMPPConnection b = far(B);
		VCard card = new VCard();
		card.setNickName("Bee");
		card.setField("sex", "girl");
		card.save(b);
		b.sendPacket(new Presence(Presence.Type.available, "在忙[net:wifi]", 0, Presence.Mode.dnd));
		XMPPConnection a = far(A);
		a.getRoster().createEntry(B + AT, null, new String[] { "同事" });
		a.getAccountManager().changePassword("lost");
		final HBMainScreen main = start();
		waitFor(() -> Host.screen(main).contains("登录超时 | 重新登录"));
		a.getAccountManager().changePassword("111111");

		touch(main.findViewById(R.id.logolayout), MotionEvent.ACTION_UP);
		Activity info = Host.next();
		assertEquals(PersonalInfoActivity.class, info.getClass());
		Activity offLine = Host.next();
		offLine.findViewById(R.id.MaxDialogOk).performClick();
		waitFor(() -> Host.screen(main).contains("| 我的好友 | 同事 | Bee | 在忙 | [WIFI-在线] |"));
		assertTrue(Host.screen(main).contains("| 10000001 | [WIFI在线] |"));
		assertTrue(info.isFinishing());
		final TextView bee = text(main.getWindow().getDecorView(), "Bee");
		waitFor(() -> head(bee) == R.anim.head_busy_animation_woman);

		b.disconnect();
		waitFor(() -> head(bee) == R.anim.head_offline_animation_woman);
		assertTrue(Host.screen(main), Host.screen(main).contains("| 同事 | Bee | 资料 |"));
	}
}
