/* Stand-in for the rensaza framework's TxnClassFactory: makes objects of classes on the class path or in WEB-INF/classes. */
package cn.rensaza.common.component.classloader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;

public class TxnClassFactory {
	private static final TxnClassFactory instance = new TxnClassFactory();

	/** Holds no state: every call reads the current root */
	public static TxnClassFactory getInstance() {
		return instance;
	}

	/**
	 * A new object of a class: the caller's class loader first, then the root's WEB-INF/classes
	 * (a fresh loader each time, so a class compiled again is seen).
	 */
	public Object getObject(Object caller, String className) throws TxnException {
		ClassLoader parent = (caller == null ? this : caller).getClass().getClassLoader();
		try {
			URL classes = new File(Config.getRootPath() + "/WEB-INF/classes/").toURI().toURL();
			ClassLoader loader = new URLClassLoader(new URL[] { classes }, parent);
			return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			throw new TxnException("CLASS01:加载类时错误", "加载类[" + className + "]时错误: " + e);
		}
	}
}
