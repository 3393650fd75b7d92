// Stands in for the app's server: a request's parameters (query, urlencoded or multipart body) and file parts.
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
	public static class FilePart {
		public String name, filename, contentType;
		public byte[] data;
	}

	public final String path;
	public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	public final Map<String, List<FilePart>> files = new LinkedHashMap<String, List<FilePart>>();
	public State state;
	public ApiServer server;

	public Req(String path) {
		this.path = path;
	}

	public Req put(String k, String v) {
		List<String> l = params.get(k);
		if (l == null)
			params.put(k, l = new ArrayList<String>());
		l.add(v);
		return this;
	}

	public Req putFile(FilePart p) {
		List<FilePart> l = files.get(p.name);
		if (l == null)
			files.put(p.name, l = new ArrayList<FilePart>());
		l.add(p);
		return this;
	}

	public String str(String k) {
		List<String> v = params.get(k);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	public int i(String k, int def) {
		String s = str(k);
		if (s == null)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public double d(String k, double def) {
		String s = str(k);
		if (s == null)
			return def;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public FilePart file(String k) {
		List<FilePart> l = files.get(k);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	public String toString() {
		StringBuilder b = new StringBuilder(path).append(' ').append(params);
		for (List<FilePart> l : files.values())
			for (FilePart p : l)
				b.append(" file ").append(p.name).append('=').append(p.filename).append('(').append(p.data.length).append(')');
		return b.toString();
	}

	static Req parse(String path, String query, String contentType, InputStream in) throws IOException {
		Req r = new Req(path);
		if (query != null)
			r.form(query);
		byte[] body = readAll(in);
		if (body.length == 0)
			return r;
		String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
		if (ct.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
			if (m.find())
				r.multipart(body, m.group(1));
		} else
			r.form(new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private void form(String s) throws IOException {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next - 2;
			int h = indexOf(body, blank, start);
			if (h >= 0 && h <= end) {
				String headers = new String(body, start, h - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, h + 4, Math.max(h + 4, end));
				String name = null, filename = null, type = null;
				for (String line : headers.split("\r\n")) {
					String low = line.toLowerCase(Locale.ROOT);
					if (low.startsWith("content-disposition:")) {
						String v = line.substring(20);
						Matcher m = NAME.matcher(v);
						if (m.find())
							name = m.group(1);
						m = FILENAME.matcher(v);
						if (m.find())
							filename = m.group(1);
					} else if (low.startsWith("content-type:"))
						type = line.substring(13).trim();
				}
				if (name != null && filename != null) {
					FilePart p = new FilePart();
					p.name = name;
					p.filename = filename;
					p.contentType = type;
					p.data = data;
					putFile(p);
				} else if (name != null)
					put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
