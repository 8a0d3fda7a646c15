/*
 * Covers the "me" tab and the pages it opens: sending to login when logged out, article pages in a
 * web view, the IM conversation list with its system notices, and renaming and logging out in the
 * user centre. login and loginAs sign a user in through the server. The tests then read the
 * effects from preferences, the cart database, the saved address and API's static RongYun token.
 */
package com.ixteren.front;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.db.DBUtils;
import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.Product;
import com.ixteren.front.im.ConversationListActivity;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTestBase {

	@Test
	public void meTabSendsToLoginUntilLoggedInThenToTheUserCentre() throws Exception {
		// A controller is kept so the same activity can be paused and resumed after login, which
		// refreshes its header.
		ActivityController<MeActivity> tab = Robolectric.buildActivity(MeActivity.class, new Intent()).setup();
		MeActivity me = tab.get();
		assertEquals("登录/注册", text(me, R.id.me_name));
		// When logged out, both the user and the message entries open login with the id extra
		// "tag".
		for (int id : new int[] { R.id.me_user, R.id.me_message }) {
			click(me, id);
			assertEquals("tag", next(me, LoginActivity.class).getIntent().getStringExtra("id"));
		}
		click(me, R.id.me_address);
		// The address entry opens the address manager even when logged out.
		assertEquals(UserAddressManagerActivity.class.getName(), started(me).getComponent().getClassName());

		String mobile = login();
		tab.pause().resume();
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(me, R.id.me_name));
		assertEquals(mobile, text(me, R.id.me_mobile));
		click(me, R.id.me_user);
		assertEquals(mobile, text(next(me, EditUserInfoActivity.class), R.id.tv_mobile));
	}

	@Test
	public void articlesOpenTheirPagesInTheWebView() throws Exception {
		MeActivity me = start(MeActivity.class, new Intent());
		// Each row gives the entry view, the id extra, the page title and the article path on the
		// test server.
		Object[][] articles = { { R.id.me_coupon, "0", "红包/兑换", "coupon" }, { R.id.me_share, "2", "近期活动", "share" },
				{ R.id.me_about, "3", "关于刷脸卡", "aboutus" }, { R.id.me_join, "4", "加入刷脸卡", "join" } };
		for (Object[] a : articles) {
			click(me, (Integer) a[0]);
			ProtocolDetailActivity page = next(me, ProtocolDetailActivity.class);
			assertEquals(a[1], page.getIntent().getStringExtra("id"));
			assertEquals(a[2], text(page, R.id.tv_title));
			WebView web = page.findViewById(R.id.tv_content);
			assertEquals(server.getBase() + "/web/article/" + a[3], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void messagesOpenTheImConversationListAndItsNotices() throws Exception {
		login();
		MeActivity me = start(MeActivity.class, new Intent());
		click(me, R.id.me_message);
		Intent link = started(me);
		// The messages entry starts an implicit intent by URI. The resolveActivity check confirms
		// the manifest routes it to ConversationListActivity.
		assertEquals("rong://com.ixteren.front/conversationlist", link.getDataString());
		assertEquals(ConversationListActivity.class.getName(),
				me.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ConversationListActivity conversations = start(ConversationListActivity.class, link);
		assertEquals("我的消息", text(conversations, R.id.tv_title));
		click(conversations, R.id.rl_my_data1);
		ProtocolMesDetailActivity notices = next(conversations, ProtocolMesDetailActivity.class);
		assertEquals("系统消息", text(notices, R.id.tv_title));
		ListView list = notices.findViewById(R.id.list);
		// The test server returns two system notices.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("系统升级通知", OrdersTest.text(OrdersTest.row(list, 0), R.id.tv_0));
	}

	@Test
	public void userCentreRenamesThenLogsOutAndTheNextLoginBringsTheNameBack() throws Exception {
		String mobile = login();
		Context app = RuntimeEnvironment.getApplication();
		// Resets the static database handle before a product is added to the cart.
		DBUtils.db = null;
		Product water = new Product();
		water.id = "103";
		water.name = "农夫山泉 饮用天然水";
		water.price = "2.00";
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(app, R.string.pref_name);
		// A cart product and a saved address give the logout something to clear. They also make
		// the cart dot on the main screen visible.
		DBAdapter.addShopProduct(app, water, null, prefs);
		Address home = new Address();
		home.id = "1";
		CommonUtil.saveAddress(app, home);
		MainActivity main = start(MainActivity.class, new Intent());
		assertTrue(shown(main.findViewById(R.id.point)));
		assertNotNull(API.mRongYunToken);

		EditUserInfoActivity user = start(EditUserInfoActivity.class, new Intent());
		// A name that is only a space is rejected with the nickname hint.
		type(user, R.id.et_name, " ");
		click(user, R.id.btn_title_right);
		assertEquals(user.getString(R.string.login_nick_hint), toast());
		type(user, R.id.et_name, "小明");
		click(user, R.id.btn_title_right);
		assertEquals("修改成功", toast());
		assertTrue(user.isFinishing());
		assertEquals("小明", prefs.getData(R.string.pref_username, ""));

		user = start(EditUserInfoActivity.class, new Intent());
		assertEquals("小明", text(user, R.id.et_name));
		click(user, R.id.submit);
		// The confirmation dialog's ok button performs the logout.
		dialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(user.isFinishing());
		// Logout empties the token and name, drops the address, the cart and the IM token, and
		// hides the cart dot on the already open main screen.
		assertEquals("", prefs.getData(R.string.pref_token, ""));
		assertEquals("", prefs.getData(R.string.pref_username, ""));
		assertNull(CommonUtil.getAddress(user));
		assertTrue(DBAdapter.getAllProduct(user).isEmpty());
		assertNull(API.mRongYunToken);
		assertFalse(shown(main.findViewById(R.id.point)));

		loginAs(mobile);
		// The new name returns on the next login, so the rename reached the server and was not
		// kept only locally.
		assertEquals("小明", prefs.getData(R.string.pref_username, ""));
	}

	/**
	 * Fails unless an activity was started, and returns that intent.
	 */
	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
