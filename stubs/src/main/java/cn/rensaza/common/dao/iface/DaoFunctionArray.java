/* Stand-in for the rensaza framework's list of a DAO table's functions. */
package cn.rensaza.common.dao.iface;

import java.util.ArrayList;
import java.util.List;

public class DaoFunctionArray {
	private final List<DaoFunction> list = new ArrayList<>();

	void add(DaoFunction function) {
		list.add(function);
	}

	public DaoFunction[] toArray() {
		return list.toArray(new DaoFunction[0]);
	}
}
