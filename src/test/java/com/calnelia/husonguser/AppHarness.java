package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.FirstActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;
import com.calnelia.husonguser.adapter.EvaluationListAdapter;
import com.calnelia.husonguser.adapter.HuCircleAdapter;
import com.calnelia.husonguser.adapter.HuGoingAdapter;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import cn.jpush.android.api.JPushInterface;
import apistub.State;

/** The device's part in the tests: the API stand-in, the stored login, the main looper, started screens. */
public abstract class AppHarness {
	private static ApiServer server;

	public static synchronized ApiServer server() {
		if (server == null) {
			server = ApiServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	protected State state;

	@Before
	public void resetServer() {
		// a new app process and device: statics as declared, no location yet, no share or push alias, no cached images
		HuCircleActivity.is_refresh = true;
		HuGoingActivity.is_refresh = true;
		BaseActivity.cityName = FirstActivity.cityName = BaseActivity.location_address = null;
		BaseActivity.latitude = BaseActivity.longitude = 0;
		EvaluationListAdapter.evaluate_type = 1;
		UserInfoActivity.isForeground = false;
		HuGoingAdapter.pos = HuCircleAdapter.pos = 0;
		HuGoingAdapter.status = -1;
		JPushInterface.alias = null;
		JPushInterface.tags = null;
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		share.setShareContent(share.sharedContent = share.sharedPlatform = null);
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().clearMemoryCache();
		server().reset();
		state = server.state();
	}

	/** Stores the demo user as LoginActivity does after user/login.htm. */
	protected void loginDemo() {
		prefs().edit()
				.putString("user", new Gson().toJson(state.userInfo(state.user(1))))
				.putBoolean("is_login", true).putString("devicenumber", "D1").commit();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (HTTP answers arrive there). */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as the device would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HuSong", Context.MODE_PRIVATE);
	}

	/** A later run's start: FirstActivity stores the location the device reports and opens the tab host. */
	protected static HuIndexTabActivity launch() {
		prefs().edit().putBoolean("isfirstin", false).commit();
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		await(first::isFinishing);
		return next(first, HuIndexTabActivity.class);
	}

	/** The tab the tab host shows, started as the tab host would. */
	protected static <T extends Activity> T tab(HuIndexTabActivity tabs, Class<T> type) {
		return start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent(), type);
	}

	/** The profile, opened from the tab host's bar. */
	protected static UserInfoActivity profile() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuIndexTabActivity.class).putExtra("cityName", "杭州");
		HuIndexTabActivity tabs = Robolectric.buildActivity(HuIndexTabActivity.class, i).setup().get();
		click(tabs, R.id.userinfo_img);
		return next(tabs, UserInfoActivity.class);
	}

	/** Starts the activity of an intent already taken from the starter. */
	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The error an EditText shows, or null. */
	protected static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The texts a user sees in a view tree, joined by " | ". */
	public static String visibleTexts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	// list rows and prompt dialogs (jobs 9-15)
	/** The rows an XListView shows (its header and footer left out). */
	protected static List<View> rows(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		List<View> l = new ArrayList<View>();
		for (int i = a.getHeadersCount(); i < a.getCount() - a.getFootersCount(); i++)
			l.add(a.getView(i, null, lv));
		return l;
	}

	protected static String rowTexts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (View v : rows(lv))
			sb.append('[').append(visibleTexts(v)).append(']');
		return sb.toString();
	}

	/** The first row of an XListView whose texts contain the given text. */
	protected static View row(ListView lv, String text) {
		for (View v : rows(lv))
			if (visibleTexts(v).contains(text))
				return v;
		throw new AssertionError("no row with " + text + " in " + rowTexts(lv));
	}

	/** An XListView's "load more" footer; a tap loads the next page. */
	protected static View footer(ListView lv) {
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content);
	}

	/** Pulls an XListView down by touch until it refreshes. */
	protected static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		for (int y = 100; y <= 600; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** Checks the title of the prompt dialog showing and taps its confirm button. */
	protected static void confirmDialog(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.prompt_title)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
	}
}
