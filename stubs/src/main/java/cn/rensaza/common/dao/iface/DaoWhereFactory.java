/* Stand-in for the rensaza framework's where factory of a DAO function: its filter columns. */
package cn.rensaza.common.dao.iface;

public class DaoWhereFactory {
	private final DaoWhereColumn[] columns;

	public DaoWhereFactory(DaoWhereColumn[] columns) {
		this.columns = columns;
	}

	public DaoWhereColumn[] getWhereColumns() {
		return columns;
	}
}
