// Stands in for the app's server: its data, held in memory, loaded from seed.json, and what is computed from it.
package apistub;

import static apistub.Envelopes.map;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class State {
	public static final String FILES = "http://files.stub.example/files/";
	public static final String[] STATUS_NAMES = { "待抢单", "待选择", "已选定", "进行中", "办理中", "待确认", "待付款", "待评价", "已完成" };

	public static class User {
		public int userid, sex;
		public String telephone, password, nickname, username, headerpath, isvAccountId, devicenumber, createtime, updatetime;
		public double balance;
	}

	public static class Broker {
		public int brokerid, sex, level;
		public String username, telephone, headerpath, cityname;
		public double longitude, latitude;
	}

	public static class Address {
		public int addressid, userid;
		public String name, telephone, text, createtime, updatetime;
	}

	// status 1..9 (see STATUS_NAMES), -1 cancelled; type 1 text, 2 voice; ordertypeid 1 代办, 2 代购, 3 代送
	public static class Order {
		public int orderid, userid, ordertypeid = 2, type = 1, status = 1, advertId, addressId = -1, toAddressId = -1, redid;
		public Integer brokerid;
		public String descption, voicepath, cityname, address, getaddress = "", sendaddress = "";
		public String fromName, fromTelephone, fromAddress, toName, toTelephone, toAddress, createtime, updatetime;
		public double tip, fee, discount, red, latitude, longitude;
		public List<String> picpaths = new ArrayList<String>();
		public List<Integer> likes = new ArrayList<Integer>();
		public boolean cancelRequested;
	}

	public static class Bid {
		public int orderBrokerId, orderid, brokerid;
		public double longitude, latitude;
		public String createtime;
	}

	public static class Progress {
		public int progressId, orderid, orderStatus;
		public String content, userMsg, createtime;
	}

	public static class Comment {
		public int commentid, orderid, userid, pcommentid;
		public String context, sendtime;
	}

	// byBroker false: the user evaluated the broker; true: the broker evaluated the user
	public static class Evaluation {
		public int evaluateid, orderid, userid, brokerid;
		public boolean byBroker;
		public double point;
		public String content, createtime;
	}

	// status 0 usable, 1 used
	public static class Coupon {
		public int redid, userid, status;
		public double money;
		public String descption, starttime, endtime, createtime;
	}

	// status "0" new, "1" received, "2" used
	public static class RedEnvelope {
		public int userredid, userid, redid, typeid;
		public String rednumber, status, starttime, endtime, createtime;
	}

	// type 1 notice, 2 evaluation/dynamic
	public static class News {
		public int messageId, userId, fromUserId, orderId, userType, type;
		public String message, createtime;
	}

	public static class Favourite {
		public int colluserid, userid, brokerid;
		public String createtime;
	}

	public static class RechargePackage {
		public int listId, status;
		public String listCode, listDesc, createUser;
		public double amount, giveAmount;
		public long createTime, activeTimeBegin, activeTimeEnd;
	}

	// payWay 1 order, 0 recharge; payType 0 Alipay, 1 WeChat, 2 wallet; status 0 unpaid, 1 paid
	public static class PayRecord {
		public int payOrderId, orderId, userId, payType, payWay, redId, status;
		public String payOrderNo, createTime;
		public double amount;
	}

	public static class OrderType {
		public int ordertypeid;
		public String typename;
	}

	public static class Advert {
		public int advertid, type;
		public String picpath, url, descption, cityname, starttime, endtime;
	}

	public static class Version {
		public int versionId;
		public String versionCode, url, description, createtime;
	}

	public static class Feedback {
		public int id, userid;
		public String text, version, system, createtime;
	}

	public static class Complaint {
		public int id, orderid, userid;
		public String telephone, text, createtime;
	}

	public static class StoredFile {
		public String name, contentType;
		public byte[] data;
	}

	// seed
	public String city, hotline, terms;
	public Version version;
	public List<OrderType> orderTypes = new ArrayList<OrderType>();
	public List<Advert> adverts = new ArrayList<Advert>();
	public List<Broker> brokers = new ArrayList<Broker>();
	public List<User> users = new ArrayList<User>();
	public List<Address> addresses = new ArrayList<Address>();
	public List<Order> orders = new ArrayList<Order>();
	public List<Bid> bids = new ArrayList<Bid>();
	public List<Progress> progress = new ArrayList<Progress>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Evaluation> evaluations = new ArrayList<Evaluation>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<RedEnvelope> redEnvelopes = new ArrayList<RedEnvelope>();
	public List<News> messages = new ArrayList<News>();
	public List<Favourite> favourites = new ArrayList<Favourite>();
	public List<RechargePackage> rechargePackages = new ArrayList<RechargePackage>();
	public List<PayRecord> payRecords = new ArrayList<PayRecord>();
	// made at run time
	public List<Feedback> feedbacks = new ArrayList<Feedback>();
	public List<Complaint> complaints = new ArrayList<Complaint>();
	public transient List<String> deviceCodes = new ArrayList<String>();
	public transient Map<String, String> smsCodes = new HashMap<String, String>();
	public transient Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final transient Set<String> seedFiles = new HashSet<String>();
	private transient int seq = 1000;
	private final transient Random random = new Random();

	public static State load() {
		String path = System.getProperty("apistub.seed", "stubs/server/seed.json");
		try {
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			State s = new Gson().fromJson(text, State.class);
			Matcher m = Pattern.compile("/files/([^\"@]+)").matcher(text);
			while (m.find())
				s.seedFiles.add(m.group(1));
			s.afterLoad();
			return s;
		} catch (IOException e) {
			throw new RuntimeException("seed " + path, e);
		}
	}

	private void afterLoad() {
		deviceCodes = new ArrayList<String>();
		smsCodes = new HashMap<String, String>();
		files = new HashMap<String, StoredFile>();
		seq = 1000;
	}

	public synchronized int newId() {
		return ++seq;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String today() {
		return now().substring(0, 10);
	}

	// lookups

	public User user(int id) {
		for (User u : users)
			if (u.userid == id)
				return u;
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users)
			if (u.telephone != null && u.telephone.equals(phone))
				return u;
		return null;
	}

	public Broker broker(Integer id) {
		if (id != null)
			for (Broker b : brokers)
				if (b.brokerid == id)
					return b;
		return null;
	}

	public Order order(int id) {
		for (Order o : orders)
			if (o.orderid == id)
				return o;
		return null;
	}

	public Address address(int id) {
		for (Address a : addresses)
			if (a.addressid == id)
				return a;
		return null;
	}

	public Comment comment(int id) {
		for (Comment c : comments)
			if (c.commentid == id)
				return c;
		return null;
	}

	public Coupon coupon(int id) {
		for (Coupon c : coupons)
			if (c.redid == id)
				return c;
		return null;
	}

	public RechargePackage rechargePackage(int id) {
		for (RechargePackage p : rechargePackages)
			if (p.listId == id)
				return p;
		return null;
	}

	public Favourite favourite(int userid, int brokerid) {
		for (Favourite f : favourites)
			if (f.userid == userid && f.brokerid == brokerid)
				return f;
		return null;
	}

	public List<Progress> progressOf(int orderid) {
		List<Progress> l = new ArrayList<Progress>();
		for (Progress p : progress)
			if (p.orderid == orderid)
				l.add(p);
		return l;
	}

	public List<Bid> bidsOf(int orderid) {
		List<Bid> l = new ArrayList<Bid>();
		for (Bid b : bids)
			if (b.orderid == orderid)
				l.add(b);
		return l;
	}

	public Progress addProgress(Order o, String content, String userMsg) {
		Progress p = new Progress();
		p.progressId = newId();
		p.orderid = o.orderid;
		p.orderStatus = o.status;
		p.content = content;
		p.userMsg = userMsg;
		p.createtime = now();
		progress.add(p);
		return p;
	}

	// computed values

	public static String statusName(int status) {
		return status >= 1 && status <= STATUS_NAMES.length ? STATUS_NAMES[status - 1] : "已取消";
	}

	public String typeName(int ordertypeid) {
		for (OrderType t : orderTypes)
			if (t.ordertypeid == ordertypeid)
				return t.typename;
		return "";
	}

	public static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	// average of the users' evaluations of a broker
	public double brokerStars(int brokerid) {
		double sum = 0;
		int n = 0;
		for (Evaluation e : evaluations)
			if (!e.byBroker && e.brokerid == brokerid) {
				sum += e.point;
				n++;
			}
		return n == 0 ? 0 : round1(sum / n);
	}

	// average of the brokers' evaluations of a user
	public double userStars(int userid) {
		double sum = 0;
		int n = 0;
		for (Evaluation e : evaluations)
			if (e.byBroker && e.userid == userid) {
				sum += e.point;
				n++;
			}
		return n == 0 ? 0 : round1(sum / n);
	}

	// orders a broker has finished (confirmed by the user)
	public int brokerOrderCount(int brokerid) {
		int n = 0;
		for (Order o : orders)
			if (o.brokerid != null && o.brokerid == brokerid && o.status >= 7)
				n++;
		return n;
	}

	public int commentCount(int orderid) {
		int n = 0;
		for (Comment c : comments)
			if (c.orderid == orderid)
				n++;
		return n;
	}

	// UserInfo
	public Map<String, Object> userInfo(User u) {
		int count = 0;
		double tips = 0;
		for (Order o : orders)
			if (o.userid == u.userid && o.status >= 1) {
				count++;
				if (o.status >= 8)
					tips += o.tip;
			}
		return map("userid", u.userid, "user_tip", (int) tips, "username", u.username, "nickname", u.nickname,
				"telephone", u.telephone, "headerpath", u.headerpath, "sex", u.sex, "status", "1",
				"money", String.format(Locale.US, "%.2f", u.balance), "updatetime", u.updatetime, "createtime", u.createtime,
				"openAccountId", String.valueOf(u.userid), "isvAccountId", u.isvAccountId, "order_count", count);
	}

	// UserBean
	public Map<String, Object> userBean(int userid) {
		User u = user(userid);
		return map("userid", userid, "nickname", u == null ? "" : u.nickname, "headerpath", u == null ? null : u.headerpath);
	}

	// HuCircleInfo, as seen by the user viewer (0 = nobody); telephone is the broker's
	public Map<String, Object> circleInfo(Order o, int viewer) {
		User u = user(o.userid);
		Broker b = broker(o.brokerid);
		return map("orderid", o.orderid, "ordertypeid", o.ordertypeid, "userid", o.userid, "status", o.status,
				"statusname", statusName(o.status), "telephone", b == null ? null : b.telephone,
				"headerpath", u == null ? null : u.headerpath, "nickname", u == null ? "" : u.nickname,
				"createtime", o.createtime, "updatetime", o.updatetime,
				"sendaddress", o.sendaddress == null ? "" : o.sendaddress, "getaddress", o.getaddress == null ? "" : o.getaddress,
				"descption", o.descption, "voicepath", o.voicepath, "tip", o.tip, "typename", typeName(o.ordertypeid),
				"type", o.type, "zambiaCount", o.likes.size(), "commentCount", commentCount(o.orderid),
				"zambiastatus", viewer != 0 && o.likes.contains(viewer) ? 1 : 0, "commentstatus", 0,
				"picpaths", o.picpaths, "picpath", o.picpaths.isEmpty() ? null : o.picpaths.get(0));
	}

	// keyset paging: items ordered by id descending, id < startid when startid > 0
	public static <T> List<T> page(List<T> items, ToIntFunction<T> id, int startid, int size) {
		List<T> l = new ArrayList<T>();
		for (T t : items)
			if (startid <= 0 || id.applyAsInt(t) < startid)
				l.add(t);
		Collections.sort(l, Comparator.comparingInt(id).reversed());
		return l.size() > size && size > 0 ? new ArrayList<T>(l.subList(0, size)) : l;
	}

	// SMS gateway stand-in
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	public String newDeviceCode() {
		String code = String.format("DEV%d%04d", System.currentTimeMillis(), random.nextInt(10000));
		deviceCodes.add(code);
		return code;
	}

	// files

	public String storeFile(Req.FilePart p) {
		String ext = "bin";
		if (p.filename != null && p.filename.lastIndexOf('.') >= 0)
			ext = p.filename.substring(p.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		StoredFile f = new StoredFile();
		f.name = "up" + newId() + "." + ext;
		f.contentType = contentType(ext);
		f.data = p.data;
		files.put(f.name, f);
		return FILES + f.name;
	}

	// a stored file, or a placeholder made for a name the seed uses
	public StoredFile file(String name) {
		StoredFile f = files.get(name);
		if (f != null || !seedFiles.contains(name))
			return f;
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		f = new StoredFile();
		f.name = name;
		if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
			int c = name.hashCode() & 0xffffff;
			f.data = name.startsWith("advert") ? png(640, 260, c) : png(150, 150, c);
			f.contentType = "image/png";
		} else if (ext.equals("amr")) {
			f.data = silentAmr(3);
			f.contentType = contentType(ext);
		} else if (version != null && version.url != null && version.url.endsWith("/" + name)) {
			f.data = new byte[64 * 1024];
			for (int i = 0; i < f.data.length; i++)
				f.data[i] = (byte) (i * 31);
			f.contentType = contentType(ext);
		} else
			return null;
		return f;
	}

	static String contentType(String ext) {
		if (ext.equals("png"))
			return "image/png";
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("amr"))
			return "audio/amr";
		if (ext.equals("apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static byte[] silentAmr(int seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1), 0, 6);
		for (int i = 0; i < seconds * 50; i++) {
			out.write(0x3C);
			out.write(new byte[31], 0, 31);
		}
		return out.toByteArray();
	}

	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, k = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				raw[k++] = (byte) (rgb >> 16);
				raw[k++] = (byte) (rgb >> 8);
				raw[k++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		byte[] ihdr = { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16),
				(byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c }, 0, 4);
	}
}
