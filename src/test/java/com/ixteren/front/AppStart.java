package com.ixteren.front;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app from its launcher in its host, Robolectric, against the replacement server, printing what the
 * screens show. Not part of the test run; README names its command.
 */
public class AppStart extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("server at " + server.getBase() + ", location " + NEAR);
		SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		show(splash);
		await(() -> splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);
		show(main);
		IndexActivity home = currentTab(main);
		await(() -> dialog() != null && dialog().isShowing());
		show(home);
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.println(texts(activity.getWindow().getDecorView(), new StringBuilder()));
		Dialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			System.out.println(texts(dialog.getWindow().getDecorView(), new StringBuilder()));
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("== toast: " + toast());
			ShadowToast.reset();
		}
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("[").append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
