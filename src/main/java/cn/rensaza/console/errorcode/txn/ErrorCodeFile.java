/*
 * Maintains the error code definitions file as a transaction service. prepare reloads every item
 * from the file into the config bus as an "error" recordset and picks up the request record, and
 * each public operation then reads or edits that recordset. Lookups go through getIndex, which
 * matches system and error name exactly, and add and update remove any match before reinserting
 * through addItem in sorted order. prepare must therefore run before any operation, and each save
 * rewrites the whole file from toXmlConfig.
 */
package cn.rensaza.console.errorcode.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorConfig;
import cn.rensaza.common.component.exception.TxnErrorItem;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;

import java.io.BufferedReader;

public class ErrorCodeFile extends TxnService {
	/**
	 * A fresh copy of the file's items is made on each prepare; operations change it in memory,
	 * and only save2File persists it.
	 */
	protected DataBus config = null;
	DataBus inputData = null;

    protected void prepare(TxnContext context)
	throws TxnException {

	    config = loadConfigFile();
	    
	    inputData = null;
        // inputData stays null when no input node is configured.
        if(inputNode != null && inputNode.length() != 0){
            inputData = context.getRecord(inputNode);
        }
	}

	public void listErrorCode(TxnContext context)
	throws TxnException {

		String sysName = "";
		String errName = "";

		// Each filter is read on its own, so a missing field leaves only that filter at its
		// initial value.
		try {
			sysName = inputData.getString("sys-name");
		} catch (Exception e) {}
		
		try {
			errName = inputData.getString("err-name");
	    } catch (Exception e) {}
	    
	    // Clearing first ensures no earlier result remains when nothing matches.
	    context.remove("error");
	    Recordset errorList = getErrorList();
        if(errorList == null || errorList.size() < 1)	return;
        
		Recordset list = new Recordset();
		for(int ii=0; ii<errorList.size(); ii++){
			DataBus error = errorList.get(ii);
			String sname = error.getValue("sys-name");
			String ename = error.getValue("err-name");

			// Filters match by substring, so sys-name pay keeps both pay and payment.
			if(sname.indexOf(sysName) < 0)	continue;
			if(ename.indexOf(errName) < 0) continue;

			list.add(error);
		}
		context.setValue("error", list);
	}


	public void deleteErrorCode(TxnContext context)
	throws TxnException {
		int index = getIndex(inputData);
		// A missing entry is not an error, and the file is rewritten either way.
		if(index >= 0) {
		    DataBusUtil util = new DataBusUtil(config);
			util.remove("error", index);
	    }
		save2File(context);
	}
	
	public void addErrorCode(TxnContext context)
	throws TxnException {
		int index = getIndex(inputData);
		// Removing any entry with the same names first makes add act as a replace, so each name
		// pair stays unique.
		if(index >= 0) {
		    DataBusUtil util = new DataBusUtil(config);
			util.remove("error", index);
	    }

	    addItem(inputData);
		save2File(context);
	}
	
	public void selectErrorCode(TxnContext context)
	throws TxnException {
	    // When nothing is found, "error" is left absent; a hit stores the single record, not a
	    // recordset.
	    context.remove("error");
	    int index = getIndex(inputData);
	    if(index < 0)	return;

		DataBus data = config.getRecordset("error").get(index);
		
		context.setValue("error", data);		
	}
	
	public void updateErrorCode(TxnContext context)
	throws TxnException {
		// The position is looked up from the "input-data" record while the inserted values come
		// from inputData; an unmatched entry returns without saving.
		DataBus data = context.getRecord("input-data");

		int index = getIndex(data);
		if(index < 0)	return;

		DataBusUtil util = new DataBusUtil(config);
		util.remove("error", index);

	    addItem(inputData);
		save2File(context);
	}

	private int getIndex(DataBus data)
		throws TxnException {
		String sysName = data.getString("sys-name");
		String errName = data.getString("err-name");	

		return getIndex(sysName, errName);
	}

	/**
	 * Returns the position of the first entry whose names equal both arguments, or -1 when none
	 * does or the list is unavailable.
	 */
	private int getIndex(String sysName, String errName){
        Recordset errorList = getErrorList();
        if(errorList == null || errorList.size() < 1)	return -1;

		for(int ii=0; ii<errorList.size(); ii++){
			DataBus error = errorList.get(ii);
			String sname = error.getValue("sys-name");
			String ename = error.getValue("err-name");

			if(sname.compareTo(sysName) != 0)	continue;
			if(ename.compareTo(errName) != 0)	continue;
			
			return ii;
		}
		
		
		return -1;
	}

