/* Stand-in for the rensaza framework's DaoColumnArray: the columns of a DAO file in their order. */
package cn.rensaza.common.dao.iface;

import java.util.ArrayList;
import java.util.List;

public class DaoColumnArray {
	private final List<DaoColumn> list = new ArrayList<>();

	void add(DaoColumn column) {
		list.add(column);
	}

	public DaoColumn get(int index) {
		return list.get(index);
	}

	/** The column named so, or null */
	public DaoColumn get(String name) {
		for (DaoColumn c : list) {
			if (c.getColumnName() != null && c.getColumnName().equalsIgnoreCase(name.trim())) return c;
		}
		return null;
	}

	public int size() {
		return list.size();
	}
}
