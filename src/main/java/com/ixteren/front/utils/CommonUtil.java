/*
 * Static helpers shared across screens: toasts, one app-wide progress dialog, click debouncing,
 * network and version checks, preference access, Intent builders with fixed extra keys, and the
 * current delivery address stored as JSON in preferences. showProgressDialog and
 * dismissProgressDialog share the static mProgressDialog. A new dialog therefore always closes the
 * previous one first, and a dismiss from any caller closes whatever is showing. Dialogs attach to
 * the result of getOwner, so screens embedded in a TabActivity use the parent's window.
 */
package com.ixteren.front.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ixteren.front.R;
import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 公共工具
 */
public final class CommonUtil {
	/**
	 * The single progress dialog; null when none is showing.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Time of the last click that isFastDoubleClick let through.
	 */
	private static long lastClickTime;

	/**
	 * TabActivity 的子界面用父界面的窗口弹框
	 */
	static Activity getOwner(Activity activity) {
		// A child of a TabActivity returns its parent, whose window then hosts the dialog; any
		// other activity returns itself.
		return activity.getParent() != null ? activity.getParent() : activity;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 带图标的提示
	 */
	public static void showIconToast(Context context, String msg, int iconRes) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// A custom layout replaces the toast's default view, so the text has to be set again in
		// toast_text.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_icon, null);
		((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.toast_text)).setText(msg);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 网络、服务端异常提示
	 */
	public static void showNetIconToast(Context context, String msg) {
		showIconToast(context, msg, R.drawable.icon_tip);
	}

	/**
	 * 加载框，同时只显示一个
	 */
	public static void showProgressDialog(Activity activity) {
		// Closing any earlier dialog first keeps at most one on screen.
		dismissProgressDialog();
		Activity owner = getOwner(activity);
		// A finishing owner gets no dialog, and mProgressDialog stays null after the dismiss
		// above.
		if (owner.isFinishing()) {
			return;
		}
		mProgressDialog = new ProgressDialog(owner);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属界面已关闭
			}
			// Cleared even when dismiss threw, so the next call does not try that dialog again.
			mProgressDialog = null;
		}
	}

	/**
	 * 防止连续点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Example: clicks at 1000 ms and 1300 ms give an interval of 300, so the second click is
		// blocked and lastClickTime stays at 1000. A third click at 1600 ms gives 600 and passes.
		// A negative interval, from the clock moving back, also passes.
		if (interval >= 0 && interval < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean networkIsAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the lack of an active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package lookup fails.
			return "";
		}
	}

	/**
	 * 比较版本号，逐段比较数字：a 新于 b 返回正数，相同返回 0，旧于 b 返回负数
	 */
	public static int VersionComparison(String a, String b) {
		// Example: "1.10" against "1.9" gives 1 - 1 = 0 for the first parts, then 10 - 9 = 1, so
		// the result is positive; a plain string comparison would call 1.10 older. The dot is
		// escaped because split takes a regex.
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		// The shorter version is padded with zeros, so "1.2" and "1.2.0" compare as equal.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int diff = versionPart(as, i) - versionPart(bs, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			// Parts past the end and parts that are not integers, such as "2b", both count as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getPhoneInfo(Context context) {
		return Build.MODEL + "/Android " + Build.VERSION.RELEASE;
	}

	public static String getStringFromPre(Context context, String prefName, String key) {
		// A missing key reads as an empty string.
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void editPre(Context context, String prefName, String key, String value) {
		// commit writes synchronously before it returns.
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 把 assets 中的文件复制到指定目录
	 */
	public static boolean copyFileToFile(Context context, String assetPath, String dirPath, String fileName) {
		try {
			File dir = new File(dirPath);
			// mkdirs returns false when the folder already exists, so its result is not checked. A
			// real failure shows up when the output stream opens.
			dir.mkdirs();
			InputStream in = context.getAssets().open(assetPath);
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// Any failure, including a missing asset, is logged and reported as false.
			e.printStackTrace();
			return false;
		}
	}

	public static void changeActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * The single String goes into the "id" extra, whatever it means to the target screen.
	 */
	public static void changeActivity(Activity activity, Class<?> cls, String id) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	public static void changeActivity(Activity activity, Class<?> cls, String title, String url) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	public static void changeAddressActivity(Activity activity, Class<?> cls, Address address) {
		Intent intent = new Intent(activity, cls);
		// Address and Product are put under the "object" extra, which compiles only because each
		// one is Serializable or Parcelable.
		intent.putExtra("object", address);
		activity.startActivity(intent);
	}

	public static void changeProductActivity(Activity activity, Class<?> cls, Product product) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("object", product);
		activity.startActivity(intent);
	}

	/**
	 * 当前收货地址，没有时返回 null
	 */
	public static Address getAddress(Context context) {
		// The address is kept as Gson JSON under the key "address" in the pref_name file, written
		// by saveAddress.
		String json = new SharedPreferencesUtils(context, R.string.pref_name).getData("address", "");
		Address address = (Address) JSONUtils.toObject(json, Address.class);
		// An address without an id counts as no address. Callers get null for JSON that toObject
		// turns into null and for an empty id.
		return address == null || address.id == null || address.id.length() == 0 ? null : address;
	}

	public static void saveAddress(Context context, Address address) {
		new SharedPreferencesUtils(context, R.string.pref_name).saveData("address", new Gson().toJson(address));
	}

	public static void clearAddress(Context context) {
		new SharedPreferencesUtils(context, R.string.pref_name).remove("address");
	}

	public static boolean validInput(String input, String regex) {
		return StringUtils.validInput(input, regex);
	}

	/**
	 * 登录后恢复推送
	 */
	public static void setPush(Context context) {
		// Resumes JPush delivery on this device.
		JPushInterface.resumePush(context);
	}

	/**
	 * 打电话：direct 为 true 直接呼出，否则打开拨号界面
	 */
	public static void skipToCall(Activity activity, String mobile, boolean direct) {
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission. ACTION_DIAL only
		// opens the dialer with the number filled in.
		activity.startActivity(new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + mobile)));
	}

	/**
	 * 关闭断线提示；本应用不弹断线提示，无事可做
	 */
	public static void disMissDisconnectPop() {
	}

	/**
	 * 金额保留两位小数
	 */
	public static String changeDouble(Double d) {
		// Always shows two decimals: 3.456 gives "3.46" and 5 gives "5.00".
		return new DecimalFormat("0.00").format(d);
	}

	/**
	 * 金额去掉多余的小数位，如 30.0 → 30
	 */
	public static String changeIntDouble(Double d) {
		// Shows up to two decimals and drops trailing zeros: 2.50 gives "2.5".
		return new DecimalFormat("0.##").format(d);
	}
}
