/*
 * Keeps a process-wide list of open activities so the app can be closed in one step. Screens call
 * pushComponent from onCreate, and exit finishes every entry that is still alive. Entries are
 * WeakReferences, so the list does not keep a destroyed activity in memory. All access is
 * synchronized on the single instance.
 */
package com.ixteren.front.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已打开界面的管理，退出应用时逐个关闭
 */
public class ComponentsManager {
	private static ComponentsManager mComponentsManager;
	private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	public static synchronized ComponentsManager getComponentManager() {
		if (mComponentsManager == null) {
			mComponentsManager = new ComponentsManager();
		}
		return mComponentsManager;
	}

	/**
	 * 记录界面，同一界面只记一次，已关闭的界面移除
	 */
	public synchronized void pushComponent(Activity activity) {
		Iterator<WeakReference<Activity>> it = mActivities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			// Each push prunes the list, dropping collected or finishing screens and any earlier
			// entry for this same activity. The activity is then listed once, at the end.
			if (a == null || a.isFinishing() || a == activity) {
				it.remove();
			}
		}
		mActivities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有界面
	 */
	public synchronized void exit() {
		for (WeakReference<Activity> ref : mActivities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		// Cleared after finishing, so a later push starts from an empty list.
		mActivities.clear();
	}
}
