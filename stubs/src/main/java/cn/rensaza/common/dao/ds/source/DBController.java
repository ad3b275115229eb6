/* Stand-in for the rensaza framework's DBController: one configured database over JDBC, a connection per call. */
package cn.rensaza.common.dao.ds.source;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.meta.TableMetaData;

public class DBController {
	private final DBConfig config;

	public DBController(DBConfig config) {
		this.config = config;
	}

	public DBConfig getValueObject() {
		return config;
	}

	/** A new JDBC connection; the caller closes it */
	public Connection getConnection() throws TxnException {
		try {
			if (config.getDriver() != null) Class.forName(config.getDriver());
			return DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword());
		} catch (ClassNotFoundException | SQLException e) {
			throw new TxnErrorException("DB002:连接数据库时错误", "数据库[" + config.getName() + "]: " + e.getMessage());
		}
	}

	/** Runs an INSERT/UPDATE/DELETE; the number of rows */
	public int executeUpdate(String sql) throws TxnException {
		try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw new TxnErrorException("DB003:执行SQL语句时错误: " + reason(e), sql);
		}
	}

	/** Runs the statements of a DDL text (ended by ';'), each on its own; a report line per statement */
	public String executeDDL(String sql) throws TxnException {
		StringBuilder result = new StringBuilder();
		try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
			for (String one : sql.split(";\\s*(\n|$)")) {
				one = one.trim();
				if (one.length() == 0) continue;
				result.append(one).append(";\n");
				try {
					st.execute(one);
					result.append("执行成功\n\n");
				} catch (SQLException e) {
					result.append("执行失败: ").append(reason(e)).append("\n\n");
				}
			}
		} catch (SQLException e) {
			throw new TxnErrorException("DB003:执行SQL语句时错误", e.getMessage());
		}
		return result.toString();
	}

	public TableMetaData getTableMetaData(String tableName) throws TxnException {
		return new TableMetaData(this, tableName);
	}

	/** The tables of a schema (null: every schema but the system's), names in lower case */
	public String[] getTables(String schema) throws TxnException {
		List<String> list = new ArrayList<>();
		try (Connection conn = getConnection()) {
			ResultSet rs = conn.getMetaData().getTables(null, schema, "%", null);
			while (rs.next()) {
				String type = rs.getString("TABLE_TYPE");
				if (type != null && type.endsWith("TABLE") && !"INFORMATION_SCHEMA".equals(rs.getString("TABLE_SCHEM"))) {
					list.add(rs.getString("TABLE_NAME").toLowerCase());
				}
			}
		} catch (SQLException e) {
			throw new TxnErrorException("DB004:读数据库的表时错误", e.getMessage());
		}
		return list.toArray(new String[0]);
	}

	/** The sequences of the database, as the database names them */
	public String[] getSequences() throws TxnException {
		List<String> list = new ArrayList<>();
		try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES"
				+ " WHERE SEQUENCE_SCHEMA <> 'INFORMATION_SCHEMA' ORDER BY SEQUENCE_NAME");
			while (rs.next()) list.add(rs.getString(1));
		} catch (SQLException e) {
			throw new TxnErrorException("DB005:读数据库的序列时错误", e.getMessage());
		}
		return list.toArray(new String[0]);
	}

	/** The database's reason without the statement it repeats */
	public static String reason(SQLException e) {
		String msg = String.valueOf(e.getMessage());
		int end = msg.indexOf("; SQL statement:");
		return end < 0 ? msg : msg.substring(0, end);
	}
}
