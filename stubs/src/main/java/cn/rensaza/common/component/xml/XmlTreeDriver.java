/*
 * Stand-in for the rensaza framework's XmlTreeDriver: an XmlDriver over a tree of records named
 * nodeName (default "node") nested under records of the same name, each with the id field
 * idName (default "id"). The top is the root record; an empty id names the top.
 */
package cn.rensaza.common.component.xml;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class XmlTreeDriver extends XmlDriver {
	private String nodeName = "node";
	private String idName = "id";

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	/** The part after prefix of the greatest value of field starting with prefix, "0" when none */
	public String getMaxValue(String field, String prefix) {
		String max = max(getData(), field, prefix, null);
		return max == null ? "0" : max.substring(prefix.length());
	}

	private String max(DataBus bus, String field, String prefix, String max) {
		if (bus == null) return max;
		for (DataBus n : nodes(bus)) {
			String v = n.getValue(field);
			if (v != null && v.startsWith(prefix) && (max == null || v.compareTo(max) > 0)) max = v;
			max = max(n, field, prefix, max);
		}
		return max;
	}

	/** The chain [node, parent, ..., top-level node] of the node with the id; empty for an empty id */
	public Recordset getNodeList(String id) throws TxnException {
		Recordset chain = new Recordset();
		if (id == null || id.length() == 0) return chain;
		if (!chain(data(), id, chain)) throw new TxnDataException("XML05:节点不存在", "节点[" + id + "]不存在");
		return chain;
	}

	private boolean chain(DataBus bus, String id, Recordset chain) {
		for (DataBus n : nodes(bus)) {
			if (id.equals(n.getValue(idName)) || chain(n, id, chain)) {
				chain.add(n);
				return true;
			}
		}
		return false;
	}

	/** Appends a copy of the node as the last child of the node pid (the top when empty) */
	public DataBus appendNode(String pid, DataBus node) throws TxnException {
		DataBus copy = newNode(node);
		children(parent(getNodeList(pid), 0)).add(copy);
		setModifyFlag(true);
		return copy;
	}

	/** Inserts a copy of the node before (or after) the node id; at the top's end for an empty id */
	public DataBus insertNode(String id, DataBus node, boolean after) throws TxnException {
		if (id == null || id.length() == 0) return appendNode(id, node);
		Recordset chain = getNodeList(id);
		DataBus copy = newNode(node);
		Recordset list = children(parent(chain, 1));
		list.add(pos(list, chain.get(0)) + (after ? 1 : 0), copy);
		setModifyFlag(true);
		return copy;
	}

	/** Moves the node: "before"/"after" the target, else as the target's last child */
	public void moveNode(String fromId, String toId, String moveType) throws TxnException {
		Recordset from = getNodeList(fromId);
		Recordset to = getNodeList(toId);
		DataBus node = from.get(0);
		for (DataBus n : to) {
			if (n == node) throw new TxnDataException("XML06:不能移动到自身之下", "节点[" + fromId + "]不能移动到[" + toId + "]");
		}
		remove(from);
		if ("before".equals(moveType) || "after".equals(moveType)) {
			if (to.isEmpty()) throw new TxnDataException("XML05:节点不存在", "没有目标节点");
			Recordset list = children(parent(to, 1));
			list.add(pos(list, to.get(0)) + ("after".equals(moveType) ? 1 : 0), node);
		} else {
			children(parent(to, 0)).add(node);
		}
		setModifyFlag(true);
	}

	/** Removes the node with the id (and its subtree) */
	public DataBus deleteNode(String id) throws TxnException {
		Recordset chain = getNodeList(id);
		if (chain.isEmpty()) throw new TxnDataException("XML05:节点不存在", "没有输入节点");
		remove(chain);
		setModifyFlag(true);
		return chain.get(0);
	}

	private void remove(Recordset chain) {
		DataBus parent = parent(chain, 1);
		Recordset list = children(parent);
		list.remove(pos(list, chain.get(0)));
		if (list.isEmpty()) parent.remove(nodeName);
	}

	/** The position of the very record in the list */
	private static int pos(Recordset list, DataBus node) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == node) return i;
		}
		return -1;
	}

	/** The record at position i of the chain, the root past its end */
	private DataBus parent(Recordset chain, int i) {
		return i < chain.size() ? chain.get(i) : data();
	}

	/** A copy of the fields of a new node; an id unique in the tree when it has none */
	private DataBus newNode(DataBus node) throws TxnException {
		DataBus copy = new DataBus();
		copy.putAll(node);
		String id = copy.getValue(idName);
		if (id == null || id.length() == 0) {
			int n = 1;
			while (contains(data(), String.valueOf(n))) n++;
			copy.setValue(idName, String.valueOf(n));
		} else if (contains(data(), id)) {
			throw new TxnDataException("XML03:记录已经存在", "节点[" + id + "]已经存在");
		}
		return copy;
	}

	private boolean contains(DataBus bus, String id) {
		for (DataBus n : nodes(bus)) {
			if (id.equals(n.getValue(idName)) || contains(n, id)) return true;
		}
		return false;
	}

	/** The live child list of a record, created when absent */
	private Recordset children(DataBus bus) {
		Object o = bus.getProperty(nodeName);
		if (o instanceof Recordset) return (Recordset) o;
		Recordset list = new Recordset();
		bus.setValue(nodeName, list);
		return list;
	}

	private Recordset nodes(DataBus bus) {
		Object o = bus.getProperty(nodeName);
		return o instanceof Recordset ? (Recordset) o : new Recordset();
	}

	private DataBus data() {
		if (getData() == null) setData(new DataBus());
		return getData();
	}
}
