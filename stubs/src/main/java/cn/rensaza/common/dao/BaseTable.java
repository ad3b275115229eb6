/*
 * Stand-in for the rensaza framework's BaseTable: runs the functions of a DAO file. Functions of type
 * rowset and select become a SELECT of their column-list (all columns when empty) from the table and
 * the foreign tables they use, filtered by their filter-columns with the values of the input record.
 */
package cn.rensaza.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoSelectColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

public class BaseTable {
	private final DaoTable table;

	public BaseTable(DaoTable table) {
		this.table = table;
	}

	/**
	 * Runs a rowset function (the rows of the page that the output node's start-row and page-row
	 * attributes name, into the output node, the count in its record-number attribute) or a select
	 * function (the first row as the output record). Gives the number of records handed out.
	 */
	public int executeFunction(String funcName, TxnContext context, String inputNode, String outputNode) throws TxnException {
		DaoConfigFunction func = table.getFunction(funcName);
		int type = func.getFuncType();
		if (type != 1 && type != 2) {
			throw new TxnDataException("DAO003:功能类型不支持", "功能[" + funcName + "]的类型不是rowset或select");
		}
		DataBus input = inputNode == null || inputNode.length() == 0 ? new DataBus() : context.getRecord(inputNode);
		DaoSelectColumn[] columns = func.getColumnList();
		List<String> values = new ArrayList<>();
		String sql = selectSql(func, columns, input, values);

		int startRow = number(context.getAttribute(outputNode, "start-row"), 1);
		int pageRow = number(context.getAttribute(outputNode, "page-row"), 0);
		int max = func.getMaxRecord();
		Recordset rows = new Recordset();
		int total = 0;
		try (Connection conn = table.getConnection().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
			ResultSet rs = ps.executeQuery();
			while (rs.next() && (max <= 0 || total < max)) {
				total++;
				if (total < startRow || pageRow > 0 && total >= startRow + pageRow) continue;
				DataBus row = new DataBus();
				for (int i = 0; i < columns.length; i++) {
					String v = rs.getString(i + 1);
					row.setValue(columns[i].getItemName(), v == null ? "" : v);
				}
				rows.add(row);
				if (type == 1) break;
			}
		} catch (SQLException e) {
			throw new TxnErrorException("DB003:执行SQL语句时错误: " + DBController.reason(e), sql);
		}
		if (type == 1) {
			if (rows.isEmpty()) return 0;
			context.setValue(outputNode, rows.get(0));
			return 1;
		}
		context.setValue(outputNode, rows);
		context.setAttribute(outputNode, "record-number", String.valueOf(total));
		return rows.size();
	}

	/** The SELECT of a function; the values of its '?' are added to values */
	private String selectSql(DaoConfigFunction func, DaoSelectColumn[] columns, DataBus input, List<String> values) {
		String name = table.getTableName();
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) sql.append(", ");
			String foreign = columns[i].getForeignName();
			sql.append(foreign == null ? name : foreign).append('.').append(columns[i].getColumnName());
		}
		sql.append(" FROM ").append(name);
		List<String> where = new ArrayList<>();
		for (DaoForeignKey fk : func.getRefrence()) {
			sql.append(", ").append(fk.getForeignName());
			where.add(fk.getRefrenceLink());
		}
		for (DaoWhereColumn w : func.getWhereFactory().getWhereColumns()) {
			String column = (w.getTableName() == null ? name : w.getTableName()) + "." + w.getColumnName();
			int from = w.getValueFrom();
			if (from == 5) {
				where.add(column + " " + w.getOperatorSymbol() + " " + w.getValueFunc());
				continue;
			}
			String v1 = from == 1 ? input.getValue(w.getValueItem()) : w.getDefaultValue();
			String v2 = from == 1 && w.getValueItem2() != null ? input.getValue(w.getValueItem2()) : null;
			if ((v1 == null || v1.length() == 0) && w.isSkipEmpty()) continue;
			v1 = v1 == null ? "" : v1;
			if (w.getOperator() == 7 && v2 != null && v2.length() > 0) {
				where.add(column + " BETWEEN ? AND ?");
				values.add(v1);
				values.add(v2);
			} else if (w.getOperator() == 7) {
				where.add(column + " >= ?");
				values.add(v1);
			} else if (w.getOperator() == 8) {
				where.add(column + " LIKE ?");
				values.add("%" + v1 + "%");
			} else {
				where.add(column + " " + w.getOperatorSymbol() + " ?");
				values.add(v1);
			}
		}
		if (!where.isEmpty()) sql.append(" WHERE ").append(String.join(" AND ", where));
		return sql.toString();
	}

	private static int number(String value, int dflt) {
		try {
			return value == null ? dflt : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
