/* Stand-in for the rensaza framework's VoCodeItem: a view of a parameter record (codename, codevalue). */
package cn.rensaza.common.context.vo;

import cn.rensaza.common.context.DataBus;

public class VoCodeItem {
	private final DataBus data;

	public VoCodeItem(DataBus data) {
		this.data = data;
	}

	public DataBus getData() {
		return data;
	}

	public String getCodevalue() {
		return data.getValue("codevalue");
	}

	public void setCodevalue(String value) {
		data.setValue("codevalue", value);
	}
}
