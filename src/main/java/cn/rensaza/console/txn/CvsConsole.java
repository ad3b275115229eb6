/*
 * Serves transactions that browse a CVS repository: listing a path, showing a file's revision
 * history, fetching one revision and comparing two revisions. prepare reads the server address and
 * paths from Config, picks a local path and opens a CVSClient kept in the client field. Each
 * transaction method then reads fields from the input record, calls that client and writes a
 * DataBus or Recordset under the output node. cleanup closes the client, so prepare must have run
 * before any transaction method and cleanup after it.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.CVSClient;
import cn.rensaza.common.component.util.FileConvert;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.console.CommonInfo;

public class CvsConsole extends TxnService {

	/**
	 * Set and opened by prepare, closed by cleanup; it stays null until prepare runs, so every
	 * transaction method depends on prepare having succeeded.
	 */
	protected CVSClient client = null;
	
	protected void prepare(TxnContext context) throws TxnException {

		/* 准备工作
		 */
		String cvsHost = Config.getInstance().getCvsPath();
		// A missing or empty address ends the transaction with CVS_NO_CONFIG before any client is
		// created.
		if(cvsHost == null || cvsHost.length() == 0){
			log.error("没有配置CVS服务器地址");
			throw new TxnDataException(CommonInfo.CVS_NO_CONFIG, "没有配置CVS服务器地址");
		}
				
		if(!cvsHost.startsWith(":pserver")){
			//可以在这里校验CVS申请的全局密码
		}
			
		/* 设置默认的本地路径。
		 * 取出源代码的目录，掐去最后一个结点，使之为工程目录。
		 * 如果和配置的工程目录一致，则使用源代码的目录为默认目录
		 */
		String srcPath = Config.getInstance().getSourcePath();
		// Both paths must be non-null and must contain a '/' before their last character, or
		// substring throws; the last character is dropped first, then everything from the last '/'
		// on. Example: "/work/app/src/" becomes "/work/app/src", then "/work/app".
		srcPath = srcPath.substring(0, srcPath.length()-1);
		srcPath = srcPath.substring(0, srcPath.lastIndexOf('/'));

		String projPath = Config.getInstance().getProjectPath();
		projPath = projPath.substring(0, projPath.length()-1);
		projPath = projPath.substring(0, projPath.lastIndexOf('/'));
			
		// When both parents match, the shared parent becomes the local path, otherwise the full
		// configured source path is used. Example: source "/work/app/src/" and project
		// "/work/app/bin/" both give "/work/app", so "/work/app" is used.
		if(srcPath.compareTo(projPath) != 0){
			srcPath = Config.getInstance().getSourcePath();
		}
			
		/* 打开CVS客户端
		 */
		client = CVSClient.getInstance(cvsHost);
		// The local path is set before open so the opened session works against it.
		client.setLocalPath(srcPath);
		client.open();

	}

	protected void cleanup(TxnContext context) throws TxnException{
		// The client is closed before the inherited cleanup runs.
		client.close();
		super.cleanup(context);
	}
	
	public void list(TxnContext context) throws TxnException {

		/* 取出输入的CVS地址
		 */
		DataBus inputData = context.getRecord(inputNode);
		String pathName = inputData.getValue("path-name");
		
		/* 列出CVS的文件
		 */
		Recordset result = client.list(pathName);
		// Entries are sorted by file-name before the icon fields are added to each record.
		result.sort("file-name");
		context.setValue(outputNode, result);

		/* 设置图标
		 */
		for(int ii=0; ii<result.size(); ii++){
			DataBus file = result.get(ii);
			String floder = file.getValue("floder");
			
			// Only the exact text "true" marks a folder, which gets both a closed and an open
			// icon; any other entry gets one icon, binary when code-type is exactly "binary" and
			// text otherwise, including when code-type is absent.
			if(floder != null && floder.compareTo("true") == 0){
				file.setValue("icon", "/module/console/cvs/img/menu_folder_closed.gif");
				file.setValue("open-icon", "/module/console/cvs/img/menu_folder_open.gif");
	
			}else{
				
				String codeType = file.getValue("code-type");
				if(codeType != null && codeType.compareTo("binary") == 0){ 
					file.setValue("icon", "/module/console/cvs/img/menu_file_binary.gif");
				}else {
					file.setValue("icon", "/module/console/cvs/img/menu_file_text.gif");
				}
			}
		}
	}
	
	public void history(TxnContext context) throws TxnException {

		/* 取出输入的文件名
		 */
		DataBus inputData = context.getRecord(inputNode);
		String fileName = inputData.getValue("file-name");
		
		/* 列出文件的历史版本
		 */
		Recordset result = client.history(fileName);
		context.setValue(outputNode, result);
		
	}

	public void checkout(TxnContext context) throws TxnException {

		/* 取出输入的文件名和版本
		 */
		DataBus inputData = context.getRecord(inputNode);
		String fileName = inputData.getValue("file-name");
		String version = inputData.getValue("version");
		
		boolean binaryFile = false;
		String codeType = inputData.getValue("code-type");
		// Only the exact value "binary" requests a binary checkout; any other or missing value is
		// treated as text.
		if(codeType != null && codeType.compareTo("binary") == 0){ 
			binaryFile = true;
		}
		
		/* 取出CVS的文件
		 */
		DataBus outputData = new DataBus();
		context.setValue(outputNode, outputData);
		
		String result = client.checkout(fileName, version, binaryFile);
		// The text branch also takes a binary request whose result is null or empty, so such a
		// result is shown rather than offered for download.
		if(!binaryFile || result == null || result.length() == 0){
			/* 
			 * 如果是JAVA文件，则转为HTML格式
			 */
		 	if(fileName.endsWith(".java")){
		 		
		 		// Java source is converted to HTML and the next page is switched to the "java"
		 		// view; other text files are shown unchanged.
		 		result = FileConvert.getInstance().java2HTML(result, "nothing", "C:/Java/jdk_doc_1.5/docs/api");
		 		context.getConttrolData().setNextPage("java");
		 	}

			outputData.setValue("file-body", result);
			
		}else{
			/* 如果是二进制文件，则提供下载
			 */
			int ptr = fileName.lastIndexOf('/');
			// The download name keeps only the part after the last '/'. Example: "src/a/B.class"
			// gives "B.class"; with ptr at 0 or -1 the name is kept whole.
			if(ptr > 0){
				fileName = fileName.substring(ptr+1);
			}
			
			outputData.setValue("file-body", result);
			// The download points at the file-body field of the output record through the
			// "@node:field" reference.
			context.getConttrolData().addDownloadFile(fileName, "@" + outputNode + ":file-body");
		}
	}

	public void compare(TxnContext context) throws TxnException {

		/* 取出输入的文件名和版本
		 */
		DataBus inputData = context.getRecord(inputNode);
		String fileName = inputData.getValue("file-name");
		String version = inputData.getValue("version");
		String version2 = inputData.getValue("version2");
		
		boolean binaryFile = false;
		String codeType = inputData.getValue("code-type");
		if(codeType != null && codeType.compareTo("binary") == 0){ 
			binaryFile = true;
		}
		
		/* 取出CVS的文件
		 */
		DataBus outputData = new DataBus();
		context.setValue(outputNode, outputData);
		
		String result = client.checkout(fileName, version, binaryFile);
	 	// Unlike checkout, the .java conversion here does not depend on the binary flag.
	 	if(fileName.endsWith(".java")){
	 		
	 		result = FileConvert.getInstance().java2HTML(result, "nothing", 
	 					"C:/Java/jdk_doc_1.5/docs/api");
		 	context.getConttrolData().setNextPage("java");
	 	}
	 	
		outputData.setValue("file-body", result);
		
		/* 
		 * 比较DIFF
		 */
		client.close();
		client.open();
		result = client.compare(fileName, version, version2);
		outputData.setValue("diff-body", result);
	}

}
