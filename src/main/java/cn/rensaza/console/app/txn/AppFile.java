/*
 * Keeps the console's list of applications in an XML configuration checked against the application
 * DTD, and maps transaction requests to list, add, select, update and delete operations on its
 * application records through the inherited config driver. Select, update and delete address a
 * record through the name expression, while listing and adding work on the whole application path.
 * createProject also builds a new project on disk, first the web project and then its Eclipse
 * files, before recording it in the same configuration.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.xml.XmlDocument;

public class AppFile extends XmlDocument
{
	public static final String MODELPATH = "/WEB-INF/classes/modules/resource/new-project/model/";
	public static final String CONF_FILE = "console/application.xml";
	public static final String DTD_RENSAZA_APPLICATION = "/modules/resource/rensaza-application.dtd";
	
	// DataBus表达式
	private static final String PATH_APPLICATION = "application";
	private static final String PATH_APPLICATION_NODE = "application:name";
	
	public AppFile()
	{
		// The inherited dtdFile is set so every document loaded by this class is validated against
		// the application DTD.
		dtdFile = DTD_RENSAZA_APPLICATION;
	}
	
    /**
     * 取应用配置文件名，未配置资源路径时返回null
     * @param data 会话控制信息
     * @return 配置文件名
     */
    public String getConfigFileName(TxnContext data)
    {
    	String resourcePath = Config.getInstance().getResourcePath();
    	// Without a resource path there is no folder to put the file in, so callers get null
    	// instead of a bare relative name.
    	if(resourcePath == null || resourcePath.length() == 0)
    		return null;
    			
    	return new StringBuffer().append(resourcePath).append(CONF_FILE).toString(); 
    }
	
	/**
	 * 取应用信息列表
	 * @param data 会话控制信息
	 * @exception TxnException 事务处理异常
	 */
	public void listApplication (TxnContext data) throws TxnException
	{
		// 调用父类函数，生成数据列表
		config.setExceptionFlag(false);
		config.getRecordset(PATH_APPLICATION, data, null, outputNode);
	}

	public void deleteApplication (TxnContext data) throws TxnException
	{
		config.deleteRecord(PATH_APPLICATION_NODE, data, inputNode);
    }

	public void addApplication (TxnContext data) throws TxnException
	{
		config.addRecord(PATH_APPLICATION, data, null, inputNode);
    }

	public void selectApplication (TxnContext data) throws TxnException
	{
		config.getRecord(PATH_APPLICATION_NODE, data, inputNode, outputNode);
	}

    public void updateApplication (TxnContext data) throws TxnException
    {
    	config.updateRecord(PATH_APPLICATION_NODE, data, "primary-key", inputNode);
    }

	public void createProject (TxnContext data) throws TxnException
	{
		DataBus inputData = data.getRecord(inputNode);
		String appName = inputData.getString("name");
		String webPath = inputData.getString("path");
		String svrType = inputData.getString("server-type");
		String description = inputData.getString("description");
		
		// 提供缺省的路径
		webPath = webPath.replace('\\', '/');
		// Example: path C:\work with name demo becomes C:/work/ and then C:/work/demo/, while a
		// path already ending in demo/ is kept as is.
		if(!webPath.endsWith("/")) webPath = new StringBuffer().append(webPath).append("/").toString();
		if(!webPath.endsWith(new StringBuffer().append(appName).append("/").toString()))
			webPath = new StringBuffer().append(webPath).append(appName).append("/").toString();
		
		// 生成Web工程
		WebProject.createProject(appName, webPath, svrType, description);
		
		// 生成Eclipse工程
		Eclipse.createProject(appName, webPath, svrType, description);

		// 将工程加入配置
		config.addRecord(PATH_APPLICATION, data, null, inputNode);
	}
}
