package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in of the company's PHP web service (stubs/server), plain JDK. The company's service
 * cannot be had; this one answers the same scripts over its own in-memory Store.
 *
 * HTTPS on port 443 of the bind address (system property stub.bind, default 127.0.0.1): every path
 * is dispatched on its last segment ("/webservice/login.php" -> "login.php"), whatever the host
 * name, and /maps/ goes to DirectionsApi (maps.googleapis.com). Parameters are taken from the query,
 * from form bodies (charset from the Content-Type, else UTF-8 when valid, else ISO-8859-1) and
 * from multipart/form-data bodies (text parts and file parts). The key pair is made by the JDK's
 * keytool into the file named by javax.net.ssl.trustStore (default target/stub-keystore.jks), which
 * the app's JVM trusts.
 *
 * HTTP on port 80 of the same address serves only GET /uploads/<name>, an uploaded image, back.
 *
 * Tests call StubServer.ensureStarted(); standalone: java -cp <classes> stubserver.StubServer.
 */
public final class StubServer {

	private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	static {
		AccountApi.register(ENDPOINTS);
		ToolApi.register(ENDPOINTS);
		ContactApi.register(ENDPOINTS);
		JobsiteApi.register(ENDPOINTS);
		MaintenanceApi.register(ENDPOINTS);
	}

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stub server on " + bind() + ":80 and :443");
		Thread.currentThread().join();
	}

	public static String bind() {
		return System.getProperty("stub.bind", "127.0.0.1");
	}

	/** Starts the HTTP (80) and HTTPS (443) servers on the bind address unless something listens there. */
	public static synchronized void ensureStarted() {
		Store.packages.size(); // loads the data files now, so a missing one fails here
		boolean startHttp = http == null && !listening(80);
		boolean startHttps = https == null && !listening(443);
		if (!startHttp && !startHttps) {
			return;
		}
		// Started from a daemon thread: the servers' dispatcher threads inherit that, so a JVM that
		// started the stub in-process can still end; main() keeps a standalone server alive.
		Exception[] failure = new Exception[1];
		Thread starter = new Thread(() -> {
			try {
				ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				});
				if (startHttp) {
					http = HttpServer.create(new InetSocketAddress(bind(), 80), 0);
					http.createContext("/", StubServer::handle);
					http.setExecutor(pool);
					http.start();
				}
				if (startHttps) {
					https = HttpsServer.create(new InetSocketAddress(bind(), 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
					https.createContext("/maps/", DirectionsApi::handle);
					https.createContext("/", StubServer::handle);
					https.setExecutor(pool);
					https.start();
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "stub-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub server did not start on " + bind(), failure[0]);
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(bind(), port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static SSLContext sslContext() throws Exception {
		File ks = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.jks"));
		char[] pass = "changeit".toCharArray();
		if (!ks.exists()) {
			if (ks.getAbsoluteFile().getParentFile() != null) {
				ks.getAbsoluteFile().getParentFile().mkdirs();
			}
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=maps.googleapis.com", "-ext",
					"SAN=dns:maps.googleapis.com,dns:service-host.example,dns:service.example,dns:app-service.example,"
							+ "dns:inventory.example,dns:localhost", "-validity", "3650", "-storetype", "JKS",
					"-storepass", "changeit", "-keypass", "changeit", "-keystore", ks.getAbsolutePath())
							.redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed: " + out);
			}
		}
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/uploads/")) {
				serveUpload(ex, path.substring("/uploads/".length()));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			Endpoint ep = ex instanceof HttpsExchange ? ENDPOINTS.get(name) : null;
			if (ep == null) {
				send(ex, 404, "application/json; charset=UTF-8",
						Json.write(Json.obj("error", "unknown endpoint " + name)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request req = parse(ex);
			String body;
			synchronized (Store.class) {
				body = ep.handle(req);
			}
			send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8",
					Json.write(Json.obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static void serveUpload(HttpExchange ex, String name) throws IOException {
		Request.Upload up;
		synchronized (Store.class) {
			up = Store.uploads.get(name);
		}
		if (up == null) {
			send(ex, 404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = up.contentType;
		String lower = name.toLowerCase();
		if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
			type = lower.endsWith(".png") ? "image/png"
					: lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
							? "image/jpeg" : "application/octet-stream";
		}
		send(ex, 200, type, ex.getRequestMethod().equals("HEAD") ? new byte[0] : up.data);
	}

	static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			decodeForm(query, null, req.params);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lowerType = type == null ? "" : type.toLowerCase();
		if (lowerType.startsWith("multipart/form-data")) {
			String boundary = param(type, "boundary");
			if (boundary != null) {
				parseMultipart(body, boundary, req);
			}
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.ISO_8859_1), charset(param(type, "charset")), req.params);
		}
		return req;
	}

	/** A parameter of a header value such as charset=... or boundary=..., unquoted; or null. */
	private static String param(String header, String name) {
		if (header == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static Charset charset(String name) {
		try {
			return name == null ? null : Charset.forName(name);
		} catch (Exception e) {
			return null;
		}
	}

	/** Decodes a=b&c=d (percent escapes, '+' as space) with the charset, or UTF-8 / ISO-8859-1 when null. */
	static void decodeForm(String raw, Charset cs, Map<String, String> into) {
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(text(percentBytes(k), cs), text(percentBytes(v), cs));
		}
	}

	private static byte[] percentBytes(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write((byte) c);
			}
		}
		return out.toByteArray();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Bytes as text: in the given charset, else UTF-8 when they are valid UTF-8, else ISO-8859-1. */
	static String text(byte[] b, Charset cs) {
		if (cs != null) {
			return new String(b, cs);
		}
		try {
			CharBuffer cb = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b));
			return cb.toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (lineEnd < 0) {
				break;
			}
			start = lineEnd + 2;
			int end = indexOf(body, next, start);
			if (end < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd >= 0 && headEnd <= end) {
				String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
				String disposition = null, partType = null;
				for (String h : head.split("\r\n")) {
					int c = h.indexOf(':');
					if (c < 0) {
						continue;
					}
					String hn = h.substring(0, c).trim().toLowerCase();
					if (hn.equals("content-disposition")) {
						disposition = h.substring(c + 1).trim();
					} else if (hn.equals("content-type")) {
						partType = h.substring(c + 1).trim();
					}
				}
				String name = param(disposition, "name");
				String fileName = param(disposition, "filename");
				if (name != null) {
					if (fileName != null) {
						req.files.put(name, new Request.Upload(fileName, partType, content));
					} else {
						req.params.put(name, text(content, charset(param(partType, "charset"))));
					}
				}
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
