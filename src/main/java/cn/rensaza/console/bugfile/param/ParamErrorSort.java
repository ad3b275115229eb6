/*
 * Supplies the error sort names as a parameter list by parsing the report file fresh and passing
 * its "sort" records to getParamList, keyed on "sort-name".
 */
package cn.rensaza.console.bugfile.param;

import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.console.bugfile.txn.BugFile;

public class ParamErrorSort extends ParamHelp {
    
    public Recordset getSortNameList(TxnContext data) {
        try {
            XmlDriver xd = BugFile.loadFile();
            Recordset list = xd.getRecordset("sort",null);
            return getParamList(list,"sort-name");
        }
        catch(Exception e) {
            
        }
        // Null rather than an empty list is returned when the file cannot be read.
        return null;
    }    
}
