/*
 * Stand-in for the rensaza framework's DataBus: field name -> String or Recordset, in insertion order.
 * A name "record:field" means the field of the first record under "record".
 */
package cn.rensaza.common.context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

public class DataBus extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/** The record that holds a "record:field" name, or null when there is none */
	protected DataBus holder(String name, boolean create) {
		int pos = name.indexOf(':');
		if (pos < 0) return this;
		String node = name.substring(0, pos);
		if (create) return getRecord(node, true);
		Recordset rs = findRecordset(node);
		return rs == null || rs.size() == 0 ? null : rs.get(0);
	}

	private static String field(String name) {
		return name.substring(name.indexOf(':') + 1);
	}

	private Recordset findRecordset(String name) {
		Object o = super.get(name);
		if (o instanceof Recordset) return (Recordset) o;
		if (o instanceof DataBus) {
			Recordset rs = new Recordset();
			rs.add((DataBus) o);
			super.put(name, rs);
			return rs;
		}
		return null;
	}

	/** The string value of a field, or null when absent */
	public String getValue(String name) {
		DataBus bus = holder(name, false);
		if (bus == null) return null;
		Object o = bus.get(field(name));
		return o instanceof String ? (String) o : null;
	}

	/** The string value of a field; TxnDataException when absent */
	public String getString(String name) throws TxnDataException {
		String value = getValue(name);
		if (value == null) throw new TxnDataException("DATA01:字段[" + name + "]不存在");
		return value;
	}

	public void setValue(String name, String value) {
		holder(name, true).putRaw(field(name), value);
	}

	public void setValue(String name, Recordset value) {
		holder(name, true).putRaw(field(name), value);
	}

	/** A DataBus is kept as a one-record Recordset */
	public void setValue(String name, DataBus value) {
		Recordset rs = new Recordset();
		rs.add(value);
		setValue(name, rs);
	}

	public void put(String name, String value) throws TxnException {
		setValue(name, value);
	}

	public void put(String name, Recordset value) throws TxnException {
		setValue(name, value);
	}

	protected void putRaw(String name, Object value) {
		super.put(name, value);
	}

	/** The raw value of a field: a String, a Recordset or null */
	public Object getProperty(String name) {
		Object raw = super.get(name);
		if (raw != null) return raw instanceof DataBus ? findRecordset(name) : raw;
		DataBus bus = holder(name, false);
		if (bus == null) return null;
		String f = field(name);
		return bus == this ? (findRecordset(f) != null ? findRecordset(f) : super.get(f)) : bus.getProperty(f);
	}

	/** The first record under a name; TxnDataException when absent */
	public DataBus getRecord(String name) throws TxnDataException {
		DataBus bus = getRecord(name, false);
		if (bus == null) throw new TxnDataException("DATA02:记录[" + name + "]不存在");
		return bus;
	}

	protected DataBus getRecord(String name, boolean create) {
		Recordset rs = findRecordset(name);
		if (rs != null && rs.size() > 0) return rs.get(0);
		if (!create) return null;
		DataBus bus = new DataBus();
		if (rs == null) {
			rs = new Recordset();
			super.put(name, rs);
		}
		rs.add(bus);
		return bus;
	}

	/** The live Recordset under a name; TxnDataException when absent */
	public Recordset getRecordset(String name) throws TxnDataException {
		Recordset rs = findRecordset(name);
		if (rs == null) throw new TxnDataException("DATA03:记录集[" + name + "]不存在");
		return rs;
	}

	public void addRecord(String name, DataBus record) {
		Recordset rs = findRecordset(name);
		if (rs == null) {
			rs = new Recordset();
			super.put(name, rs);
		}
		rs.add(record);
	}

	/** Takes over another bus's fields */
	public void setData(DataBus data) {
		clear();
		if (data != null) {
			for (Map.Entry<String, Object> e : data.entrySet()) super.put(e.getKey(), e.getValue());
		}
	}
}
