/*
 * Stand-in for the provider's server: the billing, sign-in and call-control service behind the
 * app (accounts, balance, callback calls, card recharge, daily sign-in rewards, caller-ID
 * service, contact backup, notices, configs and the push address). That service is not
 * rebuilt: this is a small HTTP server on loopback (the JDK's com.sun.net.httpserver) that
 * answers the app's GET requests from their parameters, with its state kept in memory.
 * It cannot ring phones (a callback request is recorded and answered as placed), it cannot
 * know the provider's signing keys (signatures are not checked; account and password md5 are),
 * and card orders stay unpaid: only test code may call setOrderPaid.
 *
 *     StandInServer server = StandInServer.start();   // 127.0.0.1, a free port
 *     DfineAction.uri_prefix = server.url();
 */
package com.velrilin.standin;

import com.quadalor.base.KcMd5;
import com.quadalor.base.KcRc4;
import com.quadalor.base.Resource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StandInServer implements HttpHandler {

	static class Account {
		String kcid, mobile, pwd;
		double basic = 0, gift = 5;
		List<String> calls = new ArrayList<String>();
		Set<String> checkins = new HashSet<String>();
		int displayStatus = 0, displayFlag = 2; // 来电显示: 0 未开通 1 开通 2 停止; 1 不续费 2 自动续费
		String renewal = "";
		JSONArray contacts = new JSONArray();
		JSONArray packages = new JSONArray();
	}

	/** 充值卡订单: 下单的账号和商品, 支付后入账 */
	static class Order {
		Account account;
		JSONObject goods;
		boolean paid;
	}

	private final HttpServer http;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final JSONArray notices = new JSONArray();
	private final Random random = new Random();
	private int nextId = 10000001;
	private int nextOrder = 1;
	/** 推送长连接的端口, startPush 时取得, default_config 下发给应用 */
	private int pushPort;

	private StandInServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.createContext("/wap/calllog", billPage());
		http.start();
		startPush();
		notices.put(new JSONObject().put("messageid", "1").put("messagetitle", "欢迎")
				.put("messagebody", "欢迎使用本软件, 签到可领取免费通话时长。").put("messagelink", "").put("messagebuttontext", "知道了")
				.put("messagelinktype", ""));
	}

	public static StandInServer start() {
		try {
			return new StandInServer();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		stopPush();
	}

	/** 建一个已有账号, 返回其 kcid */
	public synchronized String addAccount(String mobile, String pwd) {
		Account a = new Account();
		a.kcid = String.valueOf(nextId++);
		a.mobile = mobile;
		a.pwd = pwd;
		accounts.put(a.kcid, a);
		return a.kcid;
	}

	/** 计费: 只有测试代码可以把订单设为已支付; 商品金额记入基本账户, 商品成为账号的套餐 */
	public synchronized void setOrderPaid(String orderId) throws Exception {
		Order o = orders.get(orderId);
		if (o == null || o.paid) {
			return;
		}
		o.paid = true;
		double price = Integer.parseInt(o.goods.getString("price")) / 100.0;
		o.account.basic += price;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		o.account.packages.put(new JSONObject().put("packagename", o.goods.getString("name"))
				.put("eff_time", day.format(new Date()))
				.put("exp_time", day.format(new Date(System.currentTimeMillis() + 30L * 86400000L)))
				.put("call_time", String.valueOf((int) (price / 0.1))));
	}

	public void handle(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
			}
			String path = ex.getRequestURI().getPath().replaceAll("^/|/$", "");
			String text;
			if (path.startsWith("wap/")) {
				// 配置里下发的网页地址(资费、帮助、充值记录等)
				text = "<html><body><h3>" + path.substring(4) + "</h3></body></html>";
			} else {
				synchronized (this) {
					text = answer(path, p).toString();
				}
			}
			byte[] body = text.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type",
					(path.startsWith("wap/") ? "text/html" : "application/json") + "; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception e1) {
				// ignore
			}
		} finally {
			ex.close();
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject().put("result", "0");
		if (path.equals("mobile/register")) {
			String phone = str(p, "phone");
			if (phone.length() > 0 && !phone.matches("1\\d{10}")) {
				return fail("-4", "手机号码格式不正确");
			}
			if (phone.length() > 0 && byMobile(phone) != null) {
				return fail("-3", "该手机号已注册");
			}
			String pwd = String.valueOf(100000 + random.nextInt(900000));
			Account a = accounts.get(addAccount(phone, pwd));
			return r.put("kcid", a.kcid).put("pwd", pwd).put("mobile", phone)
					.put("reason", "注册成功,赠送" + (int) a.gift + "元话费!您的账号:" + a.kcid + ",密码:" + pwd);
		} else if (path.equals("mobile/login")) {
			Account a = accounts.get(str(p, "account"));
			if (a == null) {
				a = byMobile(str(p, "account"));
			}
			if (a == null) {
				return fail("-2", "账号不存在");
			}
			if (!KcMd5.md5(a.pwd).equals(str(p, "pwd"))) {
				return fail("-1", "密码错误");
			}
			return r.put("kcid", a.kcid).put("mobile", a.mobile).put("reason", "登录成功");
		} else if (path.equals("mobile/findpassword")) {
			Account a = byMobile(str(p, "phone"));
			return a == null ? fail("-2", "该手机号未注册") : r.put("reason", "密码已通过短信发送到" + a.mobile);
		} else if (path.equals("mobile/recordinstall") || path.equals("sas/cpcactive")) {
			// 安装按设备(maci)和账号记录, 每台只记一次
			boolean known = !installs.add(str(p, "maci") + "/" + str(p, "uid"));
			if (path.equals("sas/cpcactive")) {
				return r.put("invited", "0").put("invitedway", "cpc").put("invitedflag", known ? "0" : "1")
						.put("recordinstall", false);
			}
			return r.put("reason", known ? "该设备已记录过安装" : "已记录第" + installs.size() + "次安装");
		} else if (path.equals("mobile/feedback")) {
			record(feedbacks, str(p, "uid")).put(new JSONObject().put("push_id", str(p, "push_id"))
					.put("ext_flag", str(p, "ext_flag")));
			return r.put("reason", "已收到反馈");
		} else if (path.equals("mobile/countaction")) {
			JSONArray data = new JSONArray(p.containsKey("data") ? p.get("data") : "[]");
			JSONArray counts = record(countData, str(p, "uid"));
			for (int i = 0; i < data.length(); i++) {
				counts.put(data.get(i));
			}
			return r.put("reason", "已记录" + data.length() + "条统计");
		} else if (path.equals("mobile/loadnotice")) {
			return r.put("notices", undelivered(str(p, "uid")));
		} else if (path.equals("mobile/upgrade")) {
			boolean newer = newerThan(latestVersion, str(p, "v"));
			return r.put("version", latestVersion).put("update_info", newer ? latestInfo : "")
					.put("url", newer ? latestUrl : "");
		} else if (path.equals("mobile/traceorder")) {
			JSONArray list = new JSONArray();
			// order_list 在应用里已经 URLEncode 过一次
			for (String id : URLDecoder.decode(str(p, "order_list"), "UTF-8").split("\\|")) {
				if (orders.containsKey(id)) {
					list.put(new JSONObject().put("orderid", id).put("res", orders.get(id).paid ? "0" : "1"));
				}
			}
			return r.put("order_list", list);
		} else if (path.equals("appserver/default_config")) {
			return r.put("jkey_tcp_host", "127.0.0.1").put("jkey_tcp_port", String.valueOf(pushPort))
					.put("service_phone", "4000000000");
		} else if (path.equals("term_conf/goods_cfg")) {
			return r.put("RechargeNewGoodsInfo", goods().toString()).put("jkey_rechargetips", "充值卡充值成功后余额即时到账")
					.put("pay_info", "支持移动、联通、电信充值卡").put("favourable_info", "充值即送话费");
		} else if (path.equals("appserver/template_config")) {
			return r.put("sms_template", "Hi,我在用这款网络电话,国内通话低至4分,推荐你也来试试!");
		} else if (path.equals("appserver/service_config")) {
			String web = url() + "/wap/";
			return r.put("service_phone", "4000000000").put("vip_center_onshow", "yes").put("vip_center_info", "VIP会员中心")
					.put("vip_center_desc", "开通VIP享受更低资费").put("vip_center_url", web + "vip_center").put("friend_onshow", "yes").put("friend_title", "邀请好友")
					.put("friend_promot", "每邀请一位好友送5元").put("friend_headline", "邀请好友赚话费")
					.put("friend_detail", "1. 选择好友发送短信邀请\n2. 好友通过短信中的地址注册\n3. 好友注册成功后, 您可获得5元话费").put("pay_log", web + "pay_log")
					.put("pay_onshow", "yes").put("account_details", web + "account_details")
					.put("account_details_onshow", "yes").put("jkey_url_tariff", web + "tariff")
					.put("jkey_url_help", web + "help").put("jkey_url_charge", web + "charge")
					.put("RegAwardSwitch", true).put("RegAwardTip", "新用户注册送话费").put("RegSurplus", "7");
		} else if (path.equals("appserver/checkin_config")) {
			return r.put("sign_onshow", "y");
		}
		// 以下接口需要账号和密码
		Account a = accounts.get(first(p, "kcid", "uid", "account"));
		if (a == null) {
			return fail("-2", "账号不存在");
		}
		if (path.equals("order/charge")) {
			if (str(p, "cardno").length() == 0 || str(p, "cardpwd").length() == 0) {
				return fail("-1", "请输入充值卡号和密码");
			}
			Order o = new Order();
			o.account = a;
			JSONArray goods = goods();
			for (int i = 0; i < goods.length(); i++) {
				if (goods.getJSONObject(i).getString("goods_id").equals(str(p, "goodsid"))) {
					o.goods = goods.getJSONObject(i);
				}
			}
			if (o.goods == null) {
				return fail("-1", "商品不存在");
			}
			String id = "O" + (nextOrder++);
			orders.put(id, o);
			return r.put("orderid", id).put("reason", "订单已提交,正在处理");
		}
		if (!KcMd5.md5(a.pwd).equals(first(p, "pwd", "md5psw"))) {
			return fail("-1", "密码错误");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (path.equals("mobile/search_balance")) {
			return r.put("basicbalance", money(a.basic)).put("giftbalance", money(a.gift))
					.put("balance", money(a.basic + a.gift)).put("valid_date", "2099-12-31")
					.put("vip_validtime", "").put("calltime", String.valueOf((int) ((a.basic + a.gift) / 0.1)))
					.put("balance_info", "").put("packagelist", a.packages);
		} else if (path.equals("mobile/call")) {
			if (str(p, "called_number").length() == 0) {
				return fail("-5", "被叫号码不能为空");
			}
			if (a.basic + a.gift <= 0) {
				return fail("-6", "余额不足,请充值");
			}
			a.calls.add(str(p, "called_number"));
			return r.put("reason", "回拨成功,请注意接听来电");
		} else if (path.equals("mobile/sign_in_front")) {
			String days = a.checkins.isEmpty() ? "" : ", 已累计签到" + a.checkins.size() + "天";
			return r.put("sign_header", "每日签到送话费").put("sign_explain",
					(a.checkins.contains(today) ? "今天已经签到过了" : "每天签到一次, 赠送5分钟通话时长") + days)
					.put("sign_mode", "1");
		} else if (path.equals("appserver/checkin")) {
			boolean again = a.checkins.contains(today);
			if (!again) {
				a.checkins.add(today);
				a.gift += 0.5;
			}
			JSONObject s = new JSONObject().put("total_day", String.valueOf(a.checkins.size()))
					.put("present_minute", "5").put("sign_sun_awards", "我今天签到领取了5分钟免费通话!")
					.put("sign_result", again ? "今天已经签到过了" : "签到成功, 获赠5分钟通话")
					.put("order", "").put("stat", "累计签到" + a.checkins.size() + "天");
			return r.put("result", again ? "1" : "0").put("sign_result", s);
		} else if (path.equals("mobile/openservice")) {
			String op = str(p, "operate");
			if (op.equals("open")) {
				if (a.basic + a.gift < 5) {
					return fail("-1", "余额不足,请充值后开通");
				}
				a.gift -= 5;
				a.displayStatus = 1;
				a.displayFlag = 2;
				a.renewal = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
			} else if (op.equals("cancel") || op.equals("recover")) {
				a.displayFlag = op.equals("cancel") ? 1 : 2;
			} else if (op.equals("stop")) {
				a.displayStatus = 2;
			}
			return r.put("status", String.valueOf(a.displayStatus)).put("flag", String.valueOf(a.displayFlag))
					.put("renewal_time", a.renewal).put("reason", "操作成功");
		} else if (path.equals("mobile/backup_conacts")) {
			a.contacts = new JSONArray(p.containsKey("contacts") ? p.get("contacts") : "[]");
			return r.put("num", a.contacts.length()).put("reason", "成功备份" + a.contacts.length() + "个联系人");
		} else if (path.equals("mobile/renew_contacts")) {
			return r.put("contacts", a.contacts).put("reason", "成功恢复" + a.contacts.length() + "个联系人");
		}
		// 修改密码、绑定手机 (账号界面)
		if (path.equals("mobile/updatepwd")) {
			if (str(p, "newpwd").length() < 6) {
				return fail("-3", "新密码至少6位");
			}
			a.pwd = str(p, "newpwd");
			return r.put("reason", "密码修改成功");
		} else if (path.equals("mobile/rebind")) {
			String phone = str(p, "phone");
			if (!phone.matches("1\\d{10}")) {
				return fail("-4", "手机号码格式不正确");
			}
			if (byMobile(phone) != null && byMobile(phone) != a) {
				return fail("-3", "该手机号已绑定其他账号");
			}
			a.mobile = phone;
			return r.put("reason", "绑定成功");
		}
		return fail("-100", "未知接口 " + path);
	}

	/** 话单页 /wap/calllog/userId/<kcid>/pwd/<md5密码>/key/<签名>: 列出替身为该账号发起的回拨 */
	private HttpHandler billPage() {
		return new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String[] seg = ex.getRequestURI().getPath().split("/");
					String id = "", pwd = "";
					for (int i = 0; i + 1 < seg.length; i++) {
						if (seg[i].equals("userId")) {
							id = seg[i + 1];
						} else if (seg[i].equals("pwd")) {
							pwd = seg[i + 1];
						}
					}
					StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>话单查询</title></head><body>");
					synchronized (StandInServer.this) {
						Account a = accounts.get(id);
						if (a == null || !KcMd5.md5(a.pwd).equals(pwd)) {
							html.append("<p>账号或密码错误</p>");
						} else {
							html.append("<h3>账号 ").append(a.kcid).append(" 的话单</h3><ol>");
							for (String number : a.calls) {
								html.append("<li>回拨 ").append(number.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
							}
							html.append(a.calls.isEmpty() ? "</ol><p>暂无通话记录</p>" : "</ol>");
						}
					}
					byte[] body = html.append("</body></html>").toString().getBytes("UTF-8");
					ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				} catch (Exception e) {
					// 出错时页面为空
				} finally {
					ex.close();
				}
			}
		};
	}

	// ---- 通知逐条只下发一次(客户端自己保存); 新版本发布信息 ----
	private final Set<String> delivered = new HashSet<String>();
	private String latestVersion = "", latestInfo = "", latestUrl = "";

	/** 发布一个新版本: 低于它的客户端检查更新时得到更新说明和下载地址 */
	public synchronized void publishVersion(String version, String info, String url) {
		latestVersion = version;
		latestInfo = info;
		latestUrl = url;
	}

	private JSONArray undelivered(String uid) throws Exception {
		JSONArray fresh = new JSONArray();
		for (int i = 0; i < notices.length(); i++) {
			if (delivered.add(uid + "/" + notices.getJSONObject(i).getString("messageid"))) {
				fresh.put(notices.get(i));
			}
		}
		return fresh;
	}

	private static boolean newerThan(String latest, String current) {
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	// ---- 安装、反馈、访问统计的记录 ----
	private final Set<String> installs = new HashSet<String>();
	private final Map<String, JSONArray> feedbacks = new HashMap<String, JSONArray>();
	private final Map<String, JSONArray> countData = new HashMap<String, JSONArray>();

	/** 账号在 records 中的记录, 没有时新建 */
	private static JSONArray record(Map<String, JSONArray> records, String uid) {
		if (!records.containsKey(uid)) {
			records.put(uid, new JSONArray());
		}
		return records.get(uid);
	}

	private Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (mobile.length() > 0 && mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	/** term_conf/goods_cfg 下发的商品 */
	private static JSONArray goods() throws Exception {
		JSONArray goods = new JSONArray();
		goods.put(goods(1, "101", "y", "30元套餐", "充30元送10元", "3000"));
		goods.put(goods(2, "102", "n", "50元套餐", "充50元送20元", "5000"));
		goods.put(goods(3, "103", "n", "100元套餐", "充100元送50元", "10000"));
		return goods;
	}

	private static JSONObject goods(int sort, String id, String rec, String name, String des, String price)
			throws Exception {
		return new JSONObject().put("sort_id", sort).put("bid", "charge").put("goods_id", id).put("recommend_flag", rec)
				.put("name", name).put("des", des).put("price", price).put("buy_limit", "0").put("goods_type", "1")
				.put("total_flag", "n");
	}

	private static JSONObject fail(String result, String reason) throws Exception {
		return new JSONObject().put("result", result).put("reason", reason);
	}

	private static String str(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.containsKey(key)) {
				return p.get(key);
			}
		}
		return "";
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	// ---- Push channel: the TCP push server on loopback. A pack is an 8-byte header
	// (0x20, logId, lordFunction, timeFunction, serial, body length; big-endian) and a body, RC4
	// when logId is 1: the app encrypts with Resource.Tcp_key and reads with the key written in
	// KcPacketReader, so this side reads with the first and writes with PUSH_WRITE_KEY.
	//     server.queueNotice(kcid, json);  // a push message (lordFunction 6) for an account
	//     server.kick(kcid);               // the kick-out pack on the account's open channel
	private static final String PUSH_WRITE_KEY = "RC4_KEY_PLACEHOLDER";
	private ServerSocket pushServer;
	private final Map<String, List<String>> pushQueue = new HashMap<String, List<String>>();
	private final Map<String, Socket> pushOnline = new HashMap<String, Socket>();
	/** Every accepted connection, closed by stopPush. */
	private final List<Socket> pushSockets = new ArrayList<Socket>();
	private int pushSerial;

	private void startPush() throws IOException {
		pushServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pushPort = pushServer.getLocalPort();
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = pushServer.accept();
						synchronized (StandInServer.this) {
							pushSockets.add(s);
						}
						Thread session = new Thread(new Runnable() {
							public void run() {
								pushSession(s);
							}
						}, "standin-push-session");
						session.setDaemon(true);
						session.start();
					}
				} catch (IOException e) {
					// closed by stopPush
				}
			}
		}, "standin-push");
		accept.setDaemon(true);
		accept.start();
	}

	private synchronized void stopPush() {
		try {
			pushServer.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket s : pushSockets) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		pushSockets.clear();
		pushOnline.clear();
	}

	/** Queues a push message (the JSON body the app reads) for an account; sent at once when it is online. */
	public synchronized void queueNotice(String kcid, String json) {
		List<String> queue = pushQueue.get(kcid);
		if (queue == null) {
			pushQueue.put(kcid, queue = new ArrayList<String>());
		}
		queue.add(json);
		sendQueued(kcid);
	}

	/** Sends the kick-out pack on the account's channel; false when it has none. */
	public synchronized boolean kick(String kcid) {
		Socket s = pushOnline.remove(kcid);
		return s != null && sendPack(s, 0, 3, "{\"result\":\"0\"}");
	}

	private void sendQueued(String kcid) {
		Socket s = pushOnline.get(kcid);
		List<String> queue = s == null ? null : pushQueue.remove(kcid);
		for (int i = 0; queue != null && i < queue.size(); i++) {
			sendPack(s, 6, 1, queue.get(i));
		}
	}

	/** Closes the account's channel from this side, as a server going down does; false when it has none. */
	public synchronized boolean drop(String kcid) {
		Socket s = pushOnline.remove(kcid);
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		return s != null;
	}

	/** When set, each later pack goes in three writes 100 ms apart, split inside the header and the body, as TCP may deliver it. */
	public volatile boolean splitPacks;

	/** Writes one pack in a single write, or in three when splitPacks is set. */
	private synchronized boolean sendPack(Socket s, int lord, int time, String json) {
		byte[] body = KcRc4.encry_RC4_byte(json, PUSH_WRITE_KEY);
		pushSerial++;
		byte[] pack = new byte[8 + body.length];
		byte[] head = { 0x20, 1, (byte) lord, (byte) time, (byte) (pushSerial >> 8), (byte) pushSerial,
				(byte) (body.length >> 8), (byte) body.length };
		System.arraycopy(head, 0, pack, 0, 8);
		System.arraycopy(body, 0, pack, 8, body.length);
		int from = 0;
		try {
			OutputStream out = s.getOutputStream();
			for (int to : splitPacks ? new int[] { 4, 8 + body.length / 2, pack.length } : new int[] { pack.length }) {
				if (from > 0) {
					Thread.sleep(100);
				}
				out.write(pack, from, to - from);
				out.flush();
				from = to;
			}
			return true;
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}

	/** One app connection: the login pack (uid and plain password), pings, until the app closes it. */
	private void pushSession(Socket s) {
		String kcid = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[8];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[((head[6] & 0xff) << 8) | (head[7] & 0xff)];
				in.readFully(body);
				String text = head[1] == 1 ? KcRc4.decry_RC4(body, Resource.Tcp_key) : new String(body, "UTF-8");
				if (head[2] == 0 && head[3] == 1) {
					JSONObject login = new JSONObject(text);
					synchronized (this) {
						Account a = accounts.get(login.optString("uid"));
						boolean ok = a != null && a.pwd.equals(login.optString("password"));
						if (ok) {
							kcid = a.kcid;
							pushOnline.put(kcid, s);
						}
						sendPack(s, 0, 1, ok ? "{\"result\":\"0\",\"sid\":\"" + pushSerial + "\"}" : "{\"result\":\"1\"}");
						if (ok) {
							sendQueued(kcid);
						}
					}
				} else if (head[2] == 0 && head[3] == 2) {
					sendPack(s, 0, 2, "{\"result\":\"0\"}");
				}
			}
		} catch (Exception e) {
			// the app closed its channel
		} finally {
			synchronized (this) {
				if (kcid != null && pushOnline.get(kcid) == s) {
					pushOnline.remove(kcid);
				}
				pushSockets.remove(s);
			}
			try {
				s.close();
			} catch (IOException e) {
				// gone
			}
		}
	}
}
