package com.ixteren.front;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.entity.Address;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ixteren.front.OrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTestBase {

	@Before
	public void noCityOrCommunityPickedYet() {
		ConstantCenter.city = null;
		ConstantCenter.communitydata = null;
		SplashActivity.mLatitude = 30.65;
		SplashActivity.mLongitude = 104.06;
	}

	@Test
	public void addressBookAddsEditsAndDeletesAndTheDefaultComesBackAtLogin() throws Exception {
		String mobile = login();
		ActivityController<UserAddressManagerActivity> book = Robolectric
				.buildActivity(UserAddressManagerActivity.class, new Intent()).setup();
		idle();
		ListView list = book.get().findViewById(R.id.lv_address);
		assertEquals(0, list.getAdapter().getCount());
		click(book.get(), R.id.submit);
		ActivityController<EditAddressActivity> form = Robolectric
				.buildActivity(EditAddressActivity.class, shadowOf(book.get()).getNextStartedActivity()).setup();
		EditAddressActivity edit = form.get();
		assertEquals(mobile, text(edit, R.id.et_phone));
		assertFalse(shown(edit.findViewById(R.id.delect)));

		click(edit, R.id.et_city);
		AddressCityActivity city = next(edit, AddressCityActivity.class);
		ListView cities = city.findViewById(R.id.lv_city);
		cities.performItemClick(row(cities, 0), 0, 0);
		assertTrue(city.isFinishing());
		click(edit, R.id.et_area);
		AddressCommunityActivity area = next(edit, AddressCommunityActivity.class);
		ListView communities = area.findViewById(R.id.search_customer_listView);
		communities.performItemClick(row(communities, 0), 0, 0);
		assertTrue(area.isFinishing());
		form.pause().resume();
		assertEquals("成都", text(edit, R.id.et_city));
		assertEquals("锦城花园", text(edit, R.id.et_area));
		type(edit, R.id.et_name, "张三");
		type(edit, R.id.et_address, "红星路二段18号");
		type(edit, R.id.et_phone, "13900001234");
		click(edit, R.id.submit);
		assertEquals("添加地址成功", toast());
		assertTrue(edit.isFinishing());
		Address saved = CommonUtil.getAddress(edit);
		assertEquals("张三", saved.receiver);

		book.pause().resume();
		idle();
		assertEquals("成都 锦城花园 红星路二段18号", OrdersTest.text(row(list, 0), R.id.item_tv_address));
		loginAs(mobile);
		Address restored = CommonUtil.getAddress(edit);
		assertEquals(saved.id, restored.id);
		assertEquals("1", restored.community);
		assertEquals("锦城花园", restored.communityName);

		AddressManagerActivity picker = start(AddressManagerActivity.class, new Intent());
		ListView mine = picker.findViewById(R.id.lv_address);
		assertTrue(mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 0), 0, 0));
		edit = next(picker, EditAddressActivity.class);
		assertEquals("张三", text(edit, R.id.et_name));
		assertEquals("13900001234", text(edit, R.id.et_phone));
		assertTrue(shown(edit.findViewById(R.id.delect)));
		type(edit, R.id.et_address, "红星路二段20号");
		click(edit, R.id.ll_default);
		click(edit, R.id.submit);
		assertEquals("编辑地址成功", toast());
		assertEquals("红星路二段18号", CommonUtil.getAddress(edit).address);
		picker = start(AddressManagerActivity.class, new Intent());
		mine = picker.findViewById(R.id.lv_address);
		mine.performItemClick(row(mine, 0), 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals("红星路二段20号", CommonUtil.getAddress(edit).address);

		book.pause().resume();
		idle();
		list.performItemClick(row(list, 0), 0, 0);
		edit = next(book.get(), EditAddressActivity.class);
		click(edit, R.id.delect);
		dialog().findViewById(R.id.btn_dialog_ok).performClick();
		idle();
		assertEquals("删除成功", toast());
		assertTrue(edit.isFinishing());
		book.pause().resume();
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addressFormChecksEachFieldBeforeSaving() throws Exception {
		EditAddressActivity edit = start(EditAddressActivity.class, new Intent());
		String badName = "收货人姓名应该是2-10个汉字", badAddress = "详细地址不能为纯数字或纯字母";
		String[][] cases = { { "", "", "", "", "", "address_name_hint" }, { "张", "", "", "", "", badName },
				{ "张a", "", "", "", "", badName }, { "张三", "", "", "", "", "address_phone_hint" },
				{ "张三", "12800001234", "", "", "", "login_username_format_error" },
				{ "张三", "13800001234", "", "", "", "address_city_hint" },
				{ "张三", "13800001234", "成都", "", "", "address_area_hint" },
				{ "张三", "13800001234", "成都", "锦城花园", "", "address_detail_hint" },
				{ "张三", "13800001234", "成都", "锦城花园", "红星路", "详细地址为5-50个字符" },
				{ "张三", "13800001234", "成都", "锦城花园", "hongxing", badAddress },
				{ "张三", "13800001234", "成都", "锦城花园", "123456", badAddress } };
		for (String[] c : cases) {
			int[] fields = { R.id.et_name, R.id.et_phone, R.id.et_city, R.id.et_area, R.id.et_address };
			for (int i = 0; i < fields.length; i++) {
				((TextView) edit.findViewById(fields[i])).setText(c[i]);
			}
			click(edit, R.id.submit);
			int res = edit.getResources().getIdentifier(c[5], "string", edit.getPackageName());
			assertEquals(res == 0 ? c[5] : edit.getString(res), toast());
		}
		assertFalse(edit.isFinishing());
	}

	@Test
	public void staleTokenSendsTheAddressBookToLogin() throws Exception {
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), R.string.pref_name).saveData(R.string.pref_token, "stale");
		UserAddressManagerActivity book = start(UserAddressManagerActivity.class, new Intent());
		assertEquals("tag", next(book, LoginActivity.class).getIntent().getStringExtra("id"));
	}
}
