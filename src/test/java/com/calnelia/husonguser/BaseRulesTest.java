package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.activity.AboutActivity;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.bean.UserInfo;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules in BaseActivity, HttpUtil and GSONUtils that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest extends AppHarness {

	@Test
	public void loginStateAndUserComeFromTheStoredPreferences() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertFalse(about.isLogin());
		loginDemo();
		assertTrue(about.isLogin());
		assertEquals(Integer.valueOf(1), about.getUser_2().userid);
		assertEquals("D1", about.getCode());
		assertEquals("V1.0", text(about, R.id.version));
		assertEquals("已完成", about.status_array[9 - 1]);
	}

	@Test
	public void passwordDigestIsWhatTheServerStores() {
		assertEquals(state.user(1).password, HttpUtil.getDigestPassWord("123456").toUpperCase());
	}

	@Test
	public void envelopesWithoutExposeAnnotationsParse() {
		Message<UserInfo> m = GSONUtils.fromJson(
				"{\"error\":{\"error\":\"\",\"error_code\":\"1000\"},\"object\":{\"userid\":7,\"nickname\":\"n\"}}",
				new TypeToken<Message<UserInfo>>() {
				});
		assertEquals("1000", m.error.error_code);
		assertEquals(Integer.valueOf(7), m.object.userid);
	}
}
