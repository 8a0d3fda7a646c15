/*
 * Builds the app's dialogs: a confirm box, a notice, layout-based dialogs for cancelling and
 * reviewing orders, a community picker, and the press-back-twice exit. Each one reports the user's
 * choice through one of the three callback interfaces. All of them attach to CommonUtil.getOwner,
 * so they work inside tab screens. Layout dialogs come from layoutDialog, which wires
 * btn_dialog_cancel to close them, so their layouts must contain that button. Their OK handlers
 * close the dialog before running the callback.
 */
package com.ixteren.front.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ixteren.front.R;
import com.ixteren.front.adapter.CommunityAdapter;
import com.ixteren.front.adapter.ReasonAdapter;
import com.ixteren.front.callback.SelectCallback;
import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.ReasonEntity;

import java.util.ArrayList;

/**
 * 各种弹框
 */
public class DialogUtils {
	/**
	 * Time of the first back press in ExitByTwoClick; reset to 0 after an exit.
	 */
	private static long lastBackTime;

	/**
	 * Called with no data once the user confirms.
	 */
	public interface DialogCallBack {
		void callBack();
	}

	/**
	 * Carries a code or id plus its display text. Used for both cancel reasons and communities.
	 */
	public interface DialogAreaCallBack {
		void callBack(String id, String name);
	}

	/**
	 * Star counts from the two rating bars, plus the remark text.
	 */
	public interface DialogCommentCallBack {
		void callBack(int starSpeed, int starQuality, String remarks);
	}

	/**
	 * 确认框：确定后回调
	 */
	public static void ShowDialog(Activity activity, String title, String msg, final DialogCallBack callBack) {
		// The negative button has no listener, so Cancel only closes the dialog and the callback
		// does not run.
		new AlertDialog.Builder(CommonUtil.getOwner(activity)).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.callBack();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 在线支付暂未开通
	 */
	public static void TipDialog(Activity activity) {
		new AlertDialog.Builder(CommonUtil.getOwner(activity)).setTitle("刷脸卡提示")
				.setMessage("在线支付暂未开通，请选择货到付款").setPositiveButton("确定", null).show();
	}

	public static void receiptOrderDialog(Activity activity, DialogCallBack callBack) {
		ShowDialog(activity, "确认收货", "确认已经收到商品了吗？", callBack);
	}

	/**
	 * 使用给定布局的确认框，布局中有 btn_dialog_ok、btn_dialog_cancel
	 */
	public static void CancelOrderDialog(Activity activity, int layoutRes, final DialogCallBack callBack) {
		// Only the OK button is wired here.
		final Dialog dialog = layoutDialog(activity, layoutRes);
		dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.callBack();
			}
		});
		dialog.show();
	}

	/**
	 * 选择取消订单的原因，reasons 为空时用启动时取得的原因
	 */
	public static void CancelOrderReasonDialog(final Activity activity, int layoutRes,
			final DialogAreaCallBack callBack, ArrayList<ReasonEntity.Reason> reasons) {
		// A null reasons argument falls back to the shared ConstantCenter.reasons list, whose
		// entries are then edited in place.
		final ArrayList<ReasonEntity.Reason> list = reasons != null ? reasons : ConstantCenter.reasons;
		if (list != null) {
			for (ReasonEntity.Reason reason : list) {
				// Every time the dialog opens, nothing is selected, because the list objects would
				// otherwise keep the flag from the last time it was shown.
				reason.select = "false";
			}
		}
		final Dialog dialog = layoutDialog(activity, layoutRes);
		final ListView listView = (ListView) dialog.findViewById(R.id.lv_reason);
		listView.setAdapter(new ReasonAdapter(activity, list, new SelectCallback() {
			@Override
			public void select(int pos) {
				// Single choice: the tapped row becomes "true" and all others "false". The adapter
				// is then refreshed with the same list.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).select = i == pos ? "true" : "false";
				}
				((ReasonAdapter) listView.getAdapter()).changeData(list);
			}

			@Override
			public void selectBack() {
			}
		}));
		dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first row marked "true" is sent. If none is selected, the dialog stays open
				// and a toast asks for a reason.
				for (int i = 0; list != null && i < list.size(); i++) {
					if ("true".equals(list.get(i).select)) {
						dialog.dismiss();
						callBack.callBack(list.get(i).code, list.get(i).cnLabel);
						return;
					}
				}
				CommonUtil.showToast(activity, "请选择取消原因");
			}
		});
		dialog.show();
	}

	/**
	 * 评价订单：配送速度、商品质量星级和留言
	 */
	public static void CommentDialog(Activity activity, final DialogCommentCallBack callBack) {
		final Dialog dialog = layoutDialog(activity, R.layout.comment_dialog);
		dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Ratings are cast to int, which drops any half star: 3.5 becomes 3.
				callBack.callBack((int) ((RatingBar) dialog.findViewById(R.id.rb_speed)).getRating(),
						(int) ((RatingBar) dialog.findViewById(R.id.rb_quality)).getRating(),
						((EditText) dialog.findViewById(R.id.et_remarks)).getText().toString());
			}
		});
		dialog.show();
	}

	/**
	 * 选择附近的小区
	 */
	public static void AreaDialog(Activity activity, final DialogAreaCallBack callBack, final ArrayList<Community> items) {
		new AlertDialog.Builder(CommonUtil.getOwner(activity)).setTitle("请选择您所在的小区")
				.setAdapter(new CommunityAdapter(activity, items), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position, used to pick the community's id and
						// name from items.
						callBack.callBack(items.get(which).id, items.get(which).name);
					}
				}).show();
	}

	/**
	 * 再按一次退出
	 */
	public static void ExitByTwoClick(Context context) {
		long time = System.currentTimeMillis();
		// Example: a press at 10000 ms sets lastBackTime and shows the toast. Another press by
		// 12000 ms exits. A press at 12001 ms only shows the toast again and starts a new window.
		if (time - lastBackTime > 2000) {
			lastBackTime = time;
			Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			// Reset to 0 so the first press after an exit starts the two-step cycle over.
			lastBackTime = 0;
			ComponentsManager.getComponentManager().exit();
		}
	}

	/**
	 * 用布局建弹框，btn_dialog_cancel 关闭
	 */
	private static Dialog layoutDialog(Activity activity, int layoutRes) {
		final Dialog dialog = new Dialog(CommonUtil.getOwner(activity));
		dialog.setContentView(layoutRes);
		dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
