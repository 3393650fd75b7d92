package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.FirstActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.LoginActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;
import com.calnelia.husonguser.adapter.EvaluationListAdapter;
import com.calnelia.husonguser.adapter.HuCircleAdapter;
import com.calnelia.husonguser.adapter.HuGoingAdapter;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import apistub.ApiServer;
import apistub.State;
import cn.jpush.android.api.JPushInterface;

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
		Media.images = null;
		Robolectric.setupContentProvider(Media.class, "media");
		server().reset();
		state = server.state();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HuSong", Context.MODE_PRIVATE);
	}

	/** Stores the demo user as LoginActivity does after user/login.htm. */
	protected void loginDemo() {
		prefs().edit().putString("user", new Gson().toJson(state.userInfo(state.user(1))))
				.putBoolean("is_login", true).putString("devicenumber", "D1").commit();
	}

	protected static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, R.id.login_now);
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
		return start(intent, type);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result to its starter; a device does so only for a start for result. */
	protected static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Object started = ReflectionHelpers.callInstanceMethod(shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				"getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, child.getIntent()));
		assertTrue("not started for a result", (int) ReflectionHelpers.getField(started, "requestCode") >= 0);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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

	/** The home feed of a later run, its first page loaded. */
	protected static HuCircleActivity openFeed() {
		HuCircleActivity feed = tab(launch(), HuCircleActivity.class);
		await(() -> count(feed.findViewById(R.id.hu_listview)) >= 10);
		return feed;
	}

	/** The profile, opened from the tab host's bar. */
	protected static UserInfoActivity profile() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuIndexTabActivity.class).putExtra("cityName", "杭州");
		HuIndexTabActivity tabs = Robolectric.buildActivity(HuIndexTabActivity.class, i).setup().get();
		click(tabs, R.id.userinfo_img);
		return next(tabs, UserInfoActivity.class);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The error an EditText shows, or null. */
	protected static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The drawable resource a view's background was made from. */
	protected static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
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

	// lists: rows are counted without an XListView's header and footer
	private static int head(AbsListView l) {
		return l instanceof ListView ? ((ListView) l).getHeaderViewsCount() : 0;
	}

	protected static int count(AbsListView l) {
		return l.getAdapter().getCount() - head(l) - (l instanceof ListView ? ((ListView) l).getFooterViewsCount() : 0);
	}

	protected static View row(AbsListView l, int i) {
		return l.getAdapter().getView(i + head(l), null, l);
	}

	/** Taps row i as a finger would. */
	protected static void tap(AbsListView l, int i) {
		l.performItemClick(row(l, i), i + head(l), l.getAdapter().getItemId(i + head(l)));
	}

	protected static String rowTexts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count(lv); i++)
			sb.append('[').append(visibleTexts(row(lv, i))).append(']');
		return sb.toString();
	}

	/** The first row whose texts contain the given text. */
	protected static View row(ListView lv, String text) {
		for (int i = 0; i < count(lv); i++)
			if (visibleTexts(row(lv, i)).contains(text))
				return row(lv, i);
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

	// prompt dialogs
	protected static String dialogTitle() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_title);
	}

	/** Checks the title of the prompt showing and taps its confirm button, which closes it. */
	protected static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(title, dialogTitle());
		d.findViewById(R.id.confirm).performClick();
		assertFalse(d.isShowing());
	}

	// the device's camera, album and popups
	/** Stands in for the device's media provider: the album's images, scans of the camera's file. */
	public static class Media extends ContentProvider {
		static MatrixCursor images;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return images; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}

	protected static void image(File f) throws IOException {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** Puts these images in the device's album, bucket "Camera". */
	protected static void album(File... files) throws IOException {
		Media.images = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		for (int i = 0; i < files.length; i++) {
			image(files[i]);
			Media.images.addRow(new Object[] { "" + i, files[i].getPath(), "Camera" });
		}
	}

	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Takes the camera entry of the photo popup showing and hands the picture back; returns the camera request. */
	protected static Intent camera(Activity a) throws IOException {
		popup().findViewById(R.id.layout_camera).performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		return capture;
	}
}
