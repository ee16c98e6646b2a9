package stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Stands in for the app's own backend (the "portal" at /portal/android20.do on the
 * *.service.example hosts): a JDK HttpServer on 127.0.0.1:80 that keeps accounts, balances, cards,
 * SMS, uploaded contacts and referrers in memory, seeded from stubs/backend/. Portal answers the
 * commands. The state lives in one map of JDK types kept in the system properties, so that
 * Robolectric's sandbox class loaders, which each load this class anew, all share one server.
 */
public class Backend {
	private static final String STATE = "stubs.backend.state";

	/** Binds the server once per JVM; a port already taken (another backend) is tolerated. */
	public static void start() {
		Properties sys = System.getProperties();
		synchronized (sys) {
			if (sys.get(STATE) != null) {
				return;
			}
			Map<String, Object> s = load();
			sys.put(STATE, s);
			// The seed accounts exist on the local XMPP server with their seed passwords, whatever a
			// past run changed; their stored vCards and offline messages go (rosters stay cached).
			for (Map<String, String> a : accounts(s).values()) {
				prosodyctl(cfg(s), "deluser", a.get("id") + "@" + cfg(s).get("xmpp.domain"));
				prosodyctl(cfg(s), "register", a.get("id"), cfg(s).get("xmpp.domain"), a.get("pwd"));
			}
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				Portal portal = new Portal(s);
				server.createContext("/portal/android20.do", portal);
				server.createContext("/update/", portal);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			} catch (BindException e) {
				System.err.println("backend: 127.0.0.1:80 is already bound, using that server");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Changes a setting of backend.properties (update.*, cards.mode, xmpp.host ...). */
	public static void set(String key, String value) {
		cfg(state()).put(key, value);
	}

	/** The balance of an account, e.g. "50.00", or null for an unknown account. */
	public static String balance(String account) {
		Map<String, Object> s = state();
		synchronized (s) {
			Map<String, String> a = accounts(s).get(account);
			return a == null ? null : a.get("bal");
		}
	}

	/**
	 * What the server recorded, one "|"-separated line each: sms (from|to|body; a recovered password
	 * comes from "system"), chat (from|to|text), callback (account|own phone|peers), transfer
	 * (account|bank,account,amount), delivery (account|form fields).
	 */
	public static List<String> records(String kind) {
		Map<String, Object> s = state();
		synchronized (s) {
			List<String> l = log(s).get(kind);
			return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		start();
		return (Map<String, Object>) System.getProperties().get(STATE);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> cfg(Map<String, Object> s) {
		return (Map<String, String>) s.get("cfg");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, String>> accounts(Map<String, Object> s) {
		return (Map<String, Map<String, String>>) s.get("acc");
	}

	@SuppressWarnings("unchecked")
	static Map<String, List<String>> log(Map<String, Object> s) {
		return (Map<String, List<String>>) s.get("log");
	}

	/** Creates (newPwd null) or re-keys an XMPP account by in-band registration; quiet when no server answers. */
	static void xmpp(Map<String, String> cfg, String user, String pwd, String newPwd) {
		String host = cfg.get("xmpp.host");
		if (host == null || host.isEmpty()) {
			return;
		}
		ConnectionConfiguration cc = new ConnectionConfiguration(host, Integer.parseInt(cfg.get("xmpp.port")), cfg.get("xmpp.domain"));
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		cc.setRosterLoadedAtLogin(false);
		cc.setSendPresence(false);
		XMPPConnection c = new XMPPConnection(cc);
		try {
			c.connect();
			if (newPwd == null) {
				c.getAccountManager().createAccount(user, pwd);
			} else {
				c.login(user, pwd, "backend");
				c.getAccountManager().changePassword(newPwd);
			}
		} catch (Exception e) {
			System.err.println("backend: no XMPP account change for " + user + ": " + e);
		} finally {
			c.disconnect();
		}
	}

	private static void prosodyctl(Map<String, String> cfg, String... args) {
		if (cfg.get("xmpp.host") == null || cfg.get("xmpp.host").isEmpty()) {
			return;
		}
		List<String> cmd = new ArrayList<String>(List.of("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua"));
		cmd.addAll(List.of(args));
		try {
			new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (Exception e) {
			System.err.println("backend: no " + cmd + ": " + e);
		}
	}

	private static Map<String, Object> load() {
		File dir = new File(System.getProperty("stubs.backend.dir", "stubs/backend"));
		Map<String, Object> s = new HashMap<String, Object>();
		try {
			Properties p = new Properties();
			p.load(new InputStreamReader(new FileInputStream(new File(dir, "backend.properties")), StandardCharsets.UTF_8));
			Map<String, String> cfg = new ConcurrentHashMap<String, String>();
			for (String k : p.stringPropertyNames()) {
				cfg.put(k, p.getProperty(k));
			}
			s.put("cfg", cfg);
			Map<String, Map<String, String>> acc = new LinkedHashMap<String, Map<String, String>>();
			Map<String, List<Map<String, String>>> book = new HashMap<String, List<Map<String, String>>>();
			for (String[] f : lines(new File(dir, "accounts.txt"))) {
				acc.put(f[0], rec("id", f[0], "pwd", f[1], "phone", f[2], "bal", f[3], "nick", f[4], "role", f[5], "ref", "", "level", "0"));
				List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
				for (String phone : f[6].split(",")) {
					if (!phone.isEmpty()) {
						contacts.add(rec("fn", "", "ln", phone, "phones", phone));
					}
				}
				book.put(f[0], contacts);
			}
			s.put("acc", acc);
			s.put("book", book);
			Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
			for (String[] f : lines(new File(dir, "cards.txt"))) {
				cards.put(f[0], rec("pwd", f[1], "amount", f[2], "type", f[3], "used", ""));
			}
			s.put("cards", cards);
			List<String> tpl = new ArrayList<String>();
			for (String[] f : lines(new File(dir, "templates.txt"))) {
				tpl.add(f[0] + "|" + f[1]);
			}
			s.put("tpl", tpl);
			s.put("log", new HashMap<String, List<String>>());
		} catch (Exception e) {
			throw new RuntimeException("backend: cannot read " + dir, e);
		}
		return s;
	}

	private static List<String[]> lines(File f) throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				l.add(line.split("\\|", -1));
			}
		}
		return l;
	}

	static Map<String, String> rec(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
