/*
 * Stand-in for the rensaza framework's ListData (its cache of parameter lists for the JSP tags).
 * No console job reads that cache, so this stand-in keeps none: a reload does nothing.
 */
package cn.rensaza.common.web.tag.util;

public class ListData {
	private static final ListData instance = new ListData();

	public static ListData getInstance() {
		return instance;
	}

	/** Would re-read the project's lists: nothing is cached, nothing to do */
	public void reloadData() {
	}

	/** Would re-read the modules' lists: nothing is cached, nothing to do */
	public void reloadModuleList() {
	}
}
