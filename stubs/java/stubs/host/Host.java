package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.elneren.project.im.IMService;
import com.elneren.voip.VoipService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.backend.Backend;
import stubs.providers.CallLogProvider;
import stubs.providers.ContactsProvider;

/**
 * Stands in for the phone around the app under Robolectric, which records startActivity and
 * bindService instead of carrying them out. It does the phone's part and no more: the backend and
 * the address-book and call-log providers, the native library the installer puts in place, Wi-Fi,
 * media playback, the services bound by action, the next started Activity built, and finished
 * Activities destroyed.
 */
public class Host {
	public static Application app;
	public static ContactsProvider contacts;
	public static CallLogProvider callLog;
	private static final List<ActivityController<?>> shown = new ArrayList<>();

	public static void setUp() throws Exception {
		Backend.start();
		shown.clear();
		app = RuntimeEnvironment.getApplication();
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		callLog = Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
		File lib = new File(app.getFilesDir().getParent(), "lib/libuajni.so");
		lib.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("build.dir", "target"), "libuajni.so").toPath(), lib.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		wifi(true);
		// the phone plays the app's raw sounds (ringtone, ringback, message tone)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// LocalActivityManager (the app's ActivityGroups) launches through ActivityThread, which asks
		// Robolectric's package manager about the SDK sandbox, a question it cannot answer.
		Field flags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		flags.setAccessible(true);
		final Object real = flags.get(null);
		flags.set(null, Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
				(proxy, m, a) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(real, a)));
		// on a phone unbindService does not call the client's onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		bind("com.elneren.pjsvc.action", VoipService.class);
		bind("com.elneren.imservice.action", IMService.class);
	}

	public static void wifi(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	private static void bind(String action, Class<? extends Service> cls) {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		Service service = Robolectric.buildService(cls, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
				service.onBind(intent));
	}

	/** Creates, starts and resumes an Activity, as the launcher would. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return shown(Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup());
	}

	private static <T extends Activity> T shown(ActivityController<T> c) {
		shown.add(c);
		return c.get();
	}

	/**
	 * Runs the main looper, its clock going on with the real one (delayed messages, animations),
	 * until cond holds (workers post their results to it), or fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// the phone destroys the Activities that finished
			for (ActivityController<?> c : new ArrayList<>(shown)) {
				if (c.get().isFinishing() && shown.remove(c)) {
					c.pause().stop().destroy();
				}
			}
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// the app's handlers interrupt the main thread now and then; on a phone that only sets a flag
			}
		}
	}

	/** Runs the main looper for a while, as the user would wait. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Builds the next Activity the app started, once it has started one. */
	public static Activity next() {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return shown(Robolectric.buildActivity(cls, started[0]).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result a finished Activity set to the Activity that started it for that result. */
	public static void result(Activity finished, Activity caller) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The texts a screen shows, one line: its class, then each visible text (an empty field shows its hint). */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				sb.append(" | ").append(t.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
