package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the backend's command handlers: answers si/cd on /portal/android20.do with the
 * <response> the app's responsers and web-interface classes parse (never an XML declaration),
 * and serves the update file under /update/ (whole, or one byte range of it).
 */
class Portal implements HttpHandler {
	private final Map<String, Object> s;
	private final Map<String, String> cfg;
	private final Map<String, Map<String, String>> acc;
	private final Map<String, Map<String, String>> cards;
	private final Map<String, List<Map<String, String>>> book;
	private final List<String> tpl;
	private final Random random = new Random();

	@SuppressWarnings("unchecked")
	Portal(Map<String, Object> state) {
		s = state;
		cfg = Backend.cfg(s);
		acc = Backend.accounts(s);
		cards = (Map<String, Map<String, String>>) s.get("cards");
		book = (Map<String, List<Map<String, String>>>) s.get("book");
		tpl = (List<String>) s.get("tpl");
	}

	/** A refused request: error code and the description the app shows. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	public void handle(HttpExchange x) throws IOException {
		byte[] out;
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		if (x.getRequestURI().getPath().startsWith("/update/")) {
			File f = new File(cfg.getOrDefault("update.file", ""));
			type = "application/vnd.android.package-archive";
			if (f.isFile() && x.getRequestURI().getPath().equals("/update/" + f.getName())) {
				out = Files.readAllBytes(f.toPath());
				String range = x.getRequestHeaders().getFirst("Range");
				if (range != null && range.matches("bytes=\\d+-\\d*")) {
					// one part of a download in parts ("bytes=from-[to]")
					String[] r = range.substring(6).split("-", -1);
					int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(r[1]), out.length - 1);
					x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
					out = java.util.Arrays.copyOfRange(out, from, to + 1);
					status = 206;
				}
			} else {
				status = 404;
				out = new byte[0];
			}
		} else {
			Map<String, String> p = new HashMap<String, String>();
			params(p, x.getRequestURI().getRawQuery());
			params(p, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String reply;
			try {
				synchronized (s) {
					reply = answer(p.get("si") + "/" + p.get("cd"), p);
				}
			} catch (Fail f) {
				reply = response(f.code, f.getMessage(), "", "");
			}
			out = reply.getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	/** "k=v&k=v" (or "&k=v...") as the app sends it: nothing is URL-encoded. */
	private static void params(Map<String, String> p, String raw) {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
	}

