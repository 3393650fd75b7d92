package com.calnelia.husonguser;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calnelia.husonguser.activity.FirstActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.ShowActivity;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: the API stand-in, then the app from FirstActivity as a device runs it, printing each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppHarness {

	@Test
	public void start() {
		System.out.println("API stand-in on 127.0.0.1:" + server().port());
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		print(first, "");
		// next() fails when no activity was started, so the looper is idled until FirstActivity
		// finishes.
		await(() -> first.isFinishing());
		ShowActivity guide = next(first, ShowActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		int pages = pager.getAdapter().getCount();
		for (int i = 0; i < pages; i++) {
			pager.setCurrentItem(i);
			idle();
			print(guide, "guide page " + (i + 1) + "/" + pages);
		}
		// Taps the pager's last child view; next() then asserts that the guide started the tab
		// host.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		HuIndexTabActivity tabs = next(guide, HuIndexTabActivity.class);
		print(tabs, "");
		HuCircleActivity feed = tab(tabs, HuCircleActivity.class);
		ListView list = feed.findViewById(R.id.hu_listview);
		ViewPager adverts = feed.findViewById(R.id.view_pager);
		// Rows, adverts and the dialog each arrive separately, so all three are awaited before
		// anything is printed.
		await(() -> count(list) > 0 && adverts.getAdapter() != null && ShadowDialog.getLatestDialog() != null);
		print(feed, "(home tab), adverts: " + adverts.getAdapter().getCount());
		for (int i = 0; i < count(list); i++) {
			System.out.println("   row " + (i + 1) + ": " + visibleTexts(row(list, i)));
		}
		System.out.println("== dialog over it: " + visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	private static void print(Activity a, String extra) {
		System.out.println("== " + a.getClass().getSimpleName() + " " + extra);
		// visibleTexts skips views that are not VISIBLE, so an empty string means the screen shows
		// no text.
		String texts = visibleTexts(a.getWindow().getDecorView());
		System.out.println("   " + (texts.isEmpty() ? "(picture, no text)" : texts));
	}
}
