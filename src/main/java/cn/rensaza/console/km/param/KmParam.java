/*
 * Builds a parameter list of knowledge entries from the index file, pairing each entry's topic
 * with its id, and returns null when the file cannot be loaded.
 */
package cn.rensaza.console.km.param;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlTreeDriver;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.console.km.txn.Kmanager;

public class KmParam extends ParamHelp{
	public Recordset getKnodeList(TxnContext data){
		try{
			XmlTreeDriver xd = Kmanager.loadFile();
			Recordset list = xd.getData().getRecordset(xd.getNodeName());
			return getParamList(list, "topic", "id");
		}catch(TxnException e){
			return null;
		}
	}
}
