/*
 * Sets up process-wide services before any screen runs: preferences, the local SQLite database, a
 * default crash handler, push, and the IM kit in the processes picked out by getCurProcessName.
 * initDataBase uses stored preferences to decide whether to copy the bundled database out of
 * assets. Any uncaught exception restarts the app at SplashActivity and kills the current process.
 */
package com.ixteren.front;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ixteren.front.db.DBUtils;
import com.ixteren.front.im.RongCloudEvent;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import io.rong.imkit.RongIM;

public class ShopApp extends Application implements Thread.UncaughtExceptionHandler {
	protected SharedPreferencesUtils mPrefUtils = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		initDataBase();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// 极光推送调试模式
		JPushInterface.setDebugMode(true);
		// 极光推送初始化
		JPushInterface.init(this);
		// onCreate runs in every process of the app. The IM kit is initialised only when the
		// process name equals the package name or the push process named here. A null process name
		// fails both equals checks, so nothing is initialised in that case.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) 
			|| "io.rong.push".equals(getCurProcessName(getApplicationContext())))
		{
			/**
			 * 初始化融云 IMKit
			 */
			RongIM.init(this);
			RongCloudEvent.init(this);
		}
		
	}

	/**
	 * 获取当前运行的进程名
	 */
	public static String getCurProcessName(Context context)
	{
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
		{
		/**
		  * 根据进程的信息获取当前进程的名字
		  */
		     if (appProcess.pid == pid) {return appProcess.processName;}
		}
		// 没有匹配的项，返回为null
		return null;
		
	}

	private void initDataBase() {
		String fileName = "shop.sqlite";
		String dbPath = getFilesDir().getAbsolutePath();
		DBUtils.initConfig(dbPath, fileName);
		// A first run is detected when the "install" flag is not "true". On that run the file is
		// copied from the db/ asset folder into the files directory and the current version name
		// is stored.
		if (!CommonUtil.getStringFromPre(this, "ixteren", "install").equals(
				"true")) {
			CommonUtil.copyFileToFile(ShopApp.this, "db/" + fileName, dbPath,
					fileName);
			CommonUtil.editPre(this, "ixteren", "install", "true");
			mPrefUtils.saveData(R.string.pref_app_version,
					CommonUtil.getVersionName(this));
		}
		// On a fresh install the branch above has just stored the version, so this compares the
		// current version name with itself. Later runs copy again only when VersionComparison
		// returns a positive value.
		if (mPrefUtils.getData(R.string.pref_app_version, "").length() > 0) {
			if (CommonUtil.VersionComparison(CommonUtil.getVersionName(this),
					mPrefUtils.getData(R.string.pref_app_version, "")) > 0) {
				CommonUtil.copyFileToFile(ShopApp.this, "db/" + fileName, dbPath,
						fileName);
				CommonUtil.editPre(this, "ixteren", "install", "true");
				mPrefUtils.saveData(R.string.pref_app_version,
						CommonUtil.getVersionName(this));
			}
		} else {
			// When no version name is stored, the database is copied and the version recorded, the
			// same as on a first run.
			CommonUtil.copyFileToFile(ShopApp.this, "db/" + fileName, dbPath,
					fileName);
			CommonUtil.editPre(this, "ixteren", "install", "true");
			mPrefUtils.saveData(R.string.pref_app_version,
					CommonUtil.getVersionName(this));
		}

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		Intent intent = new Intent(this,SplashActivity.class);
		// The Application context is not an Activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The process is killed right after the start request, which ends the crashed instance.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
