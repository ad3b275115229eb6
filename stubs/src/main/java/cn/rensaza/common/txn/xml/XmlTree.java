/*
 * Stand-in for the rensaza framework's XmlTree: an XmlDocument over a tree of records named
 * nodeName, each with the id field idName (see XmlTreeDriver). The node operations act on the
 * node whose id is given (an empty id is the top), then call the matching protected hook with the
 * chain [node, parent, ..., top-level node] of that node.
 */
package cn.rensaza.common.txn.xml;

import java.util.Map;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.component.xml.XmlTreeDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

public abstract class XmlTree extends XmlDocument {
	protected String idName = "id";
	protected String nodeName = "node";

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	XmlDriver newDriver() {
		XmlTreeDriver driver = new XmlTreeDriver();
		driver.setIdName(idName);
		driver.setNodeName(nodeName);
		return driver;
	}

	private XmlTreeDriver tree() {
		return (XmlTreeDriver) config;
	}

	private String id(TxnContext context, String node) {
		return context.getRecord(node).getValue(idName);
	}

	/* ---------- by the context ---------- */

	/** Copies the String fields of the node (id in filterNode) into outputNode */
	protected void selectNode(TxnContext context, String filterNode, String outputNode) throws TxnException {
		String id = id(context, filterNode);
		Recordset chain = tree().getNodeList(id);
		DataBus node = chain.isEmpty() ? config.getData() : chain.get(0);
		DataBus result = context.getRecord(outputNode);
		for (Map.Entry<String, Object> e : node.entrySet()) {
			if (e.getValue() instanceof String) result.setValue(e.getKey(), (String) e.getValue());
		}
		selectNode(id, chain, result);
	}

	/** Sets the fields of the node (id in filterNode) from inputNode */
	protected void updateNode(TxnContext context, String filterNode, String inputNode) throws TxnException {
		String id = id(context, filterNode);
		Recordset chain = tree().getNodeList(id);
		DataBus node = chain.isEmpty() ? config.getData() : chain.get(0);
		DataBus input = context.getRecord(inputNode);
		for (Map.Entry<String, Object> e : input.entrySet()) {
			if (e.getValue() instanceof String) node.setValue(e.getKey(), (String) e.getValue());
		}
		config.setModifyFlag(true);
		updateNode(id, chain, input);
	}

	/** Adds inputNode as the last child of the node whose id is in filterNode */
	protected void appendNode(TxnContext context, String filterNode, String inputNode) throws TxnException {
		appendNode(id(context, filterNode), context.getRecord(inputNode));
	}

	/** Inserts inputNode before (or after) the node whose id is in filterNode */
	protected void insertNode(TxnContext context, String filterNode, String inputNode, boolean after) throws TxnException {
		insertNode(id(context, filterNode), context.getRecord(inputNode), after);
	}

	/** Deletes the node whose id is in inputNode */
	protected void deleteNode(TxnContext context, String inputNode) throws TxnException {
		String id = id(context, inputNode);
		Recordset chain = tree().getNodeList(id);
		DataBus node = tree().deleteNode(id);
		deleteNode(id, chain, node);
	}

	/* ---------- by id ---------- */

	protected void appendNode(String pid, DataBus node) throws TxnException {
		DataBus added = tree().appendNode(pid, node);
		appendNode(pid, tree().getNodeList(pid), added);
	}

	protected void insertNode(String id, DataBus node, boolean after) throws TxnException {
		DataBus added = tree().insertNode(id, node, after);
		insertNode(id, tree().getNodeList(id), added, after);
	}

	/** moveType "before"/"after" places next to the target, anything else as its last child */
	protected void moveNode(String fromId, String toId, String moveType) throws TxnException {
		Recordset src = tree().getNodeList(fromId);
		tree().moveNode(fromId, toId, moveType);
		moveNode(fromId, src, toId, tree().getNodeList(toId), moveType);
	}

	/* ---------- hooks ---------- */

	protected void appendNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {
	}

	protected void insertNode(String id, Recordset nodeList, DataBus newNode, boolean after) throws TxnException {
	}

	protected void updateNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {
	}

	protected void deleteNode(String id, Recordset nodeList, DataBus node) throws TxnException {
	}

	protected void selectNode(String id, Recordset nodeList, DataBus result) throws TxnException {
	}

	protected void moveNode(String fromId, Recordset srcList, String toId, Recordset destList, String moveType) throws TxnException {
	}
}
