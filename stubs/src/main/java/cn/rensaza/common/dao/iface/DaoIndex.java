/* Stand-in for the rensaza framework's DaoIndex: one index record of a DAO file. */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.context.DataBus;

public class DaoIndex {
	private final DataBus data;

	public DaoIndex(DataBus data) {
		this.data = data;
	}

	public String getIndexName() {
		return data.getValue("name");
	}

	public String getDescription() {
		return data.getValue("description");
	}

	/** 1 unique, 0 other */
	public int getIndexType() {
		return "unique".equals(data.getValue("index-type")) ? 1 : 0;
	}

	/** "true" for a clustered index */
	public String getClusterFlag() {
		String flag = data.getValue("cluster");
		return flag == null ? "false" : flag;
	}

	public String getColumnString() {
		return data.getValue("column-list");
	}
}
