/* Stand-in for the rensaza framework's DaoWhereColumn: one filter-column record of a DAO function. */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.context.DataBus;

public class DaoWhereColumn {
	private static final String[] OPERATORS = { "eq", "ne", "gt", "ge", "lt", "le", "between", "like" };
	private static final String[] SYMBOLS = { "=", "<>", ">", ">=", "<", "<=", "between", "like" };

	private final DaoTable table;
	private final DataBus data;

	public DaoWhereColumn(DaoTable table, DataBus data) {
		this.table = table;
		this.data = data;
	}

	public String getColumnName() {
		String name = data.getValue("column-name");
		return name.substring(name.indexOf('.') + 1).trim();
	}

	/** The table of the column: table-name, or the "table." of the column name; null for the own table */
	public String getTableName() {
		String name = data.getValue("table-name");
		if (name != null && name.length() > 0) return name;
		String column = data.getValue("column-name");
		return column.indexOf('.') < 0 ? null : column.substring(0, column.indexOf('.')).trim();
	}

	public DaoColumn getColumnInfo() {
		return DaoSelectColumn.columnInfo(table, getTableName(), getColumnName());
	}

	/** 1 eq, 2 ne, 3 gt, 4 ge, 5 lt, 6 le, 7 between, 8 like */
	public int getOperator() {
		String op = data.getValue("operator");
		for (int i = 0; i < OPERATORS.length; i++) {
			if (OPERATORS[i].equals(op)) return i + 1;
		}
		return 1;
	}

	public String getOperatorSymbol() {
		return SYMBOLS[getOperator() - 1];
	}

	/** 1 input, 2 the default value, 5 the SQL function of value-func */
	public int getValueFrom() {
		String from = data.getValue("value-from");
		if (from == null || from.equals("input")) return 1;
		return from.equals("function") ? 5 : 2;
	}

	/** The input field of the value: value-item, else the column's field name */
	public String getValueItem() {
		String item = data.getValue("value-item");
		if (item != null && item.length() > 0) return item;
		DaoColumn column = getColumnInfo();
		return column == null ? getColumnName() : column.getItemName();
	}

	/** The input field of the upper bound of a between */
	public String getValueItem2() {
		return data.getValue("value-item2");
	}

	public String getDefaultValue() {
		return data.getValue("default-value");
	}

	public String getValueFunc() {
		return data.getValue("value-func");
	}

	/** True when an empty input value drops the condition (empty-flag "skip") */
	public boolean isSkipEmpty() {
		return "skip".equals(data.getValue("empty-flag"));
	}
}
