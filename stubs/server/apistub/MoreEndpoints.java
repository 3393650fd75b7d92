// Stands in for the app's server: order lifecycle (detail, progress, tip, cancel, brokers, completion), complaints,
// wallet and payment, coupons and red envelopes, evaluations and favourite brokers.
package apistub;

import static apistub.Envelopes.fail;
import static apistub.Envelopes.map;
import static apistub.Envelopes.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MoreEndpoints {
	public static void register(ApiServer s) {
		s.route("orders/detail.htm", MoreEndpoints::detail);
		s.route("orders/info.htm", MoreEndpoints::detail);
		s.route("orders/progress.htm", MoreEndpoints::progress);
		s.route("orders/addtip.htm", MoreEndpoints::addTip);
		s.route("orders/confirmComplet.htm", MoreEndpoints::confirmComplete);
		s.route("orders/delete.htm", MoreEndpoints::delete);
		s.route("orders/needCancel.htm", MoreEndpoints::needCancel);
		s.route("complain.htm", MoreEndpoints::complain);
		s.route("orders/orderbrokerlist.htm", MoreEndpoints::bidders);
		s.route("orders/selectBroker.htm", MoreEndpoints::selectBroker);
		s.route("orders/list/completed.htm", MoreEndpoints::completed);

		s.route("wallet/user/payDetails.htm", MoreEndpoints::payDetails);
		s.route("wallet/user/queryRedList.htm", MoreEndpoints::coupons);
		s.route("wallet/user/walletPay.htm", MoreEndpoints::walletPay);
		s.route("wallet/user/buildPayRecord.htm", MoreEndpoints::buildPayRecord);
		s.route("wallet/user/balance.htm", MoreEndpoints::balance);
		s.route("wallet/user/rechargeList.htm", MoreEndpoints::rechargeList);
		s.route("userred/list/userid.htm", MoreEndpoints::redEnvelopes);

		s.route("evaluate/toEvaluate.htm", MoreEndpoints::toEvaluate);
		s.route("evaluate.htm", MoreEndpoints::evaluate);
		s.route("evaluate/myevaluates.htm", MoreEndpoints::myEvaluates);
		s.route("popuser/collection.htm", MoreEndpoints::collection);
		s.route("popuser/collecbrokerlist.htm", MoreEndpoints::favourites);
		s.route("popuser/detial.htm", MoreEndpoints::brokerDetail);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// the order named by orderid, or null when it is missing or (if userid is sent) not the user's
	static State.Order order(Req r) {
		State.Order o = r.state.order(r.i("orderid", 0));
		int userid = r.i("userid", 0);
		return o == null || userid != 0 && o.userid != userid ? null : o;
	}

	static void setStatus(State st, State.Order o, int status, String content, String userMsg) {
		o.status = status;
		o.updatetime = State.now();
		st.addProgress(o, content, userMsg);
	}

	// what the user still pays: fee (net of discount) + tip less the coupon, at least 0.01
	static double due(State.Order o, State.Coupon c) {
		double v = o.fee + o.tip - (c == null ? 0 : c.money);
		return v < 0.01 ? 0.01 : round2(v);
	}

	// a coupon the order's user may use now; redid 0 means none
	static String checkCoupon(State st, State.Order o, int redid) {
		if (redid == 0)
			return null;
		State.Coupon c = st.coupon(redid);
		if (c == null || c.userid != o.userid)
			return "红包不存在";
		if (c.status != 0 || c.endtime != null && c.endtime.compareTo(State.today()) < 0)
			return "红包已使用或已过期";
		return null;
	}

	// orders

	static Object detail(Req r) {
		State st = r.state;
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		if (o.status < 1)
			return fail("该呼单已取消");
		State.User u = st.user(o.userid);
		State.Broker b = st.broker(o.brokerid);
		return ok(map("orderid", o.orderid, "ordertypeid", o.ordertypeid, "popid", o.brokerid, "status", o.status,
				"createtime", o.createtime, "telephone", b == null ? null : b.telephone, "descption", o.descption,
				"tip", o.tip, "fee", round2(o.fee + o.discount), "type", o.type, "discount", o.discount, "red", o.red,
				"voicepath", o.voicepath, "headerpath", b == null ? null : b.headerpath,
				"nickname", u == null ? "" : u.nickname, "username", b == null ? null : b.username,
				"utel", u == null ? null : u.telephone, "uheader", u == null ? null : u.headerpath,
				"fromName", o.fromName, "fromTelephone", o.fromTelephone, "fromAddress", o.fromAddress,
				"toName", o.toName, "toTelephone", o.toTelephone, "toAddress", o.toAddress, "address", o.address,
				"picpath", o.picpaths.isEmpty() ? null : o.picpaths.get(0), "picpaths", o.picpaths));
	}

	static Object progress(Req r) {
		State st = r.state;
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		List<State.Progress> l = st.progressOf(o.orderid);
		l = State.page(l, (State.Progress p) -> p.progressId, 0, 0);
		List<Object> out = new ArrayList<Object>();
		for (State.Progress p : l)
			out.add(map("progressId", p.progressId, "orderid", p.orderid, "orderStatus", String.valueOf(p.orderStatus),
					"createtime", p.createtime, "updatetime", p.createtime, "content", p.content, "userMsg", p.userMsg));
		return ok(out);
	}

	static Object addTip(Req r) {
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		double tip = r.d("tip", 0);
		if (tip <= 0)
			return fail("请选择小费金额");
		if (o.status < 1 || o.status > 2)
			return fail("经纪人已接单，不能追加小费");
		o.tip = round2(o.tip + tip);
		o.updatetime = State.now();
		return ok(null);
	}

	static Object confirmComplete(Req r) {
		State.Order o = r.state.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		if (o.status < 4 || o.status > 6)
			return fail("该呼单当前不能确认完成");
		setStatus(r.state, o, 7, "确认完成", "您已确认完成，请付款");
		return ok(null);
	}

	static Object delete(Req r) {
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		if (o.status < 1)
			return fail("该呼单已取消");
		if (o.status >= 3)
			return fail("已选定经纪人，请申请取消");
		setStatus(r.state, o, -1, "已取消", "呼单已取消");
		return ok(null);
	}

	static Object needCancel(Req r) {
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		if (o.status < 3)
			return fail("尚未选定经纪人，可直接取消");
		if (o.status > 7)
			return fail("该呼单已完成，不能取消");
		if (o.cancelRequested)
			return fail("已申请取消，请等待经纪人同意");
		o.cancelRequested = true;
		o.updatetime = State.now();
		r.state.addProgress(o, "申请取消", "您已申请取消，请等待经纪人同意");
		return ok(null);
	}

	static Object complain(Req r) {
		State st = r.state;
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		String text = r.str("text"), tel = r.str("telephone");
		if (Endpoints.empty(text))
			return fail("请输入投诉内容");
		if (!Endpoints.phone(tel))
			return fail("请输入正确的手机号");
		State.Complaint c = new State.Complaint();
		c.id = st.newId();
		c.orderid = o.orderid;
		c.userid = r.i("userid", o.userid);
		c.telephone = tel;
		c.text = text.trim();
		c.createtime = State.now();
		st.complaints.add(c);
		return ok(new ArrayList<String>());
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
		return 6371000 * Math.sqrt(x * x + y * y);
	}

	// bidders of an order; type 1 bid order, 2 stars desc, 3 level desc, 4 distance from the order asc
	static Object bidders(Req r) {
		final State st = r.state;
		final State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		List<State.Bid> l = st.bidsOf(o.orderid);
		Collections.sort(l, Comparator.comparingInt((State.Bid b) -> b.orderBrokerId));
		int type = r.i("type", 1);
		if (type == 2)
			Collections.sort(l, Comparator.comparingDouble((State.Bid b) -> -st.brokerStars(b.brokerid)));
		else if (type == 3)
			Collections.sort(l, Comparator.comparingInt((State.Bid b) -> {
				State.Broker k = st.broker(b.brokerid);
				return k == null ? 0 : -k.level;
			}));
		else if (type == 4)
			Collections.sort(l, Comparator.comparingDouble((State.Bid b) -> distance(o.latitude, o.longitude, b.latitude, b.longitude)));
		List<Object> out = new ArrayList<Object>();
		for (State.Bid b : l) {
			State.Broker k = st.broker(b.brokerid);
			out.add(map("orderId", o.orderid, "isChecked", o.brokerid != null && o.brokerid == b.brokerid ? 1 : 0,
					"stars", st.brokerStars(b.brokerid), "level", k == null ? 0 : k.level, "orders", st.brokerOrderCount(b.brokerid),
					"headerpic", k == null ? null : k.headerpath, "orderBrokerId", b.orderBrokerId, "brokerId", b.brokerid,
					"username", k == null ? "" : k.username, "longitude", b.longitude, "latitude", b.latitude));
		}
		return ok(out);
	}

	static Object selectBroker(Req r) {
		State st = r.state;
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		if (o.status != 2)
			return fail("该呼单当前不能选择经纪人");
		State.Bid bid = null;
		int brokerid = r.i("brokerid", 0), obid = r.i("orderbrokerid", 0);
		for (State.Bid b : st.bidsOf(o.orderid))
			if (b.orderBrokerId == obid && (brokerid == 0 || b.brokerid == brokerid))
				bid = b;
		State.Broker k = bid == null ? null : st.broker(bid.brokerid);
		if (k == null)
			return fail("该经纪人未抢此单");
		o.brokerid = k.brokerid;
		setStatus(st, o, 3, "选定经纪人", "您已选定经纪人" + k.username);
		return Envelopes.messages(0, "", null);
	}

	static Object completed(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		List<State.Order> l = new ArrayList<State.Order>();
		for (State.Order o : st.orders)
			if (userid != 0 && o.userid == userid && o.status >= 8)
				l.add(o);
		List<Object> out = new ArrayList<Object>();
		for (State.Order o : State.page(l, o -> o.orderid, r.i("startid", 0), r.i("size", 10))) {
			State.Broker k = st.broker(o.brokerid);
			Integer obid = null;
			for (State.Bid b : st.bidsOf(o.orderid))
				if (o.brokerid != null && b.brokerid == o.brokerid)
					obid = b.orderBrokerId;
			out.add(map("orderid", o.orderid, "ordertypeid", o.ordertypeid, "brokerid", o.brokerid, "status", o.status,
					"telephone", k == null ? null : k.telephone, "createtime", o.createtime,
					"sendaddress", o.sendaddress == null ? "" : o.sendaddress, "getaddress", o.getaddress == null ? "" : o.getaddress,
					"descption", o.descption, "voicepath", o.voicepath, "orderbrokerid", obid, "tip", o.tip, "fee", o.fee,
					"type", o.type));
		}
		return ok(out);
	}

	// wallet

	static Object payDetails(Req r) {
		State.Order o = r.state.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		return ok(map("orderid", o.orderid, "fee", o.fee, "tip", o.tip, "discount", o.discount));
	}

	static Map<String, Object> couponMap(State.Coupon c) {
		return map("redid", c.redid, "money", c.money, "descption", c.descption, "status", c.status, "starttime", c.starttime,
				"endtime", c.endtime, "createtime", c.createtime);
	}

	static Object coupons(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		List<State.Coupon> l = new ArrayList<State.Coupon>();
		for (State.Coupon c : st.coupons)
			if (userid != 0 && c.userid == userid && c.status == 0
					&& (c.endtime == null || c.endtime.compareTo(State.today()) >= 0))
				l.add(c);
		l = State.page(l, (State.Coupon c) -> c.redid, 0, 0);
		List<Object> out = new ArrayList<Object>();
		for (State.Coupon c : l)
			out.add(couponMap(c));
		return ok(out);
	}

	static Map<String, Object> payRecordMap(State.PayRecord p) {
		return map("payOrderId", p.payOrderId, "redId", p.redId, "status", p.status, "userId", p.userId, "payOrderNo", p.payOrderNo,
				"orderId", p.orderId, "payType", p.payType, "payWay", p.payWay, "amount", p.amount, "createTime", p.createTime);
	}

	static State.PayRecord newPayRecord(State st, int orderId, int userId, int payType, int payWay, int redId, double amount) {
		State.PayRecord p = new State.PayRecord();
		p.payOrderId = st.newId();
		p.orderId = orderId;
		p.userId = userId;
		p.payType = payType;
		p.payWay = payWay;
		p.redId = redId;
		p.amount = amount;
		p.createTime = State.now();
		p.payOrderNo = p.createTime.replaceAll("[^0-9]", "") + p.payOrderId;
		st.payRecords.add(p);
		return p;
	}

	static Object walletPay(Req r) {
		State st = r.state;
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return fail("呼单不存在");
		if (o.status != 7)
			return fail("该呼单当前不能付款");
		int redid = r.i("redid", 0);
		String err = checkCoupon(st, o, redid);
		if (err != null)
			return fail(err);
		State.User u = st.user(o.userid);
		State.Coupon c = redid == 0 ? null : st.coupon(redid);
		double amount = due(o, c);
		if (u == null || u.balance + 1e-9 < amount)
			return fail("余额不足，请充值或选择其他支付方式");
		u.balance = round2(u.balance - amount);
		if (c != null) {
			c.status = 1;
			for (State.RedEnvelope e : st.redEnvelopes)
				if (e.redid == c.redid)
					e.status = "2";
			o.redid = c.redid;
			o.red = c.money;
		}
		State.PayRecord p = newPayRecord(st, o.orderid, o.userid, 2, 1, redid, amount);
		p.status = 1;
		setStatus(st, o, 8, "已付款", "付款成功，请评价经纪人");
		return ok(payRecordMap(p));
	}

	// payWay 1: an order (orderid), 0: a recharge (orderid = recharge package listId); payType 0 Alipay, 1 WeChat
	static Object buildPayRecord(Req r) {
		State st = r.state;
		int payWay = r.i("payWay", 1), payType = r.i("payType", 0), id = r.i("orderid", 0), redId = r.i("redId", 0);
		State.User u = st.user(r.i("userId", 0));
		if (u == null)
			return fail("请先登录");
		if (payType != 0 && payType != 1)
			return fail("请选择支付方式");
		double amount;
		if (payWay == 0) {
			State.RechargePackage k = st.rechargePackage(id);
			if (k == null || k.status != 1)
				return fail("请选择充值金额");
			amount = k.amount;
			redId = 0;
		} else {
			State.Order o = st.order(id);
			if (o == null || o.userid != u.userid)
				return fail("呼单不存在");
			if (o.status != 7)
				return fail("该呼单当前不能付款");
			String err = checkCoupon(st, o, redId);
			if (err != null)
				return fail(err);
			amount = due(o, redId == 0 ? null : st.coupon(redId));
		}
		return ok(payRecordMap(newPayRecord(st, id, u.userid, payType, payWay == 0 ? 0 : 1, redId, amount)));
	}

	static Object balance(Req r) {
		State.User u = r.state.user(r.i("userid", 0));
		return u == null ? Envelopes.balanceFail("请先登录") : Envelopes.balance(round2(u.balance));
	}

	static Object rechargeList(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (State.RechargePackage k : r.state.rechargePackages)
			if (k.status == 1)
				out.add(map("listId", k.listId, "listCode", k.listCode, "listDesc", k.listDesc, "giveAmount", k.giveAmount,
						"amount", k.amount, "createTime", k.createTime, "createUser", k.createUser,
						"activeTimeBegin", k.activeTimeBegin, "activeTimeEnd", k.activeTimeEnd, "status", k.status));
		return ok(out);
	}

	static Object redEnvelopes(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		if (st.user(userid) == null)
			return Envelopes.listFail("请先登录");
		List<State.RedEnvelope> l = new ArrayList<State.RedEnvelope>();
		for (State.RedEnvelope e : st.redEnvelopes)
			if (e.userid == userid)
				l.add(e);
		l = State.page(l, (State.RedEnvelope e) -> e.userredid, 0, 0);
		List<Object> out = new ArrayList<Object>();
		for (State.RedEnvelope e : l)
			out.add(map("userredid", e.userredid, "rednumber", e.rednumber, "createtime", e.createtime, "userid", e.userid,
					"endtime", e.endtime, "starttime", e.starttime, "typeid", e.typeid, "status", e.status, "redid", e.redid));
		return Envelopes.list(out);
	}

	// evaluations and brokers

	static Object toEvaluate(Req r) {
		State st = r.state;
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		State.Broker k = st.broker(o.brokerid);
		if (k == null)
			return fail("该呼单还没有经纪人");
		return ok(map("brokerid", k.brokerid, "level", k.level, "headerpath", k.headerpath,
				"iscollection", st.favourite(o.userid, k.brokerid) == null ? 0 : 1, "ordercount", st.brokerOrderCount(k.brokerid),
				"stars", st.brokerStars(k.brokerid), "telephone", k.telephone, "username", k.username));
	}

	static Object evaluate(Req r) {
		State st = r.state;
		State.Order o = order(r);
		if (o == null)
			return fail("呼单不存在");
		if (o.status == 9)
			return fail("您已评价过该呼单");
		if (o.status != 8 || o.brokerid == null)
			return fail("该呼单当前不能评价");
		String content = r.str("content");
		if (Endpoints.empty(content))
			return fail("请输入评价内容");
		double point = r.d("point", -1);
		if (point < 0 || point > 5)
			return fail("请对经纪人评分");
		State.Evaluation e = new State.Evaluation();
		e.evaluateid = st.newId();
		e.orderid = o.orderid;
		e.userid = o.userid;
		e.brokerid = o.brokerid;
		e.point = point;
		e.content = content.trim();
		e.createtime = State.now();
		st.evaluations.add(e);
		setStatus(st, o, 9, "已评价", "感谢您的评价");
		return ok(null);
	}

	// type 1: brokers' evaluations of the user, 2: the user's evaluations of brokers
	static Object myEvaluates(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		boolean byBroker = r.i("type", 1) == 1;
		List<State.Evaluation> l = new ArrayList<State.Evaluation>();
		for (State.Evaluation e : st.evaluations)
			if (userid != 0 && e.userid == userid && e.byBroker == byBroker)
				l.add(e);
		List<Object> out = new ArrayList<Object>();
		for (State.Evaluation e : State.page(l, e -> e.evaluateid, r.i("startid", 0), r.i("size", 10))) {
			State.Broker k = st.broker(e.brokerid);
			out.add(map("evaluateid", e.evaluateid, "nickname", k == null ? "" : k.username, "content", e.content,
					"createtime", e.createtime, "point", e.point));
		}
		return ok(out);
	}

	static Object collection(Req r) {
		State st = r.state;
		State.User u = st.user(r.i("userid", 0));
		if (u == null)
			return fail("请先登录");
		State.Broker k = st.broker(r.i("brokerid", 0));
		if (k == null)
			return fail("经纪人不存在");
		State.Favourite f = st.favourite(u.userid, k.brokerid);
		if (f != null) {
			st.favourites.remove(f);
			return ok(0);
		}
		f = new State.Favourite();
		f.colluserid = st.newId();
		f.userid = u.userid;
		f.brokerid = k.brokerid;
		f.createtime = State.now();
		st.favourites.add(f);
		return ok(1);
	}

	static Object favourites(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		List<State.Favourite> l = new ArrayList<State.Favourite>();
		for (State.Favourite f : st.favourites)
			if (userid != 0 && f.userid == userid && st.broker(f.brokerid) != null)
				l.add(f);
		List<Object> out = new ArrayList<Object>();
		for (State.Favourite f : State.page(l, f -> f.colluserid, r.i("startid", 0), r.i("size", 10))) {
			State.Broker k = st.broker(f.brokerid);
			out.add(map("stars", st.brokerStars(k.brokerid), "level", k.level, "headerpath", k.headerpath, "colluserid", f.colluserid,
					"brokerid", k.brokerid, "ordercount", st.brokerOrderCount(k.brokerid), "telephone", k.telephone,
					"username", k.username));
		}
		return ok(out);
	}

	// a broker with the users' evaluations of them (paged by evaluateid)
	static Object brokerDetail(Req r) {
		State st = r.state;
		State.Broker k = st.broker(r.i("brokerid", 0));
		if (k == null)
			return fail("经纪人不存在");
		int userid = r.i("userid", 0);
		List<State.Evaluation> l = new ArrayList<State.Evaluation>();
		for (State.Evaluation e : st.evaluations)
			if (!e.byBroker && e.brokerid == k.brokerid)
				l.add(e);
		List<Object> evs = new ArrayList<Object>();
		for (State.Evaluation e : State.page(l, e -> e.evaluateid, r.i("startid", 0), r.i("size", 10))) {
			State.User u = st.user(e.userid);
			evs.add(map("userid", e.userid, "point", e.point, "nickname", u == null ? "" : u.nickname,
					"headerpath", u == null ? null : u.headerpath, "sex", u == null ? 0 : u.sex, "content", e.content,
					"evaluateid", e.evaluateid, "orderid", e.orderid, "createtime", e.createtime));
		}
		Object broker = map("telephone", k.telephone, "username", k.username, "headerpath", k.headerpath, "sex", k.sex,
				"level", k.level, "popid", k.brokerid, "iscollection", st.favourite(userid, k.brokerid) == null ? 0 : 1,
				"stars", (float) st.brokerStars(k.brokerid), "orderCount", st.brokerOrderCount(k.brokerid));
		return ok(map("evaluates", evs, "broker", broker));
	}
}
