/*
 * Handles add, insert, move, delete, select and update transactions on the knowledge index XML
 * file, delegating the tree edits to inherited XmlSearch operations. inputData stays null until
 * prepare runs; prepare caches the request record named by inputNode, which the add, insert and
 * move handlers and the topic, date and content getters read. New nodes take ids from the serial
 * registered as "km-id", and the static loadFile gives other classes a freshly parsed copy of the
 * same file.
 */
package cn.rensaza.console.km.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlTreeDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.resource.PublicResource;
import cn.rensaza.common.txn.xml.XmlSearch;

public class Kmanager extends XmlSearch{
	//索引文件
	private static final String KM_INDEX_FILE = "helper/index.xml";
	//KM的DTD文件
	private static final String DTD_RENSAZA_KNOWLEDGE = "/modules/resource/rensaza-knowledge.dtd";
	protected DataBus inputData = null;
	public Kmanager(){
		idName = "id";
		dtdFile = DTD_RENSAZA_KNOWLEDGE;
	}

	protected void prepare(TxnContext context) throws TxnException{
		super.prepare(context);
		inputData = context.getRecord(inputNode);
	}

	public void addHelper(TxnContext context) throws TxnException{
		// The id is set before appending so the stored node carries a fresh serial; pid names the
		// parent node.
		inputData.setValue(idName, getId());//此值为节点的id
		String pid = inputData.getValue("pid");
		//将其添加至pid下
		appendNode(pid, inputData);
	}

	public void insertHelper(TxnContext context) throws TxnException{
		inputData.setValue(idName, getId());
		String pid = inputData.getValue("pid");
		//插入到pid前
		insertNode(pid, inputData,false);
	}	
	
	public void moveHelper(TxnContext context) throws TxnException{
		String moveType = inputData.getString("move-type");//移动的方式，移动到前或是后
		String srcId = inputData.getString("id");//移动源
		String destId = inputData.getString("pid");//移动目标
		
		//移动
		moveNode(srcId, destId, moveType);
	}

	public void deleteHelper(TxnContext context) throws TxnException{
		deleteNode(context, inputNode);
	}

	public void selectHelper(TxnContext context) throws TxnException{
		selectNode(context, inputNode, inputNode);
	}

	public void updateHelper(TxnContext context)
	throws TxnException{
		updateNode(context, inputNode, inputNode);
	}

	//获取知识的唯一编号
	protected String getId() throws TxnException{
		return PublicResource.getSerialFactory().getNextSerial("km-id");
	}
	
	public String getConfigFileName(TxnContext context){
		return getFileName();
	}

	//获得知识的主题
	protected String getDocTopic(){
		try{
			return inputData.getString("topic");
		}catch(TxnException e){
			return null;
		}
	}
	//获得知识的日期
	protected String getDocDate(){
		try{
			return inputData.getString("date");
		}catch(TxnException e){
			return null;
		}
	}
	
	//获得知识的内容
	protected String getDocContent(){
		try{
			return inputData.getString("content");
		}catch(TxnException e){
			return null;
		}
	}
	
	/**
	 * The index path is the configured resource path followed by helper/index.xml.
	 */
	private static String getFileName(){
		return Config.getInstance().getResourcePath() + KM_INDEX_FILE;
	}
	
	public static XmlTreeDriver loadFile() throws TxnException{
		XmlTreeDriver xd = new XmlTreeDriver();
		// Each call parses the file again against the knowledge DTD, so callers see its current
		// contents.
		xd.parser(getFileName(), DTD_RENSAZA_KNOWLEDGE);
		return xd;
	}
}
