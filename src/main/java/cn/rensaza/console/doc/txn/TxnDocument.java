/*
 * Generates design documents as HTML files in the configured download directory and registers each
 * one on the context's control data for download under a .doc name with the Word MIME type. Every
 * create method keeps the same order: build the target path from the download path and a fixed
 * file name, let a generator write to it, then register the download. getClassDefine works
 * differently: it reads a class name from the input record, looks up that class's definition and
 * copies the class fields and one record per method into a "class" value on the context.
 */
package cn.rensaza.console.doc.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.console.doc.project.action.Action2Html;
import cn.rensaza.console.doc.project.codemap.Codemap2Htmls;
import cn.rensaza.console.doc.project.dao.DaoClass2Htmls;
import cn.rensaza.console.doc.project.func.Func2Htmls;
import cn.rensaza.console.doc.project.functxn.FunctxnConfig2Htmls;
import cn.rensaza.console.doc.project.table.Table2Htmls;
import cn.rensaza.console.doc.project.txn.TxnClass2Htmls;
import cn.rensaza.console.doc.project.txn.TxnClassDefine;
import cn.rensaza.console.doc.project.txn.TxnMethodDefine;

import java.util.ArrayList;

public class TxnDocument extends TxnService {

	/**
	 * 构造函数
	 */
	public TxnDocument( ) {
	}

	/**
	 * 准备报文的读入和输出环境
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	protected void prepare (TxnContext context) throws TxnException {
	}
	
	/**
	 * 创建DAO文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createDaoDocument (TxnContext context) throws TxnException {
		// No separator is inserted, so the configured download path must already end with one; the
		// file name is fixed for each document type.
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("dao-document.html").toString();
		DaoClass2Htmls doc = new DaoClass2Htmls();
		doc.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		// The generated file is HTML but is offered as dao-design.doc with the Word MIME type, so
		// the client treats it as a Word document.
		ctrl.addDownloadFile("dao-design.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建TXN文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createTxnDocument (TxnContext context) throws TxnException {
		String menuPath = null;
		try {
			// A missing input record or field throws, and the catch below turns that into null, as
			// does an empty string.
			menuPath = context.getRecord(inputNode).getString("menu-path");
			if (menuPath.length() == 0) menuPath = null;
		} catch (Exception e) {
			menuPath = null;
		}
		
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("txn-document.html").toString();
		// Built with false here, whereas getClassDefine builds it with true.
		TxnClass2Htmls txn = new TxnClass2Htmls(false);
		txn.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("txn-design.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建FuncTxn文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createFuncDocument (TxnContext context) throws TxnException {
		String menuPath = null;
		try {
			// menu-path is optional: an empty value such as "" or any read failure ends as null,
			// and that null is what createDocument below receives.
			menuPath = context.getRecord(inputNode).getString("menu-path");
			if (menuPath.length() == 0) menuPath = null;
		} catch (Exception e) {
			menuPath = null;
		}
		
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("func-document.html").toString();
		Func2Htmls funcDocument = new Func2Htmls();
		funcDocument.createDocument(tmpFileName, menuPath);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("func-design.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建ACTION文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createActionDocument (TxnContext context) throws TxnException {
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("action-document.html").toString();
		Action2Html actionDocument = new Action2Html();
		// Configuration is loaded before the document is written; none of the other generators in
		// this class get such a step.
		actionDocument.loadConfig();
		actionDocument.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("action-design.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建数据表文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createTableDocument (TxnContext context) throws TxnException {
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("table-document.html").toString();
		Table2Htmls tableDocument = new Table2Htmls();
		tableDocument.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("table-design.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建码表文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createCodeMapDocument (TxnContext context) throws TxnException {
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("codemap-document.html").toString();
		Codemap2Htmls codemapDocument = new Codemap2Htmls();
		codemapDocument.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("codemap.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 创建交易功能配置文档
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void createFunctxnDocument (TxnContext context) throws TxnException {
		String tmpFileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath()).append("functxn-document.html").toString();
		FunctxnConfig2Htmls functxnDocument = new FunctxnConfig2Htmls();
		functxnDocument.createDocument(tmpFileName);
		
		VoCtrl ctrl = context.getConttrolData();
		ctrl.addDownloadFile("functxn.doc", tmpFileName, "application/msword");
	}
	
	/**
	 * 获得类[clazz]的描述信息
	 * @param context 交易处理上下文
	 * @throws TxnException 操作失败时抛出的异常
	 */
	public void getClassDefine (TxnContext context) throws TxnException {
		String className = null;
		try {
			// A missing or empty class-name ends the method at once with no error and no "class"
			// value on the context.
			className = context.getRecord(inputNode).getString("class-name");
			if (className.length() == 0) return;
		} catch (Exception e) {
			return;
		}
		
		TxnClass2Htmls txn = new TxnClass2Htmls(true);
		TxnClassDefine clazz = txn.getClassDefine(className);
		// An unknown class is only logged; the method returns normally and the context gets no
		// "class" value.
		if (clazz == null) {
			TxnDocument.log.error(new StringBuffer().append("没有找到类[").
						append(className).
						append("]的配置信息").toString());
			return;
		}
		
		DataBus result = new DataBus();
		// The caller reads the result under the key "class"; description, sort-name, class-name,
		// relation and the method list are stored in it below.
		context.setValue("class", result);
		
		Recordset methodList = new Recordset();
		result.setValue("method", methodList);
		
		result.setValue("description", clazz.getDescription());
		result.setValue("sort-name", clazz.getSortName());
		result.setValue("class-name", clazz.getClazzName());
		result.setValue("relation", clazz.getRelation());
		// The list is untyped, so each element is cast; an element of any other type raises
		// ClassCastException.
		ArrayList methods = clazz.getMethods();
		for (int ii = 0; ii < methods.size(); ii ++) {
			TxnMethodDefine func = (TxnMethodDefine ) methods.get(ii);
			
			// One record per method, added to the list in the order getMethods returns them,
			// carrying name, description, transaction code and form name.
			DataBus method = new DataBus();
			methodList.add(method);
			method.setValue("method-name", func.getMethodName());
			method.setValue("description", func.getDescription());
			method.setValue("txn-code", func.getTxnCode());
			method.setValue("form-name", func.getFormName());
		}
	}
}
