/*
 * Stand-in for the web container's serving mode: answers http://127.0.0.1:PORT/txn<code>.do by the
 * struts configuration of its web root. The action's steps run through Host.call on a context made
 * from the posted form fields (name=value, "node:field" names put into records); a download of the
 * answer is sent as the body, any other answer as XML; an error as status 500 with "CODE:text" and
 * the detail. /txn999997.do is a plain sign-in stand-in: it lets every caller in with a session cookie.
 * Requests are served one at a time, with the settings of this root (those of another root in use
 * in the same process are put back afterwards).
 */
package cn.rensaza.host;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;

public class Server {
	private static final Pattern TXN = Pattern.compile("/txn([^/]+)\\.do");
	private static final String LOGIN = "999997";

	/** Starts the modules of root and serves it on 127.0.0.1:port; stop() on the answer ends it */
	public static HttpServer serve(String root, int port) throws Exception {
		String home = new File(root).getAbsolutePath();
		Host.start(home);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> answer(home, ex));
		server.start();
		System.out.println("serving " + home + " on http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private static synchronized void answer(String root, HttpExchange ex) throws IOException {
		Matcher m = TXN.matcher(ex.getRequestURI().getPath());
		if (!m.matches()) {
			send(ex, 404, "WEB404:没有这个交易[" + ex.getRequestURI().getPath() + "]");
			return;
		}
		String code = m.group(1);
		if (code.equals(LOGIN)) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
			send(ex, 200, "OK");
			return;
		}
		String prev = Config.getRootPath();
		boolean other = !root.equals(prev);
		try {
			if (other) Config.init(root);
			TxnContext ctx = new TxnContext();
			form(ctx, ex.getRequestURI().getRawQuery());
			form(ctx, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ActionDefine action = StrutsConfig.getInstance().getActionDefine(code);
			if (action == null) throw new TxnException("WEB001:交易[" + code + "]没有定义");
			for (StepDefine step : action.getStepList())
				Host.call(step.getBeanName(), step.getFuncName(), step.getInitValues().getInputNode(),
						step.getInitValues().getOutputNode(), ctx);
			List<String[]> downloads = ctx.getConttrolData().getDownloadFiles();
			if (downloads.isEmpty()) {
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				Host.write(sb, "context", ctx, "");
				send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8", null);
			} else {
				String[] d = downloads.get(0);
				byte[] body = d[1].startsWith("@") ? String.valueOf(ctx.getValue(d[1].substring(1))).getBytes(StandardCharsets.UTF_8)
						: Files.readAllBytes(Paths.get(FileUtil.getFullName(d[1])));
				send(ex, 200, body, "application/octet-stream", d[0]);
			}
		} catch (TxnException e) {
			send(ex, 500, e.getMessage() + "\n" + e.getDetail());
		} catch (NoSuchFileException e) {
			send(ex, 500, "FILE01:文件不存在\n文件[" + e.getFile() + "]不存在");
		} catch (Exception e) {
			send(ex, 500, "WEB500:执行交易[" + code + "]时错误\n" + e);
		} finally {
			if (other && prev != null) Config.init(prev);
		}
	}

	/** Puts the fields of a form-encoded text into the context */
	private static void form(TxnContext ctx, String text) throws TxnException {
		if (text == null || text.length() == 0) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			ctx.put(name, value);
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8", null);
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type, String fileName) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		if (fileName != null) ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
