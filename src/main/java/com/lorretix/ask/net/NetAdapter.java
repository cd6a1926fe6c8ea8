/*
 * Makes blocking HTTP calls over HttpURLConnection: form POSTs, GETs with a query string and
 * multipart photo uploads. Every path opens a connection through openConnection with the same
 * timeouts and caching off, sends its body or query, reads the reply through readBody and
 * disconnects in a finally block. POST bodies are built fully as bytes first, so post can declare
 * their exact length. Each call blocks its thread until a reply arrives or a timeout fires.
 */
package com.lorretix.ask.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求适配器. Every call returns the response body as a UTF-8 String, also for an error
 * status. A timeout surfaces as java.net.SocketTimeoutException; other failures as IOException.
 */
public class NetAdapter {

	/**
	 * 10 s to connect, then 20 s for each blocking read; the read timeout does not limit the total
	 * transfer time.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	public NetAdapter() {
	}

	/**
	 * POST，参数按application/x-www-form-urlencoded提交
	 */
	public String invokeServerPost(List<NameValuePair> params, String url) throws IOException {
		// With null or empty params the body is zero bytes, sent with Content-Length 0.
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", encodeParams(params).getBytes(CHARSET));
	}

	/**
	 * POST，无参数
	 */
	public String invokeServerPost(String url) throws IOException {
		return invokeServerPost(null, url);
	}

	/**
	 * GET，参数拼接到url后
	 */
	public String invokeServerGet(List<NameValuePair> params, String url) throws IOException {
		String query = encodeParams(params);
		if (query.length() > 0) {
			// Uses & when the URL already has a query: "a?x=1" with "y=2" gives "a?x=1&y=2".
			// Without params the URL is left unchanged.
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("GET");
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 上传图片：multipart/form-data，表单字段加文件字段"photo"
	 */
	public String invokeServerPostPhoto(String url, List<NameValuePair> params, String filePath) throws IOException {
		// The boundary includes the current time in milliseconds, so it differs from call to call.
		String boundary = "----LorretixBoundary" + System.currentTimeMillis();
		File file = new File(filePath);
		// The body is built in memory first, so it goes out with a fixed Content-Length.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (NameValuePair pair : params) {
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ value + "\r\n").getBytes(CHARSET));
			}
		}
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes(CHARSET));
		// copy closes the FileInputStream. A missing file throws FileNotFoundException here,
		// before any connection is opened.
		copy(new FileInputStream(file), body);
		// The leading CRLF ends the file part; the boundary followed by "--" closes the multipart
		// body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

		// toByteArray copies the buffer, so for a moment the file is held in memory twice.
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/** POSTs the body with a fixed Content-Length and returns the answer's text. */
	private String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// The number of bytes written must equal this length, or the connection throws instead
			// of sending.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// With caches off, every call goes to the server.
		conn.setUseCaches(false);
		return conn;
	}

	// 读取响应内容，状态码>=400时读取错误流
	private String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// A status of 400 or more reads the error stream, which can be null when there is no body;
		// that case returns "".
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		// Decoded as UTF-8 whatever charset the response declares.
		return new String(bytes.toByteArray(), CHARSET);
	}

	// 复制流内容，并关闭输入流
	private void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	// 参数编码为name=value&...，null值按空串发送
	private String encodeParams(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				// URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}
}
