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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.FirstActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.ShowActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2: the start from FirstActivity to the tab host, and the home feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void firstRunRegistersLocatesAndGuidesToTheHomeFeed() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		await(() -> first.isFinishing() && !first.getCode().isEmpty());
		assertTrue(state.deviceCodes.contains(first.getCode()));
		ShowActivity guide = next(first, ShowActivity.class);
		assertFalse(prefs().getBoolean("isfirstin", true));

		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(guide).peekNextStartedActivity());
		pager.setCurrentItem(2);
		idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		HuIndexTabActivity tabs = next(guide, HuIndexTabActivity.class);
		assertEquals("深圳市", text(tabs, R.id.location));

		HuCircleActivity feed = home(tabs);
		await(() -> rows(feed).size() > 0 && !"0".equals(text(feed, R.id.person_num)));
		assertEquals("4", text(feed, R.id.person_num));
		assertEquals(3, ((ViewPager) feed.findViewById(R.id.view_pager)).getAdapter().getCount());
		List<String> rows = rows(feed);
		assertEquals(10, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(state.order(318).descption));
		assertTrue(rows.get(9), rows.get(9).contains(state.order(309).descption));
	}

	@Test
	public void laterRunGoesStraightToTheTabHostWithItsTabsAndBar() {
		HuIndexTabActivity tabs = launch();
		assertEquals("深圳市", tabs.getIntent().getStringExtra("cityName"));
		assertEquals(HuCircleActivity.class.getName(), currentTab(tabs));

		RadioButton orders = (RadioButton) tabs.findViewById(R.id.hu_orders);
		RadioButton doing = (RadioButton) tabs.findViewById(R.id.hu_doing);
		doing.performClick();
		assertEquals(HuGoingActivity.class.getName(), currentTab(tabs));
		int green = tabs.getResources().getColor(R.color.green_39);
		assertEquals(green, doing.getCurrentTextColor());
		assertTrue(orders.getCurrentTextColor() != green);

		click(tabs, R.id.userinfo_img);
		assertEquals(UserInfoActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedPagesByTheLastOrderidRefreshesAndReloadsOnCityChange() {
		HuCircleActivity feed = openFeed();
		await(() -> rows(feed).size() == 10);
		ListView list = (ListView) feed.findViewById(R.id.hu_listview);
		footer(list).performClick();
		await(() -> rows(feed).size() > 10);
		List<String> rows = rows(feed);
		assertEquals(19, rows.size());
		assertTrue(rows.get(10), rows.get(10).contains(state.order(308).descption));
		assertTrue(rows.get(17), rows.get(17).contains(state.order(301).descption));
		footer(list).performClick();
		await(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(19, rows(feed).size());

		pull(list);
		await(() -> rows(feed).size() == 10 && footer(list).getVisibility() == View.VISIBLE);

		BaseActivity.cityName = "广州市";
		feed.sendBroadcast(new Intent("com.calnelia.husong.RECEIVER_CITY_CHANGE_ACTION"));
		await(() -> feed.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, feed.findViewById(R.id.hu_listview).getVisibility());
		assertEquals("暂无呼单", text(feed, R.id.empty_text));
		assertEquals(0, rows(feed).size());
	}

	@Test
	public void versionCheckOffersTheUpdateOnlyWhenNewerAndDownloadsIt() {
		state.version.versionCode = "1.0";
		HuCircleActivity same = openFeed();
		// the feed logs the version answer before it decides on the dialog
		await(() -> ShadowLog.getLogsForTag("HuCircleActivity").stream().anyMatch(l -> l.msg.contains("\"versionCode\":\"1.0\"")));
		assertNull(ShadowDialog.getLatestDialog());

		state.version.versionCode = "1.1";
		HuCircleActivity feed = openFeed();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("你的版本已经out了，赶快来更新吧！", ((TextView) prompt.findViewById(R.id.prompt_title)).getText().toString());
		prompt.findViewById(R.id.confirm).performClick();
		assertFalse(prompt.isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		await(() -> "文件下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		Intent install = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(state.file("app-1.1.apk").data.length, new File(install.getData().getPath()).length());
	}

	private static String currentTab(HuIndexTabActivity tabs) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
	}

	/** The home tab, started as the tab host would. */
	private static HuCircleActivity home(HuIndexTabActivity tabs) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		return Robolectric.buildActivity(HuCircleActivity.class, shadowOf(spec).getContentAsIntent()).setup().get();
	}

	private static HuCircleActivity openFeed() {
		return tab(launch(), HuCircleActivity.class);
	}

	private static List<String> rows(HuCircleActivity feed) {
		ListView list = (ListView) feed.findViewById(R.id.hu_listview);
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(visibleTexts(a.getView(i, null, list)));
		}
		return out;
	}
}
