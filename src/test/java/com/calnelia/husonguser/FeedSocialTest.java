/*
 * Drives the circle feed through Robolectric, together with its order details, reply form, poster
 * profile, photo viewer, voice playback and advert pager. After each action the tests check both
 * the screens and the stub server's shared state. A typical test opens the feed, finds an order's
 * row by order id with feedRow, and clicks inside that row. It then takes the started screen with
 * next or details and hands control back with returnTo so the feed can resume and show fresh data.
 * Like and comment counts are checked on screen and in state, so a screen that changes without a
 * server call fails, and so does a server change that never reaches the screen.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calnelia.husonguser.activity.AdvertActivity;
import com.calnelia.husonguser.activity.EmployerActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuCircleDetailsActivity;
import com.calnelia.husonguser.activity.HuDetailsActivity;
import com.calnelia.husonguser.activity.ImagesActivity;
import com.calnelia.husonguser.activity.LoginActivity;
import com.calnelia.husonguser.activity.ReplyActivity;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;

/** Likes, order details with comments, comments and replies, the poster, photos, voice, adverts. */
@RunWith(RobolectricTestRunner.class)
public class FeedSocialTest extends AppHarness {

	/**
	 * Finds the row by the order id of its bound item rather than by position, so a test still
	 * reaches its order after a reload or a new page reorders the list. The adapter item is read
	 * after the list's header views, hence the offset, while the plain loop index is what row
	 * receives.
	 */
	static View feedRow(HuCircleActivity feed, int orderid) {
		ListView lv = feed.findViewById(R.id.hu_listview);
		for (int i = 0; i < count(lv); i++)
			if (((HuCircleInfo) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).orderid == orderid)
				return row(lv, i);
		// Reached only when no loaded row carries the id, for example when the order sits on a
		// page not yet loaded.
		throw new AssertionError("no row for order " + orderid);
	}

