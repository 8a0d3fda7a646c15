/*
 * Drives the cart-to-order flow through the app's own screens, reusing CartTest's steps and
 * offering its own as static steps for other tests. Each test opens MainActivity, logs in, fills
 * the cart from the home tab, then goes through cartWithAddress and nextConfirm to reach
 * ConfirmOrderActivity. There it picks delivery and payment and submits, then checks the toast,
 * the local cart table through DBAdapter, and the newest row that lastOrder reads from the orders
 * tab. The second test also shifts the JVM default time zone for a few steps and puts it back in a
 * finally block.
 */
package com.ixteren.front;

import android.widget.ListView;

import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Community;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.ixteren.front.CartTest.addToCart;
import static com.ixteren.front.CartTest.block;
import static com.ixteren.front.CartTest.note;
import static com.ixteren.front.CartTest.openMain;
import static com.ixteren.front.CartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing an order from the cart's shop block; steps shared with CartTest. A tall screen lays out every block of the cart. */
@Config(qualifiers = "w360dp-h2000dp")
public class PlaceOrderTest extends AppTestBase {

	/**
	 * Resets through CartTest before every test, so both tests start the cart steps the same way.
	 */
	@Before
	public void freshCart() throws Exception {
		CartTest.dropOldCartHandle();
	}

	@Test
	public void aDeliveryOrderClearsThatShopsLinesAndOpensTheOrdersTab() throws Exception {
		// Three items are added, and products 101 and 104 are removed after the order while 201
		// keeps its quantity of 1.
		MainActivity main = openMain("4");
		login();
		IndexActivity home = currentTab(main);
		addToCart(home, "乐事薯片 原味", 2);
		addToCart(home, "伊利纯牛奶", 1);
		addToCart(home, "红富士苹果", 1);
		ShopCardActivity cart = cartWithAddress(main);
		assertEquals("张三", text(cart, R.id.tv_name));
		note(block(cart, "锦城便利店"), "放门口");
		ConfirmOrderActivity confirm = nextConfirm(cart);
		// 64.90 is over the shop's free-delivery line of 39
		assertEquals("￥64.90", text(confirm, R.id.tv_prodcut_price));
		// The 5.00 delivery fee is charged and then taken off again, so the order total equals the
		// goods total of 64.90.
		assertEquals("+￥5.00", text(confirm, R.id.tv_plus_price));
		assertEquals("-￥5.00", text(confirm, R.id.tv_minus_price));
		assertEquals("￥64.90", text(confirm, R.id.tv_order_price));
		click(confirm, R.id.btn_send);
		click(confirm, R.id.btn_money);
		click(confirm, R.id.btn_submit);
		assertEquals("订单提交成功", toast());
		assertTrue(confirm.isFinishing());
		assertNull(DBAdapter.getProduct(confirm, "101"));
		assertNull(DBAdapter.getProduct(confirm, "104"));
		assertEquals("1", DBAdapter.getProduct(confirm, "201").number);
		// Tab index 2 is the orders tab, the third spec that StartTest checks, which is why
		// lastOrder can read it next.
		assertEquals(2, MainActivity.mTabHost.getCurrentTab());
		Map<?, ?> order = lastOrder(main);
		assertEquals("锦城便利店", order.get("shopName"));
		assertEquals("D", order.get("ship"));
		assertEquals("C", order.get("payment"));
		assertEquals("放门口", order.get("remarks"));
		// A successful order clears the remark saved under key11; compare the refused order at the
		// end of the next test, which keeps it.
		assertEquals("", new SharedPreferencesUtils(main, R.string.pref_name).getData("key11", ""));
		assertEquals("64.90", order.get("totalPrice"));
		// No fee is charged because the goods are over the free-delivery line, and shipTime stays
		// null because no time was picked.
		assertEquals("0.00", order.get("shipRealCharge"));
		assertNull(order.get("shipTime"));
	}

