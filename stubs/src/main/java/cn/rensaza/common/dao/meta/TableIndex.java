/* Stand-in for the rensaza framework's TableIndex: one index of a database table. */
package cn.rensaza.common.dao.meta;

public class TableIndex {
	private String indexName;
	/** "true" for a clustered index, else "false" */
	private String indexType;
	/** The columns, separated by ',' */
	private String columnString;
	private boolean unique;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public String getColumnString() {
		return columnString;
	}

	public void setColumnString(String columnString) {
		this.columnString = columnString;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