	private String answer(String cmd, Map<String, String> p) {
		String[] ap = Wire.dec(p.get("ap")).split(",", -1);
		String pc = Wire.dec(p.get("pc"));
		Map<String, String> me;
		StringBuilder body = new StringBuilder();
		switch (cmd) {
		case "6/0001": {
			String phone = p.getOrDefault("pn", "");
			if (phone.isEmpty()) {
				throw new Fail(-1000, "请输入手机号码");
			}
			if (byPhone(phone) != null) {
				throw new Fail(-1000, "该手机号码已注册，请使用账号登录或找回密码");
			}
			String account;
			do {
				account = String.valueOf(10000000 + random.nextInt(90000000));
			} while (acc.containsKey(account));
			String pwd = String.format("%06d", random.nextInt(1000000));
			acc.put(account, Backend.rec("id", account, "pwd", pwd, "phone", phone, "bal", cfg.get("register.balance"),
					"nick", "", "role", "", "ref", "", "level", "0"));
			Backend.xmpp(cfg, account, pwd, null);
			return response(0, "注册成功！*您的账号：" + account + "*您的密码：" + pwd + "*请牢记您的账号和密码。",
					attr("account", account) + attr("pwd", pwd) + attr("userLevel", "0"), "");
		}
		case "16/0001": {
			me = auth(ap[0], ap.length > 1 ? ap[1] : "");
			String attrs = attr("sut", "") + attr("updateVersion", "") + attr("updateUrl", "") + attr("updateInfo", "");
			String v = cfg.getOrDefault("update.version", "");
			if (!v.isEmpty() && newer(v, p.getOrDefault("vi", ""))) {
				attrs = attr("sut", cfg.get("update.sut")) + attr("updateVersion", v) + attr("updateInfo", cfg.get("update.info"))
						+ attr("updateUrl", "http://" + cfg.get("update.host") + "/update/" + new File(cfg.get("update.file")).getName());
			}
			return response(0, "登录成功", attrs + attr("pinfo", "") + attr("userLevel", me.get("level")), "");
		}
		case "6/0020": {
			String id = ap[0];
			if ("1".equals(p.get("lw"))) {
				id = byPhone(ap[0]);
			}
			me = auth(id == null ? "" : id, ap.length > 1 ? ap[1] : "");
			return response(0, "成功", attr("userLevel", me.get("level")) + attr("leavemoney", me.get("bal"))
					+ attr("accountid", me.get("id")) + attr("phone", me.get("phone")),
					server(1, cfg.get("sip.host"), cfg.get("sip.port")) + server(2, cfg.get("im.host"), cfg.get("im.port")));
		}
		case "6/0007":
			me = auth(ap);
			return response(0, "", attr("userLevel", me.get("level")),
					"<contentText>" + text("您的账户余额：" + me.get("bal") + "元\n" + cfg.get("news")) + "</contentText>");
		case "6/0008":
			me = auth(ap);
			if (ap.length < 3 || ap[2].isEmpty()) {
				throw new Fail(-1000, "新密码不能为空");
			}
			Backend.xmpp(cfg, me.get("id"), me.get("pwd"), ap[2]);
			me.put("pwd", ap[2]);
			return response(0, "密码修改成功，请牢记您的新密码。", "", "");
		case "6/0009":
		case "6/0010": {
			String account = byPhone(p.getOrDefault("pn", ""));
			if (account == null) {
				throw new Fail(-1003, "该手机号码尚未注册");
			}
			if (cmd.equals("6/0009")) {
				return response(0, "系统将把账号和密码以短信发送到手机" + p.get("pn") + "，确定找回吗？", "", "");
			}
			record("sms", "system|" + p.get("pn") + "|您的账号：" + account + "，密码：" + acc.get(account).get("pwd"));
			return response(0, "您的账号和密码已发送到手机" + p.get("pn") + "，请注意查收。", "", "");
		}
		case "7/0001":
			me = auth(ap);
			return response(0, "", attr("recommentdedAccount", me.get("ref")), "");
		case "7/0002":
			me = auth(ap);
			if (!acc.containsKey(pc)) {
				throw new Fail(-1003, "推荐人账号不存在");
			}
			if (pc.equals(me.get("id"))) {
				throw new Fail(-1000, "不能推荐自己");
			}
			me.put("ref", pc);
			return response(0, "推荐人设置成功", "", "");
		case "7/0003":
			auth(ap);
			return response(0, "", "", cfg.get("recommend"));
		case "7/0004":
			auth(ap);
			return response(0, cfg.get("offers"), "", "");
		case "6/0003": {
			auth(ap);
			String types = cfg.get("cardtypes");
			if (!"1".equals(p.get("ct"))) {
				types = types.replaceAll("<cardAccount\\b[^>]*/>", "");
			}
			return response(0, "", "", "delivery".equals(cfg.get("cards.mode")) ? cfg.get("delivery") : types);
		}
		case "6/0004": {
			boolean other = "1".equals(p.get("ct"));
			me = find(ap[0]);
			if (me == null || ap.length < (other ? 4 : 3)) {
				throw new Fail(-1003, "账号不存在");
			}
			String[] card = ap[other ? 2 : 1].split("\\*", -1);
			return charge(me, other ? ap[1] : null, card[0], card.length > 1 ? card[1] : "", ap[other ? 3 : 2], pc);
		}
		case "6/0005": {
			me = auth(ap);
			String[] f = pc.split(",");
			Map<String, String> v = fields(f);
			return charge(me, "1".equals(p.get("ct")) ? v.getOrDefault("account", "") : null, v.get("num"), v.get("amount"), v.get("pwd"), f[0]);
		}
		case "6/0006":
			me = auth(ap);
			record("delivery", me.get("id") + "|" + pc);
			return response(0, "送卡上门申请已提交，工作人员将尽快与您联系。", "", "");
		case "6/0011": {
			me = auth(ap);
			String[] f = pc.split(",", -1);
			if (f.length < 3 || find(f[1]) == null) {
				throw new Fail(-1003, "转账通知中的账号不存在");
			}
			record("transfer", me.get("id") + "|" + pc);
			return response(0, "转账通知已提交，款项到账后将为账户" + f[1] + "充值" + f[2] + "元。", "", "");
		}
		case "14/0005": {
			String t = cfg.get("help." + p.get("id"));
			if (t == null) {
				throw new Fail(-1000, "没有该帮助信息");
			}
			return response(0, "", "", "<contentText>" + text(t) + "</contentText>");
		}
		case "9/0001": {
			auth(ap);
			List<String> msgs = new ArrayList<String>();
			for (String t : tpl) {
				if (t.startsWith(p.get("z") + "|")) {
					msgs.add(t.substring(t.indexOf('|') + 1));
				}
			}
			int size = Integer.parseInt(cfg.get("templates.page"));
			int g = Integer.parseInt(p.getOrDefault("g", "0"));
			if (g < 0 || g * size >= msgs.size()) {
				throw new Fail(-1000, "没有更多短信了");
			}
			body.append("<title totalGroup=\"" + (msgs.size() + size - 1) / size + "\" totalNum=\"" + msgs.size() + "\"/>");
			for (String m : msgs.subList(g * size, Math.min(msgs.size(), g * size + size))) {
				body.append("<msg" + attr("message", m) + "/>");
			}
			return response(0, "", "", body.toString());
		}
		case "9/0008": {
			me = auth(ap);
			int n = 0;
			for (String to : p.getOrDefault("pa", "").split(",")) {
				if (!to.isEmpty()) {
					record("sms", me.get("id") + "|" + to + "|" + pc);
					n++;
				}
			}
			if (n == 0) {
				throw new Fail(-1000, "请输入收件人");
			}
			return response(0, "短信发送成功", "", "");
		}
		case "5/0001":
			me = auth(ap);
			if (ap.length < 4) {
				throw new Fail(-1000, "请输入被叫号码");
			}
			record("callback", me.get("id") + "|" + ap[2] + "|" + String.join(",", java.util.Arrays.copyOfRange(ap, 3, ap.length)));
			return response(0, "回拨请求已受理，系统将先呼叫您的手机" + ap[2] + "，请注意接听。", "", "");
		case "19/0001":
			me = auth(ap);
			book.put(me.get("id"), Wire.contacts(pc));
			return response(0, "上传成功", "", "");
		case "19/0002":
			me = auth(ap);
			for (Map<String, String> c : book.getOrDefault(me.get("id"), new ArrayList<Map<String, String>>())) {
				body.append("<contact" + attr("fn", c.get("fn")) + attr("ln", c.get("ln")) + (c.get("email") == null ? "" : attr("email", c.get("email"))) + ">");
				for (String pn : c.get("phones").split(",")) {
					body.append(pn.isEmpty() ? "" : "<phone" + attr("pn", pn) + "/>");
				}
				body.append("</contact>");
			}
			return response(0, "", "", body.toString());
		case "21/0101":
		case "21/0901": {
			me = auth(ap);
			String mine = me.get("id");
			for (String a : acc.keySet()) {
				Map<String, String> o = acc.get(a);
				boolean hit = cmd.equals("21/0101") ? phones(mine).contains(Wire.phoneKey(o.get("phone")))
						: phones(a).contains(Wire.phoneKey(me.get("phone")));
				if (!a.equals(mine) && hit) {
					String nick = o.get("nick").isEmpty() ? a : o.get("nick");
					body.append("<vcard" + attr("account", a) + attr("nickname", nick)
							+ (cmd.equals("21/0101") ? attr("phone", Wire.encryptPhone(o.get("phone"))) : "") + attr("role", o.get("role")) + "/>");
				}
			}
			return response(0, "", "", body.toString());
		}
		case "21/0104": {
			me = auth(ap);
			String peer = p.getOrDefault("pa", "");
			if (!acc.containsKey(peer)) {
				throw new Fail(-1003, "对方账号不存在");
			}
			int i = pc.indexOf("|SMS:");
			record("chat", me.get("id") + "|" + peer + "|" + (i < 0 ? pc : pc.substring(i + 5)));
			return response(0, "发送成功", "", "");
		}
		default:
			throw new Fail(-1000, "不支持的请求");
		}
	}

