package com.valritia.wuliuke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import server.Server;

/**
 * Shared by the job tests: the server replacement runs in this JVM, the app talks to it over the network as it
 * would to its own backend, and the main looper is idled while its replies come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs once per test class, before any test opens the app.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}

	@Before
	public void loggedOut() {
		// MainActivity keeps the login in static fields, which outlive one test in the same sandbox.
		MainActivity.token = null;
		MainActivity.userId = null;
		// Robolectric's stand-in for view animations steps one to its end on the spot, and the red-packet
		// button's pulse repeats Integer.MAX_VALUE times: idling would never end. Real ones run only when drawn.
		ShadowView.setUseRealViewAnimations(true);
	}

	/** Idles the main looper until the condition holds, or fails after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked after each idle and before the deadline assert, so it gets one
		// last look after the ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// This is a real sleep, not looper time: the server answers on other threads, and
				// their replies reach the main looper only as wall-clock time passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending replies arrive for a short while. */
	protected static void settle() {
		// There is no condition here, only a fixed 700 ms, for replies that nothing on screen can
		// be waited on for.
		long end = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Starts, the way the system would, the Activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the Intent off the queue, so a second call sees the next one. The Intent must
		// name its component explicitly.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no Activity started from " + from, intent != null);
		assertTrue("started " + intent.getComponent() + ", not " + type.getName(),
				type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown on the screen, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, and INVISIBLE counts as hidden as well as GONE.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Runs the steps while every request of the app fails, as when the server can't be reached. */
	protected static void serverDown(Runnable steps) {
		ProxySelector real = ProxySelector.getDefault();
		// Port 1 on the loopback refuses connections, so every request going through the default
		// proxy selector fails at once.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			steps.run();
		} finally {
			// The real selector is restored even when a step fails an assertion, so the steps
			// after this one reach the server again.
			ProxySelector.setDefault(real);
		}
	}

	protected static String sms(String phone) throws Exception {
		return Server.smsCode(phone);
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
