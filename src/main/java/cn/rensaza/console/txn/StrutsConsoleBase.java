/*
 * Base for transactions that edit Struts configuration XML checked against a struts DTD.
 * getConfigFileName finds the file from the input-data record, either an explicit filename or the
 * file declaring the action named by txn-code. parserFile loads names beginning "txn-config/" from
 * ModuleConfig's transaction files and all others from the Struts path. prepare runs the parent's
 * preparation, then fills a missing menu-name from the content record.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.xml.XmlDocument;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.config.StrutsFileInfo;
import cn.rensaza.console.CommonInfo;

public abstract class StrutsConsoleBase extends XmlDocument {

	public StrutsConsoleBase() {
		dtdFile = "/cn/rensaza/common/resource/rensaza-struts.dtd";
	}

	protected void prepare(TxnContext context) throws TxnException {
		
		// The parent's preparation runs first; the step below only reads content when it is
		// non-null.
		super.prepare(context);
		
		try{
			DataBus inputData = context.getRecord("input-data");
	
			String name = inputData.getString("menu-name");
			// A menu-name already in input-data is kept; only a null or empty one is taken from
			// content, and any TxnException in this step is ignored so preparation still succeeds.
			if(content != null && (name == null || name.length() == 0)){
				String menuName = content.getString("menu-name");
				inputData.setValue("menu-name", menuName);
			}
		}catch(TxnException e){
			
			/* 忽略错误
			 */
		}
	}

	public String getConfigFileName(TxnContext context) {

		DataBus data = context.getRecord("input-data");
		String fname = data.getValue("filename");
		String txnCode = data.getValue("txn-code");
		
		// An explicit name gets ".xml" appended if missing, written back to input-data, and unless
		// it starts with "txn-config/" is prefixed with the Struts path. Example: "order" becomes
		// "order.xml", then the Struts path plus "order.xml".
		if(fname != null && fname.length() != 0){
			if(!fname.endsWith(".xml")){
				fname = fname + ".xml";
				data.setValue("filename", fname);
			}
			
			if(!fname.startsWith(TXN_CONFIG)){
				fname = CommonInfo.getStrutsPath() + fname;
			}
			
		}else if(txnCode != null){
			/* 没有文件名，则使用交易所在的文件名
			 */
			ActionDefine action = StrutsConfig.getInstance().getActionDefine(txnCode);
			// With no filename and an unknown txn-code, or neither field, fname stays as read and
			// is returned unchanged.
			if(action != null){
				StrutsFileInfo fileInfo = action.getFileInfo();
				fname = fileInfo.getFileName();
				// The "/WEB-INF/struts/" prefix is removed so the stored filename is relative,
				// like an explicitly entered one.
				if(fname.startsWith("/WEB-INF/struts/")){
					fname = fname.substring("/WEB-INF/struts/".length());
				}
				/* 设置请求域的文件名称 */
				data.setValue("filename", fname);
				/* 设置请求域的formbean */
				data.setValue("name", action.getFormName());
				
				if(!fname.startsWith(TXN_CONFIG)){
					fname = CommonInfo.getStrutsPath() + fname;
				}
			}
		}
		
		log.info("fname="+fname);
		return fname;
	}


	protected void parserFile() throws TxnException {

		/* 解析配置文件
		 */
		config = new XmlDriver();
		// 文件必须在交易配置文件的目录之内
		CommonInfo.checkFilePath(xmlFile.startsWith(TXN_CONFIG) ? TXN_CONFIG : CommonInfo.getStrutsPath(), xmlFile);
		try{
			if(xmlFile.startsWith(TXN_CONFIG)){

				byte[] data = ModuleConfig.getInstance().getTxnFile(xmlFile);
				config.parser(data, dtdFile);
				
			}else{
				config.parser(xmlFile, dtdFile);
			}
			
		}catch(TxnException e){
			// Error code FILE01 is not raised; config gets an empty DataBus instead. Any other
			// error gets the file name added to its message and is rethrown.
			if(e.getErrCode().compareTo("FILE01") != 0){
				e.addMessage("解析文件["+xmlFile+"]时错误");
				throw e;
			}
			config.setData(new DataBus());
		}
	}

	
	/*
	 *    配置文件位置的标识内容
	 */
	private static final String TXN_CONFIG = "txn-config/";
}
