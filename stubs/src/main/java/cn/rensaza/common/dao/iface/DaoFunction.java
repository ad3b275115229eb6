/* Stand-in for the rensaza framework's DaoFunction: a function of a DAO class (its name and description). */
package cn.rensaza.common.dao.iface;

public class DaoFunction {
	private final String funcName;
	private final String description;

	public DaoFunction(String funcName, String description) {
		this.funcName = funcName;
		this.description = description == null ? "" : description;
	}

	public String getFuncName() {
		return funcName;
	}

	public String getDescription() {
		return description;
	}
}
