package cn.rensaza.console.doc.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.xml.XmlDocument;
import cn.rensaza.console.doc.util.Utils;

/**
 * Transaction handlers over the class-design XML file. Each reads the request from inputNode and
 * writes results to outputNode through the inherited config.
 */
public class TxnClassFile extends XmlDocument {
	
	public static final String DTD_RENSAZA_CLASS = "/modules/resource/rensaza-class.dtd";
	
	private static final String PATH_CLAZZ = "clazz";
	/**
	 * The ":" paths are used for single-record delete, select and update. The plain paths are used
	 * for list and add.
	 */
	private static final String PATH_CLAZZ_NODE = "clazz:class-name";
	private static final String PATH_CLAZZ_METHOD = "clazz:class-name/method";
	private static final String PATH_CLAZZ_METHOD_NODE = "clazz:class-name/method:method-name";
	
	/**
	 * 构造函数
	 */
	public TxnClassFile( ) {
		// Set at construction so every instance uses the class DTD.
		dtdFile = DTD_RENSAZA_CLASS;
	}

	/**
	 * 获取配置文件的名称
	 * @param context 交易处理上下文
	 * @return String 配置文件名称
	 */
	public String getConfigFileName(TxnContext context) {
		// Can be null when no project path is configured.
		return Utils.getClassDesignFile();
	}

	/**
	 * 列出类信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void listClazz (TxnContext context) throws TxnException {
		// Only the list operations turn the exception flag off. No other method here changes it.
		config.setExceptionFlag(false);
		// Passes null input, so all classes are listed. listMethod passes inputNode instead.
		config.getRecordset(PATH_CLAZZ, context, null, outputNode);
	}
	
	/**
	 * 删除类信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void deleteClazz (TxnContext context) throws TxnException {
		config.deleteRecord(PATH_CLAZZ_NODE, context, inputNode);
	}
	
	/**
	 * 增加类信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void addClazz (TxnContext context) throws TxnException {
		config.addRecord(PATH_CLAZZ, context, null, inputNode);
	}
	
	/**
	 * 查找类信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void selectClazz (TxnContext context) throws TxnException {
		config.getRecord(PATH_CLAZZ_NODE, context, inputNode, outputNode);
	}
	
	/**
	 * 更新类信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void updateClazz (TxnContext context) throws TxnException {
		config.updateRecord(PATH_CLAZZ_NODE, context, "primary-key", inputNode);
	}

	/**
	 * 列出类中的所有方法
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void listMethod (TxnContext context) throws TxnException {
		config.setExceptionFlag(false);
		config.getRecordset(PATH_CLAZZ_METHOD, context, inputNode, outputNode);
	}
	
	/**
	 * 删除类中的单个方法
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void deleteMethod (TxnContext context) throws TxnException {
		config.deleteRecord(PATH_CLAZZ_METHOD_NODE, context, inputNode);
	}
	
	/**
	 * 增加类中的方法
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void addMethod (TxnContext context) throws TxnException {
		// Unlike addClazz, adding a method passes "primary-key".
		config.addRecord(PATH_CLAZZ_METHOD, context, "primary-key", inputNode);
	}
	
	/**
	 * 查找类中的方法
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void selectMethod (TxnContext context) throws TxnException {
		config.getRecord(PATH_CLAZZ_METHOD_NODE, context, inputNode, outputNode);
	}
	
	/**
	 * 更新类中的方法
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void updateMethod (TxnContext context) throws TxnException {
		config.updateRecord(PATH_CLAZZ_METHOD_NODE, context, "primary-key", inputNode);
	}
	
}
