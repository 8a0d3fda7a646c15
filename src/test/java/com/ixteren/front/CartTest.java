package com.ixteren.front;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.db.DBUtils;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the cart's list lays out every shop's block. */
@Config(qualifiers = "w360dp-h2000dp")
public class CartTest extends AppTestBase {

	@Before
	public void freshCart() throws Exception {
		// The database handle is static and would otherwise carry over from an earlier test;
		// closing it also waits out the double-click guard before the first tap.
		dropOldCartHandle();
	}

	@Test
	public void aProductTappedOnTheHomePageGoesIntoTheCartAndTheBadgeCountsIt() throws Exception {
		MainActivity main = openMain("1");
		IndexActivity home = currentTab(main);
		View pop = popup(home, "乐事薯片 原味");
		assertEquals("￥7.50", text(pop, R.id.tv_1));
		assertEquals("锦城便利店", text(pop, R.id.tv_2));
		assertEquals("70g/袋", text(pop, R.id.tv_3));
		assertEquals("加入购物车", text(pop, R.id.submit));
		tap(pop.findViewById(R.id.submit));
		// Submit puts the first item in the cart, so the count is 1 without any plus tap.
		assertEquals("1", text(pop, R.id.buycount_textView));
		assertEquals("11", DBAdapter.getProduct(home, "101").shopId);
		assertEquals("1", text(main, R.id.point));
		// Plus, plus, minus: 1 → 2 → 3 → 2, and the cart row and the badge follow each step.
		tap(pop.findViewById(R.id.plus_imageView));
		tap(pop.findViewById(R.id.plus_imageView));
		tap(pop.findViewById(R.id.minus_imageView));
		assertEquals("2", text(pop, R.id.buycount_textView));
		assertEquals("2", DBAdapter.getProduct(home, "101").number);
		// The badge counts items, not lines: one line of 2 shows "2".
		assertTrue(shown(main.findViewById(R.id.point)));
		assertEquals("2", text(main, R.id.point));
	}

	@Test
	public void thePopupKeepsToTheStockOneSeckillItemAndClosedShops() throws Exception {
		MainActivity main = openMain("1");
		IndexActivity home = currentTab(main);
		View pop = popup(home, "伊利纯牛奶");
		tap(pop.findViewById(R.id.submit));
		// The stock comes from the stored row. Submit already holds 1, so `stock` plus taps try
		// one past it, e.g. stock 5: 1 + 5 = 6, capped at 5 with the toast.
		int stock = Integer.parseInt(DBAdapter.getProduct(home, "104").stock);
		for (int i = 0; i < stock; i++) {
			tap(pop.findViewById(R.id.plus_imageView));
		}
		assertEquals(String.valueOf(stock), text(pop, R.id.buycount_textView));
		assertEquals(String.valueOf(stock), DBAdapter.getProduct(home, "104").number);
		assertEquals("亲，库存只剩下" + stock, toast());
		tap(pop.findViewById(R.id.img_0));
		pop = popup(home, "乐事薯片 原味");
		// Clearing the popup product's stock blocks plus, so the count stays at 1 below.
		shown(home).stock = null;
		// Each popup tap waits past the half-second double-click guard, or the tap is ignored.
		pause(600);
		tap(pop.findViewById(R.id.submit));
		tap(pop.findViewById(R.id.plus_imageView));
		assertEquals("1", text(pop, R.id.buycount_textView));
		tap(pop.findViewById(R.id.img_0));

		// the seckill runs now (seed window): one item per order
		pause(600);
		pop = popup(home, "鲁花花生油 1L");
		// The seed's sale window is open, so the button offers the seckill.
		assertEquals("立即秒杀", text(pop, R.id.submit));
		tap(pop.findViewById(R.id.submit));
		tap(pop.findViewById(R.id.plus_imageView));
		assertEquals("只能够购买一件秒杀商品", toast());
		assertEquals("1", text(pop, R.id.buycount_textView));
		assertEquals("1", DBAdapter.getProduct(home, "105").number);
		assertEquals("true", DBAdapter.getProduct(home, "105").seckill);
		tap(pop.findViewById(R.id.img_0));

		pause(600);
		pop = popup(home, "蒲江猕猴桃");
		// The shop is closed: submit must put nothing in the cart.
		assertEquals("已打烊", text(pop, R.id.submit));
		tap(pop.findViewById(R.id.submit));
		assertNull(DBAdapter.getProduct(home, "301"));
		// Badge = stock of milk + 1 chips + 1 oil = stock + 2.
		assertEquals(String.valueOf(stock + 2), text(main, R.id.point));
	}

