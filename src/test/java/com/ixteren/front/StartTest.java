/*
 * Checks the app's start: SplashActivity must copy shop.sqlite into the files directory, finish,
 * and open MainActivity. There, each of the four tab specs, looked up by its tag, must launch the
 * expected activity, with IndexActivity current.
 */
package com.ixteren.front;

import android.content.Intent;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void splashCopiesTheCartDatabaseAndOpensTheFourTabs() throws Exception {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		assertTrue(new File(splash.getFilesDir(), "shop.sqlite").exists());
		await(() -> splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);
		String[][] tabs = { { "IndexBak", "IndexActivity" }, { "Product", "ShopCardActivity" },
				{ "UserCenter", "OrderTabActivity" }, { "Set", "MeActivity" } };
		for (String[] tab : tabs) {
			// A tab's content is an intent, and the shadow exposes it so its target class can be
			// compared.
			Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tab[0])).getContentAsIntent();
			assertEquals("com.ixteren.front." + tab[1], intent.getComponent().getClassName());
		}
		assertTrue(currentTab(main) instanceof IndexActivity);
	}
}
