/*
 * Tests posting an order from the home feed, both as a typed form and as a voice recording. The
 * helpers walk the order form the way a user does: pick a type and tip from a list, pick saved
 * addresses, add photos, then send. A successful send finishes the form with result code 10002 and
 * adds the order to state.orders, where each test reads the newest entry. Voice tests hold the
 * speak button with raw touch events and write the recording file themselves through a private
 * field of the feed.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnelia.husonguser.activity.AddressSelectActivity;
import com.calnelia.husonguser.activity.AlbumItemActivity;
import com.calnelia.husonguser.activity.AlbumsActivity;
import com.calnelia.husonguser.activity.HuCircleActivity;
import com.calnelia.husonguser.activity.HuDetailsActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.PhotoActivity;
import com.calnelia.husonguser.activity.SelectListActivity;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.util.VoiceProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import apistub.State;

/** Posting an order from the home feed. */
@RunWith(RobolectricTestRunner.class)
public class PostOrderTest extends AppHarness {

	/**
	 * The feed starts in voice mode; switching to the keyboard and tapping the comment field opens
	 * the text order form.
	 */
	static HuDetailsActivity textForm(HuCircleActivity feed) {
		click(feed, R.id.btn_keyboard);
		click(feed, R.id.edit_user_comment);
		return next(feed, HuDetailsActivity.class);
	}

