/*
 * Offers an app update through dialogs, downloads the package file on a background thread, then
 * opens it with the system installer. A checkUpdateInfo method stores the download address and
 * shows a notice. Confirming opens a progress dialog and calls downloadApk, which starts
 * mdownApkRunnable when a network is connected. The worker saves to external storage when it is
 * mounted, or else to app-private storage when more than 10 MB is free. It reaches the UI only
 * through message codes to mHandler and the shared mProgress field, and mHandler updates the bar,
 * installs, or offers a retry.
 */
package com.ixteren.front.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ixteren.front.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	/**
	 * Message codes posted by the download thread; each selects one branch of mHandler's
	 * handleMessage.
	 */
	private static final int DOWNLOAD_UPDATE = 1;
	private static final int DOWNLOAD_OVER = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private static final int DOWNLOAD_INSUFFICIENT = 4;
	private Activity mContext;
	private Dialog mNoticeDialog;

	private Dialog mDownloadDialog;

	private ProgressBar mProgressBar;

	/**
	 * Percentage written by the download thread and read by mHandler when a DOWNLOAD_UPDATE
	 * message arrives.
	 */
	private int mProgress;

	/**
	 * Set by either checkUpdateInfo method and read by the download thread, so it must be set
	 * before downloadApk runs.
	 */
	private String mApkUrl = "";

	/**
	 * Free-space threshold of 10,485,760 bytes that the data partition must exceed before the
	 * package is saved there.
	 */
	private static final int mMemorySize = 10 * 1024 * 1024;

	private static final String mSaveDir = "app/";

	private static final String mSaveFileName = "ixteren.apk";

	private Thread mDownLoadThread;

	private boolean interceptFlag = false;

	/**
	 * External storage root with a trailing separator, so mSaveDir can be appended directly.
	 */
	private String mSDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	public UpdateManager(Activity context) {
		mContext = context;
	}

	/**
	 * Shows a cancelable notice with desc rendered as HTML. Confirming starts the download, and
	 * the negative button dismisses it and calls back.notexecUpdate(). Cancelling by back press
	 * only dismisses it, without calling back.
	 */
	public void checkUpdateInfo(String apkurl, String desc, UpdateCallback back) {
		mApkUrl = apkurl;
		Log.d("STHTTPCLIENT", "" + mApkUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.S_VERREFRESH);
		builder.setMessage(Html.fromHtml(desc));
		builder.setPositiveButton(R.string.S_DOWNLOAD_REFRESH, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				back.notexecUpdate();
			}
		});
		mNoticeDialog = builder.create();

		mNoticeDialog.show();
		mNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Same notice as checkUpdateInfo but with no decline button and setCancelable(false), so
	 * starting the download is the only way to close it.
	 */
	public void checkUpdateInfo2(String apkurl, String desc) {
		mApkUrl = apkurl;
		Log.d("STHTTPCLIENT", "" + mApkUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.S_VERREFRESH);
		builder.setMessage(Html.fromHtml(desc));
		builder.setPositiveButton(R.string.S_DOWNLOAD_REFRESH, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		mNoticeDialog = builder.create();

		mNoticeDialog.show();
		mNoticeDialog.setCancelable(false);
	}

	/**
	 * Builds the progress dialog from the progresshorizontal layout. mProgressBar and
	 * mDownloadDialog are assigned here before downloadApk, because its offline branch and
	 * mHandler use them.
	 */
	@SuppressLint("InflateParams")
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.S_VERREFRESH);
		View v = LayoutInflater.from(mContext).inflate(R.layout.progresshorizontal, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
		builder.setCancelable(false);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * Shown after DOWNLOAD_ERROR. Retry calls downloadApk again with the same mApkUrl, and Cancel
	 * only closes the dialog.
	 */
	public void showDownAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_name)
				.setMessage(R.string.S_DOWNLOAD_ERROR)
				.setPositiveButton(R.string.S_RETRY, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Only forms the path; the file itself appears when a stream opens it. File normalizes the
	 * doubled separator from mSaveDir's trailing slash, giving root/app/ixteren.apk, the path
	 * installApk checks.
	 */
	public File createNewFileInSDCard(String name, String directory, String rootPath) throws IOException {
		File file = new File(rootPath + directory + File.separator + name);
		return file;
	}

	/**
	 * mkdir creates only the last directory level and its result is ignored; the same File is
	 * returned either way.
	 */
	public File createSDDir(String directory, String rootPath) {
		File file = new File(rootPath + directory + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	private File createFileInSDCard() throws IOException {
		File file = null;
		if (IsCanUseSdCard()) {
			createSDDir(mSaveDir, mSDCardRoot);
			file = createNewFileInSDCard(mSaveFileName, mSaveDir, mSDCardRoot);
		}
		return file;
	}

	/**
	 * With no connected network, the bar is hidden and the dialog dismissed, with no message to
	 * the user.
	 */
	private void downloadApk() {
		if (isNetWorkReachAble(mContext)) {
			mDownLoadThread = new Thread(mdownApkRunnable);
			mDownLoadThread.start();
		} else {
			mProgressBar.setVisibility(ProgressBar.GONE);
			mDownloadDialog.dismiss();
		}
	}

	// Downloads the apk to external storage, or to app-private storage when no SD card is mounted
	@SuppressLint("WorldReadableFiles")
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The system property is process-wide, so it turns off connection reuse for every
				// HttpURLConnection, not just this one.
				System.setProperty("http.keepAlive", "false");
				URL url = new URL(mApkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Byte count from Content-Length, or -1 when the server sends none; it is the
				// divisor for mProgress.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = null;
				if (is != null) {
					// installApk repeats this IsCanUseSdCard test to find the file again, so the
					// two storage choices must stay in step.
					if (IsCanUseSdCard()) {
						File apkFile = createFileInSDCard();
						fos = new FileOutputStream(apkFile);
					} else {
						if (getAvailableInternalMemorySize() > mMemorySize) {
							fos = mContext.openFileOutput(mSaveFileName, Context.MODE_WORLD_READABLE);
						} else {
							mHandler.sendEmptyMessage(DOWNLOAD_INSUFFICIENT);
							is.close();
							return;
						}
					}
					int count = 0;
					byte[] buf = new byte[1024];
					// Reads in 1 KB chunks. Each pass posts progress before the end-of-stream
					// check, e.g. 5,120 of 10,240 bytes gives (5120/10240)*100 = 50.
					do {
						int numread = is.read(buf);
						count += numread;
						mProgress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD_UPDATE);
						// read returns -1 at end of stream, and DOWNLOAD_OVER then makes mHandler
						// run installApk.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				// URL and I/O failures both post DOWNLOAD_ERROR, which closes the progress dialog
				// and offers a retry.
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds UpdateManager. That
	 * thread must have one, normally the UI thread, so these view changes run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE:
				mProgressBar.setProgress(mProgress);
				break;
			case DOWNLOAD_OVER:
				// startActivityForResult uses request code 1, so the activity's onActivityResult
				// sees the installer's return under that code.
				installApk();
				mProgressBar.setVisibility(ProgressBar.GONE);
				mDownloadDialog.dismiss();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				showDownAlert();
				break;
			case DOWNLOAD_INSUFFICIENT:
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * The private branch points at the app's files directory, where openFileOutput wrote. When no
	 * file exists it returns without feedback.
	 */
	@SuppressLint("SdCardPath")
	private void installApk() {
		File apkfile;
		if (IsCanUseSdCard()) {
			apkfile = new File(mSDCardRoot + mSaveDir + mSaveFileName);
		} else {
			apkfile = new File("/data/data/" + mContext.getPackageName().toString() + "/files/" + mSaveFileName);
		}
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivityForResult(i, 1);
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; an exception is printed and
	 * gives false.
	 */
	public static boolean IsCanUseSdCard() {
		boolean bRet = false;
		try {
			bRet = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Free bytes as available blocks times block size in long arithmetic, e.g. 3,000 blocks of
	 * 4,096 bytes give 12,288,000, above the 10 MB threshold.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * True only when an active network reports both isConnected and state CONNECTED. A missing
	 * service, no active network or any exception gives false.
	 */
	public static boolean isNetWorkReachAble(Context context) {
		try {
			final ConnectivityManager cmConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cmConnectivityManager != null) {
				final NetworkInfo niNetworkInfo = cmConnectivityManager.getActiveNetworkInfo();
				if (niNetworkInfo != null) {
					if (niNetworkInfo.isConnected() && niNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