	/** Tops up the target (account or phone; null = the payer) with a card of the given type, once. */
	private String charge(Map<String, String> payer, String target, String num, String amount, String pwd, String type) {
		Map<String, String> to = target == null ? payer : find(target);
		if (to == null) {
			throw new Fail(-1003, "充值账号不存在");
		}
		Map<String, String> c = num == null ? null : cards.get(num);
		if (c == null || !c.get("pwd").equals(pwd) || !c.get("type").equals(type)) {
			throw new Fail(-1000, "充值卡卡号或密码错误");
		}
		if (!c.get("used").isEmpty()) {
			throw new Fail(-1000, "该充值卡已被使用");
		}
		BigDecimal value = new BigDecimal(c.get("amount"));
		if (amount == null || !amount.matches("\\d+(\\.\\d+)?") || value.compareTo(new BigDecimal(amount)) != 0) {
			throw new Fail(-1000, "充值金额与充值卡面额不符");
		}
		c.put("used", to.get("id"));
		to.put("bal", new BigDecimal(to.get("bal")).add(value).setScale(2).toPlainString());
		to.put("level", "1");
		return response(0, "充值成功，已为账户" + to.get("id") + "充值" + value.setScale(2).toPlainString() + "元。",
				attr("userLevel", payer.get("level")), "");
	}

