/* Stand-in for the rensaza framework's WebConfig: where the web application keeps its settings. */
package cn.rensaza.common.web;

import cn.rensaza.common.component.Config;

public class WebConfig {
	private static WebConfig instance;
	private final String root;

	private WebConfig(String root) {
		this.root = root;
	}

	public static synchronized WebConfig getInstance() {
		String root = Config.getRootPath();
		if (instance == null || !String.valueOf(instance.root).equals(String.valueOf(root))) instance = new WebConfig(root);
		return instance;
	}

	/** The settings file of the web root */
	public static String getSystemConfigFileName() {
		return Config.getRootPath() + "/WEB-INF/rensaza-config.xml";
	}

	/** The application's context name: the web root's folder name */
	public String getContextName() {
		return root == null ? null : root.substring(root.lastIndexOf('/') + 1);
	}
}
