/*
 * Drives the in-progress tab, the order detail with its status-dependent actions, broker choice,
 * the order menu with complaint and cancel, and the history list, checking screens against the
 * stub server's State. Most tests log in the demo user and open the tab through the tab host with
 * going. loaded then waits for the seven open orders, and detail maps order ids 309 down to 303
 * onto rows 0 to 6. Actions change server orders, and after returnTo each test checks both State
 * and the row or detail.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calnelia.husonguser.activity.AddTipsActivity;
import com.calnelia.husonguser.activity.ComplaintActivity;
import com.calnelia.husonguser.activity.EvaluationActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.HuRecordListActivity;
import com.calnelia.husonguser.activity.ImagesActivity;
import com.calnelia.husonguser.activity.LoginActivity;
import com.calnelia.husonguser.activity.MenuSelectActivity;
import com.calnelia.husonguser.activity.MyHuOrderActivity;
import com.calnelia.husonguser.activity.PaymentActivity;
import com.calnelia.husonguser.activity.SelectAgentsListActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;
import com.calnelia.husonguser.tabhost.HuIndexTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.State;

/** The in-progress tab, the order detail, choosing a broker and the history. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppHarness {

	/**
	 * When logged out, the tab shows its login layout in place of the list, and the button there
	 * opens the login screen.
	 */
	@Test
	public void goingTabAsksALoggedOutUserToLogIn() {
		HuGoingActivity g = going();
		assertEquals(View.VISIBLE, g.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.hu_listview).getVisibility());
		click(g, R.id.login);
		next(g, LoginActivity.class);
	}

	/**
	 * Rows run newest first from 309 down to 303. Each shows its status text and the action button
	 * of that status: add tip, choose broker, contact broker, contact and confirm, confirm, or
	 * pay. An errand row shows one address, and a delivery row such as row 4 shows pickup and
	 * drop-off.
	 */
	@Test
	public void goingTabListsOpenOrdersNewestFirstWithTheActionOfEachStatus() {
		loginDemo();
		HuGoingActivity g = loaded();
		ListView lv = g.findViewById(R.id.hu_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 7; i++)
			rows.add(visibleTexts(row(lv, i)));
		assertTrue(rows.get(0), rows.get(0).startsWith("待抢单 | 2015-06-20 14:40:00 | 帮我取一下快递 | 办： | 深圳市福田区华强北路1002号 | 小费： | 10元 | 追加小费"));
		assertEquals(R.drawable.ban, bg(row(lv, 0).findViewById(R.id.hu_type)));
		assertEquals(R.drawable.song, bg(row(lv, 4).findViewById(R.id.hu_type)));
		assertTrue(rows.get(1), rows.get(1).startsWith("待选择") && rows.get(1).endsWith("5元 | 选择经纪人"));
		assertTrue(rows.get(2), rows.get(2).startsWith("已选定") && rows.get(2).endsWith("5元 | 联系经纪人"));
		assertTrue(rows.get(3), rows.get(3).startsWith("进行中") && rows.get(3).endsWith("联系经纪人 | 确认完成"));
		assertTrue(rows.get(4), rows.get(4).contains("把笔记本电脑送去维修点 | 取： | 深圳市南山区科技园科苑路15号 | 送： | 深圳市南山区海岸城购物中心"));
		assertTrue(rows.get(5), rows.get(5).startsWith("待确认") && rows.get(5).endsWith("确认完成"));
		assertTrue(rows.get(6), rows.get(6).startsWith("待付款") && rows.get(6).endsWith("5元 | 立即付款"));

		// Index -1 is the header row and count(lv) the footer; tapping either must start nothing.
		tap(lv, -1); // the adverts' header row
		tap(lv, count(lv)); // the load-more footer row
		assertNull(shadowOf(g).getNextStartedActivity());
		// Row 2 is order 307, which detail's 309-minus-id mapping also gives.
		tap(lv, 2);
		assertEquals(307, next(g, MyHuOrderActivity.class).getIntent().getIntExtra("orderId", 0));
	}

	/**
	 * The tip list offers five amounts. Tapping index 2, the third, adds 5 to order 309's tip of
	 * 10, so the server and the row both show 15.
	 */
	@Test
	public void addTipFromAnUntakenOrderRaisesItsTip() {
		loginDemo();
		HuGoingActivity g = loaded();
		ListView lv = g.findViewById(R.id.hu_listview);
		click(row(lv, 0), R.id.add_tips);
		AddTipsActivity t = next(g, AddTipsActivity.class);
		ListView tips = t.findViewById(R.id.add_tip_listview);
		assertEquals("[1元][2元][5元][10元][20元]", rowTexts(tips));
		tap(tips, 2);
		await(t::isFinishing);
		assertEquals("已成功追加小费", ShadowToast.getTextOfLatestToast());
		assertEquals(15.0, state.order(309).tip, 0);
		returnTo(g, t);
		assertEquals("15元", text(row(lv, 0), R.id.tip));
	}

	@Test
	public void confirmCompletionGoesToPaymentAndTheBrokerCanBeCalled() {
		loginDemo();
		HuGoingActivity g = loaded();
		ListView lv = g.findViewById(R.id.hu_listview);
		// Row 3 is order 306, in progress. The add_tips button carries whichever action the status
		// needs, here confirming completion.
		click(row(lv, 3), R.id.add_tips);
		confirm("是否确认完成");
		await(() -> shadowOf(g).peekNextStartedActivity() != null);
		// Confirming moves the order to status 7, awaiting payment, and starts payment for 306.
		assertEquals(7, state.order(306).status);
		assertStarted(g, PaymentActivity.class, "orderid", 306);
		assertTrue(visibleTexts(row(lv, 3)).endsWith("立即付款"));
		// The same button now opens payment again, without asking for confirmation.
		click(row(lv, 3), R.id.add_tips);
		assertStarted(g, PaymentActivity.class, "orderid", 306);

		// Row 2, order 307 with a broker chosen, asks before calling the broker's number and then
		// starts an ACTION_CALL intent with a tel: URI.
		click(row(lv, 2), R.id.phone_layout);
		confirm("是否拨打电话：13600000104");
		Intent call = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600000104", call.getDataString());
	}

	/**
	 * Order 308's four brokers come in a default order, then re-sorted by level, by distance and
	 * by good evaluations. Each tab reloads, so every order is awaited. Picking the third broker
	 * after the last sort stores broker 103 on the order, sets status 3, adds a progress message,
	 * and returns type 3. The row and the detail then show the chosen state.
	 */
	@Test
	public void chooseABrokerSortedAsChosenThenRowAndDetailFollow() {
		loginDemo();
		HuGoingActivity g = loaded();
		ListView lv = g.findViewById(R.id.hu_listview);
		click(row(lv, 1), R.id.add_tips);
		SelectAgentsListActivity s = next(g, SelectAgentsListActivity.class);
		ListView agents = s.findViewById(R.id.agents_listview);
		awaitNames(agents, "刘师傅", "周师傅", "吴姐", "郑师傅");
		click(s, R.id.level);
		awaitNames(agents, "吴姐", "刘师傅", "周师傅", "郑师傅");
		click(s, R.id.distance);
		awaitNames(agents, "刘师傅", "吴姐", "周师傅", "郑师傅");
		click(s, R.id.goods_evaluate);
		awaitNames(agents, "周师傅", "刘师傅", "吴姐", "郑师傅");
		assertTrue(visibleTexts(row(agents, 0)).startsWith("周师傅 | 等级 | 2 | 已完成订单："));

		click(row(agents, 2), R.id.select_btn);
		await(s::isFinishing);
		State.Order o = state.order(308);
		assertEquals(Integer.valueOf(103), o.brokerid);
		assertEquals(3, o.status);
		List<State.Progress> p = state.progressOf(308);
		assertEquals("您已选定经纪人吴姐", p.get(p.size() - 1).userMsg);
		// The result's type equals the order's new status, 3.
		assertEquals(3, shadowOf(s).getResultIntent().getIntExtra("type", 0));
		returnTo(g, s);
		assertTrue(visibleTexts(row(lv, 1)).startsWith("已选定"));

		tap(lv, 1);
		MyHuOrderActivity d = next(g, MyHuOrderActivity.class);
		await(() -> text(d, R.id.hu_status).equals("已选定"));
		assertEquals("吴姐", text(d, R.id.user_name));
	}

	@Test
	public void orderDetailShowsTheOrderItsPhotosAndItsProgress() {
		loginDemo();
		// Order 304 is a purchase awaiting confirmation. It shows the sender and the recipient and
		// hides the pickup layout. Its totals add up as 99.00 for goods plus 10.00 tip, giving
		// 109.00.
		MyHuOrderActivity d = detail(loaded(), 304);
		await(() -> text(d, R.id.hu_status).equals("待确认"));
		assertEquals("代购详情", text(d, R.id.hu_type_text));
		assertEquals("买一束花送给同事", text(d, R.id.hu_content));
		assertEquals("小呼 | 13800000000 | 广东省深圳市南山区科技园", text(d, R.id.username) + " | "
				+ text(d, R.id.phone) + " | " + text(d, R.id.address));
		assertEquals("张伟 13900000001 深圳市南山区海岸城购物中心", text(d, R.id.to_username) + " " + text(d, R.id.to_phone) + " " + text(d, R.id.to_address));
		assertEquals(View.GONE, d.findViewById(R.id.from_layout).getVisibility());
		assertEquals("刘师傅", text(d, R.id.user_name));
		assertEquals("99.00 元 | 10.00 元 | 109.00 元", text(d, R.id.goods_price) + " | " + text(d, R.id.agents_tips) + " | " + text(d, R.id.total));

		// Clicking the first photo passes the order's photo URL list to the viewer as the Photos
		// extra.
		d.<android.view.ViewGroup>findViewById(R.id.image_layout).getChildAt(0).performClick();
		Intent photos = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagesActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(Arrays.asList("http://files.stub.example/files/order304_1.jpg"), photos.getSerializableExtra("Photos"));

		click(d, R.id.order_status);
		ListView lv = d.findViewById(R.id.hu_order_status_listview);
		// The progress list is newest first, so row 0 must show the last progress entry in State.
		// An entry added on the server appears there after a pull.
		await(() -> count(lv) == state.progressOf(304).size());
		List<State.Progress> p = state.progressOf(304);
		State.Progress last = p.get(p.size() - 1);
		assertEquals(last.content + " | " + last.createtime + " | " + last.userMsg, visibleTexts(row(lv, 0)));
		state.addProgress(state.order(304), "经纪人留言", "马上送到");
		pull(lv);
		await(() -> visibleTexts(row(lv, 0)).endsWith("马上送到"));
	}

	/**
	 * Order 308, waiting for a choice, offers cancel and choose broker and hides broker info.
	 * After a broker is chosen, the same screen shows that broker. Order 307, with a broker
	 * chosen, offers neither button, only the menu. Order 306, in progress, confirms completion,
	 * moves to status 7 and then offers payment.
	 */
	@Test
	public void detailActionsFollowTheStatus() {
		loginDemo();
		HuGoingActivity g = loaded();
		MyHuOrderActivity two = detail(g, 308);
		await(() -> text(two, R.id.hu_status).equals("待选择"));
		assertEquals(View.VISIBLE, two.findViewById(R.id.cancel).getVisibility());
		assertEquals("选择经纪人", text(two, R.id.confirm));
		assertEquals(View.GONE, two.findViewById(R.id.userinfo_layout).getVisibility());
		click(two, R.id.confirm);
		SelectAgentsListActivity s = next(two, SelectAgentsListActivity.class);
		ListView agents = s.findViewById(R.id.agents_listview);
		await(() -> count(agents) == 4);
		click(row(agents, 0), R.id.select_btn);
		await(s::isFinishing);
		returnTo(two, s);
		await(() -> text(two, R.id.hu_status).equals("已选定"));
		assertEquals(View.VISIBLE, two.findViewById(R.id.userinfo_layout).getVisibility());
		assertEquals("刘师傅", text(two, R.id.user_name));

		MyHuOrderActivity three = detail(g, 307);
		await(() -> text(three, R.id.hu_status).equals("已选定"));
		assertEquals(View.GONE, three.findViewById(R.id.cancel).getVisibility());
		assertEquals(View.GONE, three.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.VISIBLE, three.findViewById(R.id.menu_img).getVisibility());

		MyHuOrderActivity four = detail(g, 306);
		await(() -> text(four, R.id.hu_status).equals("进行中"));
		assertEquals(View.GONE, four.findViewById(R.id.cancel).getVisibility());
		assertEquals("确认完成", text(four, R.id.confirm));
		click(four, R.id.confirm);
		confirm("是否确认完成订单？");
		await(() -> text(four, R.id.hu_status).equals("待付款"));
		assertEquals(7, state.order(306).status);
		assertEquals("立即付款", text(four, R.id.confirm));
		click(four, R.id.confirm);
		assertStarted(four, PaymentActivity.class, "orderid", 306);
	}

	@Test
	public void detailOfAnOrderCancelledMeanwhileStillShowsItsProgress() {
		loginDemo();
		HuGoingActivity g = loaded();
		// The server cancels 307 after the list has loaded, so the detail opens for an order that
		// is no longer open.
		state.order(307).status = -1;
		MyHuOrderActivity d = detail(g, 307);
		await(() -> "该呼单已取消".equals(ShadowToast.getTextOfLatestToast()));
		// After the cancel toast the phone icon and the progress list must still work, and the
		// progress must load in full.
		click(d, R.id.phone_img);
		click(d, R.id.order_status);
		ListView lv = d.findViewById(R.id.hu_order_status_listview);
		await(() -> count(lv) == state.progressOf(307).size());
	}

	/**
	 * Row 0 is order 309, not yet taken. Cancelling sets its status to -1 and closes the detail.
	 * Back in the list it is gone, leaving six rows with 308 first.
	 */
	@Test
	public void cancelBeforeABrokerIsChosenRemovesTheRow() {
		loginDemo();
		HuGoingActivity g = loaded();
		ListView lv = g.findViewById(R.id.hu_listview);
		tap(lv, 0);
		MyHuOrderActivity d = next(g, MyHuOrderActivity.class);
		await(() -> d.findViewById(R.id.cancel).getVisibility() == View.VISIBLE);
		click(d, R.id.cancel);
		confirm("是否确认取消订单？");
		await(d::isFinishing);
		assertEquals("订单已取消！", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, state.order(309).status);
		returnTo(g, d);
		assertEquals(6, count(lv));
		assertTrue(visibleTexts(row(lv, 0)).startsWith("待选择"));
	}

	/**
	 * Once a broker is chosen, the menu offers complaint and cancel. Cancelling only sends a
	 * request: the order is flagged and keeps status 3.
	 */
	@Test
	public void menuAsksToCancelAfterABrokerIsChosen() {
		loginDemo();
		MenuSelectActivity m = menu(307);
		ListView lv = m.findViewById(R.id.select_listview);
		assertEquals("投诉", visibleTexts(row(lv, 0)));
		assertEquals("取消订单", visibleTexts(row(lv, 1)));
		tap(lv, 1);
		assertEquals("（注：请先与经纪人沟通，待对方同意）", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_content));
		confirm("是否确认取消呼单？");
		await(m::isFinishing);
		assertEquals("请等待经纪人同意", ShadowToast.getTextOfLatestToast());
		assertTrue(state.order(307).cancelRequested);
		assertEquals(3, state.order(307).status);
	}

	/**
	 * Each save stops at the first error, checking content, then phone present, then phone of
	 * eleven digits. After idle no complaint has reached the server. A valid save stores the order
	 * id, text and phone.
	 */
	@Test
	public void complaintNeedsATextAndAnElevenDigitPhone() {
		loginDemo();
		MenuSelectActivity m = menu(307);
		tap(m.findViewById(R.id.select_listview), 0);
		ComplaintActivity c = next(m, ComplaintActivity.class);
		EditText content = c.findViewById(R.id.complaint_content), phone = c.findViewById(R.id.complaint_phone);
		click(c, R.id.save_text);
		assertEquals("请输入您的投诉内容", content.getError().toString());
		content.setText("经纪人迟到了");
		click(c, R.id.save_text);
		assertEquals("请填写您的手机号", phone.getError().toString());
		phone.setText("1380000000");
		click(c, R.id.save_text);
		assertEquals("请输入正确的11位手机号码", phone.getError().toString());
		idle();
		assertTrue(state.complaints.isEmpty());

		phone.setText("13800000000");
		click(c, R.id.save_text);
		await(c::isFinishing);
		assertEquals("您已成功投诉该用户", ShadowToast.getTextOfLatestToast());
		State.Complaint k = state.complaints.get(0);
		assertEquals(307 + " 经纪人迟到了 13800000000", k.orderid + " " + k.text + " " + k.telephone);
	}

	/**
	 * History lists two orders: 302, awaiting evaluation, with an evaluate button, and one already
	 * completed. 302's detail starts evaluation with order 302 and broker 102. Started intents are
	 * not launched, so start runs it. Submitting a rating of 4 with text marks the order completed
	 * in the detail and, after return, in the list.
	 */
	@Test
	public void historyListsCompletedOrdersAndTheDetailOffersEvaluation() {
		loginDemo();
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(u, R.id.record_layout);
		HuRecordListActivity h = next(u, HuRecordListActivity.class);
		ListView lv = h.findViewById(R.id.record_listview);
		await(() -> count(lv) == 2);
		assertTrue(visibleTexts(row(lv, 0)), visibleTexts(row(lv, 0)).startsWith("待评价 | 2015-06-20 08:50:00 | 把合同送到福田区华强北"));
		assertTrue(visibleTexts(row(lv, 0)).endsWith("8元 | 立即评价"));
		assertTrue(visibleTexts(row(lv, 1)), visibleTexts(row(lv, 1)).startsWith("已完成") && !visibleTexts(row(lv, 1)).contains("立即评价"));
		tap(lv, 0);
		MyHuOrderActivity d = next(h, MyHuOrderActivity.class);
		assertEquals(302, d.getIntent().getIntExtra("orderId", 0));
		await(() -> text(d, R.id.hu_status).equals("待评价"));
		assertEquals("立即评价", text(d, R.id.confirm));
		click(d, R.id.confirm);
		Intent i = assertStarted(d, EvaluationActivity.class, "orderid", 302);
		assertEquals(102, i.getIntExtra("brokerid", 0));
		EvaluationActivity e = start(i, EvaluationActivity.class);
		await(() -> text(e, R.id.agents_name).length() > 0);
		((RatingBar) e.findViewById(R.id.evaluation)).setRating(4);
		type(e, R.id.content, "准时送达");
		click(e, R.id.submit_evaluation);
		await(e::isFinishing);
		returnTo(d, e);
		await(() -> text(d, R.id.hu_status).equals("已完成"));
		click(d, R.id.back_img);
		returnTo(h, d);
		assertTrue(visibleTexts(row(lv, 0)), visibleTexts(row(lv, 0)).startsWith("已完成") && !visibleTexts(row(lv, 0)).contains("立即评价"));
	}

	/**
	 * Appends orders from through to inclusive, all owned by user 1, with the given status and a
	 * description built from the id. For example, 320 to 323 adds four. Every other field keeps
	 * its default.
	 */
	private void addOrders(int from, int to, int status) {
		for (int id = from; id <= to; id++) {
			State.Order o = new State.Order();
			o.orderid = id;
			o.userid = 1;
			o.status = status;
			o.descption = "呼单" + id;
			state.orders.add(o);
		}
	}

	/**
	 * Seven open orders plus four more of status 1 make eleven. The first page of ten runs from
	 * 323 down to 304. The footer then fetches the orders after the last one shown, so 303 arrives
	 * as the eleventh row.
	 */
	@Test
	public void goingTabLoadsTheNextPageAfterTheLastOrderShown() {
		loginDemo();
		addOrders(320, 323, 1);
		ListView lv = going().findViewById(R.id.hu_listview);
		await(() -> count(lv) == 10);
		assertTrue(visibleTexts(row(lv, 9)).contains("买一束花送给同事"));
		footer(lv).performClick();
		await(() -> count(lv) == 11);
		assertTrue(visibleTexts(row(lv, 10)).contains("帮我去银行取个号"));
	}

	/**
	 * Status 9 moves 303 to 309 into history. With the two history orders already present and 320
	 * and 321 added, that makes eleven. Row 0 is 321, the newest, and the footer loads the oldest
	 * as the eleventh row.
	 */
	@Test
	public void historyLoadsTheNextPageAfterTheLastOrderShown() {
		loginDemo();
		for (int id = 303; id <= 309; id++)
			state.order(id).status = 9;
		addOrders(320, 321, 9);
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(u, R.id.record_layout);
		HuRecordListActivity h = next(u, HuRecordListActivity.class);
		ListView lv = h.findViewById(R.id.record_listview);
		await(() -> count(lv) == 10);
		assertTrue(visibleTexts(row(lv, 0)).contains("呼单321"));
		footer(lv).performClick();
		await(() -> count(lv) == 11);
		assertTrue(visibleTexts(row(lv, 10)).contains("帮我买一盒月饼"));
	}

	/** The in-progress tab, started as the tab host starts it. */
	private static HuGoingActivity going() {
		HuIndexTabActivity tabs = Robolectric.buildActivity(HuIndexTabActivity.class).setup().get();
		click(tabs, R.id.hu_doing);
		return tab(tabs, HuGoingActivity.class);
	}

	/**
	 * Seven is the number of open demo orders, 303 to 309. Waiting for all of them keeps detail's
	 * row mapping valid.
	 */
	private static HuGoingActivity loaded() {
		HuGoingActivity g = going();
		ListView lv = g.findViewById(R.id.hu_listview);
		await(() -> count(lv) == 7);
		return g;
	}

	/** The order's detail, opened from its row in the in-progress tab (rows 309 down to 303). */
	private static MyHuOrderActivity detail(HuGoingActivity g, int orderid) {
		ListView lv = g.findViewById(R.id.hu_listview);
		// Row 0 holds 309 and each lower id sits one row further down. This holds only while the
		// list is unchanged since loading.
		tap(lv, 309 - orderid);
		return next(g, MyHuOrderActivity.class);
	}

	private static MenuSelectActivity menu(int orderid) {
		MyHuOrderActivity d = detail(loaded(), orderid);
		// The menu icon appears once the loaded status allows it, so the test waits before
		// clicking.
		await(() -> d.findViewById(R.id.menu_img).getVisibility() == View.VISIBLE);
		click(d, R.id.menu_img);
		return next(d, MenuSelectActivity.class);
	}

	/**
	 * Compares the full list of broker names in order. It polls because each sort click reloads
	 * the list asynchronously.
	 */
	private static void awaitNames(ListView lv, String... names) {
		List<String> want = Arrays.asList(names);
		await(() -> {
			List<String> got = new ArrayList<String>();
			for (int i = 0; i < count(lv); i++)
				got.add(text(row(lv, i), R.id.username));
			return got.equals(want);
		});
	}

	/**
	 * Takes, and so removes, the next started intent, then checks its target class and one int
	 * extra. A missing extra reads as 0, so it fails unless 0 is expected. The intent is returned
	 * for further checks or for starting it.
	 */
	private static Intent assertStarted(Activity from, Class<?> type, String key, int value) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(value, i.getIntExtra(key, 0));
		return i;
	}
}