	// Inserts the item keeping the list sorted by system name, then error name
	private void addItem(DataBus item)
		throws TxnException{
		String sysName = item.getString("sys-name");
		String errName = item.getString("err-name");	

        Recordset errorList = getErrorList();
        if(errorList == null || errorList.size() < 1){
            config.addRecord("error", item);
            return;
        }

		// For entries (a,x), (b,m), (b,z) and a new item (b,n): index 0 passes since a<b, index 1
		// passes since m<=n, and index 2 stops since z>n, so the item goes at 2; an equal pair
		// lands after the existing ones.
		int ii = 0;
		for(ii=0; ii<errorList.size(); ii++){
			DataBus error = errorList.get(ii);
			String sname = error.getValue("sys-name");
			String ename = error.getValue("err-name");

			if(sname.compareTo(sysName) < 0)	continue;
			else if(sname.compareTo(sysName) > 0)	break;

			if(ename.compareTo(errName) <= 0)	continue;
			else	break;
		}
		
        // The loop ran off the end when the item sorts last, so it is appended.
        if(ii>=errorList.size()) {
            errorList.add(item);        
        } else {
            errorList.add(ii, item);        
        }
	}

	public String toXmlConfig(TxnContext context){
        StringBuffer result = new StringBuffer();

		Recordset list = getErrorList();
		// A null result makes save2File delete the file rather than write it.
		if(list == null){
			log.error("\u751f\u6210\u6570\u636e\u65f6\u9519\u8bef");
			return null;
		}

		for(int ii=0; ii<list.size(); ii++){
			DataBus data = list.get(ii);

			String sysName = data.getValue("sys-name");
			String errName = data.getValue("err-name");
			String errCode = data.getValue("err-code");
			String errDesc = data.getValue("err-desc");

	        // A line gets the system prefix only for a non-empty system name, so pay, E1, 100,
	        // fail gives pay.E1=100:fail.
	        if(sysName != null && sysName.length() != 0) {
    	        result.append(sysName);
        	    result.append(".");
	        }
	        
        	result.append(errName);
	        result.append("=");
	        
	        result.append(errCode);
	        result.append(":");
	        
	        result.append(errDesc);
	        result.append("\n");
		}
	    
		return result.toString();
	}


	protected void save2File(TxnContext context) throws TxnException {

		String projPath = Config.getInstance().getProjectPath();
		// Without a project path nothing is written, and the call still returns normally.
		if(projPath == null)
			return;

		String fileName = projPath + "/WEB-INF/classes/config/error.properties";

		String value = toXmlConfig(context);
		if(value == null) {
			FileUtil.deleteFile(fileName);
		} else {
			FileUtil.saveFile(fileName, value);
		}
    }

    /**
     * 从代码配置文件中取得错误代码定义
     */
    public static DataBus loadConfigFile()
		throws TxnException{
		// The file is read through TxnErrorConfig by this web-root path, while save2File writes it
		// under the project path.
		String fileName = "/WEB-INF/classes/config/error.properties";

		DataBus data = new DataBus();
		BufferedReader in = null;
		try {
			in = TxnErrorConfig.openErrorFile(fileName);

			TxnErrorItem item = TxnErrorConfig.getErrorItem(in);

			while(item != null){
				data.addRecord("error", getErrorItem(item));
				item = TxnErrorConfig.getErrorItem(in);
			}

		} catch (Exception e) {
			// Any open or parse failure becomes one TxnDataException naming the file, and errors
			// on close are ignored.
			throw new TxnDataException(
				"100050:\u52a0\u8f7d\u7cfb\u7edf\u914d\u7f6e\u53c2\u6570\u65f6\u9519\u8bef",
				"\u52a0\u8f7d\u9519\u8bef\u4ee3\u7801\u6587\u4ef6["+ fileName + "]\u65f6\u9519\u8bef");
		} finally {
			try{
				if(in != null)	in.close();
			} catch (Exception e) {}
		}


		return data;
    }

	private static DataBus getErrorItem(TxnErrorItem item){
		DataBus data = new DataBus();
		// The four fields are copied under the same keys that the other methods read and
		// toXmlConfig writes back.
		data.setValue("sys-name", item.getSysName());
		data.setValue("err-name", item.getErrName());
		data.setValue("err-code", item.getErrCode());
		data.setValue("err-desc", item.getErrDesc());
		return data;
	}
	
	protected Recordset getErrorList() {
	    try {
	    	
	        return config.getRecordset("error");
	        
	    } catch (TxnException e) {

	        // Callers treat null as an empty list.
	        return null;
	    }
	}
}
