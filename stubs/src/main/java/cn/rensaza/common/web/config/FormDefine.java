/* Stand-in for the rensaza framework's FormDefine: a form-bean and its properties. */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class FormDefine {
	private final String name;
	private final FormProperty[] properties;

	public FormDefine(DataBus form) {
		name = form.getValue("name");
		Recordset list;
		try {
			list = form.getRecordset("form-property");
		} catch (TxnException e) {
			list = new Recordset();
		}
		properties = new FormProperty[list.size()];
		for (int i = 0; i < properties.length; i++) properties[i] = new FormProperty(list.get(i));
	}

	public String getName() {
		return name;
	}

	public FormProperty[] getFormProperties() {
		return properties;
	}
}
