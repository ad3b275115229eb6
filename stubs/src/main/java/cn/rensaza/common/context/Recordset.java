/* Stand-in for the rensaza framework's Recordset: an ordered list of DataBus records. */
package cn.rensaza.common.context;

import java.util.ArrayList;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.context.vo.VoCodeItem;

public class Recordset extends ArrayList<DataBus> {
	private static final long serialVersionUID = 1L;

	public boolean add(VoCodeItem item) {
		return add(item.getData());
	}

	/** The first record whose field equals value; TxnDataException when none */
	public DataBus get(String field, String value) throws TxnDataException {
		for (DataBus bus : this) {
			if (value != null && value.equals(bus.getValue(field))) return bus;
		}
		throw new TxnDataException("DATA04:记录[" + field + "=" + value + "]不存在");
	}

	/** Sorts ascending by the string of a field, absent as "" */
	public void sort(String field) {
		sort((a, b) -> value(a, field).compareTo(value(b, field)));
	}

	private static String value(DataBus bus, String field) {
		String v = bus.getValue(field);
		return v == null ? "" : v;
	}

	/** A new Recordset of the records whose field equals value */
	public Recordset filter(String field, String value) {
		Recordset rs = new Recordset();
		for (DataBus bus : this) {
			if (value != null && value.equals(bus.getValue(field))) rs.add(bus);
		}
		return rs;
	}

	@Override
	public DataBus[] toArray() {
		return toArray(new DataBus[size()]);
	}
}