	@Test
	public void aSaleNotYetOpenCountsDownOnceASecondAndThenSells() throws Exception {
		IndexActivity home = currentTab(openMain("1"));
		// 100 s to the start: counts down but stays unsold after the second passes.
		countsDownOnceASecond(home, 100000);
		// The same check on the seckill category page, the bar's second item.
		assertTrue(HomeTest.barItems(home).getChildAt(1).performClick());
		idle();
		// 1.5 s to the start: the helper's one second leaves 0.5 s, and one more second opens the
		// sale.
		View pop = countsDownOnceASecond(home, 1500);
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("立即秒杀", text(pop, R.id.submit));
		tap(pop.findViewById(R.id.submit));
		assertEquals("1", DBAdapter.getProduct(home, "105").number);
	}

	/** Opens the seckill product's popup twice with its sale starting in ms; a second passes. */
	static View countsDownOnceASecond(IndexActivity home, long ms) throws Exception {
		// Closes a popup, moves the sale's start, then opens and closes once more before the popup
		// that is checked.
		tap(popup(home, "鲁花花生油 1L").findViewById(R.id.img_0));
		// `from` holds the start as epoch milliseconds in a string.
		shown(home).seckills.get(0).from = String.valueOf(System.currentTimeMillis() + ms);
		tap(popup(home, "鲁花花生油 1L").findViewById(R.id.img_0));
		View pop = popup(home, "鲁花花生油 1L");
		assertEquals("未开始", text(pop, R.id.submit));
		// The countdown reads as HH:mm:ss, so the start must lie within a day; 100000 ms shows
		// about 00:01:40.
		int left = LocalTime.parse(text(pop, R.id.tv_time)).toSecondOfDay();
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, LocalTime.parse(text(pop, R.id.tv_time)).toSecondOfDay());
		return pop;
	}

	/** The product the page's popup shows. */
	static Product shown(IndexActivity home) {
		// Read by field name: renaming `mProduct` breaks this helper.
		return ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentById(R.id.index_ll), "mProduct");
	}

	@Test
	public void eachShopBlockAppliesItsMinimumOrderAndDeliveryFee() throws Exception {
		ShopCardActivity cart = twoShopCart();
		ListView list = (ListView) cart.findViewById(R.id.lv_shopping_car);
		// An array, so the anonymous observer can count into it.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// Binds the first shop block, the first position after the headers.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(0, changes[0]);   // binding a block does not announce a change, which would bind them all again
		assertEquals("24小时营业，满39元免运费，10元起送", text(block(cart, "锦城便利店"), R.id.tv_1));
		// Shop 11 needs ￥10: one chips at 7.50 is short by 2.50, and shop 12's apples at 6.80 are
		// short of ￥20 by 13.20.
		assertEquals("(满￥10起送)", text(block(cart, "锦城便利店"), R.id.item_tv_price_min_send));
		assertEquals("总计￥7.50(还差￥2.50起送)", text(block(cart, "锦城便利店"), R.id.tv_total_price));
		assertEquals("总计￥6.80(还差￥13.20起送)", text(block(cart, "玉林生鲜超市"), R.id.tv_total_price));
		// Below its minimum a block cannot be submitted.
		assertFalse(block(cart, "锦城便利店").findViewById(R.id.btn_go_submit).isClickable());

		tap(block(cart, "锦城便利店").findViewById(R.id.plus_imageView));
		// 2 × 7.50 = 15.00 meets ￥10 but not ￥39, so the 5.00 fee applies.
		assertEquals("总计￥15.00(另需配送费5.00元)", text(block(cart, "锦城便利店"), R.id.tv_total_price));
		assertTrue(block(cart, "锦城便利店").findViewById(R.id.btn_go_submit).isClickable());
		for (int i = 0; i < 4; i++) {
			tap(block(cart, "锦城便利店").findViewById(R.id.plus_imageView));
		}
		assertEquals("6", DBAdapter.getProduct(cart, "101").number);
		// 6 × 7.50 = 45.00 reaches ￥39: free delivery.
		assertEquals("总计￥45.00(免配送费)", text(block(cart, "锦城便利店"), R.id.tv_total_price));
		tap(block(cart, "锦城便利店").findViewById(R.id.minus_imageView));
		assertEquals("5", DBAdapter.getProduct(cart, "101").number);

		// minus on the last item asks before it removes the line, and the shop's block with it
		tap(block(cart, "玉林生鲜超市").findViewById(R.id.minus_imageView));
		confirm("确定要删除这件商品吗");
		assertNull(DBAdapter.getProduct(cart, "201"));
		assertNull(block(cart, "玉林生鲜超市"));
		// 5 × 7.50 = 37.50 is under ￥39 again, so the fee returns.
		assertEquals("总计￥37.50(另需配送费5.00元)", text(block(cart, "锦城便利店"), R.id.tv_total_price));
	}

	@Test
	public void aShopsGoodsGoAtOnceAndTheHeaderAsksALoggedOutUserToLogIn() throws Exception {
		ShopCardActivity cart = twoShopCart();
		// A block's note is saved under "key" plus the shop id, here key12.
		note(block(cart, "玉林生鲜超市"), "下午送");
		// The shop's check mark deletes all of that shop's goods after a confirm.
		tap(block(cart, "锦城便利店").findViewById(R.id.iv_check));
		confirm("确定要删除所选店铺商品吗");
		assertNull(DBAdapter.getProduct(cart, "101"));
		assertNull(block(cart, "锦城便利店"));
		assertEquals("1", DBAdapter.getProduct(cart, "201").number);
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(cart, R.string.pref_name);
		assertEquals("下午送", prefs.getData("key12", ""));
		assertEquals("", prefs.getData("key11", ""));   // a block rebound to another shop keeps each note under its own shop

		assertTrue(shown(cart.findViewById(R.id.tv_noaddress_name)));
		tap(cart.findViewById(R.id.layout_person));
		Intent login = shadowOf(cart).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is asked for with the id extra "tag".
		assertEquals("tag", login.getStringExtra("id"));
	}

	// ---------------------------------------------------------------- steps, shared with PlaceOrderTest

	/** DBUtils keeps its database in a static field: drop the one an earlier test may have left open on its own files. */
	static void dropOldCartHandle() throws Exception {
		if (DBUtils.db != null && DBUtils.db.isOpen()) {
			DBUtils.db.close();
		}
		DBUtils.db = null;
		pause(600);   // past the app's double-click guard
	}

	/** The cart tab holding one product of shop 11 and one of shop 12 (community 4). */
	static ShopCardActivity twoShopCart() throws Exception {
		// Community 4 offers goods of both shop 11 and shop 12.
		MainActivity main = openMain("4");
		IndexActivity home = currentTab(main);
		addToCart(home, "乐事薯片 原味", 1);
		addToCart(home, "红富士苹果", 1);
		// tab1 is the cart tab.
		click(main, R.id.tab1);
		return currentTab(main);
	}

	/** The main window after a launch with this community remembered (as the community dialog leaves it). */
	static MainActivity openMain(String communityId) {
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), R.string.pref_name);
		prefs.saveData(R.string.pref_community_id, communityId);
		prefs.saveData(R.string.pref_community_name, "小区" + communityId);
		return start(MainActivity.class, new Intent());
	}

	/** Taps the product on the home page; returns the add-to-cart popup it opened. */
	static View popup(IndexActivity home, String name) {
		// The product's clickable item is the parent of its name text.
		tap((View) find(home.findViewById(R.id.index_ll), name).getParent());
		Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.index_ll);
		// The popup belongs to either the "all" page or a category page, whichever fragment is
		// shown.
		PopupWindow pop = page instanceof IndexAllFragment ? ((IndexAllFragment) page).mPop : ((IndexCategaryFragment) page).mPop;
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	static void addToCart(IndexActivity home, String name, int count) throws Exception {
		View pop = popup(home, name);
		pause(600);
		tap(pop.findViewById(R.id.submit));
		// Starts at 1: submit has already added the first item.
		for (int i = 1; i < count; i++) {
			tap(pop.findViewById(R.id.plus_imageView));
		}
		// img_0 closes the popup.
		tap(pop.findViewById(R.id.img_0));
	}

	/** The cart's block of this shop, or null. */
	static View block(ShopCardActivity cart, String shopName) {
		ListView list = (ListView) cart.findViewById(R.id.lv_shopping_car);
		// Only laid-out children are searched, hence the tall screen in the config; a shop
		// scrolled out of view reads as null.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			if (shopName.equals(text(list.getChildAt(i), R.id.tv_0))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static void note(View block, String note) {
		((TextView) block.findViewById(R.id.editText)).setText(note);
	}

	static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the deletion the positive button posted.
		idle();
	}

	static TextView find(View root, String text) {
		// Depth first; the first match wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger's tap: on a view that is not clickable or not enabled it does nothing. */
	static void tap(View v) {
		// Down and up at one instant and point make a click only on a clickable, enabled view;
		// idle runs the posted click.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
