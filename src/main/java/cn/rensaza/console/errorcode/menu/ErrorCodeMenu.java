/*
 * Builds a menu of system names by reading the error code file through TxnErrorConfig one item at
 * a time. getSysList collects a name each time it differs from the previous item's name.
 * prepareExtendMenu then turns each collected name into a menu node that links to the listing
 * transaction, passing that name as the sys-name input.
 */
package cn.rensaza.console.errorcode.menu;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorConfig;
import cn.rensaza.common.component.exception.TxnErrorItem;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.web.menu.ExtendMenu;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;

import java.io.BufferedReader;

/**
 * Extended menu with one entry per system name found in the error code file.
 */
public class ErrorCodeMenu implements ExtendMenu {
	public ExtendMenuItemArray prepareExtendMenu()
		throws TxnException{

	    // A file with no items gives null instead of an empty menu.
	    StringArray sysList = getSysList();
	    if(sysList == null || sysList.size() == 0)	return null;


	    ExtendMenuItem item = new ExtendMenuItem();
	    String xurl = "/txn902701.do?input-data:sys-name=";
	    for(int ii=0; ii<sysList.size(); ii++){
	        String sysName = sysList.get(ii);
	        // Each name fills both of the first two node arguments, and the link ends with it, so
	        // pay gives /txn902701.do?input-data:sys-name=pay.
	        item.addNode(sysName, sysName, xurl+sysName, null);
	    }
		return item.getSubNodes();
	}

	private StringArray getSysList()
	throws TxnException{

		String fileName = "/WEB-INF/classes/config/error.properties";
		String lastItem = "";
		
		StringArray list = new StringArray();
		BufferedReader in = null;
		try {
			in = TxnErrorConfig.openErrorFile(fileName);

			TxnErrorItem item = TxnErrorConfig.getErrorItem(in);

			while (item != null) {
				// Only adjacent repeats collapse, so names a, a, b, a produce the entries a, b, a.
				if(lastItem.compareTo(item.getSysName()) != 0){
					lastItem = item.getSysName();
					list.add(lastItem);
				} 
				item = TxnErrorConfig.getErrorItem(in);	
			}
			
		} catch (Exception e) {
			// Any failure in opening or parsing becomes one TxnDataException that names the file.
			throw new TxnDataException(
				"100050:\u52a0\u8f7d\u7cfb\u7edf\u914d\u7f6e\u53c2\u6570\u65f6\u9519\u8bef",
				"\u52a0\u8f7d\u9519\u8bef\u4ee3\u7801\u6587\u4ef6["+ fileName + "]\u65f6\u9519\u8bef");
		} finally {
			// Errors while closing are ignored, so they cannot replace the list or the exception
			// already produced.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		
	    return list;
	}


}