	static String sendNeed(HuDetailsActivity form) {
		// The latest toast is read straight after the click, so it catches validation messages
		// raised at once; when nothing is refused it may be an earlier toast.
		click(form, R.id.send_need);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks row i of the order types or tips. */
	static void choose(HuDetailsActivity form, int row, String label, int i) {
		click(form, row);
		SelectListActivity list = next(form, SelectListActivity.class);
		ListView lv = list.findViewById(R.id.select_listview);
		await(() -> count(lv) > 0);
		// getItemAtPosition counts header views, so i is shifted by the header count to read the
		// label of data row i.
		assertEquals(label, lv.getItemAtPosition(i + lv.getHeaderViewsCount()));
		tap(lv, i);
		// The chosen row reaches the form as its activity result through returnTo.
		returnTo(form, list);
	}

	static void address(HuDetailsActivity form, int row, int i) {
		click(form, row);
		AddressSelectActivity select = next(form, AddressSelectActivity.class);
		ListView lv = select.findViewById(R.id.addr_listview);
		// The demo user has three saved addresses, and i picks among them.
		await(() -> count(lv) == 3);
		tap(lv, i);
		returnTo(form, select);
	}

	static int photos(HuDetailsActivity form) {
		return count(form.findViewById(R.id.photo_grid));
	}

	static void photo(HuDetailsActivity form) throws Exception {
		click(form, R.id.photo_img);
		camera(form);
	}

	static void release(HuDetailsActivity form) {
		click(form, R.id.send_need);
		// Waits for the form to finish after the send, then checks the result code it hands back.
		await(() -> form.isFinishing());
		assertEquals(10002, shadowOf(form).getResultCode());
	}

	@Test
	public void deliveryOrderWithPhotosIsReleasedAndFirstInTheFeed() throws Exception {
		loginDemo();
		HuCircleActivity feed = openFeed();
		HuDetailsActivity form = textForm(feed);
		type(form, R.id.hu_content, "把雨伞送到公司");
		choose(form, R.id.type_layout, "代送", 2);
		// Choosing the delivery type, row 2, shows the pickup-address row.
		assertTrue(form.findViewById(R.id.go_address_layout).isShown());
		choose(form, R.id.tips_layout, "15元", 2);
		assertEquals("代送 15元", text(form, R.id.need_type) + " " + text(form, R.id.agents_tips));
		address(form, R.id.go_address_layout, 2);
		address(form, R.id.to_address_layout, 0);
		assertEquals("深圳市南山区科技园科苑路15号 13900000001", text(form, R.id.go_address) + " " + text(form, R.id.to_phone));

		// Three photos are taken; the item button on the third removes it, leaving two, and
		// tapping the second opens the viewer at 2 of 2.
		photo(form);
		photo(form);
		photo(form);
		assertEquals(3, photos(form));
		AbsListView grid = form.findViewById(R.id.photo_grid);
		click(row(grid, 2), R.id.item_grida_bt);
		assertEquals(2, photos(form));
		tap(grid, 1);
		assertEquals("2/2", text(next(form, PhotoActivity.class), R.id.count));

		release(form);
		// The newest order is last in the server list: status 1 once released, ordertypeid 3 for
		// type row 2, and two pictures after one was removed.
		State.Order o = state.orders.get(state.orders.size() - 1);
		assertEquals("1 3 把雨伞送到公司 15.0 小呼 深圳市南山区科技园科苑路15号 张伟 13900000001 2", o.status + " " + o.ordertypeid + " "
				+ o.descption + " " + o.tip + " " + o.fromName + " " + o.fromAddress + " " + o.toName + " " + o.toTelephone
				+ " " + o.picpaths.size());

		returnTo(feed, form);
		// Pulling refreshes the feed and the new order comes first, its addresses masked after the
		// first few characters.
		pull(feed.findViewById(R.id.hu_listview));
		await(() -> first(feed) == o.orderid);
		View row = row(feed.findViewById(R.id.hu_listview), 0);
		assertTrue(visibleTexts(row).startsWith("小呼 | 把雨伞送到公司 | 取： | 深圳市南**** | 送： | 深圳市南**** | 小费： | 15元"));
		// image_lauoyt holds one view for each of the two uploaded pictures.
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.image_lauoyt)).getChildCount());
		HuGoingActivity going = Robolectric.buildActivity(HuGoingActivity.class).setup().get();
		await(() -> count(going.findViewById(R.id.hu_listview)) > 0);
		assertEquals(o.orderid, first(going));
	}

	static int first(Activity a) {
		ListView lv = a.findViewById(R.id.hu_listview);
		// Position 0 after the headers is the first data row, and its item is a HuCircleInfo
		// carrying the order id.
		return ((HuCircleInfo) lv.getItemAtPosition(lv.getHeaderViewsCount())).orderid;
	}

	static void touch(View v, int action, float y) {
		// x is fixed at 10; y decides whether the finger has slid away from where it pressed.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Holds the speak button (the app times it by the real clock). */
	static File record(HuCircleActivity feed, long millis, float moveY) throws Exception {
		View speak = feed.findViewById(R.id.speak_layout);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		// Reflection reaches the feed's recorder so the test can fill the very file the app will
		// send.
		Field f = HuCircleActivity.class.getDeclaredField("voicePro");
		f.setAccessible(true);
		File voice = ((VoiceProcess) f.get(feed)).getVoiceFile();
		// An AMR header followed by 150 frames, which at the frame length noted below makes 3
		// seconds of audio.
		byte[] amr = Arrays.copyOf("#!AMR\n".getBytes("ISO-8859-1"), 6 + 150 * 32);
		for (int i = 6; i < amr.length; i += 32) {
			amr[i] = 0x3C; // 12.2 kbit/s frames of 32 bytes, 20 ms each
		}
		Files.write(voice.toPath(), amr);
		// millis is the hold length the app measures.
		Thread.sleep(millis);
		if (moveY != 10) // a finger that stays where it pressed sends no move
			touch(speak, MotionEvent.ACTION_MOVE, moveY);
		touch(speak, MotionEvent.ACTION_UP, moveY);
		return voice;
	}

	@Test
	public void voiceOrderRecordedPlayedDiscardedAndReleased() throws Exception {
		HuCircleActivity feed = openFeed();
		touch(feed.findViewById(R.id.speak_layout), MotionEvent.ACTION_DOWN, 10);
		assertEquals("您还未登录，是否立即登录？", dialogTitle());
		loginDemo();
		// A slide up to y -50 cancels, and a 0 ms hold is too short; both delete the file and open
		// no form.
		assertFalse(record(feed, 0, -50).exists());
		assertFalse(record(feed, 0, 10).exists());
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feed).getNextStartedActivity());

		// A 2100 ms hold is accepted, and the form shows its length as 3s.
		File voice = record(feed, 2100, 10);
		HuDetailsActivity form = next(feed, HuDetailsActivity.class);
		assertEquals("3s", text(form, R.id.voice_len));
		click(form, R.id.delete_layout);
		// Deleting asks for confirmation; confirming closes the form and removes the recording.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(form.isFinishing());
		assertFalse(voice.exists());

		voice = record(feed, 2100, 10);
		byte[] amr = Files.readAllBytes(voice.toPath());
		form = next(feed, HuDetailsActivity.class);
		// Robolectric's MediaPlayer needs media info registered for a path before it can prepare
		// it: 3000 ms long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(form, R.id.btn_stop);
		idle();
		// Playing the recording runs the stop button's background animation.
		assertTrue(((AnimationDrawable) form.findViewById(R.id.btn_stop).getBackground()).isRunning());
		address(form, R.id.to_address_layout, 1);
		release(form);
		State.Order o = state.orders.get(state.orders.size() - 1);
		// A voice order is stored with type 2 and is released with only a destination chosen.
		assertEquals("2 深圳市福田区华强北路1002号", o.type + " " + o.sendaddress);
		// voicepath is the server's files prefix plus a name; cutting the prefix finds the
		// uploaded file, whose bytes must equal the recording.
		assertArrayEquals(amr, state.file(o.voicepath.substring(State.FILES.length())).data);
	}

	@Test
	public void releaseChecks() {
		HuCircleActivity feed = openFeed();
		click(feed, R.id.btn_keyboard);
		click(feed, R.id.edit_user_comment);
		// Opening the form while logged out asks to log in first.
		assertEquals("您还未登录，是否立即登录？", dialogTitle());
		loginDemo();
		HuDetailsActivity form = textForm(feed);
		int orders = state.orders.size();
		// The checks run in a fixed order: content, then the destination, then the address the
		// chosen type needs (business for row 0, pickup for delivery).
		assertEquals("呼单内容不能为空", sendNeed(form));
		type(form, R.id.hu_content, "帮我寄个快递");
		assertEquals("请选择送达地址", sendNeed(form));
		choose(form, R.id.type_layout, "代办", 0);
		assertEquals("请选择办事地址", sendNeed(form));
		choose(form, R.id.type_layout, "代送", 2);
		address(form, R.id.to_address_layout, 0);
		assertEquals("请选择取货地址", sendNeed(form));
		// idle lets any pending request run, so the unchanged count shows that no order was sent.
		idle();
		assertEquals(orders, state.orders.size());
	}

	@Test
	public void quickAddedPickupAddressReturnsToThePickupRow() {
		loginDemo();
		HuDetailsActivity form = textForm(openFeed());
		choose(form, R.id.type_layout, "代送", 2);
		click(form, R.id.go_address_layout);
		AddressSelectActivity select = next(form, AddressSelectActivity.class);
		click(select, R.id.add_address);
		// Adding with empty fields flags the phone field with an error.
		assertEquals("请输入联系电话", ((EditText) select.findViewById(R.id.mobile)).getError().toString());
		type(select, R.id.username, "李雷");
		type(select, R.id.mobile, "13700000007");
		type(select, R.id.address, "深圳市南山区蛇口港");
		click(select, R.id.add_address);
		await(() -> select.isFinishing());
		returnTo(form, select);
		// The new address fills the pickup row, since the select screen was opened from there, and
		// leaves the destination empty.
		assertEquals("深圳市南山区蛇口港 13700000007 ", text(form, R.id.go_address) + " " + text(form, R.id.go_phone) + " "
				+ text(form, R.id.to_address));
		assertEquals("李雷", state.addresses.get(state.addresses.size() - 1).name);
	}

	@Test
	public void albumPickStopsAtThreePhotos() throws Exception {
		loginDemo();
		HuDetailsActivity form = textForm(openFeed());
		photo(form);
		File[] files = new File[4];
		for (int i = 0; i < 4; i++)
			files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/p" + i + ".jpg");
		album(files);
		click(form, R.id.upload_photo_layout);
		popup().findViewById(R.id.layout_choose).performClick();
		AlbumsActivity albums = next(form, AlbumsActivity.class);
		AbsListView buckets = albums.findViewById(R.id.album_gridv);
		assertEquals("Camera | (4)", visibleTexts(row(buckets, 0)));
		tap(buckets, 0);
		AlbumItemActivity pick = next(albums, AlbumItemActivity.class);
		for (int i = 0; i < 3; i++) {
			tap(pick.findViewById(R.id.album_item_gridv), i);
		}
		// One photo is already taken, so only two more may be picked; the third tap is refused and
		// the counter stays at 2.
		assertEquals("2", text(pick, R.id.num));
		click(pick, R.id.sure);
		returnTo(albums, pick);
		returnTo(form, albums);
		assertEquals(3, photos(form));
		click(form, R.id.photo_img);
		// At three photos, taking another is refused with a toast.
		assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
	}
}
