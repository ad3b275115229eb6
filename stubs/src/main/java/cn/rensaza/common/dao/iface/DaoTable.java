/* Stand-in for the rensaza framework's DaoTable: the configuration of one DAO file (its table, columns, indexes, keys, functions). */
package cn.rensaza.common.dao.iface;

import java.util.ArrayList;
import java.util.List;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.meta.TableMetaData;

public class DaoTable {
	private final DataBus data;

	public DaoTable(DataBus data) {
		this.data = data;
	}

	public String getTableName() {
		return info("name");
	}

	public String getClassName() {
		return info("class-name");
	}

	public String getDescription() {
		String desc = info("description");
		return desc == null ? "" : desc;
	}

	/** The database of the file ("database"), null for the default one */
	public String getDatabase() {
		return data.getValue("database");
	}

	public DBController getConnection() throws TxnException {
		return ConnectFactory.getInstance().getConnection(getDatabase());
	}

	/** The primary key's columns, separated by ',' without blanks */
	public String getPrimaryKeyColumns() {
		String keys = data.getValue("primary-key:column-list");
		return keys == null ? null : keys.trim().replaceAll("\\s*,\\s*", ",");
	}

	public DaoColumnArray getColumns() {
		DaoColumnArray columns = new DaoColumnArray();
		for (DataBus r : records("column")) columns.add(new DaoColumn(r));
		return columns;
	}

	public DaoIndex[] getIndexs() {
		List<DaoIndex> list = new ArrayList<>();
		for (DataBus r : records("index")) list.add(new DaoIndex(r));
		return list.toArray(new DaoIndex[0]);
	}

	public DaoForeignKey[] getForeignKeys() {
		List<DaoForeignKey> list = new ArrayList<>();
		for (DataBus r : records("foreign-key")) list.add(new DaoForeignKey(this, r));
		return list.toArray(new DaoForeignKey[0]);
	}

	public DaoFunctionArray getFunctions() {
		DaoFunctionArray list = new DaoFunctionArray();
		for (DataBus r : records("function")) list.add(new DaoConfigFunction(this, r));
		return list;
	}

	/** The function named so; DAO002 when the file has none */
	public DaoConfigFunction getFunction(String funcName) throws TxnException {
		for (DataBus r : records("function")) {
			if (funcName.equals(r.getValue("func-name"))) return new DaoConfigFunction(this, r);
		}
		throw new TxnDataException("DAO002:DAO功能不存在", "表[" + getTableName() + "]没有功能[" + funcName + "]");
	}

	/** CREATE TABLE with its primary key, then CREATE INDEX for each index; statements end with ';' */
	public String getTableStatement() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(getTableName()).append(" (\n");
		DaoColumnArray columns = getColumns();
		for (int i = 0; i < columns.size(); i++) {
			DaoColumn c = columns.get(i);
			if (i > 0) sql.append(",\n");
			sql.append('\t').append(c.getColumnName()).append(' ').append(c.getSqlType());
			if (c.getNotNull()) sql.append(" NOT NULL");
		}
		String keys = getPrimaryKeyColumns();
		if (keys != null && keys.length() > 0) sql.append(",\n\tPRIMARY KEY (").append(keys.replace(",", ", ")).append(')');
		sql.append("\n);\n");
		for (DaoIndex index : getIndexs()) {
			sql.append(TableMetaData.createIndexSql(getTableName(), index.getIndexName(), index.getIndexType() == 1,
				index.getColumnString())).append(";\n");
		}
		return sql.toString();
	}

	private String info(String field) {
		return data.getValue("table-info:" + field);
	}

	private Recordset records(String name) {
		try {
			return data.getRecordset(name);
		} catch (TxnException e) {
			return new Recordset();
		}
	}
}
