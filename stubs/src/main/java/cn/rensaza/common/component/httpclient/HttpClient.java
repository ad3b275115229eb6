/*
 * Stand-in for the rensaza framework's HttpClient: real HTTP to a server that runs the framework
 * (the example host's serving mode). A request posts the fields of the document, form-encoded;
 * the session cookie from login is sent back with each later request.
 */
package cn.rensaza.common.component.httpclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.rensaza.common.component.exception.TxnException;

public class HttpClient {
	private final String serverUrl;
	private final Document document = new Document();
	private String cookie;

	/** The fields sent with the next request */
	public static class Document {
		private final Map<String, String> fields = new LinkedHashMap<>();

		public void addElement(String name, String value) {
			fields.put(name, value);
		}

		String encode() {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
			}
			return sb.toString();
		}
	}

	private HttpClient(String serverUrl) {
		this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
	}

	/** A new client of the server at serverUrl (e.g. http://127.0.0.1:8080) */
	public static HttpClient getInstance(String serverUrl) {
		return new HttpClient(serverUrl);
	}

	public Document getDocument() {
		return document;
	}

	/** Signs in by the action and keeps the session cookie */
	public void login(String action) throws TxnException {
		HttpURLConnection conn = post(action, "");
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) cookie = setCookie.split(";", 2)[0];
		body(conn, action);
	}

	/** Posts the document to the action and saves the answer's body in localFile */
	public void download(String action, String localFile) throws TxnException {
		byte[] data = body(post(action, document.encode()), action);
		File fp = new File(localFile);
		if (fp.getParentFile() != null) fp.getParentFile().mkdirs();
		try {
			Files.write(fp.toPath(), data);
		} catch (IOException e) {
			throw new TxnException("HTTP001:保存文件[" + localFile + "]时错误", e);
		}
	}

	private HttpURLConnection post(String action, String form) throws TxnException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + action).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (cookie != null) conn.setRequestProperty("Cookie", cookie);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			conn.getResponseCode();
			return conn;
		} catch (IOException e) {
			throw new TxnException("HTTP001:连接服务器[" + serverUrl + action + "]时错误", e);
		}
	}

	/** The body of a successful answer; an error answer's body ("CODE:text") is raised */
	private byte[] body(HttpURLConnection conn, String action) throws TxnException {
		try {
			int rc = conn.getResponseCode();
			InputStream in = rc == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			byte[] data = in == null ? new byte[0] : in.readAllBytes();
			if (in != null) in.close();
			if (rc != HttpURLConnection.HTTP_OK) {
				// the server answers an error as "CODE:text", then the detail lines
				String[] text = new String(data, StandardCharsets.UTF_8).split("\n", 2);
				if (text[0].indexOf(':') > 0) throw new TxnException(text[0], text.length > 1 ? text[1] : null);
				throw new TxnException("HTTP002:服务器[" + serverUrl + action + "]返回" + rc, text[0]);
			}
			return data;
		} catch (IOException e) {
			throw new TxnException("HTTP001:读取服务器[" + serverUrl + action + "]的应答时错误", e);
		} finally {
			conn.disconnect();
		}
	}
}
