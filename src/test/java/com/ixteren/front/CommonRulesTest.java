package com.ixteren.front;

import android.content.Context;

import com.ixteren.front.entity.Address;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.DateTimeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on in CommonUtil and DateTimeUtil. */
public class CommonRulesTest extends AppTestBase {

	@Test
	public void versionsCompareNumericallyPerSegment() {
		assertTrue(CommonUtil.VersionComparison("1.10", "1.9") > 0);
		assertTrue(CommonUtil.VersionComparison("1.0.0", "1.0.1") < 0);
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
		CommonUtil.saveAddress(c, new Address());
		assertNull(CommonUtil.getAddress(c));
		CommonUtil.saveAddress(c, address);
		CommonUtil.clearAddress(c);
		assertNull(CommonUtil.getAddress(c));
	}

	@Test
	public void aSecondClickWithinHalfASecondIsIgnored() throws Exception {
		pause(600);
		assertFalse(CommonUtil.isFastDoubleClick());
		assertTrue(CommonUtil.isFastDoubleClick());
		pause(600);
		assertFalse(CommonUtil.isFastDoubleClick());
	}

	@Test
	public void timesAndPricesFormat() {
		assertEquals("01:02:03", DateTimeUtil.converTime(3723000));
		long tomorrow = System.currentTimeMillis() + 86400000L;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(tomorrow)), DateTimeUtil.getDateTimeOfTomorrow());
		assertEquals("5.50", CommonUtil.changeDouble(5.5));
		assertEquals("30", CommonUtil.changeIntDouble(30.0));
	}
}
