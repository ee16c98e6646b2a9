package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the backend's side of the app's wire encodings: it undoes Tools.k and Tools.escape
 * (ap, pc, pm), encrypts friends' phones for PhoneNumberEncryption.Decrypt, escapes XML and reads
 * the contacts payload of UploadContacts.
 */
class Wire {
	private static final String KEY = "elneren";

	/** Inverse of Tools.k(Tools.escape(x)); a value that is not hex is returned as it came. */
	static String dec(String s) {
		if (s == null || !s.matches("([0-9A-Fa-f]{2})*")) {
			return s == null ? "" : s;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ KEY.charAt(i % KEY.length()));
		}
		return unescape(new String(b, StandardCharsets.UTF_8));
	}

	/** JavaScript's unescape(): %XX and %uXXXX back to their chars. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%' && i + 2 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The counterpart of PhoneNumberEncryption.Decrypt: digit i shifted up by (3 + i), then reversed. */
	static String encryptPhone(String phone) {
		StringBuilder sb = new StringBuilder(phone);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.setCharAt(i, (char) ('0' + (c - '0' + (3 + i) % 10) % 10));
			}
		}
		return sb.reverse().toString();
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\r", "").replace("\n", "&#10;");
	}

	/** Digits only, the last 11 of them, so "+86 139-0000-0001" matches "13900000001". */
	static String phoneKey(String p) {
		String d = p.replaceAll("[^0-9]", "");
		return d.length() > 11 ? d.substring(d.length() - 11) : d;
	}

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");

	/** "um:1|contact:{json}|contact:{json}" to maps with fn, ln, email and phones (comma list). */
	static List<Map<String, String>> contacts(String payload) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] parts = payload.split("\\|contact:");
		for (int i = 1; i < parts.length; i++) {
			Map<String, String> c = new HashMap<String, String>();
			StringBuilder phones = new StringBuilder();
			Matcher m = FIELD.matcher(parts[i]);
			while (m.find()) {
				String v = unjson(m.group(2));
				if (m.group(1).equals("pn")) {
					phones.append(phones.length() > 0 ? "," : "").append(v);
				} else {
					c.put(m.group(1), v);
				}
			}
			c.put("phones", phones.toString());
			list.add(c);
		}
		return list;
	}

	private static String unjson(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(++i);
			if (e == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			}
		}
		return sb.toString();
	}
}
