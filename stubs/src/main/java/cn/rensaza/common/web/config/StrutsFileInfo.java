/* Stand-in for the rensaza framework's StrutsFileInfo: the name and menu fields of one struts file. */
package cn.rensaza.common.web.config;

import cn.rensaza.common.context.DataBus;

public class StrutsFileInfo {
	private final String fileName;
	private final String menuName;
	private final String menuPath;
	private final String menuDescription;

	/** fileName as the configuration names it (/WEB-INF/struts/x.xml or txn-config/x.xml); root is the file's root record */
	public StrutsFileInfo(String fileName, DataBus root) {
		this.fileName = fileName;
		this.menuName = root.getValue("menu-name");
		this.menuPath = root.getValue("menu-path");
		this.menuDescription = root.getValue("description");
	}

	public String getFileName() {
		return fileName;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMenuPath() {
		return menuPath;
	}

	public String getMenuDescription() {
		return menuDescription;
	}
}
