/*
 * Tests paying an order from the wallet, choosing coupons, recharging and listing red envelopes
 * against the server data held in state. Each test drives real activities under Robolectric and
 * waits for the server's answers with await. The helpers chain screens the way the app does: a
 * click starts a screen for a result, next takes it, and returnTo hands its result back to the
 * screen that started it. After each flow the test checks both the screen texts and the changed
 * server state, such as the balance, the coupon status and the order status.
 */
package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calnelia.husonguser.activity.CouponListActivity;
import com.calnelia.husonguser.activity.HuBalanceActivity;
import com.calnelia.husonguser.activity.HuBonusListActivity;
import com.calnelia.husonguser.activity.HuGoingActivity;
import com.calnelia.husonguser.activity.HuRecordListActivity;
import com.calnelia.husonguser.activity.PayConfirmActivity;
import com.calnelia.husonguser.activity.PaymentActivity;
import com.calnelia.husonguser.activity.SelectListActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import apistub.State;

/** Paying an order, coupons, the wallet and its recharge, red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWalletTest extends AppHarness {

	/** Starts the screen `from` started for a result, lets `act` pick in it, and hands the result back. */
	static <T extends Activity> void pick(Activity from, Class<T> type, Consumer<T> act) {
		// next takes the screen that was started for a result, act makes the choice in it, and
		// returnTo delivers that result, so from has seen the choice before pick returns.
		T t = next(from, type);
		act.accept(t);
		returnTo(from, t);
	}

	/** The screen `from` starts once the server has answered. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// The next screen opens only after the server replies, so this polls the started-activity
		// queue; peeking leaves the intent in the queue for next to take.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/**
	 * The order is loaded over the network after login, so a non-empty real_payment total marks
	 * that every amount has arrived and may be asserted at once.
	 */
	PaymentActivity payment(int orderid) {
		loginDemo();
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class,
				new Intent().putExtra("orderid", orderid)).setup().get();
		await(() -> text(p, R.id.real_payment).length() > 0);
		return p;
	}

	void chooseCoupon(PaymentActivity p, String name) {
		click(p, R.id.select_coupon_layout);
		pick(p, CouponListActivity.class, c -> {
			ListView lv = c.findViewById(R.id.coupon_listview);
			await(() -> count(lv) > 0);
			// Both coupons are listed on every visit, even once one has been chosen, so choosing
			// again replaces the earlier choice rather than adding to it.
			assertEquals("[10元红包 | 有效期至：2030-12-31][5元红包 | 有效期至：2030-12-31]", rowTexts(lv));
			click(row(lv, name), R.id.coupon_layout);
		});
	}

	@Test
	public void walletPaysTheOrderLessTheCoupon() {
		loginDemo();
		ActivityController<HuGoingActivity> going = Robolectric.buildActivity(HuGoingActivity.class).setup();
		ListView gl = going.get().findViewById(R.id.hu_listview);
		await(() -> rowTexts(gl).contains("帮我去银行取个号"));
		View row = row(gl, "帮我去银行取个号");
		// The texts are passed as the failure message, so a failure shows what the row offered in
		// place of the pay button.
		assertTrue(visibleTexts(row), visibleTexts(row).contains("立即付款"));
		click(row, R.id.add_tips);
		PaymentActivity p = next(going.get(), PaymentActivity.class);
		await(() -> text(p, R.id.real_payment).length() > 0);
		assertEquals("+30.00元", text(p, R.id.amounts));
		assertEquals("+5.00元", text(p, R.id.agents_tips));
		assertEquals("-2.00元", text(p, R.id.shop_discount));
		// 30 fee plus 5 tip less the 2 shop discount gives 33.
		assertEquals("33.00元", text(p, R.id.real_payment));
		chooseCoupon(p, "5元红包");
		// 33 less the 5 coupon gives 28.
		assertEquals("28.00元", text(p, R.id.real_payment));
		// A second choice replaces the first: 33 less 10 gives 23, not 18.
		chooseCoupon(p, "10元红包");
		assertEquals("10元红包", text(p, R.id.select_coupon));
		assertEquals("-10.00元", text(p, R.id.discount));
		assertEquals("23.00元", text(p, R.id.real_payment));
		click(p, R.id.payment);
		confirm("是否确认使用余额支付？");
		await(p::isFinishing);
		assertEquals("支付成功,请至呼送记录查看详情", ShadowToast.getTextOfLatestToast());
		// The demo user starts at 100, so paying 23 leaves 77; the chosen coupon turns to status 1
		// and the order goes from 7 to 8.
		assertEquals(77.0, state.user(1).balance, 0.001);
		assertEquals(1, state.coupon(802).status);
		assertEquals(8, state.order(303).status);
		// Pausing and resuming reloads the list, and the paid order drops out of the orders in
		// progress.
		going.pause().resume();
		await(() -> !rowTexts(gl).contains("帮我去银行取个号"));

		HuRecordListActivity history = Robolectric.buildActivity(HuRecordListActivity.class).setup().get();
		ListView lv = history.findViewById(R.id.record_listview);
		await(() -> count(lv) > 0);
		// The paid order heads the history, now waiting for a rating.
		assertEquals("待评价 | 2015-06-20 09:40:00 | 帮我去银行取个号 | 办： | 深圳市南山区科技园科苑路15号 | 小费： | 5元 | 立即评价",
				visibleTexts(row(lv, 0)));
	}

	@Test
	public void shortBalanceIsRefused() {
		// 10 is below the 33 due, so the payment is refused and neither the balance nor the order
		// status changes.
		state.user(1).balance = 10;
		PaymentActivity p = payment(303);
		click(p, R.id.payment);
		confirm("是否确认使用余额支付？");
		await(() -> "余额不足，请充值或选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10.0, state.user(1).balance, 0.001);
		assertEquals(7, state.order(303).status);
	}

	@Test
	public void couponFloorAndThirdPartyPaymentLeftUnpaid() {
		State.Order o = state.order(303);
		// With a fee of 3 and no tip or discount, the 5 coupon would take the total below zero;
		// the screen floors it at 0.01.
		o.fee = 3;
		o.tip = 0;
		o.discount = 0;
		PaymentActivity p = payment(303);
		chooseCoupon(p, "5元红包");
		assertEquals("0.01元", text(p, R.id.real_payment));
		// Balance payment is checked by default, and tapping the other row unchecks it, so the
		// radios act as one group.
		assertTrue(((RadioButton) p.findViewById(R.id.balance_pay)).isChecked());
		click(p, R.id.wx_pay_layout);
		assertFalse(((RadioButton) p.findViewById(R.id.balance_pay)).isChecked());
		assertTrue(((RadioButton) p.findViewById(R.id.wx_pay)).isChecked());
		click(p, R.id.payment);
		// A non-balance payment opens a confirm screen instead of paying at once.
		PayConfirmActivity c = started(p, PayConfirmActivity.class);
		assertEquals("订单支付", text(c, R.id.order_name));
		assertEquals("0.01元", text(c, R.id.need_pay));
		assertEquals("微信支付", text(c, R.id.pay_type));
		click(c, R.id.pay);
		await(() -> text(c, R.id.pay_confirm).length() > 0);
		// The payment never completes, so the order stays at 7 and coupon 801 stays at 0.
		assertEquals("未支付", text(c, R.id.pay_confirm));
		assertEquals(7, state.order(303).status);
		assertEquals(0, state.coupon(801).status);
	}

	@Test
	public void rechargeNeedsAPackageAndStaysUnpaid() {
		loginDemo();
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(profile, R.id.balance_layout);
		HuBalanceActivity w = next(profile, HuBalanceActivity.class);
		await(() -> "100.00".equals(text(w, R.id.balance)));
		click(w, R.id.recharge);
		// Recharging with no package chosen is refused with a toast before any screen opens.
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		click(w, R.id.select_hu_balance_layout);
		pick(w, SelectListActivity.class, s -> {
			ListView lv = s.findViewById(R.id.select_listview);
			await(() -> count(lv) == 3);
			assertEquals("[充50元 | 送5元][充100元 | 送15元][充200元 | 送40元]", rowTexts(lv));
			// Row 1 is the 100 package; recharge_money shows only the amount paid, not the 15
			// bonus.
			tap(lv, 1);
		});
		assertEquals("100.00元", text(w, R.id.recharge_money));
		click(w, R.id.recharge);
		PayConfirmActivity c = started(w, PayConfirmActivity.class);
		assertEquals("余额充值", text(c, R.id.order_name));
		assertEquals("100.00元", text(c, R.id.need_pay));
		assertEquals("支付宝支付", text(c, R.id.pay_type));
		click(c, R.id.pay);
		await(() -> "未支付".equals(text(c, R.id.pay_confirm)));
		// The recharge is left unpaid, so the balance stays at its starting 100.
		assertEquals(100.0, state.user(1).balance, 0.001);
	}

	@Test
	public void redEnvelopesWithTheirDates() {
		loginDemo();
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(profile, R.id.bonus_layout);
		HuBonusListActivity b = next(profile, HuBonusListActivity.class);
		ListView lv = b.findViewById(R.id.hu_listview);
		await(() -> count(lv) == 3);
		// The first envelope row shows the start and end dates the server sent.
		assertEquals("红包 有效期： | 2015-06-01 | 至 | 2030-12-31", visibleTexts(row(lv, 0)));
	}

	@Test
	public void emptyCouponAndRedEnvelopeLists() {
		// With both server lists cleared, each screen shows its empty layout and message instead
		// of rows.
		state.coupons.clear();
		state.redEnvelopes.clear();
		loginDemo();
		CouponListActivity c = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		await(() -> c.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无可用优惠券", text(c, R.id.empty_text));
		HuBonusListActivity b = Robolectric.buildActivity(HuBonusListActivity.class).setup().get();
		await(() -> b.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无红包", text(b, R.id.empty_text));
	}
}
