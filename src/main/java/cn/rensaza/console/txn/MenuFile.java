/*
 * Edits a menu definition kept as an XML tree of "menu" elements keyed by "id" and checked against
 * a menu DTD. Header values (title, menu text, root icon) are read from the top-level record with
 * defaults, and saved back through config. Node transactions hand the input node, and for edits
 * the "input-data" record, to the XmlTree helpers. The file worked on comes from
 * CommonInfo.getMenuFile(), and selectNode joins each level's path into a full path.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.xml.XmlTree;
import cn.rensaza.console.CommonInfo;

public class MenuFile extends XmlTree {

	/**
	 * Tells XmlTree which attribute identifies a node, which element name nodes use and which DTD
	 * validates the file.
	 */
	public MenuFile() {
		setIdName("id");
		setNodeName("menu");
		dtdFile = "/cn/rensaza/common/resource/rensaza-menu.dtd";

	}

	public void getMenuInfo(TxnContext context) throws TxnException {

		DataBus menu = new DataBus();
		// Null path and node arguments address the top-level record of the menu file.
		DataBus menuInfo = config.getRecord(null, null);
		
		String value = menuInfo.getValue("title");
		// Each missing value gets a default, so menu-info always carries all three fields.
		if(value == null){
			value = "长城软件商业应用软件";
		}
		menu.setValue("title", value);
		
		value = menuInfo.getValue("menu-text");
		if(value == null){
			value = "长城软件";
		}
		menu.setValue("menu-text", value);
		
		value = menuInfo.getValue("root-icon");
		if(value == null){
			value = "menu_new_root.gif";
		}
		menu.setValue("root-icon", value);
		
		context.setValue("menu-info", menu);
	}
	
	public void saveMenuInfo(TxnContext context) throws TxnException {
		
		// Writes the input node's fields back to the same top-level record that getMenuInfo reads.
		config.updateRecord(null, context, null, inputNode);
	}
	
	public void getMenuNode(TxnContext context) throws TxnException {

		selectNode(context, inputNode, outputNode);
	}

	public void updateMenuNode(TxnContext context) throws TxnException {

		updateNode(context, "input-data", inputNode);
	}

	public void addMenuSubNode(TxnContext context) throws TxnException {

		appendNode(context, "input-data", inputNode);
	}

	public void deleteMenuNode(TxnContext context) throws TxnException {

		deleteNode(context, inputNode);
	}

	public void insertMenuNode(TxnContext context) throws TxnException {
		
		// Passes false as the after argument, the same flag the insertNode hook receives.
		insertNode(context, "input-data", inputNode, false);
	}
	
	
	public String getConfigFileName(TxnContext context) {

		return CommonInfo.getMenuFile();
	}

	protected void appendNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {


	}

	protected void insertNode(String id, Recordset nodeList, DataBus newNode, boolean after) throws TxnException{
			

	}
	
	protected void updateNode(String id, Recordset nodeList, DataBus newNode) throws TxnException {

	}

	protected void deleteNode(String id, Recordset nodeList, DataBus node) throws TxnException {

	}

	protected void selectNode(String id, Recordset nodeList, DataBus result) throws TxnException {
		
		/* 拼接各层节点的路径，得到完整路径
		 */
		String fullPath = "";
		
		for(int ii=0; ii<nodeList.size(); ii++){
			DataBus node = nodeList.get(ii);

			// Each level's path is put in front of what has been built so far, so later list
			// entries end up first. Example: paths "a/" then "b/" give "a/", then "b/a/".
			fullPath = node.getValue("path") + fullPath;
		}

		result.setValue("full-path", fullPath);
	}
	
	protected void moveNode(String fromId, Recordset srcList, String toId,
						Recordset destList, String moveType) throws TxnException 
	{

	
	}

}