	private Map<String, String> auth(String[] ap) {
		return auth(ap[0], ap.length > 1 ? ap[1] : "");
	}

	private Map<String, String> auth(String account, String pwd) {
		Map<String, String> a = acc.get(account);
		if (a == null) {
			throw new Fail(-1003, "账号不存在");
		}
		if (!a.get("pwd").equals(pwd)) {
			throw new Fail(-1001, "密码错误");
		}
		return a;
	}

	/** By account, else by phone. */
	private Map<String, String> find(String id) {
		String a = acc.containsKey(id) ? id : byPhone(id);
		return a == null ? null : acc.get(a);
	}

	private String byPhone(String phone) {
		for (Map.Entry<String, Map<String, String>> e : acc.entrySet()) {
			if (!phone.isEmpty() && Wire.phoneKey(e.getValue().get("phone")).equals(Wire.phoneKey(phone))) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The phone keys in an account's uploaded address book. */
	private Set<String> phones(String account) {
		Set<String> set = new HashSet<String>();
		for (Map<String, String> c : book.getOrDefault(account, new ArrayList<Map<String, String>>())) {
			for (String pn : c.get("phones").split(",")) {
				set.add(Wire.phoneKey(pn));
			}
		}
		set.remove("");
		return set;
	}

	/** "idx*value" items after the first one. */
	private static Map<String, String> fields(String[] f) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 1; i < f.length; i++) {
			int k = f[i].indexOf('*');
			if (k > 0) {
				m.put(f[i].substring(0, k), f[i].substring(k + 1));
			}
		}
		return m;
	}

	private void record(String kind, String line) {
		Backend.log(s).computeIfAbsent(kind, k -> new ArrayList<String>()).add(line);
	}

	private static boolean newer(String update, String installed) {
		try {
			return Long.parseLong(update) > Long.parseLong(installed);
		} catch (NumberFormatException e) {
			return !update.equals(installed);
		}
	}

	private static String server(int type, String host, String port) {
		return "<server" + attr("type", "" + type) + attr("md", host) + attr("mp", port) + attr("sd", host) + attr("sp", port)
				+ attr("downloadurl", "") + "/>";
	}

	private static String response(int error, String description, String attrs, String body) {
		return "<response" + attr("error", "" + error) + attr("description", description) + attrs + ">" + body + "</response>";
	}

	private static String attr(String name, String value) {
		return " " + name + "=\"" + Wire.xml(value) + "\"";
	}

	private static String text(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
