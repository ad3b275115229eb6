/* Stand-in for the rensaza framework's DaoColumn: one column record of a DAO file. */
package cn.rensaza.common.dao.iface;

import cn.rensaza.common.context.DataBus;

public class DaoColumn {
	private final DataBus data;

	public DaoColumn(DataBus data) {
		this.data = data;
	}

	public String getColumnName() {
		return data.getValue("name");
	}

	/** The name of the field in records: java-name, else the column name */
	public String getItemName() {
		String name = data.getValue("java-name");
		return name == null || name.length() == 0 ? getColumnName() : name;
	}

	public String getDescription() {
		String desc = data.getValue("description");
		return desc == null ? "" : desc;
	}

	/** The type word: char, varchar, integer, long, decimal, date, time, timestamp, binary */
	public String getOriType() {
		String type = data.getValue("data-type");
		return type == null || type.length() == 0 ? "varchar" : type;
	}

	public int getLength() {
		return number(data.getValue("length"));
	}

	public int getFractionLength() {
		return number(data.getValue("fraction-length"));
	}

	public boolean getNotNull() {
		return "true".equals(data.getValue("not-null"));
	}

	public String getDefaultValue() {
		return data.getValue("default-value");
	}

	/** 1 input, 2 function, 3 sequence, 4 serial, 5 unique value, 0 a value of value-set */
	public int getValueFrom() {
		String from = data.getValue("value-from");
		if (from == null || from.equals("input")) return 1;
		switch (from) {
		case "function": return 2;
		case "sequence": return 3;
		case "serial": return 4;
		case "unique": return 5;
		default: return 0;
		}
	}

	public String getValueSet() {
		return data.getValue("value-set");
	}

	public String getFuncName() {
		return data.getValue("func-name");
	}

	/** The column's SQL type for CREATE TABLE */
	public String getSqlType() {
		int len = getLength();
		switch (getOriType()) {
		case "char": return "CHAR(" + (len > 0 ? len : 1) + ")";
		case "integer": return "INTEGER";
		case "long": return "BIGINT";
		case "decimal": return "DECIMAL(" + (len > 0 ? len : 18) + ", " + getFractionLength() + ")";
		case "date": return "DATE";
		case "time": return "TIME";
		case "timestamp": return "TIMESTAMP";
		case "binary": return "BLOB";
		default: return "VARCHAR(" + (len > 0 ? len : 255) + ")";
		}
	}

	static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