	/** next(), the extras parcelled as on a device: the details must not share the feed's item. */
	static HuCircleDetailsActivity details(HuCircleActivity feed) {
		// Taking the intent removes it from the shadow's queue, so each click that opens details
		// must be paired with exactly one call here.
		Intent i = shadowOf(feed).getNextStartedActivity();
		// Writing the intent to a parcel and reading it back from position zero rebuilds every
		// extra as a new object, the way a cross-process start would. A bean changed by the
		// details screen therefore cannot show up in the feed by shared reference, which would
		// hide a missing refresh.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		// setup runs create, start and resume, so the details screen has already begun loading its
		// comments when it is returned.
		return Robolectric.buildActivity(HuCircleDetailsActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
	}

	/**
	 * Does not wait for the send to finish; callers await isFinishing or idle themselves.
	 */
	static void send(ReplyActivity reply, String text) {
		type(reply, R.id.reply_content, text);
		click(reply, R.id.send_img);
	}

	/**
	 * While logged out, a like only raises the login prompt, and the server records nothing. After
	 * login the feed must reload so the demo user's existing like on 318 shows as the focused
	 * icon. Two clicks on 317 then take its count from 0 to 1 and back to 0, and the icon and the
	 * server's like set follow each step.
	 */
	@Test
	public void likeTogglesTwiceAndNeedsLogin() {
		HuCircleActivity feed = openFeed();
		click(feedRow(feed, 317), R.id.praise_layout);
		assertEquals("您还未登录，是否立即登录？", dialogTitle());
		// Checks the server as well as the dialog, so a like sent before the login check would
		// fail here.
		assertTrue(state.order(317).likes.isEmpty());
		assertEquals(R.drawable.btn_good_default, bg(feedRow(feed, 318).findViewById(R.id.praise_img)));
		// Confirming the prompt is what starts the login screen taken on the next line.
		confirm("您还未登录，是否立即登录？");
		LoginActivity login = next(feed, LoginActivity.class);
		login(login, "13800000000", "123456");
		await(login::isFinishing);
		// The feed resumes only after the finished login screen is handed back, and that resume is
		// what reloads the rows for the new user.
		returnTo(feed, login);
		// the demo user likes 318 already
		await(() -> bg(feedRow(feed, 318).findViewById(R.id.praise_img)) == R.drawable.btn_good_focused);

		click(feedRow(feed, 317), R.id.praise_layout);
		await(() -> "1".equals(text(feedRow(feed, 317), R.id.praise_num)));
		assertEquals(R.drawable.btn_good_focused, bg(feedRow(feed, 317).findViewById(R.id.praise_img)));
		// The like set holds user ids, and 1 is the id of the demo account just logged in.
		assertTrue(state.order(317).likes.contains(1));

		click(feedRow(feed, 317), R.id.praise_layout);
		await(() -> "0".equals(text(feedRow(feed, 317), R.id.praise_num)));
		assertEquals(R.drawable.btn_good_default, bg(feedRow(feed, 317).findViewById(R.id.praise_img)));
		assertTrue(state.order(317).likes.isEmpty());
	}

	/**
	 * Opening 318 shows its text and a first page of ten comments. A reply renders as author, a
	 * reply prefix naming the target, and the text, separated by pipes. The footer loads the
	 * remaining three. A like from details is checked against the feed after return, and again
	 * from a second details screen.
	 */
	@Test
	public void detailsListCommentsWithRepliesPagesAndLikes() {
		loginDemo();
		HuCircleActivity feed = openFeed();
		click(feedRow(feed, 318), R.id.top_layout);
		HuCircleDetailsActivity details = details(feed);
		assertTrue(visibleTexts(details.getWindow().getDecorView()).contains("求代购一台小风扇，办公室太热了"));
		ListView lv = details.findViewById(R.id.evaluates_listview);
		// Ten is one page, so reaching 13 after the footer click means three more were fetched and
		// appended.
		await(() -> count(lv) == 10);
		assertTrue(visibleTexts(row(lv, 0)).startsWith("王芳 | 回复李明:南山的电器城就有 | "));

		footer(lv).performClick();
		await(() -> count(lv) == 13);
		assertEquals("这个我也想要", text(row(lv, 12), R.id.content));

		// the demo user likes 318 already
		click(details, R.id.praise_layout);
		// The count drops to 2 because the user already likes 318, so this click removes the like
		// rather than adding one.
		await(() -> "2".equals(text(details, R.id.praise_num)));
		assertFalse(state.order(318).likes.contains(1));
		click(details, R.id.back_img);
		returnTo(feed, details);
		// The feed row must carry the count and icon set in details, which works only if the
		// details screen reports its change back on return.
		assertEquals("2", text(feedRow(feed, 318), R.id.praise_num));
		assertEquals(R.drawable.btn_good_default, bg(feedRow(feed, 318).findViewById(R.id.praise_img)));

		click(feedRow(feed, 318), R.id.top_layout);
		HuCircleDetailsActivity again = details(feed);
		// Like then unlike on a fresh details screen takes the count from 2 to 3 and back, so the
		// feed must still read 2 afterwards.
		click(again, R.id.praise_layout);
		await(() -> "3".equals(text(again, R.id.praise_num)));
		click(again, R.id.praise_layout);
		await(() -> "2".equals(text(again, R.id.praise_num)));
		click(again, R.id.back_img);
		returnTo(feed, again);
		assertEquals("2", text(feedRow(feed, 318), R.id.praise_num));
	}

	/**
	 * A whitespace-only comment is refused: the reply screen stays open and the server keeps one
	 * comment. A real comment from the feed raises 317's count from 1 to 2. A second comment from
	 * details then appears at row 0, because the list is newest first, and raises the count to 3
	 * in details and, after return, in the feed.
	 */
	@Test
	public void commentFromFeedAndFromDetailsEmptyRefused() {
		loginDemo();
		HuCircleActivity feed = openFeed();
		assertEquals("1", text(feedRow(feed, 317), R.id.evaluate_num));
		click(feedRow(feed, 317), R.id.evaluate_layout);
		ReplyActivity reply = next(feed, ReplyActivity.class);
		send(reply, "   ");
		// idle gives any request the refused send might have made time to land before the server
		// count is read.
		idle();
		assertFalse(reply.isFinishing());
		assertEquals(1, state.commentCount(317));
		send(reply, "我也想看");
		await(() -> reply.isFinishing());
		returnTo(feed, reply);
		assertEquals("2", text(feedRow(feed, 317), R.id.evaluate_num));
		assertEquals(2, state.commentCount(317));

		click(feedRow(feed, 317), R.id.top_layout);
		HuCircleDetailsActivity details = details(feed);
		ListView lv = details.findViewById(R.id.evaluates_listview);
		await(() -> count(lv) == 2);
		click(details, R.id.evaluate_layout);
		ReplyActivity second = next(details, ReplyActivity.class);
		send(second, "几点的场？");
		await(() -> second.isFinishing());
		returnTo(details, second);
		// Row 0 rather than the last row: new comments are placed at the top.
		await(() -> "几点的场？".equals(text(row(lv, 0), R.id.content)));
		assertEquals("3", text(details, R.id.evaluate_num));
		click(details, R.id.back_img);
		returnTo(feed, details);
		assertEquals("3", text(feedRow(feed, 317), R.id.evaluate_num));
	}

	/**
	 * The message icon on a comment opens the reply form with a hint naming that comment's author.
	 * The sent reply is stored with comment 515 as its parent and user 1 as author, and it is
	 * listed first with the reply prefix.
	 */
	@Test
	public void replyToACommentShowsThePrefix() {
		loginDemo();
		HuCircleActivity feed = openFeed();
		click(feedRow(feed, 313), R.id.top_layout);
		HuCircleDetailsActivity details = details(feed);
		ListView lv = details.findViewById(R.id.evaluates_listview);
		await(() -> count(lv) == 1);
		click(row(lv, 0), R.id.message_img);
		ReplyActivity reply = next(details, ReplyActivity.class);
		assertEquals("回复李明", ((EditText) reply.findViewById(R.id.reply_content)).getHint().toString());
		send(reply, "是哪一家？");
		await(() -> reply.isFinishing());
		returnTo(details, reply);
		await(() -> count(lv) == 2);
		// The pipes are escaped because matches takes a regular expression, and the trailing .*
		// absorbs the time shown after the text.
		assertTrue(visibleTexts(row(lv, 0)).matches("小呼 \\| 回复李明:是哪一家？ \\| .*"));
		assertTrue(state.comments.stream().anyMatch(c -> c.pcommentid == 515 && c.userid == 1));
	}

	/**
	 * Needs no login. The poster's avatar opens the employer screen with the poster's name, a
	 * rating of 5 and the single evaluation stored for that user.
	 */
	@Test
	public void posterProfileShowsTheUserAndBrokersEvaluations() {
		HuCircleActivity feed = openFeed();
		click(feedRow(feed, 318), R.id.user_header);
		EmployerActivity employer = next(feed, EmployerActivity.class);
		ListView lv = employer.findViewById(R.id.employer_listview);
		await(() -> count(lv) == 1);
		assertEquals("王芳", text(employer, R.id.username));
		// The 0.01 delta is there because RatingBar returns a float.
		assertEquals(5.0f, ((RatingBar) employer.findViewById(R.id.evaluation)).getRating(), 0.01);
		assertEquals("雇主很爽快", text(row(lv, 0), R.id.content));
	}

	/**
	 * Row 318 holds three thumbnails, each loaded from its file URL with a size suffix, while the
	 * viewer loads the bare URL, so both forms must reach the image cache. Clicking child 1 opens
	 * the viewer at 2/3: the index is passed on zero-based and shown one-based.
	 */
	@Test
	public void photosOpenInTheViewerLoadedFromTheServer() {
		HuCircleActivity feed = openFeed();
		ViewGroup images = (ViewGroup) feedRow(feed, 318).findViewById(R.id.image_lauoyt);
		assertEquals(3, images.getChildCount());
		awaitImage("http://files.stub.example/files/order318_2.jpg@150w_150h_1l");
		images.getChildAt(1).performClick();
		ImagesActivity viewer = next(feed, ImagesActivity.class);
		assertEquals("2/3", text(viewer, R.id.count));
		awaitImage("http://files.stub.example/files/order318_2.jpg");
	}

	/**
	 * Polls Universal Image Loader's memory cache, whose keys add a size to the URI.
	 * findCachedBitmapsForImageUri matches the URL at any size, so this waits for a real download
	 * from the stub server rather than for a view state.
	 */
	static void awaitImage(String url) {
		await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void voiceOrderPlaysWithItsAnimation() {
		// The shadow media player plays only sources it has media info for, here a 3000 ms track
		// with no preparation delay keyed by order 316's voice path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(state.order(316).voicepath), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView speaking = feedRow(openFeed(), 316).findViewById(R.id.speaking_img);
		speaking.performClick();
		// Advancing the main looper by 100 ms lets the player prepare and start, at which point
		// the speaker's frame animation must be running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(((AnimationDrawable) speaking.getBackground()).isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// Once the full 3000 ms have passed, playback completes and the speaker goes back to its
		// still icon.
		assertEquals(R.drawable.icon_speaking, bg(speaking));
	}

	/**
	 * The pager holds three adverts, and the header shows a person count of 4. While logged out,
	 * the first advert raises the login prompt and starts nothing. Once logged in, the first two
	 * open the order form prefilled with their text, the first locked and the second editable. The
	 * third opens the web advert page.
	 */
	@Test
	public void advertsOpenTheOrderFormOrTheAdvertPage() throws Exception {
		HuCircleActivity feed = openFeed();
		ViewPager pager = feed.findViewById(R.id.view_pager);
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals("4", text(feed, R.id.person_num));
		advert(pager, 0).performClick();
		assertEquals("您还未登录，是否立即登录？", dialogTitle());
		assertNull(shadowOf(feed).getNextStartedActivity());

		loginDemo();
		advert(pager, 0).performClick();
		HuDetailsActivity form = next(feed, HuDetailsActivity.class);
		assertEquals("帮我买早餐：豆浆一杯、油条两根", text(form, R.id.hu_content));
		assertFalse(form.findViewById(R.id.hu_content).isEnabled());
		advert(pager, 1).performClick();
		form = next(feed, HuDetailsActivity.class);
		assertEquals("帮我买一束鲜花", text(form, R.id.hu_content));
		assertTrue(form.findViewById(R.id.hu_content).isEnabled());

		advert(pager, 2).performClick();
		AdvertActivity page = next(feed, AdvertActivity.class);
		WebView web = page.findViewById(R.id.webview_player);
		// The loaded URL carries the user id, the advert id, the coordinates, and the city and
		// address percent-encoded as UTF-8.
		assertEquals("http://files.stub.example/pages/advert.html?userId=1&advertId=13&lat=22.5431&lng=113.9436"
				+ "&cityname=%E6%B7%B1%E5%9C%B3%E5%B8%82&address=%E5%B9%BF%E4%B8%9C%E7%9C%81%E6%B7%B1%E5%9C%B3%E5%B8%82"
				+ "%E5%8D%97%E5%B1%B1%E5%8C%BA%E7%A7%91%E6%8A%80%E5%9B%AD", shadowOf(web).getLastLoadedUrl());
		// the page's full-screen view shows in place of the page until the back button
		View video = new View(page);
		// Calls the chrome client's full-screen hook directly, as a playing video would, so the
		// test can check how the page hosts that view.
		shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> {});
		assertTrue(video.isShown());
		click(page, R.id.back_img);
		// The back button first removes the full-screen view and restores the web view instead of
		// leaving the page.
		assertNull(video.getParent());
		assertTrue(web.isShown());
		// The page's JavaScript bridge is registered under the name mobile. Its JsFinish is called
		// by reflection because the bridge's class cannot be named from the test, and
		// setAccessible lets the call through.
		Object mobile = shadowOf(web).getJavascriptInterface("mobile");
		Method finish = mobile.getClass().getMethod("JsFinish");
		finish.setAccessible(true);
		// Changing the order text on the server before finishing lets the feed's reload on return
		// be seen in row 318.
		state.order(318).descption = "广告页下的单";
		finish.invoke(mobile);
		// The feed reloads on return only for this result code, as the changed text checked below
		// shows.
		assertEquals(1002, shadowOf(page).getResultCode());
		returnTo(feed, page);
		await(() -> "广告页下的单".equals(text(feedRow(feed, 318), R.id.one_content)));

		// Started with no advert extras, the page shows an error toast and finishes itself at
		// once.
		AdvertActivity blank = start(new Intent(feed, AdvertActivity.class), AdvertActivity.class);
		assertEquals("系统错误，请重启", ShadowToast.getTextOfLatestToast());
		assertTrue(blank.isFinishing());
	}

	/**
	 * instantiateItem asks the adapter for the page view at that index, so any advert can be
	 * clicked without scrolling the pager to it.
	 */
	static View advert(ViewPager pager, int i) {
		return (View) pager.getAdapter().instantiateItem(pager, i);
	}
}
