/*
 * Adds wizard operations on resource-file entries and on the Java source of business components.
 * Resource menus and lists are built by an ActionResource loaded from the parsed config data.
 * Single entries are read, updated and deleted through config at "resource/resource-file:index",
 * and added at "resource/resource-file". Java source is found through Compiler by class name,
 * loaded into the input record, and later saved and recompiled.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.txn.util.ActionResource;

public class StrutsModifyWizard extends StrutsConsoleBase {

	public void createResourceMenu(TxnContext context) throws TxnException{
		ActionResource resource = new ActionResource();
		resource.loadAllResource(config.getData());
		// The menu Recordset built from every loaded resource is placed under the output node.
		Recordset menu = resource.createMenuList();
		context.setValue(outputNode, menu);
	}
	
	public void createResourceList(TxnContext context) throws TxnException{

		ActionResource resource = new ActionResource();
		resource.loadAllResource(config.getData());
		// Unlike createResourceMenu, the list is written into the context by ActionResource
		// itself.
		resource.createResourceList(context);
	}

	public void selectResourceFile(TxnContext context) throws TxnException {

		config.getRecord(PATH_RESOURCE_NODE,
				context, inputNode, outputNode);
	}
	
	public void updateResourceFile(TxnContext context) throws TxnException {

		config.updateRecord(PATH_RESOURCE_NODE, context, "input-data", inputNode);
	}
	
	public void addResourceFile(TxnContext context) throws TxnException {
		
		// Adding uses the path without ":index", since it creates a new entry instead of
		// addressing an existing one.
		config.addRecord(PATH_RESOURCE, context, null, inputNode);
	}
	
	public void deleteResourceFile(TxnContext context) throws TxnException {
		
		config.deleteRecord(PATH_RESOURCE_NODE, context, inputNode);
	}

	public void loadJavaSourceCode(TxnContext context) throws TxnException {
				
		DataBus inputData = context.getRecord(inputNode);
		
		String className = inputData.getString("class-name");
		// With no class name, or no source file known to Compiler below, the method returns
		// without setting source-code.
		if(className == null){
			return;
		}

		/* 取得源代码的文件名称
		 */
		Compiler compiler = Compiler.getInstance();
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			return;
		}
		log.info("加载业务组件 fileName="+fileName);
		
		/* 取得源代码的内容
		 */
		String sourceCode;
		try{
			sourceCode = FileUtil.readFile(fileName);

		}catch(TxnException e){
			// Error code FILE01 gives empty source instead of an error; any other failure gets a
			// message added and is rethrown.
			if(e.getErrCode().compareTo("FILE01") != 0){
				e.addMessage("加载业务组件时错误");
				throw e;
			}
			sourceCode = "";
		}
		// The source is written back into the input record, not under the output node.
		inputData.setValue("source-code", sourceCode);

	}

	public void saveJavaSourceCode(TxnContext context) throws TxnException {

		DataBus inputData = context.getRecord(inputNode);
		
		String className = inputData.getString("class-name");
		if(className == null){
			return;
		}

		/* 取得源代码的文件名称
		 */
		Compiler compiler = Compiler.getInstance();
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			return;
		}
		log.info("保存业务组件 fileName="+fileName);
		
		/* 取得源代码的内容
		 */
		String sourceCode = inputData.getString("source-code");

		// The file is saved before compileJavaBean runs, so the compile uses the new text; if
		// saveFile throws, no compile happens.
		FileUtil.saveFile(fileName, sourceCode);
		
		/* 重新编译
		 */
		compiler.compileJavaBean(className);
	}
	
	private static final String PATH_RESOURCE = "resource/resource-file";
	private static final String PATH_RESOURCE_NODE = "resource/resource-file:index";
}
