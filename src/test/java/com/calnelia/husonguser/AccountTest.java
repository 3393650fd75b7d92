/*
 * Robolectric tests for the account screens: login, input checks, registration with an SMS code,
 * password reset, the profile tab, profile and avatar edits, settings, logout and sharing. Each
 * test drives screens through the AppHarness helpers. It then checks views, toasts, dialogs,
 * result codes and started intents, and compares them with the harness's state object, which holds
 * users, sent codes, uploaded files and feedback.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnelia.husonguser.activity.AboutActivity;
import com.calnelia.husonguser.activity.AddressListActivity;
import com.calnelia.husonguser.activity.CollectAgentsListActivity;
import com.calnelia.husonguser.activity.EvaluationListActivity;
import com.calnelia.husonguser.activity.HuBalanceActivity;
import com.calnelia.husonguser.activity.HuBonusListActivity;
import com.calnelia.husonguser.activity.HuNewsActivity;
import com.calnelia.husonguser.activity.HuRecordListActivity;
import com.calnelia.husonguser.activity.LoginActivity;
import com.calnelia.husonguser.activity.NoviceGuideActivity;
import com.calnelia.husonguser.activity.RegisterActivity;
import com.calnelia.husonguser.activity.SettingActivity;
import com.calnelia.husonguser.activity.SuggestActivity;
import com.calnelia.husonguser.activity.TermsActivity;
import com.calnelia.husonguser.activity.UpdateUserInfoActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Login, register, forgotten password, profile tab, edit profile and avatar, settings, share. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

	/**
	 * Returns only the most recent toast, so each check sees the last message shown.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Login flag from the harness preferences; a missing key counts as logged out.
	 */
	private static boolean logged() {
		return prefs().getBoolean("is_login", false);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners are
	 * ready.
	 */
	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void loginFromProfileStoresUserSetsAliasAndShowsProfile() {
		UserInfoActivity profile = profile();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.login_now).getVisibility());
		click(profile, R.id.login_now);
		LoginActivity login = next(profile, LoginActivity.class);
		login(login, "13800000000", "123456");
		await(login::isFinishing);
		assertTrue(logged());
		assertEquals(1002, shadowOf(login).getResultCode());
		assertEquals("user1", JPushInterface.alias);
		returnTo(profile, login);
		await(() -> "小呼".equals(text(profile, R.id.username)));
		assertEquals(View.GONE, profile.findViewById(R.id.login_now).getVisibility());
	}

	@Test
	public void loginChecksFieldsAndShowsWrongPassword() {
		LoginActivity login = loginScreen();
		login(login, "", "");
		assertEquals("请输入手机号", error(login, R.id.phone));
		login(login, "1380000", "");
		assertEquals("请输入正确的11位手机号码", error(login, R.id.phone));
		login(login, "13800000000", "");
		assertEquals("请输入密码", error(login, R.id.password));
		login(login, "13800000000", "123");
		assertEquals("请输入6位以上新密码", error(login, R.id.password));
		login(login, "13800000000", "654321");
		await(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(logged());
	}

	@Test
	public void loggedOutEntriesAskToLogin() {
		UserInfoActivity profile = profile();
		click(profile, R.id.balance_layout);
		assertNull(shadowOf(profile).getNextStartedActivity());
		confirm("您还未登录，是否立即登录？");
		LoginActivity login = next(profile, LoginActivity.class);
		login(login, "13800000000", "123456");
		await(login::isFinishing);
		returnTo(profile, login);
		await(() -> "小呼".equals(text(profile, R.id.username)));
	}

	@Test
	public void registerWithSmsCodeThenLogin() {
		LoginActivity login = loginScreen();
		click(login, R.id.user_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		assertEquals("注册", text(reg, R.id.title_text));
		type(reg, R.id.phone, "13800000000");
		click(reg, R.id.get_captchas);
		await(() -> "该手机号已注册".equals(toast()));
		assertTrue(state.smsCodes.isEmpty());

		type(reg, R.id.phone, "13911112222");
		click(reg, R.id.get_captchas);
		await(() -> text(reg, R.id.get_captchas).equals("60s后重新发送"));
		assertFalse(reg.findViewById(R.id.get_captchas).isClickable());
		// Moving the main looper clock forward 61 seconds passes the 60-second countdown, so the
		// resend label comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(reg, R.id.get_captchas));

		click(reg, R.id.terms);
		TermsActivity terms = next(reg, TermsActivity.class);
		await(() -> text(terms, R.id.content).startsWith("用户注册协议\n一、"));

		View register = reg.findViewById(R.id.register);
		assertFalse(register.isClickable());
		click(reg, R.id.terms_check);
		assertTrue(register.isClickable());
		type(reg, R.id.password, "abcdef");
		click(reg, R.id.register);
		assertEquals("请输入验证码", error(reg, R.id.captchas));
		type(reg, R.id.captchas, "12345");
		click(reg, R.id.register);
		await(() -> "验证码错误".equals(toast()));
		assertNull(state.userByPhone("13911112222"));
		// The correct code is taken from the harness's record of codes sent to this phone.
		type(reg, R.id.captchas, state.smsCodes.get("13911112222"));
		click(reg, R.id.register);
		await(reg::isFinishing);
		assertTrue(state.userByPhone("13911112222") != null);

		login(login, "13911112222", "abcdef");
		await(login::isFinishing);
		assertTrue(logged());
	}

	@Test
	public void forgottenPasswordSetsNewPassword() {
		LoginActivity login = loginScreen();
		click(login, R.id.forget_password);
		RegisterActivity reg = next(login, RegisterActivity.class);
		assertEquals("忘记密码", text(reg, R.id.title_text));
		assertEquals("修改密码", text(reg, R.id.register));
		type(reg, R.id.phone, "13800000000");
		click(reg, R.id.get_captchas);
		await(() -> state.smsCodes.containsKey("13800000000"));
		type(reg, R.id.captchas, state.smsCodes.get("13800000000"));
		type(reg, R.id.password, "654321");
		click(reg, R.id.register);
		await(reg::isFinishing);

		login(login, "13800000000", "123456");
		await(() -> "密码错误".equals(toast()));
		login(login, "13800000000", "654321");
		await(login::isFinishing);
		assertTrue(logged());
	}

	@Test
	public void profileShowsRefreshedUserAndOpensEachEntry() {
		// The nickname is changed in the harness state before the profile opens, so seeing it
		// proves the profile fetched fresh data.
		loginDemo();
		state.user(1).nickname = "新名字";
		UserInfoActivity profile = profile();
		await(() -> "新名字".equals(text(profile, R.id.username)));
		assertEquals("13800000000", text(profile, R.id.user_phone));
		assertEquals(String.valueOf(state.userInfo(state.user(1)).get("order_count")), text(profile, R.id.have_order));
		assertEquals(String.valueOf(state.userInfo(state.user(1)).get("user_tip")), text(profile, R.id.have_tip));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.sex_img).getVisibility());
		// ids and screens are parallel arrays of nine entries; a click on ids[i] must start
		// screens[i].
		int[] ids = { R.id.balance_layout, R.id.bonus_layout, R.id.record_layout, R.id.agents_layout,
				R.id.address_layout, R.id.news_layout, R.id.evaluation_layout, R.id.menu_img, R.id.header_img };
		Class<?>[] screens = { HuBalanceActivity.class, HuBonusListActivity.class, HuRecordListActivity.class,
				CollectAgentsListActivity.class, AddressListActivity.class, HuNewsActivity.class,
				EvaluationListActivity.class, SettingActivity.class, UpdateUserInfoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(profile, ids[i]);
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent its own click started.
			assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void editNicknameAndSex() {
		loginDemo();
		UserInfoActivity profile = profile();
		await(() -> "小呼".equals(text(profile, R.id.username)));
		click(profile, R.id.header_img);
		UpdateUserInfoActivity edit = next(profile, UpdateUserInfoActivity.class);
		assertEquals("小呼", text(edit, R.id.username));
		type(edit, R.id.username, "");
		click(edit, R.id.save_text);
		assertEquals("请输入昵称", error(edit, R.id.username));
		type(edit, R.id.username, "阿呼");
		click(edit, R.id.girl);
		click(edit, R.id.save_text);
		await(edit::isFinishing);
		assertEquals(1004, shadowOf(edit).getResultCode());
		assertEquals("阿呼", state.user(1).nickname);
		assertEquals(2, state.user(1).sex);
		returnTo(profile, edit);
		await(() -> "阿呼".equals(text(profile, R.id.username)));
	}

	@Test
	public void newAvatarFromCameraAndAlbumIsUploaded() throws Exception {
		loginDemo();
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		click(edit, R.id.header_img);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera(edit).getAction());
		await(() -> !state.user(1).headerpath.endsWith("avatar1.png"));
		String first = state.user(1).headerpath;
		// The file name is the part after the last slash, so "/up/a1.png" gives "a1.png".
		assertTrue(state.files.containsKey(first.substring(first.lastIndexOf('/') + 1)));
		await(() -> first.equals(edit.getUserInfo().headerpath));

		album(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
		click(edit, R.id.header_img);
		popup().findViewById(R.id.layout_choose).performClick();
		Intent album = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		await(() -> !state.user(1).headerpath.equals(first));
		edit.onBackPressed();
		assertEquals(1004, shadowOf(edit).getResultCode());
	}

	@Test
	public void settingsGuideHotlineFeedbackAbout() {
		UserInfoActivity profile = profile();
		click(profile, R.id.menu_img);
		SettingActivity set = next(profile, SettingActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.logout).getVisibility());

		click(set, R.id.novice_guide);
		NoviceGuideActivity guide = next(set, NoviceGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		idle();
		View last = (View) pager.getAdapter().instantiateItem(pager, 2);
		last.performClick();
		assertTrue(guide.isFinishing());

		click(set, R.id.contact_us);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		confirm("是否拨打热线：" + state.hotline);
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + state.hotline, call.getDataString());

		click(set, R.id.suggestion);
		SuggestActivity suggest = next(set, SuggestActivity.class);
		click(suggest, R.id.send);
		assertEquals("请输入意见反馈", error(suggest, R.id.user_suggest));
		type(suggest, R.id.user_suggest, "希望增加夜间服务");
		click(suggest, R.id.send);
		await(suggest::isFinishing);
		assertEquals("感谢您提交反馈", toast());
		assertEquals("希望增加夜间服务", state.feedbacks.get(state.feedbacks.size() - 1).text);

		click(set, R.id.about_husong);
		assertEquals("V1.0", text(next(set, AboutActivity.class), R.id.version));
	}

	@Test
	public void logoutClearsUserAndProfileShowsLogin() {
		loginDemo();
		UserInfoActivity profile = profile();
		await(() -> "小呼".equals(text(profile, R.id.username)));
		click(profile, R.id.menu_img);
		SettingActivity set = next(profile, SettingActivity.class);
		click(set, R.id.logout);
		assertEquals("是否确认退出登录？", dialogTitle());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(1003, shadowOf(set).getResultCode());
		assertFalse(logged());
		assertNull(set.getUserInfo().userid);
		returnTo(profile, set);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.login_now).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.userinfo_layout).getVisibility());
	}

	@Test
	public void shareTheAppFromProfile() {
		UserInfoActivity profile = profile();
		click(profile, R.id.share_layout);
		Dialog board = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(board.getWindow().getDecorView()).contains("微信 | 朋友圈 | QQ | 新浪微博"));
		board.findViewById(R.id.wechat_circle).performClick();
		assertFalse(board.isShowing());
		await(() -> "分享成功".equals(toast()));
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals("朋友圈", share.sharedPlatform);
		assertTrue(share.sharedContent.startsWith("推荐一个跑腿好帮手"));
	}
}
