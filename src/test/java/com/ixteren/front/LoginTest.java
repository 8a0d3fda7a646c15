/*
 * Exercises LoginActivity against the test server. Requesting a code starts a 30-second countdown
 * on the verify button, and a wrong code or a reply without a token keeps the screen open. The
 * right code finishes the screen and stores the token, mobile and masked name. The second test
 * checks that the phone and code fields are validated in a fixed order before any request is sent.
 */
package com.ixteren.front;

import android.content.Intent;
import android.widget.Button;

import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

	@Test
	public void codeRequestCountsDownAndLoginSavesTheSession() throws Exception {
		String mobile = newMobile();
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("id", "tag"));
		Button verify = login.findViewById(R.id.btn_verify);
		type(login, R.id.et_account, mobile);
		click(login, R.id.btn_verify);
		assertEquals("短信正在发送", toast());
		assertEquals("倒计时30秒", verify.getText().toString());
		assertFalse(verify.isClickable());
		// idleFor advances the main looper's clock, so the countdown ticks without real waiting.
		// One second takes it from 30 to 29.
		shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("倒计时29秒", verify.getText().toString());
		// 31 more seconds run past the remaining 29, so the button resets its label and becomes
		// clickable again.
		shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", verify.getText().toString());
		assertTrue(verify.isClickable());
		click(login, R.id.btn_verify);
		assertEquals("验证码已发送！", toast());

		// The server records the code it issued for each number. The wrong code is chosen so it
		// can never equal the real one.
		String code = server.vcodeOf(mobile);
		type(login, R.id.et_password, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.btn_login);
		assertEquals("亲，您的手机号或验证码错误", toast());
		assertFalse(login.isFinishing());

		// a reply without a session token logs nobody in
		ReflectionHelpers.callInstanceMethod(login, "parseJson", ClassParameter.from(String.class, mobile),
				ClassParameter.from(String.class, code), ClassParameter.from(String.class, "{\"status\":\"200\"}"));
		assertEquals(login.getString(R.string.network_exception), toast());
		assertFalse(login.isFinishing());

		type(login, R.id.et_password, code);
		click(login, R.id.btn_login);
		assertTrue(login.isFinishing());
		SharedPreferencesUtils prefs = new SharedPreferencesUtils(login, R.string.pref_name);
		assertTrue(prefs.getData(R.string.pref_token, "").length() > 0);
		assertEquals(mobile, prefs.getData(R.string.pref_mobile, ""));
		// The stored name masks the fourth to seventh digits, so 13800001111 becomes 138****1111.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), prefs.getData(R.string.pref_username, ""));
		// Logging in saves no address.
		assertNull(CommonUtil.getAddress(login));
	}

	@Test
	public void phoneAndCodeAreCheckedBeforeAnyRequest() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Each case gives the account, the code and the name of the string resource expected in
		// the toast. Together they hit an empty number, a short number, an empty code and a code
		// containing a letter.
		String[][] cases = { { "", "", "login_username_hint" }, { "1380000", "", "login_username_format_error" },
				{ "13800001111", "", "login_code_hint" }, { "13800001111", "12a", "login_pwd_format_error2" } };
		for (String[] c : cases) {
			type(login, R.id.et_account, c[0]);
			type(login, R.id.et_password, c[1]);
			click(login, R.id.btn_login);
			// Looks the resource up by name at runtime so the table can hold plain strings.
			int res = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
			assertEquals(login.getString(res), toast());
		}
		type(login, R.id.et_account, "1380000");
		click(login, R.id.btn_verify);
		assertEquals(login.getString(R.string.login_username_format_error), toast());
		// The server never received the short number, so validation stopped the code request.
		assertNull(server.vcodeOf("1380000"));
		// Started without an id extra, the screen hides its back button.
		assertFalse(shown(login.findViewById(R.id.btn_title_left)));
	}
}
