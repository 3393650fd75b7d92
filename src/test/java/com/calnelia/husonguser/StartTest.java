/*
 * Tests the app's start: the first run through registration, location and the guide pages into the
 * tab host, and later runs straight to it. They then check the home feed: its first page, paging
 * by the last order id, pull-to-refresh, a reload on city change, and the update check that may
 * download a newer apk. Each test waits on screen state or the server data in state, since the
 * answers arrive asynchronously.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.FirstActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.ShowActivity;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start from FirstActivity to the tab host, and the home feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void firstRunRegistersLocatesAndGuidesToTheHomeFeed() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// FirstActivity finishes only once it has a device code, and the server must have recorded
		// that code.
		await(() -> first.isFinishing() && !first.getCode().isEmpty());
		assertTrue(state.deviceCodes.contains(first.getCode()));
		ShowActivity guide = next(first, ShowActivity.class);
		// The first-run flag is cleared, so later starts skip the guide.
		assertFalse(prefs().getBoolean("isfirstin", true));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the first page starts nothing; only the last page leads on.
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(2);
		// idle lets the pager lay out after setCurrentItem, so its last child is the last page.
		idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		HuIndexTabActivity tabs = next(guide, HuIndexTabActivity.class);
		// The city comes from the location report, which defaults to 深圳市.
		assertEquals("深圳市", text(tabs, R.id.location));

		HuCircleActivity feed = tab(tabs, HuCircleActivity.class);
		ListView list = feed.findViewById(R.id.hu_listview);
		// Waits for both the rows and the online count, since they can arrive apart.
		await(() -> count(list) > 0 && !"0".equals(text(feed, R.id.person_num)));
		assertEquals("4", text(feed, R.id.person_num));
		assertEquals(3, ((ViewPager) feed.findViewById(R.id.view_pager)).getAdapter().getCount());
		// The first page holds 10 orders with the highest id first: 318 at row 0 down to 309 at
		// row 9.
		assertEquals(10, count(list));
		assertTrue(visibleTexts(row(list, 0)).contains(state.order(318).descption));
		assertTrue(visibleTexts(row(list, 9)).contains(state.order(309).descption));
	}

	@Test
	public void laterRunGoesStraightToTheTabHostWithItsTabs() {
		HuIndexTabActivity tabs = launch();
		assertEquals("深圳市", tabs.getIntent().getStringExtra("cityName"));
		tab(tabs, HuCircleActivity.class);

		RadioButton orders = (RadioButton) tabs.findViewById(R.id.hu_orders);
		RadioButton doing = (RadioButton) tabs.findViewById(R.id.hu_doing);
		doing.performClick();
		tab(tabs, HuGoingActivity.class);
		// Only the selected tab's text is green_39.
		int green = tabs.getResources().getColor(R.color.green_39);
		assertEquals(green, doing.getCurrentTextColor());
		assertTrue(orders.getCurrentTextColor() != green);
	}

	@Test
	public void feedPagesByTheLastOrderidRefreshesAndReloadsOnCityChange() {
		HuCircleActivity feed = openFeed();
		ListView list = feed.findViewById(R.id.hu_listview);
		assertEquals(10, count(list));
		// The footer loads the page after the last order id shown: nine more, 308 at row 10 and
		// 301 at row 17.
		footer(list).performClick();
		await(() -> count(list) > 10);
		assertEquals(19, count(list));
		assertTrue(visibleTexts(row(list, 10)).contains(state.order(308).descption));
		assertTrue(visibleTexts(row(list, 17)).contains(state.order(301).descption));
		footer(list).performClick();
		// An empty next page hides the footer and adds no rows.
		await(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(19, count(list));

		pull(list);
		// Pulling reloads only the first page and shows the footer again.
		await(() -> count(list) == 10 && footer(list).getVisibility() == View.VISIBLE);

		BaseActivity.cityName = "广州市";
		// The broadcast reloads the feed for the city now in BaseActivity.cityName; with no orders
		// there it shows the empty layout and hides the list.
		feed.sendBroadcast(new Intent("com.calnelia.husong.RECEIVER_CITY_CHANGE_ACTION"));
		await(() -> feed.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, feed.findViewById(R.id.hu_listview).getVisibility());
		assertEquals("暂无呼单", text(feed, R.id.empty_text));
		assertEquals(0, count(list));
	}

	@Test
	public void versionCheckOffersTheUpdateOnlyWhenNewerAndDownloadsIt() {
		state.version.versionCode = "1.0";
		openFeed();
		// the feed logs the version answer before it decides on the dialog
		await(() -> ShadowLog.getLogsForTag("HuCircleActivity").stream().anyMatch(l -> l.msg.contains("\"versionCode\":\"1.0\"")));
		// An equal version code offers no update.
		assertNull(ShadowDialog.getLatestDialog());

		// A higher code shows the update dialog, and confirming it opens a progress dialog for the
		// download.
		state.version.versionCode = "1.1";
		HuCircleActivity feed = tab(launch(), HuCircleActivity.class);
		await(() -> ShadowDialog.getLatestDialog() != null);
		confirm("你的版本已经out了，赶快来更新吧！");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		await(() -> "文件下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		Intent install = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose size matches the apk the server
		// holds.
		assertEquals(state.file("app-1.1.apk").data.length, new File(install.getData().getPath()).length());

		// a failed download says so and lets the feed go
		state.version.url = "http://files.stub.example/files/app-gone.apk";
		tab(launch(), HuCircleActivity.class);
		// Waits for a dialog other than the earlier progress one, that is, the new update offer.
		await(() -> ShadowDialog.getLatestDialog() != progress);
		confirm("你的版本已经out了，赶快来更新吧！");
		Dialog failing = ShadowDialog.getLatestDialog();
		await(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download closes its progress dialog as well.
		assertFalse(failing.isShowing());
	}
}
