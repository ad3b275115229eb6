/* Stand-in for the rensaza framework's DaoForeignKey: one foreign-key record of a DAO file. */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.dao.impl.TableFactory;

public class DaoForeignKey {
	private final DaoTable table;
	private final DataBus data;

	public DaoForeignKey(DaoTable table, DataBus data) {
		this.table = table;
		this.data = data;
	}

	/** The foreign table's name */
	public String getForeignName() {
		return data.getValue("foreign-table");
	}

	/** The foreign table's DAO configuration, or null when it has none */
	public DaoTable getForeignTable() {
		try {
			return TableFactory.getInstance().getTableConfig(getForeignName());
		} catch (TxnException e) {
			return null;
		}
	}

	public String getDescription() {
		return data.getValue("description");
	}

	/** 1 one-to-one, 2 one-to-many, 3 many-to-one */
	public int getForeignType() {
		String type = data.getValue("foreign-type");
		if ("one-to-one".equals(type)) return 1;
		if ("one-to-many".equals(type)) return 2;
		return 3;
	}

	/** 1 cascade, 2 set null, 3 restrict, 0 nothing */
	public int getOnDelete() {
		String action = data.getValue("on-delete");
		if ("cascade".equals(action)) return 1;
		if ("set-null".equals(action)) return 2;
		if ("restrict".equals(action)) return 3;
		return 0;
	}

	/** "table.column = foreign.column" for each pair of column-names and foreign-names */
	public String getRefrenceLink() {
		String[] own = split(data.getValue("column-names"));
		String[] foreign = split(data.getValue("foreign-names"));
		StringBuilder link = new StringBuilder();
		for (int i = 0; i < own.length && i < foreign.length; i++) {
			if (i > 0) link.append(" and ");
			link.append(table.getTableName()).append('.').append(own[i]).append(" = ")
				.append(getForeignName()).append('.').append(foreign[i]);
		}
		return link.toString();
	}

	private static String[] split(String list) {
		return list == null || list.trim().length() == 0 ? new String[0] : list.trim().split("\\s*[,;]\\s*");
	}
}
