package stubs.host;

import android.app.Activity;
import android.content.Intent;

import com.elneren.app.TalkMain;
import com.elneren.db.conf.HBSystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app in its host. It launches TalkMain on a phone with a few contacts and prints
 * each screen the app reaches, with the texts it shows. A new install reaches the registration
 * screen; -Daccount and -Dpassword start it as an install that already holds that account.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Host.contacts.add("张三", "13900000001", "mailto:zhang@mail.example");
		Host.contacts.add("李四", "13900000002");
		Host.contacts.add("Wang Wu", "13800000003");
		if (System.getProperty("account") != null) {
			HBSystemInfo.setAccount(System.getProperty("account"));
			HBSystemInfo.setPassWord(System.getProperty("password"));
		}
		Activity screen = Host.launch(TalkMain.class, new Intent(Intent.ACTION_MAIN));
		System.out.println(Host.screen(screen));
		Host.idleFor(1000);
		for (int i = 0; i < 3; i++) {
			try {
				screen = Host.next();
			} catch (AssertionError noMore) {
				break;
			}
			Host.idleFor(3000);
			System.out.println(Host.screen(screen));
		}
	}
}
