// Stands in for the app's server: device, account, feed, likes, comments, order release, addresses and messages.
package apistub;

import static apistub.Envelopes.failure;
import static apistub.Envelopes.map;
import static apistub.Envelopes.success;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Endpoints {
	public static void register(ApiServer s) {
		s.route("phonenumber/system/save.htm", r -> Envelopes.phoneNumber(r.state.newDeviceCode()));
		s.route("version/check.htm", Endpoints::version);
		s.route("sysconfig/user/reg.htm", r -> Envelopes.message(config(1, "reg", "注册协议", r.state.terms)));
		s.route("sysconfig/phone.htm", r -> Envelopes.message(config(2, "phone", "客服热线", r.state.hotline)));
		s.route("feedback/save.htm", Endpoints::feedback);

		s.route("user/verification.htm", Endpoints::verification);
		s.route("user/sendCode.htm", Endpoints::sendCode);
		s.route("user/register.htm", Endpoints::register);
		s.route("user/updatePassword.htm", Endpoints::updatePassword);
		s.route("user/login.htm", Endpoints::login);
		s.route("user/refresh.htm", Endpoints::refresh);
		s.route("user/update/user.htm", Endpoints::updateUser);
		s.route("user/update/header.htm", Endpoints::updateHeader);
		s.route("user/detail.htm", Endpoints::employer);

		s.route("index/advert/list.htm", Endpoints::adverts);
		s.route("index/orders/index.htm", Endpoints::feed);
		s.route("index/orders/tasking.htm", Endpoints::tasking);
		s.route("zambia/zambia/orderid/userid.htm", Endpoints::zambia);
		s.route("comment/list/page/orderid.htm", Endpoints::comments);
		s.route("comment/comment/save.htm", Endpoints::saveComment);

		s.route("ordertype/list.htm", Endpoints::orderTypes);
		s.route("orders/release/userid.htm", Endpoints::release);

		s.route("commaddress/list/userid.htm", Endpoints::addresses);
		s.route("commaddress/save.htm", Endpoints::saveAddress);
		s.route("commaddress/update/id.htm", Endpoints::updateAddress);
		s.route("commaddress/delete/id.htm", Endpoints::deleteAddress);

		s.route("message/list.htm", Endpoints::messages);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static boolean phone(String s) {
		return s != null && s.matches("\\d{11}");
	}

	// Terms / Hotline
	static Map<String, Object> config(int id, String key, String desc, String text) {
		return map("configid", id, "keye", key, "valuee", text, "descption", desc, "text", text, "popid", 0,
				"createtime", "2015-06-01 00:00:00", "updatetime", "2015-06-01 00:00:00");
	}

	static Object version(Req r) {
		State.Version v = r.state.version;
		if (v == null)
			return Envelopes.fail("暂无版本信息");
		return Envelopes.ok(map("versionId", v.versionId, "type", "android", "url", v.url, "description", v.description,
				"versionCode", v.versionCode, "updatetime", v.createtime, "createtime", v.createtime));
	}

	static Object feedback(Req r) {
		State st = r.state;
		String text = r.str("text");
		if (empty(text))
			return failure("请输入反馈内容");
		State.Feedback f = new State.Feedback();
		f.id = st.newId();
		f.userid = r.i("userid", 0);
		f.text = text;
		f.version = r.str("version");
		f.system = r.str("system");
		f.createtime = State.now();
		st.feedbacks.add(f);
		return success();
	}

	// accounts

	static Object verification(Req r) {
		String tel = r.str("telephone");
		if (!phone(tel))
			return failure("请输入正确的手机号");
		if (r.state.userByPhone(tel) != null)
			return failure("该手机号已注册");
		return success();
	}

	static Object sendCode(Req r) {
		String tel = r.str("telephone");
		if (!phone(tel))
			return Envelopes.messageFail("请输入正确的手机号");
		r.state.sendCode(tel);
		return Envelopes.message(null);
	}

	static String checkCode(Req r) {
		String tel = r.str("telephone"), code = r.str("code");
		if (!phone(tel))
			return "请输入正确的手机号";
		if (empty(code) || !code.equals(r.state.smsCodes.get(tel)))
			return "验证码错误";
		if (empty(r.str("password")))
			return "请输入密码";
		return null;
	}

	static Object register(Req r) {
		State st = r.state;
		String err = checkCode(r);
		if (err != null)
			return failure(err);
		String tel = r.str("telephone");
		if (st.userByPhone(tel) != null)
			return failure("该手机号已注册");
		State.User u = new State.User();
		u.userid = st.newId();
		u.telephone = tel;
		u.username = tel;
		u.password = r.str("password");
		u.nickname = "用户" + tel.substring(7);
		u.headerpath = State.FILES + "avatar_default.png";
		u.isvAccountId = "user" + u.userid;
		u.devicenumber = r.str("devicenumber");
		u.createtime = u.updatetime = State.now();
		st.users.add(u);
		st.smsCodes.remove(tel);
		return success();
	}

	static Object updatePassword(Req r) {
		State st = r.state;
		String err = checkCode(r);
		if (err != null)
			return failure(err);
		State.User u = st.userByPhone(r.str("telephone"));
		if (u == null)
			return failure("该手机号未注册");
		u.password = r.str("password");
		u.updatetime = State.now();
		st.smsCodes.remove(u.telephone);
		return success();
	}

	static Object login(Req r) {
		State.User u = r.state.userByPhone(r.str("Telephone"));
		if (u == null)
			return Envelopes.messageFail("该手机号未注册");
		String pw = r.str("Password");
		if (pw == null || !pw.equalsIgnoreCase(u.password))
			return Envelopes.messageFail("密码错误");
		u.devicenumber = r.str("devicenumber");
		return Envelopes.message(r.state.userInfo(u));
	}

	static Object refresh(Req r) {
		State.User u = r.state.user(r.i("userid", 0));
		return u == null ? Envelopes.messageFail("用户不存在") : Envelopes.message(r.state.userInfo(u));
	}

	static Object updateUser(Req r) {
		State.User u = r.state.user(r.i("userid", 0));
		if (u == null)
			return failure("用户不存在");
		String nick = r.str("nickname");
		if (empty(nick))
			return failure("请输入昵称");
		int sex = r.i("sex", u.sex);
		if (sex < 0 || sex > 2)
			return failure("性别不正确");
		u.nickname = nick.trim();
		u.sex = sex;
		u.updatetime = State.now();
		return success();
	}

	static Object updateHeader(Req r) {
		State.User u = r.state.user(r.i("userid", 0));
		if (u == null)
			return Envelopes.messageFail("用户不存在");
		Req.FilePart p = r.file("headerpath");
		if (p == null || p.data.length == 0)
			return Envelopes.messageFail("请选择头像");
		u.headerpath = r.state.storeFile(p);
		u.updatetime = State.now();
		return Envelopes.message(r.state.userInfo(u));
	}

	// the publisher of an order and the brokers' evaluations of them
	static Object employer(Req r) {
		State st = r.state;
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return Envelopes.fail("呼单不存在");
		State.User u = st.user(o.userid);
		List<Object> evs = new ArrayList<Object>();
		List<State.Evaluation> l = new ArrayList<State.Evaluation>();
		for (State.Evaluation e : st.evaluations)
			if (e.byBroker && e.userid == o.userid)
				l.add(e);
		l = State.page(l, (State.Evaluation e) -> e.evaluateid, 0, 0);
		for (State.Evaluation e : l) {
			State.Broker b = st.broker(e.brokerid);
			evs.add(map("brokerid", e.brokerid, "headerpath", b == null ? null : b.headerpath, "username", b == null ? "" : b.username,
					"sex", b == null ? 0 : b.sex, "point", e.point, "content", e.content, "evaluateid", e.evaluateid,
					"orderid", e.orderid, "createtime", e.createtime));
		}
		Object user = u == null ? null : map("userid", u.userid, "nickname", u.nickname, "telephone", u.telephone,
				"headerpath", u.headerpath, "sex", u.sex, "stars", st.userStars(u.userid), "createtime", u.createtime,
				"updatetime", u.updatetime);
		return Envelopes.ok(map("user", user, "evaluates", evs));
	}

	// feed

	static boolean sameCity(String a, String b) {
		return a == null || b == null || a.equals(b);
	}

	static Object adverts(Req r) {
		State st = r.state;
		String city = r.str("cityname");
		List<Object> l = new ArrayList<Object>();
		for (State.Advert a : st.adverts)
			if (sameCity(city, a.cityname))
				l.add(map("advertid", a.advertid, "popid", 0, "descption", a.descption, "descption2", "", "type", a.type,
						"url", a.url, "status", 1, "picpath", a.picpath, "starttime", a.starttime, "endtime", a.endtime,
						"createtime", a.starttime, "updatetime", a.starttime));
		int brokers = 0;
		for (State.Broker b : st.brokers)
			if (sameCity(city, b.cityname))
				brokers++;
		return Envelopes.ok(map("adverts", l, "brokerCount", brokers));
	}

	static Object feed(Req r) {
		State st = r.state;
		String city = r.str("cityname");
		int viewer = r.i("userid", 0);
		List<State.Order> l = new ArrayList<State.Order>();
		for (State.Order o : st.orders)
			if (o.status >= 1 && sameCity(city, o.cityname))
				l.add(o);
		List<Object> out = new ArrayList<Object>();
		for (State.Order o : State.page(l, o -> o.orderid, r.i("startid", 0), r.i("size", 10)))
			out.add(st.circleInfo(o, viewer));
		return Envelopes.ok(out);
	}

	static Object tasking(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		List<State.Order> l = new ArrayList<State.Order>();
		for (State.Order o : st.orders)
			if (userid != 0 && o.userid == userid && o.status >= 1 && o.status <= 7)
				l.add(o);
		List<Object> out = new ArrayList<Object>();
		for (State.Order o : State.page(l, o -> o.orderid, r.i("startid", 0), r.i("size", 10)))
			out.add(st.circleInfo(o, userid));
		return Envelopes.ok(out);
	}

	static Object zambia(Req r) {
		State st = r.state;
		State.User u = st.user(r.i("userid", 0));
		if (u == null)
			return failure("请先登录");
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return failure("呼单不存在");
		if (!o.likes.remove(Integer.valueOf(u.userid)))
			o.likes.add(u.userid);
		return success();
	}

	static Map<String, Object> commentMap(State st, State.Comment c, boolean withParent) {
		List<Object> user = new ArrayList<Object>();
		user.add(st.userBean(c.userid));
		Map<String, Object> m = map("commentid", c.commentid, "orderid", c.orderid, "userid", String.valueOf(c.userid),
				"pcommentid", c.pcommentid, "context", c.context, "sendtime", c.sendtime, "user", user);
		if (withParent) {
			List<Object> parent = new ArrayList<Object>();
			State.Comment p = st.comment(c.pcommentid);
			if (p != null) {
				Map<String, Object> pm = commentMap(st, p, false);
				pm.remove("commentid");
				parent.add(pm);
			}
			m.put("pcomment", parent);
		}
		return m;
	}

	// newest first; index is a 1-based row offset
	static Object comments(Req r) {
		State st = r.state;
		int orderid = r.i("orderid", 0);
		if (st.order(orderid) == null)
			return Envelopes.listFail("呼单不存在");
		List<State.Comment> l = new ArrayList<State.Comment>();
		for (State.Comment c : st.comments)
			if (c.orderid == orderid)
				l.add(c);
		l = State.page(l, (State.Comment c) -> c.commentid, 0, 0);
		int from = Math.max(0, r.i("index", 1) - 1), size = r.i("size", 10);
		List<Object> out = new ArrayList<Object>();
		for (int i = from; i < l.size() && i < from + size; i++)
			out.add(commentMap(st, l.get(i), true));
		return Envelopes.list(out);
	}

	static Object saveComment(Req r) {
		State st = r.state;
		State.User u = st.user(r.i("userid", 0));
		if (u == null)
			return failure("请先登录");
		State.Order o = st.order(r.i("orderid", 0));
		if (o == null)
			return failure("呼单不存在");
		String text = r.str("context");
		if (empty(text))
			return failure("请输入评论内容");
		int pid = r.i("pcommentid", 0);
		if (pid != 0 && st.comment(pid) == null)
			return failure("评论不存在");
		State.Comment c = new State.Comment();
		c.commentid = st.newId();
		c.orderid = o.orderid;
		c.userid = u.userid;
		c.pcommentid = pid;
		c.context = text;
		c.sendtime = State.now();
		st.comments.add(c);
		return success();
	}

	// orders

	static Object orderTypes(Req r) {
		List<Object> l = new ArrayList<Object>();
		for (State.OrderType t : r.state.orderTypes)
			l.add(map("ordertypeid", t.ordertypeid, "typename", t.typename));
		return Envelopes.list(l);
	}

	static Object release(Req r) {
		State st = r.state;
		State.User u = st.user(r.i("userid", 0));
		if (u == null)
			return failure("请先登录");
		State.Order o = new State.Order();
		o.type = r.i("type", 1);
		o.ordertypeid = r.i("ordertypeid", 2);
		if (o.ordertypeid < 1 || o.ordertypeid > 3)
			return failure("请选择呼单类型");
		if (o.type == 2) {
			Req.FilePart v = r.file("voicepath_v");
			if (v == null || v.data.length == 0)
				return failure("请录制语音");
			o.voicepath = st.storeFile(v);
		} else {
			o.type = 1;
			o.descption = r.str("descption");
			if (empty(o.descption))
				return failure("请输入需求内容");
		}
		List<Req.FilePart> pics = r.files.get("orderpics");
		if (pics != null)
			for (Req.FilePart p : pics)
				o.picpaths.add(st.storeFile(p));
		o.orderid = st.newId();
		o.userid = u.userid;
		o.status = 1;
		o.tip = r.d("tip", 0);
		o.advertId = r.i("advertId", 0);
		o.addressId = r.i("addressId", -1);
		o.toAddressId = r.i("toAddressId", -1);
		State.Address from = st.address(o.addressId), to = st.address(o.toAddressId);
		if (from != null) {
			o.fromName = from.name;
			o.fromTelephone = from.telephone;
			o.fromAddress = from.text;
		}
		if (to != null) {
			o.toName = to.name;
			o.toTelephone = to.telephone;
			o.toAddress = to.text;
		}
		o.getaddress = o.ordertypeid == 3 && r.str("getaddress") != null ? r.str("getaddress") : "";
		o.sendaddress = r.str("sendaddress") != null ? r.str("sendaddress") : "";
		o.address = r.str("address");
		o.cityname = empty(r.str("cityname")) ? st.city : r.str("cityname");
		o.latitude = r.d("latitude", 0);
		o.longitude = r.d("longitude", 0);
		o.createtime = o.updatetime = State.now();
		st.orders.add(o);
		st.addProgress(o, "发布呼单", "呼单已发布，等待经纪人抢单");
		return success();
	}

	// addresses

	static Object addresses(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0);
		List<State.Address> l = new ArrayList<State.Address>();
		for (State.Address a : st.addresses)
			if (a.userid == userid)
				l.add(a);
		List<Object> out = new ArrayList<Object>();
		for (State.Address a : State.page(l, a -> a.addressid, 0, 0))
			out.add(map("addressid", a.addressid, "createtime", a.createtime, "name", a.name, "telephone", a.telephone,
					"text", a.text, "updatetime", a.updatetime, "userid", a.userid));
		return Envelopes.list(out);
	}

	static String checkAddress(Req r) {
		if (empty(r.str("name")))
			return "请输入联系人";
		if (!phone(r.str("telephone")))
			return "请输入正确的手机号";
		if (empty(r.str("text")))
			return "请输入地址";
		return null;
	}

	static Object saveAddress(Req r) {
		State st = r.state;
		State.User u = st.user(r.i("userid", 0));
		if (u == null)
			return failure("请先登录");
		String err = checkAddress(r);
		if (err != null)
			return failure(err);
		State.Address a = new State.Address();
		a.addressid = st.newId();
		a.userid = u.userid;
		a.name = r.str("name");
		a.telephone = r.str("telephone");
		a.text = r.str("text");
		a.createtime = a.updatetime = State.now();
		st.addresses.add(a);
		return success();
	}

	static Object updateAddress(Req r) {
		State.Address a = r.state.address(r.i("addressid", 0));
		if (a == null)
			return failure("地址不存在");
		String err = checkAddress(r);
		if (err != null)
			return failure(err);
		a.name = r.str("name");
		a.telephone = r.str("telephone");
		a.text = r.str("text");
		a.updatetime = State.now();
		return success();
	}

	static Object deleteAddress(Req r) {
		State.Address a = r.state.address(r.i("addressid", 0));
		if (a == null)
			return failure("地址不存在");
		r.state.addresses.remove(a);
		return success();
	}

	// messages: type 1 notices, 2 evaluations/dynamics
	static Object messages(Req r) {
		State st = r.state;
		int userid = r.i("userid", 0), type = r.i("type", 2);
		List<State.News> l = new ArrayList<State.News>();
		for (State.News n : st.messages)
			if (userid != 0 && n.userId == userid && n.type == type)
				l.add(n);
		List<Object> out = new ArrayList<Object>();
		for (State.News n : State.page(l, n -> n.messageId, r.i("startid", 0), r.i("size", 10)))
			out.add(map("messageId", n.messageId, "orderId", n.orderId, "fromUserId", n.fromUserId, "userId", n.userId,
					"userType", n.userType, "type", n.type, "message", n.message, "createtime", n.createtime,
					"updatetime", n.createtime));
		return Envelopes.ok(out);
	}
}
