/*
 * Tests the orders tab, the order detail host with its detail and status tabs, and the shop
 * contact actions, against the test server. Orders are placed straight over HTTP with post and
 * get, which send the session token from preferences, so each test logs in before placing one. The
 * UI is then started to show the orders. row populates a ListView and returns a child view,
 * comment and cancelWith fill the open dialog and submit it, and assertDial and assertChat check
 * the intents that contact actions start. Cancel reasons live in the static
 * ConstantCenter.reasons, which loadReasons fills before any cancel.
 */
package com.ixteren.front;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixteren.front.im.ConversationActivity;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {
	/**
	 * The shop name and phone number expected for the shop every order here is placed at.
	 */
	static final String SHOP = "锦城便利店", SHOP_MOBILE = "02885550011";

	@Test
	public void loggedOutOrdersTabAsksForLoginAndBackReturnsHome() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.tab2);
		OrderTabActivity orders = currentTab(main);
		LoginActivity login = next(orders, LoginActivity.class);
		// Login opened from the orders tab carries the id "order" and shows a back button. Back is
		// consumed and returns the host to tab 0.
		assertEquals("order", login.getIntent().getStringExtra("id"));
		assertTrue(shown(login.findViewById(R.id.btn_title_left)));
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void ordersTabListsTheOrdersAndActsOnEachStatus() throws Exception {
		login();
		loadReasons();
		// The order placed last shows first: the "D" order is row 0 and the shipped "S" order is
		// row 1.
		String shipped = placeOrder("S");
		server.ship(shipped);
		String open = placeOrder("D");
		OrderTabActivity orders = start(OrderTabActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.lv_order);
		// The "D" order totals 17.0, which is 12.00 of goods plus a 5.00 fee. The "S" order shows
		// the goods alone, 12.0.
		assertRow(list, 0, "待发货", "取消订单", "合计：￥17.0");
		assertRow(list, 1, "已发货", "确认收货", "合计：￥12.0");

		row(list, 1).findViewById(R.id.order_operate_btn1).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("收货成功", toast());
		assertRow(list, 1, "已收货", "评价", "合计：￥12.0");
		row(list, 1).findViewById(R.id.order_operate_btn1).performClick();
		comment(4, 5, "good & fast");
		assertEquals("评价成功", toast());
		assertEquals("已完成", text(row(list, 1), R.id.tv_statu));
		// Once an order is completed, its row hides the action area.
		assertFalse(shown(row(list, 1).findViewById(R.id.order_layout)));
		// Reads the server's copy to prove the ratings and the remark were sent. The "&" checks
		// that form encoding keeps it.
		JsonObject done = get("/v1/order/show?id=" + shipped);
		assertEquals("C", done.get("status").getAsString());
		assertEquals(4, done.get("starSpeed").getAsInt());
		assertEquals(5, done.get("starQuality").getAsInt());
		assertEquals("good & fast", done.get("comment").getAsString());

		row(list, 0).findViewById(R.id.order_operate_btn1).performClick();
		Dialog reasons = dialog();
		// OK with no reason checked only shows a toast. The same dialog is then reused.
		reasons.findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals("请选择取消原因", toast());
		// The reason in row 2 is the one the server later reports as cancelLabel.
		cancelWith(reasons, 2);
		assertEquals("订单取消成功", toast());
		assertEquals("已取消", text(row(list, 0), R.id.tv_statu));
		assertEquals("商家缺货", get("/v1/order/show?id=" + open).get("cancelLabel").getAsString());

		// Clears the IM token before the contact path so the chat starts without a cached one.
		API.mRongYunToken = null;
		row(list, 0).findViewById(R.id.order_call).performClick();
		SelectContactPopup contact = next(orders, SelectContactPopup.class);
		assertEquals(SHOP_MOBILE, contact.getIntent().getStringExtra("mobile"));
		click(contact, R.id.btn_pick_photo);
		assertChat(contact);
		// Clicking a row opens the detail host with the order id and shop name as extras.
		list.performItemClick(row(list, 0), 0, 0);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailTabActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(open, detail.getStringExtra("id"));
		assertEquals(SHOP, detail.getStringExtra("shopName"));
	}

	@Test
	public void orderDetailHurriesCancelsCallsAndChats() throws Exception {
		login();
		loadReasons();
		String id = placeOrder("D");
		OrderDetailTabActivity host = start(OrderDetailTabActivity.class,
				new Intent().putExtra("id", id).putExtra("shopName", SHOP));
		assertEquals(SHOP, text(host, R.id.tv_title));
		OrderDetailActivity detail = currentTab(host);
		// The order number is followed by its status in brackets.
		assertEquals(id + "(待发货)", text(detail, R.id.tv_order));
		assertEquals(SHOP, text(detail, R.id.tv_shop));
		assertEquals("送货上门", text(detail, R.id.tv_type));
		assertEquals("货到付款", text(detail, R.id.tv_pay));
		assertEquals("张三", text(detail, R.id.tv_name));
		assertEquals("￥12.00", text(detail, R.id.tv_prodcut_price));
		assertEquals("+￥5.00", text(detail, R.id.tv_plus_price));
		// 12.00 plus 5.00 gives the 17.0 total.
		assertEquals("￥17.0", text(detail, R.id.tv_order_price));

		// Each click waits 600 ms so the half-second double-click guard lets it through.
		pause(600);
		click(detail, R.id.btn_delivery);
		assertEquals("催单成功", toast());
		pause(600);
		click(detail, R.id.btn_cancel);
		cancelWith(dialog(), 2);
		assertEquals("订单取消成功", toast());
		assertEquals(id + "(已取消)", text(detail, R.id.tv_order));
		assertEquals("商家缺货", text(detail, R.id.tv_reason));
		assertFalse(shown(detail.findViewById(R.id.btn_cancel)));

		pause(600);
		click(detail, R.id.btn_ok);
		assertDial(detail);
		API.mRongYunToken = null;
		pause(600);
		click(detail, R.id.btn_contact);
		// With no token, the first contact click fetches one and connects as the stored user id.
		// Only the second click opens the chat.
		assertNotNull(API.mRongYunToken);
		UserInfo self = ReflectionHelpers.getField(RongIM.getInstance(), "currentUserInfo");
		assertEquals(new SharedPreferencesUtils(detail, R.string.pref_name).getData(R.string.pref_userid, ""), self.getUserId());
		pause(600);
		click(detail, R.id.btn_contact);
		assertChat(detail);

		click(host, R.id.order_status_layout);
		OrderDetaiStatuslActivity status = currentTab(host);
		ListView steps = status.findViewById(R.id.list);
		assertEquals("订单已取消", text(row(steps, 0), R.id.tv_name));
		// Status steps are listed newest first.
		assertEquals("已催单", text(row(steps, 1), R.id.tv_name));
		assertEquals("订单已提交", text(row(steps, 2), R.id.tv_name));
	}

	@Test
	public void statusTabConfirmsReceiptThenComments() throws Exception {
		login();
		String id = placeOrder("S");
		server.ship(id);
		OrderDetailTabActivity host = start(OrderDetailTabActivity.class,
				new Intent().putExtra("id", id).putExtra("shopName", SHOP));
		click(host, R.id.order_status_layout);
		OrderDetaiStatuslActivity status = currentTab(host);
		ListView steps = status.findViewById(R.id.list);
		assertEquals("商家已发货", text(row(steps, 0), R.id.tv_name));
		// On the status tab, the cancel button's label and action follow the order's state:
		// confirm receipt, then comment, then hidden.
		assertEquals("确认收货", text(status, R.id.btn_cancel));

		pause(600);
		click(status, R.id.btn_cancel);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("收货成功", toast());
		assertEquals("已确认收货", text(row(steps, 0), R.id.tv_name));
		assertEquals("评价订单", text(status, R.id.btn_cancel));
		pause(600);
		click(status, R.id.btn_cancel);
		comment(3, 5, "fast & fresh");
		assertEquals("评价成功", toast());
		assertEquals("订单已评价", text(row(steps, 0), R.id.tv_name));
		assertFalse(shown(status.findViewById(R.id.btn_cancel)));
		JsonObject commented = get("/v1/order/show?id=" + id);
		assertEquals(3, commented.get("starSpeed").getAsInt());
		assertEquals("fast & fresh", commented.get("comment").getAsString());

		click(host, R.id.order_detail_layout);
		OrderDetailActivity detail = currentTab(host);
		assertEquals(id + "(已完成)", text(detail, R.id.tv_order));
		// An order placed with ship "S" shows self pickup.
		assertEquals("门店自提", text(detail, R.id.tv_type));

		// a received order is commented on from the detail tab as well
		String other = placeOrder("S");
		server.ship(other);
		get("/v1/order/confirm?id=" + other);
		detail = currentTab(start(OrderDetailTabActivity.class, new Intent().putExtra("id", other).putExtra("shopName", SHOP)));
		pause(600);
		click(detail, R.id.btn_cancel);
		// The remark mixes Chinese text and "&" to check UTF-8 form encoding end to end.
		comment(5, 4, "送货快 & 新鲜");
		assertEquals("评价成功", toast());
		assertEquals("送货快 & 新鲜", get("/v1/order/show?id=" + other).get("comment").getAsString());
	}

	/** The home tab loads the cancel reasons into ConstantCenter.reasons, as at every start. */
	private void loadReasons() throws Exception {
		// Reasons are cleared so the assertion proves this start filled them. The community id
		// lets the home load.
		ConstantCenter.reasons = null;
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), R.string.pref_name)
				.saveData(R.string.pref_community_id, "1");
		start(IndexActivity.class, new Intent());
		assertNotNull(ConstantCenter.reasons);
	}

	private static void cancelWith(Dialog reasons, int reason) {
		// The reason is chosen by clicking its row's ll_check view; then OK submits it.
		row(reasons.findViewById(R.id.lv_reason), reason).findViewById(R.id.ll_check).performClick();
		reasons.findViewById(R.id.btn_dialog_ok).performClick();
		idle();
	}

	private static void comment(int speed, int quality, String remarks) {
		// Uses whatever dialog is open, so the rating dialog must already be showing.
		Dialog d = dialog();
		((RatingBar) d.findViewById(R.id.rb_speed)).setRating(speed);
		((RatingBar) d.findViewById(R.id.rb_quality)).setRating(quality);
		((EditText) d.findViewById(R.id.et_remarks)).setText(remarks);
		d.findViewById(R.id.btn_dialog_ok).performClick();
		idle();
	}

	private static void assertDial(android.app.Activity from) {
		Intent dial = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + SHOP_MOBILE, dial.getDataString());
	}

	private static void assertChat(android.app.Activity from) {
		Intent chat = shadowOf(from).getNextStartedActivity();
		// The query is stripped so the path compares alone. The target is the shop's id prefixed
		// with "S/".
		assertEquals("rong://com.ixteren.front/conversation/private", chat.getData().buildUpon().clearQuery().toString());
		assertEquals("S/11", chat.getData().getQueryParameter("targetId"));
		assertEquals(ConversationActivity.class.getName(),
				from.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		RongIM.UserInfoProvider users = ReflectionHelpers.getStaticField(RongIM.class, "userInfoProvider");
		assertEquals(SHOP, users.getUserInfo("S/11").getName());
		// The user info provider names the shop for "S/11" and returns null for a plain id.
		assertNull(users.getUserInfo("1"));
		ConversationActivity conversation = start(ConversationActivity.class, chat);
		assertEquals(SHOP, text(conversation, R.id.tv_title));
		click(conversation, R.id.btn_title_left);
		assertTrue(conversation.isFinishing());
	}

	private static void assertRow(ListView list, int i, String status, String action, String total) {
		View row = row(list, i);
		assertEquals(SHOP, text(row, R.id.order_name));
		assertEquals(status, text(row, R.id.tv_statu));
		assertEquals(action, text(row, R.id.order_operate_btn1));
		assertEquals(total, text(row, R.id.all_tv));
	}

	static View row(ListView list, int i) {
		// populateItems lays out the adapter's rows so getChildAt returns them. The index is a
		// child index.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Places an order for 6 × 农夫山泉 (12.00) at 锦城便利店 as ConfirmOrderActivity posts it, to a new address; returns its id. */
	static String placeOrder(String ship) throws Exception {
		// A new address is created for each order, so orders never share one.
		String address = post("/v1/address", "receiver", "张三", "mobile", "13800001234", "city", "成都", "address",
				"红星路二段18号", "community", "1").get("id").getAsString();
		return post("/v1/order", "payment", "C", "ship", ship, "addressId", address, "address", "成都  锦城花园  红星路二段18号",
				"cartsJsonStr", "[{\"id\":\"11\",\"remarks\":\"\",\"carts\":[{\"id\":\"103\",\"qty\":6,\"price\":2.0}]}]")
				.get("id").getAsString();
	}

	static JsonObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form alternates names and values and must have an even length. Only the values are
		// URL-encoded, as UTF-8.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = connect(path);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		return read(c);
	}

	static JsonObject get(String path) throws Exception {
		return read(connect(path));
	}

	private static HttpURLConnection connect(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBase() + path).openConnection();
		// When no user is logged in, the token header is sent as an empty string.
		c.setRequestProperty("x-session-token", new SharedPreferencesUtils(RuntimeEnvironment.getApplication(),
				R.string.pref_name).getData(R.string.pref_token, ""));
		return c;
	}

	private static JsonObject read(HttpURLConnection c) throws Exception {
		// HttpURLConnection's getInputStream throws for an error status of 400 or more, so the
		// status assert only runs on replies with a body stream.
		JsonObject o = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
		assertEquals(200, c.getResponseCode());
		return o;
	}
}
