/*
 * Builds a rensaza-config.xml for a new application from the project template: the constructor
 * parses the template against the config DTD, adjusts sections in place inside the XML driver, and
 * save2File writes the result. Non-javabean transaction containers get local server connection
 * settings, controller paths point to the temp folder, the CVS source path is set and the
 * character set follows the operating system.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class SystemConfig
{
	private static final String modelFileName = AppFile.MODELPATH + "rensaza-config.xml";
	XmlDriver config = null;
	
	public SystemConfig(String appName,String svrType) throws TxnException
	{
		try {
			config = new XmlDriver();
			config.parser(modelFileName,"/cn/rensaza/common/resource/rensaza-config.dtd");
		} catch (TxnException e) {
			// A parse failure is rethrown with the template name added to its message.
			e.addMessage(new StringBuffer().append("解析文件[").append(modelFileName).append("]时错误").toString());
			throw e;
		}
		
		initJdbc(appName);
		initTxnContainer(svrType);
		initPage();
		initController();
		initCvs();

		String os = Config.getOsType();
		// Unix hosts get ISO-8859-1 and every other OS type GBK; the layout is always classics.
		if(os.compareTo("unix") == 0)
			config.getData().setValue("char-set", "ISO-8859-1");
		else
			config.getData().setValue("char-set", "GBK");
		config.getData().setValue("layout-name", "classics");

        initResources();
	}

	private void initJdbc(String appName) throws TxnException
	{
	}

	/**
	 * 设置交易容器的连接信息
	 * @param svrType
	 * @throws TxnException
	 */
	private void initTxnContainer(String svrType) throws TxnException
	{
		/* 处理交易容器的配置信息 */
		Recordset list = null;
		try {
			list = config.getRecordset("txn-containers/container",null);
		} catch (TxnException e1) {
			// Without a containers section the template is left as it is.
			return;
		}
		
		for(int ii = 0; ii < list.size(); ii++) {
			DataBus data = list.get(ii);
			
			String txnType = data.getValue("type");
			// Containers with no type or of type javabean are left alone; the rest get an iiop
			// address on port 2809 for websphere, or a t3 address on port 7001 for any other
			// server type, with matching user names.
			if(txnType != null && txnType.compareTo("javabean") != 0) {
				if(svrType.compareTo("websphere") == 0) {
					data.setValue("url", "iiop://localhost:2809");
					data.setValue("username", "websphere");
					data.setValue("password", "websphere");
				} else {
					data.setValue("url", "t3://localhost:7001");
					data.setValue("username", "weblogic");
					data.setValue("password", "weblogic");
				}
			}
		}
	}

	private void initPage() throws TxnException
	{
		
	}

	/**
	 * 将控制器的各个路径设为临时目录
	 * @throws TxnException
	 */
	private void initController() throws TxnException
	{
		DataBus data = config.getData().getRecord("controller");
		String tmpPath = Config.getTempPath();
		
		data.setValue("upload-path",tmpPath);
		data.setValue("download-path",tmpPath);
		data.setValue("resource-path",tmpPath);		
	}
	
	private void initCvs() 
	{
		// Any TxnException while reaching the cvs section is swallowed, so this step never stops
		// the constructor.
		try {
			DataBus data = config.getData().getRecord("cvs");
			data.setValue("src-path", "$HOME/src");
		} catch (TxnException e2) {
		}
		
	}
	
    private void initResources() throws TxnException
    {
    }
	
	/**
	 * 将配置文件保存到文件内
	 * @param fileName
	 * @throws TxnException
	 */
	public void save2File(String fileName) throws TxnException
	{
		config.saveFile(fileName);				
	}
}
