/*
 * Console transactions for installed modules: list module files with optional sorting, show the
 * modules' initial data script and run it statement by statement, and show or create the system
 * tables declared by the module DAO files. Each method puts its result under outputNode; the
 * script and table methods all fill an initdata field, so one view can show the script, the
 * statement log or the DDL output.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.module.ModuleFile;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.txn.TxnService;

import java.util.ArrayList;

public class ModuleInfo extends TxnService
{
    /**
     * @param data 会话控制信息
     * @exception TxnException
     * @see cn.rensaza.common.txn.TxnService#prepare(TxnContext)
     */
    protected void prepare(TxnContext data) throws TxnException
    {
        // 不需要准备
    }
    
    public void listModules(TxnContext data) throws TxnException
    {
        Recordset list = new Recordset();
        
        // Each module file becomes one record of four fields; the record is added to the list
        // before its fields are set.
        ArrayList moduleList = ModuleConfig.getInstance().getModuleList().getModuleList();
        for(int ii = 0; ii < moduleList.size(); ii++) {
            ModuleFile file = (ModuleFile)moduleList.get(ii);
            DataBus module = new DataBus();
            list.add(module);
            
            module.setValue("file-name",file.getFileName());
            module.setValue("created-by",file.getCreatedBy());
            module.setValue("module-name",file.getModuleName());
            module.setValue("build-version",file.getBuildVersion());
        }
        
        // 进行排序
        String sortColumn = Attribute.getSortColumn(data, outputNode);
        // Sorting is applied only when the request names a sort column for the output node.
        if(sortColumn != null && sortColumn.length() != 0)
            list.sort(sortColumn);
        
        data.setValue(outputNode, list);
    }
    
    public void viewInitData(TxnContext data) throws TxnException
    {
        String initData = ModuleConfig.getInstance().getInitData();
        DataBus dataBus = new DataBus();
        dataBus.setValue("initdata", initData);
        
        data.setValue(outputNode, dataBus);
    }
    
    /**
     * Splits the initial data text into statements at lines ending with a semicolon and runs each
     * on the default connection, logging the statement followed by its updated row count or error
     * message.
     */
    public void insertInitData(TxnContext data) throws TxnException
    {
        StringBuffer result = new StringBuffer();
        
        int startPos = 0,stopPos = 0;
        DBController conn = ConnectFactory.getInstance().getConnection();

        String str = ModuleConfig.getInstance().getInitData();
        while(startPos >= 0) {
            // 按行拼接，直到以分号结束的一条语句
            String sql = null;
            // Joins trimmed lines with single spaces until a line ends with a semicolon or the
            // text runs out, then drops that semicolon; for example "insert into t" and
            // "values(1);" give "insert into t values(1)".
            while(startPos >= 0) {
                stopPos = str.indexOf('\n',startPos);
                // A newline right at startPos is an empty line and is skipped.
                if(stopPos == startPos) {
                    startPos++;
                    continue;
                }
                
                String sqlPart;
                // stopPos is -1 on a last line without newline, which takes the rest and ends both
                // loops; a newline at index 0 only occurs with startPos 0 and is caught by the
                // skip above.
                if(stopPos > 0) {
                    sqlPart = str.substring(startPos,stopPos).trim();
                    startPos = stopPos + 1;
                } else {
                    sqlPart = str.substring(startPos).trim();
                    startPos = -1;
                }
                
                if(sql == null)
                    sql = sqlPart;
                else
                    sql = new StringBuffer().append(sql).append(" ").append(sqlPart).toString();
                    
                if(sqlPart.endsWith(";")) {
                    sql = sql.substring(0, sql.length() - 1);
                    break;
                }
            }

            if(sql != null && sql.length() != 0) {
                // 去掉语句开头的注释
                int ptr;
                while(sql.startsWith("/*")) {
                    ptr = sql.indexOf("*/");
                    if(ptr >= 0)
                        sql = sql.substring(ptr + 2).trim();
                    else {
                        sql = "";
                        break;
                    }
                }
                
                // A TxnException from one statement goes into the result instead of being thrown,
                // so the loop goes on with the next statement.
                try {
                    result.append(sql);
                    int rc = conn.executeUpdate(sql);
                    result.append("\n成功更新记录数量:");
                    result.append(rc);
                    result.append("\n\n");
                } catch(TxnException e) {
                    result.append("\n");
                    result.append(e.getMessage());
                    result.append("\n\n");                    
                }
            }
        }

        DataBus dataBus = new DataBus();
        dataBus.setValue("initdata", result.toString());
        
        data.setValue(outputNode, dataBus);
    }
    
    public void viewSystemTable(TxnContext data) throws TxnException
    {
        StringBuffer str = new StringBuffer();
        ArrayList moduleTable = ModuleConfig.getInstance().getDaoList();
        if(moduleTable != null) {
            for(int ii = 0; ii < moduleTable.size(); ii++) {
                ModuleDataFile file = (ModuleDataFile)moduleTable.get(ii);
                // Each DAO file name is resolved to its table configuration, whose create
                // statement is appended with a newline.
                DaoTable table = TableFactory.getInstance().getTableConfig(file.getFileName());
                
                str.append(table.getTableStatement());
                str.append("\n");
            }
        }
        
        DataBus dataBus = new DataBus();
        dataBus.setValue("initdata", str.toString());
        
        data.setValue(outputNode, dataBus);
    }

    public void createSystemTable(TxnContext data) throws TxnException
    {
        StringBuffer result = new StringBuffer();
        
        ArrayList moduleTable = ModuleConfig.getInstance().getDaoList();
        if(moduleTable != null) {
            for(int ii = 0; ii < moduleTable.size(); ii++) {
                ModuleDataFile file = (ModuleDataFile)moduleTable.get(ii);
                DaoTable table = TableFactory.getInstance().getTableConfig(file.getFileName());
                
                // Each table runs its DDL on its own table connection, unlike insertInitData, and
                // whatever executeDDL returns is concatenated into the report.
                DBController conn = table.getConnection();
                result.append(conn.executeDDL(table.getTableStatement()));
            }
        }
        
        DataBus dataBus = new DataBus();
        dataBus.setValue("initdata", result.toString());
        
        data.setValue(outputNode, dataBus);
    }
}
