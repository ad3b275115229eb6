/* Stand-in for the rensaza framework's ParamValues: a step's init-values (property -> value). */
package cn.rensaza.common.proxy.config;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class ParamValues {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** list: the step's init-value records (property, value); null for none */
	public ParamValues(Recordset list) {
		if (list == null) return;
		for (DataBus r : list) {
			String name = r.getValue("property");
			if (name != null) values.put(name, r.getValue("value"));
		}
	}

	/** The value of an init-value, or null */
	public String getParamValue(String name) {
		return values.get(name);
	}

	public String getInputNode() {
		return getParamValue("input-node");
	}

	public String getOutputNode() {
		return getParamValue("output-node");
	}
}
