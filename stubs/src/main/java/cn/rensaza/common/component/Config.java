/*
 * Stand-in for the rensaza framework's Config: the web root and the settings file
 * WEB-INF/rensaza-config.xml. "$HOME" in a value is the root; directory getters end with '/'.
 * The settings are read again when the file changes on disk (SystemFile edits it).
 */
package cn.rensaza.common.component;

import java.io.File;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.web.WebConfig;

public class Config {
	private static String rootPath;
	private static Config instance;

	private final String root;
	private final long modified;
	private final DataBus data;

	private Config(String root) {
		this.root = root;
		File f = new File(WebConfig.getSystemConfigFileName());
		modified = f.lastModified();
		DataBus d = new DataBus();
		if (f.isFile()) {
			try {
				d = XmlParser.parserXmlFile(f.getPath());
			} catch (TxnException e) {
				System.err.println("读配置文件[" + f + "]时错误: " + e.getMessage());
			}
		}
		data = d;
	}

	/** Sets the web root (no trailing '/') and loads its settings */
	public static synchronized void init(String root) {
		root = root.replace('\\', '/');
		while (root.length() > 1 && root.endsWith("/")) root = root.substring(0, root.length() - 1);
		rootPath = root;
		instance = new Config(root);
	}

	public static String getRootPath() {
		return rootPath;
	}

	/** The settings of the current root, read again when the file changed */
	public static synchronized Config getInstance() {
		if (instance == null || !instance.root.equals(rootPath)
				|| instance.modified != new File(WebConfig.getSystemConfigFileName()).lastModified())
			instance = new Config(rootPath);
		return instance;
	}

	/** True once a root is set and its settings file was read */
	public static boolean isReady() {
		return rootPath != null && getInstance().modified != 0;
	}

	/** "windows" or "unix" */
	public static String getOsType() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : "unix";
	}

	/** 0 tomcat, 1 websphere, 2 weblogic: the example host is a plain (tomcat kind) container */
	public static int getAppServerType() {
		return 0;
	}

	/** Milliseconds between two checks for changed files: controller/check-modify-period, else one minute */
	public static long getCheckModifyPeriod() {
		String v = getInstance().getValue("controller:check-modify-period");
		return v == null || v.length() == 0 ? 60000L : Long.parseLong(v.trim());
	}

	/** The system's temporary folder */
	public static String getTempPath() {
		return dir(System.getProperty("java.io.tmpdir"));
	}

	/** The settings as parsed */
	public DataBus getData() {
		return data;
	}

	/** A value of the settings ("record:field" accepted), "$HOME" replaced by the root */
	public String getValue(String name) {
		String v = data.getValue(name);
		return v == null ? null : v.replace("$HOME", root);
	}

	public String getResourcePath() {
		return getPath("controller:resource-path");
	}

	/** The download folder, made when missing (the jobs write their files there) */
	public String getDownloadFilePath() {
		String path = getPath("controller:download-path");
		if (path != null) new File(path).mkdirs();
		return path;
	}

	public String getSourcePath() {
		return getPath("cvs:src-path");
	}

	public String getProjectPath() {
		return getPath("cvs:project-path");
	}

	/** The CVS root */
	public String getCvsPath() {
		return getValue("cvs:cvs-path");
	}

	public String getServerUrl() {
		return getValue("cvs:server-url");
	}

	/** The synchronised paths, comma separated */
	public String getSyncPathList() {
		return getValue("cvs:sync-path");
	}

	/** A folder of the settings, on disk and ending with '/'; null when not set */
	private String getPath(String name) {
		String v = data.getValue(name);
		if (v == null || v.trim().length() == 0) return null;
		return dir(FileUtil.getFullName(v.trim()));
	}

	private static String dir(String path) {
		path = path.replace('\\', '/');
		return path.endsWith("/") ? path : path + "/";
	}
}
