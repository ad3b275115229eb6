/* Stand-in for the rensaza framework's StrutsConfigFile: one struts file parsed into its actions and forms. */
package cn.rensaza.common.web.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class StrutsConfigFile {
	public static final String DTD_FILE = "/cn/rensaza/common/resource/rensaza-struts.dtd";

	private final StrutsFileInfo fileInfo;
	private final List<ActionDefine> actionList = new ArrayList<ActionDefine>();
	private final List<FormDefine> formList = new ArrayList<FormDefine>();

	/** The root record of a struts file */
	public static DataBus parserStrutsFile(String fileName) throws TxnException {
		XmlDriver driver = new XmlDriver();
		driver.parser(fileName, DTD_FILE);
		return driver.getData();
	}

	/** The root record of a struts file's content */
	public static DataBus parserStrutsFile(byte[] data) throws TxnException {
		XmlDriver driver = new XmlDriver();
		driver.parser(data, DTD_FILE);
		return driver.getData();
	}

	/** fileName as the configuration names it; loadTime (the file's time when read) is not kept */
	public StrutsConfigFile(String fileName, long loadTime, InputStream in) throws TxnException {
		DataBus data;
		try {
			data = parserStrutsFile(in.readAllBytes());
		} catch (IOException e) {
			throw new TxnException("FILE02:读文件时错误", e);
		}
		fileInfo = new StrutsFileInfo(fileName, data);
		for (DataBus action : children(data, "action-mappings", "action")) actionList.add(new ActionDefine(fileInfo, action));
		for (DataBus form : children(data, "form-beans", "form-bean")) formList.add(new FormDefine(form));
	}

	/** The records name/child of the root, empty when absent */
	private static Recordset children(DataBus data, String name, String child) {
		try {
			return data.getRecordset(name).get(0).getRecordset(child);
		} catch (TxnException e) {
			return new Recordset();
		}
	}

	public StrutsFileInfo getFileInfo() {
		return fileInfo;
	}

	public List<ActionDefine> getActionList() {
		return actionList;
	}

	public List<FormDefine> getFormList() {
		return formList;
	}
}
