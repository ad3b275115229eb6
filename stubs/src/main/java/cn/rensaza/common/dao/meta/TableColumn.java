/* Stand-in for the rensaza framework's TableColumn: one column of a database table, its type in the framework's words. */
package cn.rensaza.common.dao.meta;

public class TableColumn {
	private final String columnName;
	private final String dataType;
	private final int columnLength;
	private final int fractionLength;
	private final boolean nullable;

	public TableColumn(String columnName, String dataType, int columnLength, int fractionLength, boolean nullable) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.columnLength = columnLength;
		this.fractionLength = fractionLength;
		this.nullable = nullable;
	}

	public String getColumnName() {
		return columnName;
	}

	/** char, varchar, integer, long, decimal, date, time, timestamp or binary */
	public String getDataType() {
		return dataType;
	}

	public int getColumnLength() {
		return columnLength;
	}

	public int getFractionLength() {
		return fractionLength;
	}

	public boolean getNullable() {
		return nullable;
	}
}
