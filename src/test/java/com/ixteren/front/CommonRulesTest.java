/*
 * Checks the shared helpers directly, with no activity started: version comparison, the saved
 * address in preferences, the double-click guard, time, date, price and number formatting, the two
 * image caches, and the guide pager adapter's page reuse. Each test calls static helpers or
 * constructs the object, then reads the result back. The only shared state is the Robolectric
 * application context and whatever static fields the helpers keep between calls, such as the last
 * click time and the image cache instance.
 */
package com.ixteren.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.ixteren.front.adapter.GuideSwitchGalleryAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.urlimageviewhelper.SoftStack;
import com.ixteren.front.urlimageviewhelper.UrlImageCacheLru;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.StringUtils;
import com.ixteren.front.utils.TextUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on in the utilities, the image caches and the guide pager. */
public class CommonRulesTest extends AppTestBase {

	@Test
	public void versionsCompareNumericallyPerSegment() {
		// Segments compare as numbers, so 10 > 9 makes "1.10" newer, where plain string order
		// would put it before "1.9".
		assertTrue(CommonUtil.VersionComparison("1.10", "1.9") > 0);
		assertTrue(CommonUtil.VersionComparison("1.0.0", "1.0.1") < 0);
		// A missing trailing segment counts as zero, so "1.0" equals "1.0.0".
		assertEquals(0, CommonUtil.VersionComparison("1.0", "1.0.0"));
	}

	@Test
	public void savedAddressReadsBackAndAnEmptyOneReadsAsNone() {
		Context c = RuntimeEnvironment.getApplication();
		Address address = new Address();
		address.id = "7";
		address.receiver = "张三";
		address.communityName = "锦城花园";
		CommonUtil.saveAddress(c, address);
		assertEquals("张三", CommonUtil.getAddress(c).receiver);
		assertEquals("锦城花园", CommonUtil.getAddress(c).communityName);
		// An address with no fields set still saves, but it reads back as null, just as it does
		// after clearAddress.
		CommonUtil.saveAddress(c, new Address());
		assertNull(CommonUtil.getAddress(c));
		CommonUtil.saveAddress(c, address);
		CommonUtil.clearAddress(c);
		assertNull(CommonUtil.getAddress(c));
	}

	@Test
	public void aSecondClickWithinHalfASecondIsIgnored() throws Exception {
		// The guard keeps the last click time across tests, so waiting 600 ms first makes this
		// call a fresh click. The immediate second call falls inside the half second.
		pause(600);
		assertFalse(CommonUtil.isFastDoubleClick());
		assertTrue(CommonUtil.isFastDoubleClick());
		pause(600);
		assertFalse(CommonUtil.isFastDoubleClick());
	}

	@Test
	public void timesAndPricesFormat() {
		// 3723000 ms is 3723 s, which is 1 h, 2 min and 3 s, hence "01:02:03".
		assertEquals("01:02:03", DateTimeUtil.converTime(3723000));
		long tomorrow = System.currentTimeMillis() + 86400000L;
		// The expected date comes from the same clock plus one day, so the two strings differ only
		// if the day turns between the calls.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(tomorrow)), DateTimeUtil.getDateTimeOfTomorrow());
		assertEquals("5.50", CommonUtil.changeDouble(5.5));
		// changeDouble keeps two decimals (5.5 gives "5.50"), while changeIntDouble drops a zero
		// fraction (30.0 gives "30").
		assertEquals("30", CommonUtil.changeIntDouble(30.0));
	}

	@Test
	public void emptyNumbersReadAsZeroAndTextsFormat() {
		assertEquals(0.0, TextUtil.setParseDouble(""), 0);
		assertEquals(0, TextUtil.setParseInteger(""));
		assertEquals(0L, TextUtil.setParseLong(""));
		assertEquals(StringUtils.formatCurrency(10.5, Locale.CHINA), StringUtils.formatCurrency("10.5", Locale.CHINA));
		assertEquals("\\u0041\\u4e2d", StringUtils.encodeUnicode("A中"));
		// With all three arguments null, the home URL carries only pageSize=100.
		assertEquals(Constants.hostname + "/v1/home?pageSize=100", Constants.get_home(null, null, null));
	}

	@Test
	public void imageCachesMoveAKeyToTheTopAndForgetARemovedImage() {
		SoftStack<String> stack = new SoftStack<String>(3);
		stack.push("a", "A");
		stack.push("b", "B");
		stack.push("c", "C");
		// top moves an existing key to the last slot of mString and shifts the keys after it down
		// one. An unknown key leaves the order unchanged.
		stack.top("a");
		assertArrayEquals(new String[] { "b", "c", "a" }, stack.mString);
		stack.top("x");
		assertArrayEquals(new String[] { "b", "c", "a" }, stack.mString);
		assertEquals("A", stack.get("a"));

		Context c = RuntimeEnvironment.getApplication();
		// getInstance runs first so the static cache exists before the static add and get calls
		// use it.
		UrlImageCacheLru.getInstance(c);
		UrlImageCacheLru.addDrawableToCache("u", new BitmapDrawable(c.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertNotNull(UrlImageCacheLru.getDrawableFromCache("u"));
		UrlImageCacheLru.removeImageCache("u");
		assertNull(UrlImageCacheLru.getDrawableFromCache("u"));
	}

	@Test
	public void theGuidePagerBuildsAPageOnceAndShowsItAgain() {
		HashMap<String, Integer> page = new HashMap<String, Integer>();
		page.put("color", Color.WHITE);
		page.put("image", R.drawable.ic_launcher);
		page.put("text", R.drawable.ic_launcher);
		GuideSwitchGalleryAdapter guide = new GuideSwitchGalleryAdapter(null, Arrays.asList(page));
		FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
		Object shown = guide.instantiateItem(pager, 0);
		assertEquals(1, pager.getChildCount());
		guide.destroyItem(pager, 0, shown);
		// After destroyItem, position 0 returns the very same object and the container again holds
		// one child, so the page is kept and re-added rather than built anew.
		assertSame(shown, guide.instantiateItem(pager, 0));
		assertEquals(1, pager.getChildCount());
	}
}
