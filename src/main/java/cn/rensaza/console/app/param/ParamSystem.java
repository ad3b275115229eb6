/*
 * Builds option lists for the console: one from the registered transaction containers keyed by
 * their name field, and one from the file names found under the module/layout folder of the
 * application root, both shaped by the inherited getParamList.
 */
package cn.rensaza.console.app.param;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.common.web.config.TxnContainers;

public class ParamSystem extends ParamHelp
{
	public Recordset getTxnContainerList(TxnContext data) {
		Recordset containerList = TxnContainers.getInstance().getList();        
		return getParamList(containerList, "name");
	}

	public Recordset getLayoutList(TxnContext data) {
       String layoutPath=new StringBuffer().append(Config.getRootPath()).append("/module/layout/").toString();
       String[] fileList = FileUtil.getFileList(layoutPath, "*");  
      
	   return getParamList(fileList); 
	}
}
