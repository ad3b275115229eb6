/* Stand-in for the rensaza framework's DaoConfigFunction: a function configured in a DAO file, with its columns and filters. */
package cn.rensaza.common.dao.iface;

import java.util.ArrayList;
import java.util.List;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class DaoConfigFunction extends DaoFunction {
	private static final String[] TYPES = { "select", "rowset", "insert", "delete", "update" };

	private final DaoTable table;
	private final DataBus data;

	public DaoConfigFunction(DaoTable table, DataBus data) {
		super(data.getValue("func-name"), data.getValue("description"));
		this.table = table;
		this.data = data;
	}

	public DaoTable getTable() {
		return table;
	}

	/** 1 select, 2 rowset, 3 insert, 4 delete, 5 update, 0 other */
	public int getFuncType() {
		String type = data.getValue("func-type");
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(type)) return i + 1;
		}
		return 0;
	}

	/** The most records a rowset gives, 0 for no limit */
	public int getMaxRecord() {
		return DaoColumn.number(data.getValue("max-record"));
	}

	/** The columns of column-list; every column of the table when the list is empty */
	public DaoSelectColumn[] getColumnList() {
		List<DaoSelectColumn> list = new ArrayList<>();
		String columns = data.getValue("column-list");
		if (columns == null || columns.trim().length() == 0) {
			DaoColumnArray all = table.getColumns();
			for (int i = 0; i < all.size(); i++) list.add(new DaoSelectColumn(table, all.get(i).getColumnName()));
		} else {
			for (String name : columns.split(",")) {
				if (name.trim().length() > 0) list.add(new DaoSelectColumn(table, name.trim()));
			}
		}
		return list.toArray(new DaoSelectColumn[0]);
	}

	public DaoWhereFactory getWhereFactory() {
		List<DaoWhereColumn> list = new ArrayList<>();
		try {
			Recordset filters = data.getRecordset("filter-column");
			for (DataBus filter : filters) list.add(new DaoWhereColumn(table, filter));
		} catch (TxnException e) {
			// no filter columns
		}
		return new DaoWhereFactory(list.toArray(new DaoWhereColumn[0]));
	}

	/** The foreign keys of the tables whose columns the function uses */
	public DaoForeignKey[] getRefrence() {
		List<DaoForeignKey> list = new ArrayList<>();
		for (DaoForeignKey fk : table.getForeignKeys()) {
			boolean used = false;
			for (DaoSelectColumn c : getColumnList()) used |= fk.getForeignName().equals(c.getForeignName());
			for (DaoWhereColumn c : getWhereFactory().getWhereColumns()) used |= fk.getForeignName().equals(c.getTableName());
			if (used) list.add(fk);
		}
		return list.toArray(new DaoForeignKey[0]);
	}
}
