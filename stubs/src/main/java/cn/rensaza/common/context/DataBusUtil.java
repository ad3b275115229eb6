/* Stand-in for the rensaza framework's DataBusUtil: helpers over the records of one DataBus. */
package cn.rensaza.common.context;

import cn.rensaza.common.component.exception.TxnException;

public class DataBusUtil {
	private final DataBus data;

	public DataBusUtil(DataBus data) {
		this.data = data;
	}

	/** The greatest value of field among the records under name that start with prefix ("" when none) */
	public String getMaxValue(String name, String field, String prefix) throws TxnException {
		String max = "";
		for (DataBus bus : data.getRecordset(name)) {
			String v = bus.getValue(field);
			if (v != null && v.startsWith(prefix) && v.compareTo(max) > 0) max = v;
		}
		return max;
	}

	/** Removes the index-th record under name */
	public void remove(String name, int index) throws TxnException {
		data.getRecordset(name).remove(index);
	}
}
