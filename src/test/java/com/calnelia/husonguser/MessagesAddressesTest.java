/*
 * Covers the messages screen reached from the profile, the unread badge raised by push broadcasts,
 * and saved addresses with their edit and select forms. Each screen is checked against the stub
 * server's state. Every test logs the demo user in first. The push test relies on a shared count
 * in SharedPreferences under news_number: the push receiver raises it, the profile shows it as a
 * badge, and opening messages sets it back to zero.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calnelia.husonguser.activity.AddressEditActivity;
import com.calnelia.husonguser.activity.AddressListActivity;
import com.calnelia.husonguser.activity.AddressSelectActivity;
import com.calnelia.husonguser.activity.HuNewsActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Messages, the unread count raised by a push, saved addresses. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAddressesTest extends AppHarness {

	/**
	 * The first tab shows a page of ten, then one more after the footer. A third footer click
	 * finds nothing and hides the footer. The notice tab shows three, with its footer visible
	 * again. When the server loses its type 1 messages, the ones this tab lists, a pull to refresh
	 * swaps the list for the empty layout and its text.
	 */
	@Test
	public void messagesBothTabsPagedThenEmpty() {
		loginDemo();
		UserInfoActivity profile = profile();
		click(profile, R.id.news_layout);
		HuNewsActivity news = next(profile, HuNewsActivity.class);
		ListView lv = news.findViewById(R.id.employer_listview);
		await(() -> count(lv) == 10);
		assertEquals("您的呼单已发布 | 2015-06-22 10:40:00", visibleTexts(row(lv, 0)));
		footer(lv).performClick();
		await(() -> count(lv) == 11);
		assertEquals("经纪人刘师傅评价了您 | 2015-06-22 09:00:00", visibleTexts(row(lv, 10)));
		footer(lv).performClick();
		// Awaited rather than asserted, because the footer hides only after the empty page comes
		// back.
		await(() -> footer(lv).getVisibility() == View.GONE);

		click(news, R.id.news_notice);
		await(() -> count(lv) == 3);
		// Switching tabs must show the footer again, even though the previous tab had hidden it.
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		assertEquals("系统将于今晚进行维护 | 2015-06-23 11:00:00", visibleTexts(row(lv, 0)));
		assertEquals(View.GONE, news.findViewById(R.id.empty_layout).getVisibility());

		state.messages.removeIf(m -> m.type == 1);
		pull(lv);
		await(() -> news.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无消息", text(news, R.id.empty_text));
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void twoPushesRaiseTheProfileCountThatMessagesClear() {
		loginDemo();
		Context app = RuntimeEnvironment.getApplication();
		// Built from an explicit intent and kept as a controller so the test can pause and resume
		// the profile the way a tab host would.
		ActivityController<UserInfoActivity> tab = Robolectric
				.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup();
		UserInfoActivity profile = tab.get();
		assertEquals(View.GONE, profile.findViewById(R.id.news_number).getVisibility());
		for (int i = 0; i < 2; i++) {
			// Each broadcast carries the push library's message-received action with the app's
			// package as category and target. The idle after it lets the receiver store the count
			// before the next one is sent.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
					.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "您有新的消息"));
			idle();
		}
		assertEquals(2, prefs().getInt("news_number", 0));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.news_number).getVisibility());
		assertEquals("2", text(profile, R.id.news_number));

		click(profile, R.id.news_layout);
		// Pausing the profile before the messages screen starts mirrors a real switch, and lets
		// the messages screen zero the stored count.
		tab.pause();
		next(profile, HuNewsActivity.class);
		assertEquals(0, prefs().getInt("news_number", 0));
		// On resume the profile reads the count again and hides the badge because it is now zero.
		tab.resume();
		assertEquals(View.GONE, profile.findViewById(R.id.news_number).getVisibility());
	}

	/**
	 * The list starts with three addresses. Adding one uses the location button to fill the
	 * address and puts the new entry at the top, making four. Editing row 1, address 203, opens
	 * the form prefilled and saves the new text to the server. Deleting the same row asks in a
	 * two-button dialog and removes it from both the list and the server.
	 */
	@Test
	public void addressesAddEditDelete() {
		loginDemo();
		launch();
		UserInfoActivity profile = profile();
		click(profile, R.id.address_layout);
		AddressListActivity list = next(profile, AddressListActivity.class);
		ListView lv = list.findViewById(R.id.address_listview);
		await(() -> count(lv) == 3);
		assertEquals("张伟 | 13900000001 | 深圳市南山区海岸城购物中心", visibleTexts(row(lv, 0)));

		click(list, R.id.add_address);
		AddressEditActivity edit = next(list, AddressEditActivity.class);
		assertEquals("添加地址", text(edit, R.id.title_text));
		type(edit, R.id.username, "李四");
		type(edit, R.id.mobile, "13700000007");
		// The location button fills the address field from the current location, so no address is
		// typed for the new entry.
		click(edit, R.id.location_img);
		assertEquals("广东省深圳市南山区科技园", text(edit, R.id.address));
		click(edit, R.id.add_address);
		await(edit::isFinishing);
		assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
		returnTo(list, edit);
		await(() -> count(lv) == 4);
		assertEquals("李四 | 13700000007 | 广东省深圳市南山区科技园", visibleTexts(row(lv, 0)));

		click(row(lv, 1), R.id.edit_img);
		AddressEditActivity upd = next(list, AddressEditActivity.class);
		assertEquals("修改地址", text(upd, R.id.title_text));
		assertEquals("13900000001", text(upd, R.id.mobile));
		type(upd, R.id.address, "深圳市南山区海岸城3楼");
		click(upd, R.id.add_address);
		await(upd::isFinishing);
		assertEquals("深圳市南山区海岸城3楼", state.address(203).text);
		returnTo(list, upd);
		await(() -> count(lv) == 4 && visibleTexts(row(lv, 1)).endsWith("海岸城3楼"));

		click(row(lv, 1), R.id.delete_img);
		assertEquals("是否确认删除？ | 取消 | 确定", visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		confirm("是否确认删除？");
		await(() -> count(lv) == 3);
		assertEquals("地址删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(state.address(203));
	}

	/**
	 * Each save click stops at the first invalid field, in this order: name, phone present, phone
	 * of eleven digits, address. The select form applies the same phone check and keeps the name
	 * already typed. Afterwards the server still holds the user's three addresses, so no refused
	 * save reached it.
	 */
	@Test
	public void addressChecksAsWritten() {
		loginDemo();
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		click(edit, R.id.add_address);
		assertEquals("请输入联系人姓名", error(edit, R.id.username));
		type(edit, R.id.username, "李四");
		click(edit, R.id.add_address);
		assertEquals("请输入联系电话", error(edit, R.id.mobile));
		type(edit, R.id.mobile, "1370000");
		click(edit, R.id.add_address);
		assertEquals("请输入正确的11位手机号码", error(edit, R.id.mobile));
		type(edit, R.id.mobile, "13700000007");
		click(edit, R.id.add_address);
		assertEquals("请输入联系地址", error(edit, R.id.address));
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
		type(select, R.id.username, "李四");
		click(select, R.id.add_address);
		assertEquals("请输入联系电话 李四", error(select, R.id.mobile) + " " + text(select, R.id.username));
		// idle lets any request from the refused saves finish before the server is counted.
		idle();
		assertEquals(3, state.addresses.stream().filter(a -> a.userid == 1).count());
	}
}