	@Test
	public void theOrderFormAsksForItsChoicesAndASeckillGoesOncePerUserAtTheChosenHalfHour() throws Exception {
		MainActivity main = openMain("1");
		login();
		IndexActivity home = currentTab(main);
		addToCart(home, "鲁花花生油 1L", 1);
		addToCart(home, "农夫山泉 饮用天然水", 1);
		ConfirmOrderActivity confirm = nextConfirm(cartWithAddress(main));
		// Submitting with nothing chosen asks for a delivery method first, and the payment prompt
		// only comes after that.
		click(confirm, R.id.btn_submit);
		assertEquals("您未添加配送方式，请添加配送方式", toast());
		// Pickup adds 0.00, so the order total stays at the goods total of 11.90.
		click(confirm, R.id.btn_get);
		assertEquals("+￥0.00", text(confirm, R.id.tv_plus_price));
		assertEquals("￥11.90", text(confirm, R.id.tv_order_price));
		click(confirm, R.id.btn_online);
		assertEquals("在线支付暂未开通，请选择货到付款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The online choice was refused in a dialog, so payment is still unset here.
		click(confirm, R.id.btn_submit);
		assertEquals("您未添加支付方式，请添加支付方式", toast());
		click(confirm, R.id.btn_send);
		// Delivery adds 5.00: 11.90 + 5.00 = 16.90, since 11.90 is under the free-delivery line.
		assertEquals("+￥5.00", text(confirm, R.id.tv_plus_price));
		assertEquals("￥16.90", text(confirm, R.id.tv_order_price));

		click(confirm, R.id.ll_time_send);
		// today at 10:10 the half hours run on from 10:30, each whole hour included
		TimeZone zone = TimeZone.getDefault();
		Calendar now = Calendar.getInstance();
		// For example, at 14:25 the shift is (610 − 865) × 60000 ms, or minus 4 h 15 min, so the
		// local clock reads 10:10.
		int shift = (10 * 60 + 10 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE)) * 60000;
		// Only the default zone changes, not the clock, so Calendar-based code in the picker sees
		// 10:10.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis()) + shift, "10:10"));
		try {
			click(confirm, R.id.btn_date);
			pick(confirm, 0);
			click(confirm, R.id.btn_time);
			pick(confirm, 1);
			assertEquals("11:00-11:30", text(confirm, R.id.btn_time));
		} finally {
			// The real zone is restored even if an assertion fails, so the rest of this test and
			// later tests see the actual time.
			TimeZone.setDefault(zone);
		}
		click(confirm, R.id.btn_date);
		pick(confirm, 1);
		assertEquals("明天", text(confirm, R.id.btn_date));
		click(confirm, R.id.btn_time);
		// Tomorrow's list is not cut at the current time, so its row 9 is 10:30-11:00.
		pick(confirm, 9);
		assertEquals("10:30-11:00", text(confirm, R.id.btn_time));
		click(confirm, R.id.btn_money);
		click(confirm, R.id.btn_submit);
		assertEquals("订单提交成功", toast());
		Map<?, ?> order = lastOrder(main);
		assertEquals("true", order.get("seckill"));
		assertEquals(DateTimeUtil.getDateTimeOfTomorrow() + " 10:30",
				DateTimeUtil.convert(Long.parseLong(order.get("shipDate").toString())));
		assertEquals("5.00", order.get("shipRealCharge"));

		// a second seckill item for the same user: the server refuses it and the cart keeps the lines
		click(main, R.id.tab0);
		addToCart(home, "鲁花花生油 1L", 1);
		addToCart(home, "农夫山泉 饮用天然水", 1);
		click(main, R.id.tab1);
		ShopCardActivity cart = currentTab(main);
		note(block(cart, "锦城便利店"), "下午送");
		confirm = nextConfirm(cart);
		click(confirm, R.id.btn_send);
		click(confirm, R.id.btn_money);
		click(confirm, R.id.btn_submit);
		assertEquals("鲁花花生油 1L每人限购1件", toast());
		assertEquals("1", DBAdapter.getProduct(confirm, "105").number);
		assertEquals("下午送", new SharedPreferencesUtils(confirm, R.string.pref_name).getData("key11", ""));
	}

	// ---------------------------------------------------------------- steps

	/** Adds a delivery address from the cart's header (ticked as the default) and returns the cart showing it. */
	static ShopCardActivity cartWithAddress(MainActivity main) throws Exception {
		click(main, R.id.tab1);
		ShopCardActivity cart = currentTab(main);
		tap(cart.findViewById(R.id.layout_person));
		AddressManagerActivity addresses = next(cart, AddressManagerActivity.class);
		click(addresses, R.id.submit);
		// what the city and community pickers leave for the address form
		ConstantCenter.city = "成都";
		ConstantCenter.communitydata = new Community();
		ConstantCenter.communitydata.id = "1";
		ConstantCenter.communitydata.name = "锦城花园";
		EditAddressActivity edit = next(addresses, EditAddressActivity.class);
		type(edit, R.id.et_name, "张三");
		type(edit, R.id.et_address, "红星路二段18号3栋");
		click(edit, R.id.submit);
		assertEquals("添加地址成功", toast());
		// The cart tab is read again once the address form has closed.
		return currentTab(main);
	}

	static ConfirmOrderActivity nextConfirm(ShopCardActivity cart) throws Exception {
		tap(block(cart, "锦城便利店").findViewById(R.id.btn_go_submit));
		return next(cart, ConfirmOrderActivity.class);
	}

	/** Picks a row of the date or half-hour list. */
	static void pick(ConfirmOrderActivity confirm, int row) {
		// The date list and the time list share this popup and its list view, so the popup must be
		// showing before a row can be clicked.
		ListView list = (ListView) confirm.mPop.getContentView().findViewById(R.id.lv_address);
		assertTrue(confirm.mPop.isShowing());
		list.performItemClick(list.getChildAt(row), row, row);
		// Lets the main looper run the click's work before the caller reads the button text.
		idle();
	}

	/** The newest order on the orders tab. */
	static Map<?, ?> lastOrder(MainActivity main) throws Exception {
		OrderTabActivity orders = currentTab(main);
		// Each adapter item is a map of the order's fields, and row 0 is the one returned.
		return (Map<?, ?>) ((ListView) orders.findViewById(R.id.lv_order)).getAdapter().getItem(0);
	}
}
