/*
 * Shared base for Robolectric tests of the app. Before each test it starts and resets FarmServer,
 * then puts the non-final static fields of IsTrue, JPushInterface and PaymentService back to the
 * values they held when the first test's setup ran. Tests then drive activities through static
 * helpers that run the main looper, find views by their shown text and tap them, follow started
 * activities, and read list rows while skipping header and footer views. Every check on a reply's
 * effect goes through waitFor, which keeps idling the main looper until a condition holds or ten
 * seconds pass.
 */
package com.example.smallfarmers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.FarmServer;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.IsTrue;
import com.example.payment.PaymentService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a freshly loaded backend stand-in, with the app's static state
 * (IsTrue, push, payment) as it is when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class FarmTestBase {
	// Maps each static field to its value as first seen. The map is static, so it outlives test
	// instances and is filled once, during the first test's setup.
	private static final Map<Field, Object> startState = new HashMap<Field, Object>();

	@Before
	public void freshState() throws Exception {
		FarmServer.start();
		FarmServer.reset();
		for (Class<?> c : new Class<?>[] { IsTrue.class, JPushInterface.class, PaymentService.class }) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Only static, non-final fields are handled: instance fields have no object to
				// read from with a null receiver.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					// A field already in the map is restored. A field seen for the first time has
					// its current value recorded, so the snapshot is taken once and every later
					// test starts from it.
					if (startState.containsKey(field)) {
						field.set(null, startState.get(field));
					} else {
						startState.put(field, field.get(null));
					}
				}
			}
		}
	}

	/** The state a successful sign-in of the data's member leaves. */
	static void signedIn() {
		IsTrue.isSign = true;
		IsTrue.loginid = 1;
		IsTrue.loginzh = "13800138000";
		IsTrue.name = "小农夫";
		IsTrue.img = "avatar.png";
	}

	/** Runs the main looper until the condition holds; the app's replies come from worker threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is ten seconds from now. The condition is checked after each idle, so a
		// condition that is already true returns after one pass without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop; LandHallTest.expect catches it
				// to add what the list held.
				fail("timed out waiting for " + what);
			}
			try {
				// The short pause gives worker threads time to post before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets replies still on their way arrive: half a second of running the main looper. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		// Reuses waitFor with a condition that turns true after 500 ms, so the looper keeps being
		// idled for that span, well under the ten-second timeout.
		waitFor("replies on their way", () -> System.currentTimeMillis() > end);
	}

	/** Lets the app's two-second delays (refresh, load more) pass. */
	static void afterTwoSeconds() {
		// Advances the looper's clock by two seconds and runs the tasks due by then, without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Taps the list's "load more" footer. */
	static void loadMore(ListView list) {
		// The adapter's last position is taken as the footer. getView builds that view with no
		// recycled one, and the click goes to the view it returns.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		afterTwoSeconds();
	}

	/** Taps the first shown view under root with exactly this text. */
	static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
	}

	static View find(View root, String text) {
		// A match is any TextView, including subclasses such as Button, whose text is exactly
		// equal. The walk is depth-first in child order, so the first match in that order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text, then forgets it, so that the next wait needs a new one. */
	static void waitForToast(final String text) {
		// toast() is null before any toast, and text.equals(null) is false, so the wait goes on.
		waitFor("toast " + text, () -> text.equals(toast()));
		ShadowToast.reset();
	}

	/** Waits for the activity to start another, checks which, and opens it as the system would. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// peek leaves the intent queued; getNextStartedActivity below then takes it off the queue.
		waitFor(expected.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The activity is built from that very intent so its extras reach it, and setup takes it
		// through create, start, resume and visible.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Row views of a list (without its header and footer), built as the list would build them. */
	static View row(ListView list, int index) {
		// The index is shifted by the header count, so 0 is the first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	static int rows(ListView list) {
		// A list with no adapter yet counts as empty; otherwise header and footer views are
		// subtracted from the adapter's count.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
