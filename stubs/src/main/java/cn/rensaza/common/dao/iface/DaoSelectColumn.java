/* Stand-in for the rensaza framework's DaoSelectColumn: one column of a function's column-list ("column" or "table.column"). */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.impl.TableFactory;

public class DaoSelectColumn {
	private final DaoTable table;
	private final String foreignName;
	private final String columnName;

	public DaoSelectColumn(DaoTable table, String name) {
		this.table = table;
		int dot = name.indexOf('.');
		foreignName = dot < 0 ? null : name.substring(0, dot).trim();
		columnName = name.substring(dot + 1).trim();
	}

	public String getColumnName() {
		return columnName;
	}

	/** The foreign table of a "table.column" entry, else null */
	public String getForeignName() {
		return foreignName;
	}

	/** The column's definition in its table's DAO file, or null */
	public DaoColumn getColumnInfo() {
		return columnInfo(table, foreignName, columnName);
	}

	/** The field name in records */
	public String getItemName() {
		DaoColumn column = getColumnInfo();
		return column == null ? columnName : column.getItemName();
	}

	static DaoColumn columnInfo(DaoTable table, String foreignName, String columnName) {
		if (foreignName == null || foreignName.equalsIgnoreCase(table.getTableName())) return table.getColumns().get(columnName);
		try {
			return TableFactory.getInstance().getTableConfig(foreignName).getColumns().get(columnName);
		} catch (TxnException e) {
			return null;
		}
	}
}
