/*
 * Stand-in for the rensaza framework's ParamHelp: the base of the parameter lists. A list is a
 * Recordset of records with codename (what is shown) and codevalue (what is sent); each method
 * adds to params and answers its list.
 */
package cn.rensaza.common.txn.param;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class ParamHelp {
	protected static Logger log = TxnLogger.getLogger(ParamHelp.class.getName());
	protected Params params = new Params();

	/** codename and codevalue both the field's value */
	public Recordset getParamList(Recordset list, String field) {
		return getParamList(list, field, field);
	}

	/** codename from nameField, codevalue from valueField */
	public Recordset getParamList(Recordset list, String nameField, String valueField) {
		return getParamList(list, nameField, valueField, null);
	}

	/** Also codememo from memoField */
	public Recordset getParamList(Recordset list, String nameField, String valueField, String memoField) {
		if (list == null) return null;
		for (DataBus r : list) {
			params.addParam(r.getValue(nameField), r.getValue(valueField), null, memoField == null ? null : r.getValue(memoField), false);
		}
		return params.getParamList();
	}

	/** Each string as name and value */
	public Recordset getParamList(String[] list) {
		if (list == null) return null;
		for (String s : list) params.addParam(s, s);
		return params.getParamList();
	}

	/** The distinct values of the field, as name and value */
	public Recordset getUniqueParamList(Recordset list, String field) {
		if (list == null) return null;
		for (DataBus r : list) params.addUniqueParam(r.getValue(field), r.getValue(field));
		return params.getParamList();
	}

	/** The records of the path (a/b/c: first records of a, b, then all c) in info; null when none */
	public Recordset getRecordset(DataBus info, String path) {
		try {
			String[] segs = path.split("/");
			for (int i = 0; i < segs.length - 1; i++) info = info.getRecordset(segs[i]).get(0);
			return info.getRecordset(segs[segs.length - 1]);
		} catch (TxnException | IndexOutOfBoundsException | NullPointerException e) {
			return null;
		}
	}

	/** The list being built */
	public static class Params {
		private final Recordset list = new Recordset();

		public void addParam(String name, String value) {
			addParam(name, value, null, null, false);
		}

		/** type and memo go to codetype and codememo when not empty; unique skips a value already listed */
		public void addParam(String name, String value, String type, String memo, boolean unique) {
			if (value == null) return;
			if (unique && has(value)) return;
			DataBus r = new DataBus();
			r.setValue("codename", name == null ? value : name);
			r.setValue("codevalue", value);
			if (type != null && type.length() != 0) r.setValue("codetype", type);
			if (memo != null && memo.length() != 0) r.setValue("codememo", memo);
			list.add(r);
		}

		public void addUniqueParam(String name, String value) {
			addParam(name, value, null, null, true);
		}

		private boolean has(String value) {
			for (DataBus r : list) {
				if (value.equals(r.getValue("codevalue"))) return true;
			}
			return false;
		}

		/** Sorts by codevalue, descending when desc */
		public void sortByCode(boolean desc) {
			list.sort("codevalue");
			if (desc) java.util.Collections.reverse(list);
		}

		/** The live list */
		public Recordset getParamList() {
			return list;
		}
	}
}
