/*
 * Stand-in for the web container that runs the rensaza console: it does the container's part and no more.
 * It puts WEB_ROOT/WEB-INF/classes on the class path, loads the settings, starts the modules of
 * WEB-INF/classes/modules/module.xml, calls one method of one console class with a request made from
 * its arguments, and prints the answer.
 *   java -jar rensaza-console.jar WEB_ROOT [CLASS METHOD] [--input NODE] [--output NODE] [ARG ...]
 *   ARG: node:field=value | field=value | node@name=value | @FILE.xml
 *   java -jar rensaza-console.jar WEB_ROOT --serve PORT
 */
package cn.rensaza.host;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.InitModule;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleFile;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;

public class Host {
	private static ClassLoader loader;

	/** Loads the settings of root and starts the modules of its registry */
	public static void start(String root) throws Exception {
		root = new File(root).getAbsolutePath();
		URL classes = new File(root, "WEB-INF/classes").toURI().toURL();
		loader = new URLClassLoader(new URL[] { classes }, Host.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		Config.init(root);
		for (ModuleFile module : ModuleConfig.getInstance().getModuleList().getModuleList()) {
			String initClass = module.getInitClass();
			if (initClass == null || initClass.isBlank()) continue;
			InitModule init = (InitModule) Class.forName(initClass.trim(), true, loader).getDeclaredConstructor().newInstance();
			init.initModule();
		}
	}

	/**
	 * Calls method of className: a TxnService (prepare, method, cleanup; the answer is ctx),
	 * or any other class's method taking the context (a ParamHelp) or nothing (an ExtendMenu).
	 */
	public static Object call(String className, String method, String inputNode, String outputNode, TxnContext ctx) throws Exception {
		Object target = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
		try {
			if (!(target instanceof TxnService)) {
				Method m = find(target.getClass(), method, true);
				return m.getParameterCount() == 0 ? m.invoke(target) : m.invoke(target, ctx);
			}
			set(target, "inputNode", inputNode);
			set(target, "outputNode", outputNode);
			Method m = target.getClass().getMethod(method, TxnContext.class);
			try {
				find(target.getClass(), "prepare", false).invoke(target, ctx);
				m.invoke(target, ctx);
			} catch (InvocationTargetException e) {
				// cleanup runs after a failure too; the failure is the answer
				try {
					find(target.getClass(), "cleanup", false).invoke(target, ctx);
				} catch (InvocationTargetException ignored) {
				}
				throw e;
			}
			find(target.getClass(), "cleanup", false).invoke(target, ctx);
			return ctx;
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The method name of cls or its supers: public ones only, or (prepare/cleanup) taking the context */
	private static Method find(Class<?> cls, String name, boolean pub) throws NoSuchMethodException {
		if (pub) {
			for (Method m : cls.getMethods()) {
				if (m.getName().equals(name) && (m.getParameterCount() == 0
					|| m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(TxnContext.class))) return m;
			}
			throw new NoSuchMethodException(cls.getName() + "." + name);
		}
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, TxnContext.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}

	private static void set(Object target, String field, String value) throws Exception {
		if (value == null) return;
		var f = TxnService.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Adds ARGs to a request: node:field=value, field=value, node@name=value, @FILE.xml */
	public static TxnContext request(TxnContext ctx, String... args) throws TxnException {
		for (String a : args) {
			if (a.startsWith("@")) {
				DataBus doc = XmlParser.parserXmlFile(new File(a.substring(1)).getAbsolutePath());
				for (Map.Entry<String, Object> e : doc.entrySet()) {
					if (e.getValue() instanceof Recordset) {
						for (DataBus r : (Recordset) e.getValue()) ctx.addRecord(e.getKey(), r);
					} else {
						ctx.setValue(e.getKey(), (String) e.getValue());
					}
				}
				continue;
			}
			String key = a.substring(0, a.indexOf('=')), value = a.substring(a.indexOf('=') + 1);
			int at = key.indexOf('@');
			if (at > 0) ctx.setAttribute(key.substring(0, at), key.substring(at + 1), value);
			else ctx.setValue(key, value);
		}
		return ctx;
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: java -jar rensaza-console.jar WEB_ROOT [CLASS METHOD] [--input N] [--output N] [ARG ...] | WEB_ROOT --serve PORT");
			System.exit(2);
		}
		String root = args[0], className = null, method = null, input = null, output = null;
		TxnContext ctx = new TxnContext();
		try {
			for (int i = 1; i < args.length; i++) {
				String a = args[i];
				if (a.equals("--serve")) {
					Class.forName("cn.rensaza.host.Server").getMethod("serve", String.class, int.class)
						.invoke(null, root, Integer.parseInt(args[++i]));
					return;
				} else if (a.equals("--input")) {
					input = args[++i];
				} else if (a.equals("--output")) {
					output = args[++i];
				} else if (a.startsWith("@") || a.contains("=")) {
					request(ctx, a);
				} else if (className == null) {
					className = a;
				} else {
					method = a;
				}
			}
			start(root);
			if (className != null) print(call(className, method, input, output, ctx));
			System.exit(0);
		} catch (InvocationTargetException e) {
			fail(e.getCause());
		} catch (Throwable e) {
			fail(e);
		}
	}

	private static void fail(Throwable e) {
		if (e instanceof TxnException) {
			TxnException te = (TxnException) e;
			String msg = te.getMessage() == null ? "" : te.getMessage();
			System.err.println("error " + te.getErrCode() + ": " + msg.substring(msg.indexOf(':') + 1));
			if (te.getDetail().length() > 0) System.err.println(te.getDetail());
		} else {
			e.printStackTrace();
		}
		System.exit(1);
	}

	/** Prints the answer as XML, then the downloads of a context */
	static void print(Object answer) {
		StringBuilder out = new StringBuilder();
		if (answer instanceof TxnContext) {
			TxnContext ctx = (TxnContext) answer;
			DataBus bus = new DataBus();
			bus.putAll(ctx);
			for (Map.Entry<String, Map<String, String>> e : ctx.getAttributes().entrySet()) {
				DataBus attrs = new DataBus();
				attrs.setValue("node", e.getKey());
				e.getValue().forEach(attrs::setValue);
				bus.addRecord("attributes", attrs);
			}
			write(out, "context", bus, "");
			for (String[] d : ctx.getConttrolData().getDownloadFiles()) {
				String src = d[1].startsWith("@") ? ctx.getValue(d[1].substring(1)) : d[1];
				out.append("download ").append(d[0]).append(" <- ").append(src).append('\n');
			}
		} else if (answer instanceof Recordset) {
			DataBus bus = new DataBus();
			bus.setValue("param", (Recordset) answer);
			write(out, "params", bus, "");
		} else if (answer instanceof ExtendMenuItemArray) {
			write(out, "menus", menu((ExtendMenuItemArray) answer), "");
		} else {
			out.append(answer).append('\n');
		}
		System.out.print(out);
	}

	private static DataBus menu(ExtendMenuItemArray items) {
		DataBus bus = new DataBus();
		for (int i = 0; items != null && i < items.size(); i++) {
			ExtendMenuItem item = items.get(i);
			DataBus node = menu(item.getSubNodes());
			node.setValue("name", item.getName());
			if (item.getHref() != null) node.setValue("href", item.getHref());
			bus.addRecord("menu", node);
		}
		return bus;
	}

	/** A DataBus as an element: String fields as text children, records as nested elements */
	static void write(StringBuilder out, String tag, DataBus bus, String indent) {
		out.append(indent).append('<').append(tag).append('>').append('\n');
		for (Map.Entry<String, Object> e : bus.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Recordset) {
				for (DataBus r : (Recordset) v) write(out, e.getKey(), r, indent + "\t");
			} else if (v instanceof DataBus) {
				write(out, e.getKey(), (DataBus) v, indent + "\t");
			} else if (v != null) {
				out.append(indent).append('\t').append('<').append(e.getKey()).append('>')
					.append(escape(v.toString())).append("</").append(e.getKey()).append(">\n");
			}
		}
		out.append(indent).append("</").append(tag).append(">\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
