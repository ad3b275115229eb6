/* Stand-in for the rensaza framework's database settings: one jdbc/database entry of rensaza-config.xml. */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.context.DataBus;

public class DBConfig {
	private final DataBus data;

	public DBConfig(DataBus data) {
		this.data = data;
	}

	public String getName() {
		return value("name");
	}

	public String getDriver() {
		return value("driver");
	}

	/** The JDBC url, "$HOME" replaced by the web root */
	public String getUrl() {
		String url = value("url");
		return url == null ? null : url.replace("$HOME", Config.getRootPath());
	}

	public String getUsername() {
		return value("username");
	}

	public String getPassword() {
		String p = value("password");
		return p == null ? "" : p;
	}

	/** The database's conversion functions: the names in "methods", separated by ',' or ';' */
	public StringArray getMethods() {
		StringArray list = new StringArray();
		String methods = value("methods");
		if (methods == null) return list;
		for (String m : methods.split("[,;]")) {
			if (m.trim().length() > 0) list.add(m.trim());
		}
		return list;
	}

	private String value(String name) {
		String v = data.getValue(name);
		return v == null ? null : v.trim();
	}
}
