package com.calnelia.husonguser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calnelia.husonguser.activity.AgentsInfoActivity;
import com.calnelia.husonguser.activity.CollectAgentsListActivity;
import com.calnelia.husonguser.activity.EvaluationActivity;
import com.calnelia.husonguser.activity.EvaluationListActivity;
import com.calnelia.husonguser.activity.HuRecordListActivity;
import com.calnelia.husonguser.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Evaluate a broker, the evaluation lists, favourite brokers and a broker's profile. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest extends AppHarness {

	/**
	 * loginDemo writes the demo user and is_login into the shared preferences before profile()
	 * builds the tab host.
	 */
	UserInfoActivity loggedInProfile() {
		loginDemo();
		return profile();
	}

	/**
	 * Starts the evaluation screen directly with an order and broker id; a non-empty broker name
	 * shows that the broker's data has arrived.
	 */
	EvaluationActivity evaluation(int orderid, int brokerid) {
		loginDemo();
		EvaluationActivity e = Robolectric.buildActivity(EvaluationActivity.class,
				new Intent().putExtra("orderid", orderid).putExtra("brokerid", brokerid)).setup().get();
		await(() -> text(e, R.id.agents_name).length() > 0);
		return e;
	}

	@Test
	public void evaluateFromHistoryReachesTheBrokerProfile() {
		UserInfoActivity p = loggedInProfile();
		click(p, R.id.record_layout);
		HuRecordListActivity history = next(p, HuRecordListActivity.class);
		ListView hl = history.findViewById(R.id.record_listview);
		await(() -> rowTexts(hl).contains("把合同送到福田区华强北"));
		// row() inflates a fresh view through the adapter, so the click runs the listener bound to
		// that row's data.
		click(row(hl, "把合同送到福田区华强北"), R.id.add_tips);
		EvaluationActivity e = next(history, EvaluationActivity.class);
		await(() -> text(e, R.id.agents_name).length() > 0);
		assertEquals("周师傅", text(e, R.id.agents_name));
		assertEquals("2", text(e, R.id.level));
		assertEquals(String.valueOf(state.brokerOrderCount(102)), text(e, R.id.order_num));
		assertEquals(5f, ((RatingBar) e.findViewById(R.id.evaluation_show)).getRating(), 0.01);
		assertFalse(((CheckBox) e.findViewById(R.id.collect)).isChecked());

		click(e, R.id.collect);
		await(() -> "成功收藏经纪人".equals(ShadowToast.getTextOfLatestToast()));
		((RatingBar) e.findViewById(R.id.evaluation)).setRating(4);
		((EditText) e.findViewById(R.id.content)).setText("准时送达");
		click(e, R.id.submit_evaluation);
		await(e::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// returnTo fails unless the evaluation was started for a result, then delivers the result
		// to the history screen, whose row must now start with "已完成".
		returnTo(history, e);
		assertTrue(visibleTexts(row(hl, "把合同送到福田区华强北")).startsWith("已完成"));
		// The order is at status 8 before submission, as evaluationChecks shows; the star average
		// becomes 4.5 after a 4-star rating, where 5 showed before.
		assertEquals(9, state.order(302).status);
		assertEquals(4.5, state.brokerStars(102), 0.01);

		click(p, R.id.agents_layout);
		CollectAgentsListActivity c = next(p, CollectAgentsListActivity.class);
		ListView cl = c.findViewById(R.id.agents_listview);
		// Three favourites, the broker just collected listed first.
		await(() -> count(cl) == 3);
		assertTrue(visibleTexts(row(cl, 0)).startsWith("周师傅"));
		tap(cl, 0);
		AgentsInfoActivity a = next(c, AgentsInfoActivity.class);
		ListView al = a.findViewById(R.id.evaluate_listview);
		await(() -> count(al) == 2);
		assertEquals("周师傅", text(a, R.id.username));
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.evaluation)).getRating(), 0.01);
		assertTrue(visibleTexts(row(al, 0)), visibleTexts(row(al, 0)).matches("小呼 \\| .+ \\| 准时送达"));
	}

	@Test
	public void favouriteToggledTwice() {
		EvaluationActivity e = evaluation(302, 102);
		CheckBox collect = e.findViewById(R.id.collect);
		click(e, R.id.collect);
		await(() -> "成功收藏经纪人".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collect.isChecked());
		assertTrue(state.favourite(1, 102) != null);
		click(e, R.id.collect);
		await(() -> "成功取消收藏经纪人".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(collect.isChecked());
		assertNull(state.favourite(1, 102));
	}

	@Test
	public void evaluationChecks() {
		EvaluationActivity e = evaluation(302, 102);
		((EditText) e.findViewById(R.id.content)).setText("  ");
		click(e, R.id.submit_evaluation);
		idle();
		assertEquals("请输入评价内容", String.valueOf(((EditText) e.findViewById(R.id.content)).getError()));
		assertFalse(e.isFinishing());
		((EditText) e.findViewById(R.id.content)).setText("准时送达");
		((RatingBar) e.findViewById(R.id.evaluation)).setRating(0);
		click(e, R.id.submit_evaluation);
		idle();
		assertEquals("请对该雇主进行评分", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertEquals(8, state.order(302).status);
	}

	@Test
	public void evaluationListsReceivedAndGivenWithPaging() {
		// 22 evaluations of broker 103: n 0–10 are by the broker and n 11–21 are by the user.
		for (int n = 0; n < 22; n++) {
			State.Evaluation v = new State.Evaluation();
			v.evaluateid = 2000 + n;
			v.userid = 1;
			v.brokerid = 103;
			v.byBroker = n < 11;
			v.point = 4;
			v.content = "第" + n + "次";
			v.createtime = "2015-07-01 10:00:00";
			state.evaluations.add(v);
		}
		UserInfoActivity p = loggedInProfile();
		click(p, R.id.evaluation_layout);
		EvaluationListActivity l = next(p, EvaluationListActivity.class);
		ListView lv = l.findViewById(R.id.evaluation_listview);
		await(() -> count(lv) == 10);
		// The received list opens newest first: "第10次", the highest id among the broker-written
		// ones.
		assertEquals("吴姐 | 第10次 | 2015-07-01 10:00:00", visibleTexts(row(lv, 0)));
		footer(lv).performClick();
		// 11 seeded plus 2 existing make 13, so the second page adds 3 rows and the third tap
		// hides the footer.
		await(() -> count(lv) == 13);
		assertEquals("周师傅 | 交接很顺利 | 2015-06-21 16:00:00", visibleTexts(row(lv, 11)));
		assertEquals("刘师傅 | 雇主人很好 | 2015-06-21 15:05:00", visibleTexts(row(lv, 12)));
		footer(lv).performClick();
		await(() -> footer(lv).getVisibility() == View.GONE);

		click(l, R.id.news_notice);
		await(() -> count(lv) == 10);
		// The given list holds the 11 user-written rows plus 1 existing one, which makes 12.
		assertEquals("吴姐 | 第21次 | 2015-07-01 10:00:00", visibleTexts(row(lv, 0)));
		footer(lv).performClick();
		await(() -> count(lv) == 12);
		assertEquals("刘师傅 | 很快，服务很好 | 2015-06-21 15:00:00", visibleTexts(row(lv, 11)));
		assertEquals(5f, ((RatingBar) row(lv, 11).findViewById(R.id.evaluation_point)).getRating(), 0.01);

		// With State emptied, switching back reloads from the first page and shows the empty
		// layout.
		state.evaluations.clear();
		click(l, R.id.news_evaluate);
		await(() -> l.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无评价", text(l, R.id.empty_text));
	}

	@Test
	public void favouritesPageRemoveAndOpenTheBroker() {
		// Ten more favourites, ids 3000–3009; with the 2 existing ones, the list reaches 12 rows
		// over two pages.
		for (int n = 0; n < 10; n++) {
			State.Broker b = new State.Broker();
			b.brokerid = 3000 + n;
			b.username = "经纪人" + n;
			b.level = 1;
			b.telephone = "1360000" + (3000 + n);
			state.brokers.add(b);
			State.Favourite f = new State.Favourite();
			f.colluserid = 3100 + n;
			f.userid = 1;
			f.brokerid = b.brokerid;
			state.favourites.add(f);
		}
		UserInfoActivity p = loggedInProfile();
		click(p, R.id.agents_layout);
		CollectAgentsListActivity c = next(p, CollectAgentsListActivity.class);
		ListView lv = c.findViewById(R.id.agents_listview);
		await(() -> count(lv) == 10);
		assertTrue(visibleTexts(row(lv, 0)).startsWith("经纪人9"));
		footer(lv).performClick();
		await(() -> count(lv) == 12);
		assertEquals("吴姐 | 等级： | 4 | 接单数： | " + state.brokerOrderCount(103), visibleTexts(row(lv, 10)));

		View wu = row(lv, "吴姐");
		// Calls the long-click listener directly with position 11 instead of a touch; it shows the
		// confirm prompt.
		lv.getOnItemLongClickListener().onItemLongClick(lv, wu, 11, 0);
		confirm("是否确认取消收藏经纪人");
		await(() -> count(lv) == 11);
		assertEquals("成功取消收藏经纪人", ShadowToast.getTextOfLatestToast());
		assertFalse(rowTexts(lv).contains("吴姐"));
		assertNull(state.favourite(1, 103));

		lv.performItemClick(row(lv, "刘师傅"), 11, 0);
		AgentsInfoActivity a = next(c, AgentsInfoActivity.class);
		ListView al = a.findViewById(R.id.evaluate_listview);
		await(() -> count(al) > 0);
		assertEquals("刘师傅", text(a, R.id.username));
		assertEquals("3", text(a, R.id.level));
		assertEquals("[李明 | 2015-06-19 20:00:00 | 态度不错，稍慢了一点][小呼 | 2015-06-21 15:00:00 | 很快，服务很好]", rowTexts(al));
	}
}
