// Part of the stand-in for the app's servers (not the real service): HTTP and HTTPS plumbing.
package com.lorretix.ask.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * One program answers every host the app calls: plain HTTP on 127.0.0.1:80 and HTTPS on
 * 127.0.0.1:443, routed by the Host header (see Api). Run alone with
 * {@code java ... com.lorretix.ask.stub.StubServer [seed.json]}; tests call {@link #startOnce()}.
 */
public final class StubServer {
	private static boolean started;
	static boolean verbose;
	private static Api api;

	/** A file part of a multipart body. */
	static final class Upload {
		final String name, filename, contentType;
		final byte[] bytes;

		Upload(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		start(args.length > 0 ? args[0] : null);
		System.out.println("stand-in server up on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
		Thread.currentThread().join();
	}

	/** Starts the servers unless this JVM already did; safe to call from any thread, any number of times. */
	public static synchronized void startOnce() throws Exception {
		if (!started) {
			start(System.getProperty("stub.seed"));
		}
	}

	private static synchronized void start(String seedPath) throws Exception {
		if (started) return;
		api = new Api(new Store(readSeed(seedPath)));
		final Exception[] failure = new Exception[1];
		// The JDK's dispatcher threads inherit the daemon flag of the thread that starts them.
		Thread starter = new Thread(() -> {
			try {
				bindAll();
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "stub-starter");
		starter.setDaemon(true);
		starter.start();
		starter.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		started = true;
	}

	private static void bindAll() throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(pool);
			http.start();
		} catch (BindException e) {
			System.err.println("stub: port 80 is taken, assuming the stand-in server already runs: " + e);
		}
		SSLContext ssl;
		try {
			ssl = sslContext();
		} catch (Exception e) {
			System.err.println("stub: no TLS keystore (" + e + "), so no HTTPS on 443");
			return;
		}
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.setExecutor(pool);
			https.start();
		} catch (BindException e) {
			System.err.println("stub: port 443 is taken, assuming the stand-in server already runs: " + e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stub.keystore", "target/stub.jks");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Initialises the JDK's TLS classes now: once Robolectric has put Conscrypt first among the
		// providers, their first use fails (unhandled field ECFieldF2m) and no handshake completes.
		ctx.createSSLEngine();
		return ctx;
	}

	/** The seed: a file path if given, else /stub-seed.json on the class path, else the checkout's copy. */
	private static String readSeed(String path) throws IOException {
		if (path != null && !path.isEmpty()) return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return new String(Files.readAllBytes(Paths.get("stubs/server/data/stub-seed.json")), StandardCharsets.UTF_8);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			byte[] image = api.image(host, path);
			if (image != null) {
				send(ex, 200, "image/jpeg", image);
				log(ex, host, path, 200);
				return;
			}
			Map<String, String> params = new LinkedHashMap<>();
			List<Upload> files = new ArrayList<>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			JSONObject out = api.call(host, path, params, files, ex instanceof HttpsExchange);
			int code = 200;
			if (out == null) {
				code = 404;
				out = Api.fail(4, "no such call here: " + host + path + " " + params.getOrDefault("action", ""));
			}
			send(ex, code, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			log(ex, host, path + " " + params, code);
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject out = Api.fail(2, "stub error: " + e);
			send(ex, 500, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void log(HttpExchange ex, String host, String what, int code) {
		if (verbose) {
			System.out.println(code + " " + ex.getRequestMethod() + " " + host + what);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Later values win, so a body field overrides the same name in the query string. A name without "=" counts as "". */
	static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void readBody(HttpExchange ex, Map<String, String> params, List<Upload> files) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length == 0) return;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1).trim(), params, files);
			}
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8).trim(), params);
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=(?:\"([^\"]*)\"|([^;\\s]+))");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=(?:\"([^\"]*)\"|([^;\\s]+))");
	private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			int headEnd = indexOf(body, blank, start);
			if (headEnd >= 0 && headEnd <= end) {
				String headers = "\n" + new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
				String disposition = "";
				for (String line : headers.split("\r?\n")) {
					if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
						disposition = line.substring(line.indexOf(':') + 1);
					}
				}
				String name = group(NAME.matcher(disposition));
				String filename = group(FILENAME.matcher(disposition));
				String ctype = group(CTYPE.matcher(headers));
				boolean isFile = filename != null || (ctype != null && !ctype.toLowerCase(Locale.ROOT).startsWith("text/"));
				if (isFile) {
					files.add(new Upload(name, filename, ctype, content));
				} else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String group(Matcher m) {
		if (!m.find()) return null;
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
