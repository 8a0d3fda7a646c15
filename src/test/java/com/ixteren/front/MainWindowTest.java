package com.ixteren.front;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.utils.API;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainWindowTest extends AppTestBase {

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Set before MainActivity starts, so the version check on launch sees it; the finally
		// block clears it so other tests get no update offer.
		System.setProperty("shop.version", "1.0.10");
		try {
			MainActivity main = start(MainActivity.class, new Intent());
			AlertDialog offer = (AlertDialog) dialog();
			assertTrue(offer.isShowing());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download runs off the main thread, so the test waits for the install screen to
			// be started before reading it.
			await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
			Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

			// With external storage unmounted, the second download is expected to land in the
			// app's internal files directory.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			// Registers block counts for the data directory so StatFs queries on it return
			// non-zero sizes.
			ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
			MainActivity noSd = start(MainActivity.class, new Intent());
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> !dialog().isShowing());
			assertTrue(new java.io.File(noSd.getFilesDir(), "ixteren.apk").length() > 0);
			// Installing from internal storage must not kill the running process.
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			System.clearProperty("shop.version");
		}
	}

	@Test
	public void sameVersionOffersNoUpdate() throws Exception {
		start(MainActivity.class, new Intent());
		assertTrue(dialog() == null || !dialog().isShowing());
	}

	@Test
	public void resumedScreensSendOneHeartbeatIn30Seconds() throws Exception {
		login();
		String token = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), R.string.pref_name)
				.getData(R.string.pref_token, "");
		// Resetting the shared timestamp makes the first resume count as a fresh heartbeat; the
		// second screen, opened within 30 seconds, must not send another.
		ReflectionHelpers.setStaticField(API.class, "lastClickTime", 0L);
		start(MeActivity.class, new Intent());
		assertEquals(1, server.heartbeatsOf(token));
		start(ShopCardActivity.class, new Intent());
		assertEquals(1, server.heartbeatsOf(token));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashRestartsAtTheSplash() {
		// Calls the installed handler directly. The restart intent needs NEW_TASK because it is
		// started from the application context rather than from an activity.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void oldShopListShowsNearbyShopsAndReturnsThePick() throws Exception {
		Bundle extra = new Bundle();
		extra.putString("coverage", "1");
		extra.putDouble("latitude", 30.65);
		extra.putDouble("longitude", 104.06);
		ActivityController<ShopList> screen = Robolectric.buildActivity(ShopList.class, new Intent().putExtra("extra", extra)).setup();
		ShopList list = screen.get();
		ListView listView = (ListView) list.findViewById(R.id.listView);
		await(() -> listView.getAdapter().getCount() > 0);
		// Lays out the adapter's rows so getChildAt returns real views.
		shadowOf(listView).populateItems();
		assertEquals("锦城便利店", ((TextView) listView.getChildAt(0).findViewById(R.id.title)).getText().toString());
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		Bundle picked = shadowOf(list).getResultIntent().getBundleExtra("extra");
		assertNotNull(picked);
		assertEquals("11", picked.getString("id"));
		// The request queue's worker threads are captured before destroy, so the test can check
		// that destroying the screen stops them.
		Thread[] workers = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "queue"), "mDispatchers");
		screen.destroy();
		await(() -> !workers[0].isAlive());
	}
}
