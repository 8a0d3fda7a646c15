package com.ixteren.front;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the job tests: one replacement server for the whole run, the app pointed at it (before
 * Constants loads), HttpClient's background work run in place, and small helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String NEAR = "30.65,104.06";
	static final ShopServer server = startServer();
	private static int mobiles = 0;

	static ShopServer startServer() {
		try {
			ShopServer s = new ShopServer(0);
			s.start();
			System.setProperty("shop.api", s.getBase());
			System.setProperty("shop.im", s.getBase() + "/api");
			System.setProperty("shop.web", s.getBase());
			System.setProperty("shop.location", NEAR);
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void runHttpInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (for work on the app's own timers and threads). */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen the activity started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertTrue(intent.getComponent().getClassName(), cls.getName().equals(intent.getComponent().getClassName()));
		return start(cls, intent);
	}

	/** Plays the TabHost's part: starts the current tab's activity from its recorded intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T currentTab(TabActivity host) throws Exception {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A mobile no other test uses, so each test has its own user on the shared server. */
	static synchronized String newMobile() {
		return String.format("1380000%04d", ++mobiles);
	}

	/** Logs a new user in through LoginActivity, with the code the server's SMS gateway sent. */
	static String login() throws Exception {
		String mobile = newMobile();
		loginAs(mobile);
		return mobile;
	}

	static void loginAs(String mobile) throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("id", "tag"));
		type(login, R.id.et_account, mobile);
		click(login, R.id.btn_verify);
		type(login, R.id.et_password, server.vcodeOf(mobile));
		click(login, R.id.btn_login);
		assertTrue(login.isFinishing());
	}

	static void pause(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
