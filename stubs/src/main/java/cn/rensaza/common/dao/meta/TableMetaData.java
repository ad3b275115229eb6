/*
 * Stand-in for the rensaza framework's TableMetaData: a table's columns and indexes read over JDBC
 * (names in lower case, types in the framework's words), and its indexes created, changed and dropped.
 */
package cn.rensaza.common.dao.meta;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.DBController;

public class TableMetaData {
	private final DBController db;
	private final String tableName;

	public TableMetaData(DBController db, String tableName) {
		this.db = db;
		this.tableName = tableName;
	}

	public TableColumn[] getColumns() throws TxnException {
		List<TableColumn> list = new ArrayList<>();
		try (Connection conn = db.getConnection()) {
			DatabaseMetaData md = conn.getMetaData();
			ResultSet rs = md.getColumns(null, null, find(md), null);
			while (rs.next()) {
				list.add(new TableColumn(rs.getString("COLUMN_NAME").toLowerCase(), typeWord(rs.getInt("DATA_TYPE")),
					rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
			}
		} catch (SQLException e) {
			throw new TxnErrorException("DB007:读数据表的字段时错误", e.getMessage());
		}
		return list.toArray(new TableColumn[0]);
	}

	/** The indexes but the one behind the primary key */
	public TableIndex[] getTableIndexes() throws TxnException {
		Map<String, TableIndex> map = new LinkedHashMap<>();
		try (Connection conn = db.getConnection()) {
			DatabaseMetaData md = conn.getMetaData();
			ResultSet rs = md.getIndexInfo(null, null, find(md), false, false);
			while (rs.next()) {
				String name = rs.getString("INDEX_NAME");
				if (name == null || name.startsWith("PRIMARY_KEY")) continue;
				String column = rs.getString("COLUMN_NAME").toLowerCase();
				TableIndex index = map.get(name);
				if (index == null) {
					index = new TableIndex();
					index.setIndexName(name.toLowerCase());
					index.setUnique(!rs.getBoolean("NON_UNIQUE"));
					index.setIndexType(String.valueOf(rs.getShort("TYPE") == DatabaseMetaData.tableIndexClustered));
					index.setColumnString(column);
					map.put(name, index);
				} else {
					index.setColumnString(index.getColumnString() + "," + column);
				}
			}
		} catch (SQLException e) {
			throw new TxnErrorException("DB008:读数据表的索引时错误", e.getMessage());
		}
		return map.values().toArray(new TableIndex[0]);
	}

	public void addIndex2Database(TableIndex index) throws TxnException {
		execute(createIndexSql(tableName, index.getIndexName(), index.isUnique(), index.getColumnString()));
	}

	/** Drops the index oldName and creates index in its place */
	public void updateIndex2Database(String oldName, TableIndex index) throws TxnException {
		execute("DROP INDEX IF EXISTS " + oldName);
		addIndex2Database(index);
	}

	public void deleteIndex2Database(String indexName) throws TxnException {
		execute("DROP INDEX " + indexName);
	}

	/** The CREATE INDEX statement of an index */
	public static String createIndexSql(String tableName, String indexName, boolean unique, String columns) {
		return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + indexName + " ON " + tableName
			+ " (" + columns.replaceAll("\\s*,\\s*", ", ").trim() + ")";
	}

	/** The framework's word for a JDBC type */
	public static String typeWord(int type) {
		switch (type) {
		case Types.CHAR: case Types.NCHAR:
			return "char";
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			return "integer";
		case Types.BIGINT:
			return "long";
		case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return "decimal";
		case Types.DATE:
			return "date";
		case Types.TIME: case Types.TIME_WITH_TIMEZONE:
			return "time";
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return "timestamp";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return "binary";
		default:
			return "varchar";
		}
	}

	/** The table's name as the database stores it; DB006 when there is no such table */
	private String find(DatabaseMetaData md) throws SQLException, TxnException {
		ResultSet rs = md.getTables(null, null, "%", null);
		while (rs.next()) {
			String name = rs.getString("TABLE_NAME");
			if (name.equalsIgnoreCase(tableName) && !"INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM"))) return name;
		}
		throw new TxnDataException("DB006:数据表不存在", "数据库中没有表[" + tableName + "]");
	}

	private void execute(String sql) throws TxnException {
		try (Connection conn = db.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new TxnErrorException("DB003:执行SQL语句时错误: " + DBController.reason(e), sql);
		}
	}
}
