/*
 * Answers the console's parameter lookups about DAO definition files and the databases behind
 * them. Each public method takes the request context and returns a Recordset of label/value
 * entries for a selection list, or null when its source cannot be read. File-based lists come from
 * CommonInfo's DAO file list, or from the DAO file named by input-data:file-name through
 * getDaoConfig. Column, table and sequence lists instead query a DBController that ConnectFactory
 * returns for a database name. Many methods append to the inherited params collector and return
 * its getParamList rather than building a local list. getDaoFieldListWithForeign chains such calls
 * and also rewrites input-data:file-name and table-info:name in the context.
 */
package cn.rensaza.console.param;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCodeItem;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.impl.TableDefine;
import cn.rensaza.common.dao.meta.TableColumn;
import cn.rensaza.common.dao.meta.TableMetaData;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.console.CommonInfo;

/**
 * DAO相关的参数读取方法<p>
 *
 */

public class ParamDao extends ParamHelp {
    public ParamDao() {
        super();
    }
    
    
    /**
     * 取SORT-NAME列表<p>
     * 
     */
    public Recordset getSortNameList(TxnContext data) {
        /** 检查文件的有效性 **/
        try {
            // Any Throwable from loading, including errors and not only exceptions, is logged and
            // turned into a null result; getUniqueParamList reads the sort-name attribute of each
            // record.
            Recordset daoList = CommonInfo.loadDaoFileList();
            
            /** 取各个节点上的配置属性 **/
            return getUniqueParamList(daoList, "sort-name");
        } catch (Throwable e) {
            log.error("取DAO文件列表时错误", e);
        }
        return null;
    }
    
    
    /**
     * 取DAO文件列表, 属性依次是描述/文件名称/类名<p>
     * 
     * @param data 输入数据
     */
    public Recordset getTableFileList(TxnContext data) {
        /** 检查文件的有效性 **/
        try {
        	// Each entry is built from the description, file-name and class-name attributes in
        	// that order; a failure is logged and yields null, as in getSortNameList.
        	Recordset daoList = CommonInfo.loadDaoFileList();
            
            /** 取各个节点上的配置属性 **/
            return getParamList(daoList, "description", "file-name", "class-name");
        } catch (Throwable e) {
            log.error("取DAO文件列表时错误", e);
        }
        return null;
    }
    
    
    /**
     * 取所有DAO文件对应的表名, 未定义表名时用不包括扩展名的文件名<p>
     * 
     * @param data 输入数据
     */
    public Recordset getDaoTableList(TxnContext data) {
        /** 缺省数据库的DAO文件及子目录中的DAO文件 **/
        Recordset daoList = null;
        // Unlike the sibling methods, a load failure here returns null without logging anything.
        try {
            daoList = CommonInfo.loadDaoFileList();
            if (daoList == null) {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
        
        for (int i = 0; i < daoList.size(); i++) {
            DataBus tableInfo = daoList.get(i);
            
            String tableName = tableInfo.getValue("name");
            String desc = tableInfo.getValue("description");
            // A DAO without a name attribute falls back to its file name cut at the first dot, so
            // "order.dao.xml" gives "order"; a name with no dot, or whose only dot is at index 0,
            // is used whole.
            if (tableName == null) {
                String fileName = tableInfo.getValue("file-name");
                
                int ptr = fileName.indexOf(".");
                if (ptr > 0) {
                    tableName = fileName.substring(0, ptr);
                } else {
                    tableName = fileName;
                }
            }
            // The description becomes the label and the table name the value of each entry
            // appended to the shared collector.
            params.addParam(desc, tableName);
        }
        
        return params.getParamList();
    }
    
    
    /**
     * 取DAO目录下default子目录中缺省存储的DAO文件列表<p>
     * 
     * @param data 输入数据
     */
    public Recordset getDefaultTableList(TxnContext data) {
        /** 没有缺省表 **/
        params.addParam("no", "no");
        
        /** 缺省数据库的DAO文件及子目录中的DAO文件 **/
        String path = CommonInfo.getDaoPath() + "/default";
        
        /** 取目录下的配置文件列表 **/
        String[] fileList = FileUtil.getFileList(path, "xml");
        // When the directory yields no file list, only the leading no/no entry added above is
        // returned.
        if (fileList == null) {
            return params.getParamList();
        }
        
        /** 依次取文件名称列表 **/
        for (int ii = 0; ii < fileList.length; ii++) {
            // Drops the last four characters, the length of ".xml", so "customer.xml" becomes
            // "customer", which is used as both label and value.
            String name = fileList[ii].substring(0, fileList[ii].length() - 4);
            
            params.addParam(name, name);
        }
        
        return params.getParamList();
    }
    
    
    /**
     * 取当前DAO文件中外键表描述列表(通过FileName取到表名称), 显示时加上外键字段信息<br>
     * 属性依次是描述/文件名称/类名<p>
     */
    public Recordset getDaoForeignTable(TxnContext data) {
        // Only TxnException is caught; if reading the foreign-key recordset or a foreign file
        // raises it, the whole result is null after logging.
        try {
            DataBus config = getDaoConfig(data);
            Recordset fkTableList = config.getRecordset("foreign-key");
            
            Recordset list = new Recordset();
            for (int i = 0; i < fkTableList.size(); i++) {
                String foreignTable = fkTableList.get(i).getValue("foreign-table");
                String foreignColumn = fkTableList.get(i).getValue("foreign-names");
                
                /** 加载文件 **/
                String fileName = foreignTable + ".xml";
                // The foreign table name doubles as the DAO file name with ".xml" appended, and
                // the info record taken from that parsed file becomes the list entry.
                DataBus info = CommonInfo.loadDaoFile(fileName, true);
                DataBus conf = CommonInfo.getDaoFileInfo(fileName, info);
                
                /** 与原来的描述连接 **/
                String desc = conf.getValue("description");
                // Appends the foreign table and its columns to the description, e.g. "Orders" with
                // table customer and column cust_id becomes "Orders@customer:cust_id"; with no
                // description the result is just "@customer:cust_id".
                if (desc == null) {
                    desc = "@" + foreignTable + ":" + foreignColumn;
                } else {
                    desc += "@" + foreignTable + ":" + foreignColumn;
                }
                conf.setValue("description", desc);
                
                list.add(conf);
            }
            
            // Entries use the same description/file-name/class-name order as getTableFileList.
            return getParamList(list, "description", "file-name", "class-name");
        } catch (TxnException e) {
            log.error("取外键表列表时错误", e);
        }
        return null;
    }
    
    
    /**
     * 取DAO中所有字段列表信息及外键字段信息<p>
     * 
     * @param data
     * @return
     */
    public Recordset getDaoFieldListWithForeign(TxnContext data) {
        Recordset list = null;
        Recordset fkTableList = null;
        // A missing foreign-key recordset is treated as no foreign keys. A failure to load the DAO
        // file or read its columns leaves list null, so the live database columns are used
        // instead.
        try {
            DataBus config = getDaoConfig(data);
            
            try {
                fkTableList = config.getRecordset("foreign-key");
            } catch (TxnException ex) {
                fkTableList = null;
            }
            
            list = config.getRecordset("column");
        } catch (TxnException e) {
            list = null;
        }
        
        Recordset items = null;
        if (list != null && list.size() >= 1) {
            items = getFieldFromList(list);
        } else {
            items = getColumnList(data);
        }
        // Without foreign keys the own-field list is returned directly; otherwise the result is
        // the shared collector after each foreign DAO has added its fields, not items.
        if (fkTableList == null) {
            return items;
        }
        
        for (int ii = 0; ii < fkTableList.size(); ii++) {
            DataBus fk = fkTableList.get(ii);
            String fkName = fk.getValue("foreign-table");
            // Foreign keys with a missing or empty foreign-table are skipped.
            if (fkName == null || fkName.length() == 0) {
                continue;
            }
            
            // The return value is ignored. The call is made for the entries it adds to params and
            // for the context values it overwrites, so after the loop input-data:file-name holds
            // the last foreign table.
            getDaoForeignFieldList(data, fkName);
        }
        
        return params.getParamList();
    }
    
    /**
     * 取指定对象的列表<p>
     * 
     * @param data
     * @param foreignName
     * @return
     */
    private Recordset getDaoForeignFieldList(TxnContext data, String foreignName) {
        try {
            // Points the request at the foreign DAO, so getDaoFieldList and, on fallback,
            // getColumnList read that file and table; the name is used as given, without an ".xml"
            // suffix.
            data.put("input-data:file-name", foreignName);
            
            data.put("table-info:name", foreignName);
        } catch (TxnException txnexception) {
            return null;
        }
        
        // The collector size before the call marks where this foreign table's entries begin.
        Recordset items = params.getParamList();
        int num = items.size();
        
        Recordset foreignItems = getDaoFieldList(data);
        if (foreignItems != null) {
            // Entries from index num onward get a codevalue of foreignName, a dot and their old
            // value, e.g. column id of customer becomes "customer.id"; entries before num are left
            // untouched.
            for (int ii = num; ii < foreignItems.size(); ii++) {
                VoCodeItem item = new VoCodeItem(foreignItems.get(ii));
                String itemValue = item.getCodevalue();
                
                item.setCodevalue(foreignName + "." + itemValue);
            }
            
            return foreignItems;
        }
        
        return foreignItems;
    }
    
    
    /**
     * 取DAO文件中已定义的字段列表, 取不到DAO文件时取数据库表中的字段<p>
     * 
     * @param data
     * @return
     */
    public Recordset getDaoFieldList(TxnContext data) {
        Recordset items = null;
        
        // Any TxnException from loading the DAO file or reading its column recordset falls back to
        // the live table columns.
        try {
            DataBus config = getDaoConfig(data);
            Recordset list = config.getRecordset("column");
            items = getFieldFromList(list);
        } catch (TxnException e) {
            items = getColumnList(data);
        }
        
        return items;
    }
    
    
    /**
     * 取指定数据库中所有的表名称<p>
     * 
     * @param data 输入数据
     */
    public Recordset getTableList(TxnContext data) {
        /** 从输入数据中取database字段, 没有的话从DAO文件中取, 再没有用'' **/
        String dbName = null;
        // The database name comes from input-data:database, then from the DAO file's database
        // attribute, and is the empty string when the DAO file cannot be loaded; a failed first
        // read is ignored.
        try {
            dbName = data.getString("input-data:database");
        } catch (TxnException e) {
        }
        
        if (dbName == null || dbName.length() == 0) {
            try {
                DataBus config = getDaoConfig(data);
                dbName = config.getString("database");
            } catch (TxnException e) {
                dbName = "";
            }
        }
        log.info("从数据库[" + dbName + "]中获取表信息");
        
        try {
            DBController conn = ConnectFactory.getInstance().getConnection(dbName);
            String[] tables = conn.getTables(null);
            if (tables != null) {
                for (int ii = 0; ii < tables.length; ii++) {
                    String tableName = tables[ii];
                    // A schema-qualified name is cut after its last dot, so "hr.employees" shows
                    // as "employees"; the full name stays the first argument and the database the
                    // fourth.
                    int ptr = tableName.lastIndexOf('.');
                    if (ptr > 0) {
                        tableName = tableName.substring(ptr + 1);
                    }
                    params.addParam(tables[ii], tableName, "", dbName, true);
                }
            }
            
            return params.getParamList();
        } catch (TxnException e) {
            log.error("取数据库[" + dbName + "]连接时错误", e);
            return null;
        }
    }
    
    /**
     * 取指定DAO文件中未定义的数据库表中的字段<p>
     * 
     * @param data 输入数据
     */
    public Recordset getUnselectColumnList(TxnContext data) {
        // Null or empty database columns give null, and when the DAO defines no columns every
        // database column counts as unselected.
        Recordset allItems = getColumnList(data);
        if (allItems == null || allItems.size() < 1) {
            return null;
        }
        
        Recordset selectedItems = null;
        try {
            DataBus config = getDaoConfig(data);
            selectedItems = config.getRecordset("column");
        } catch (TxnException e) {
            selectedItems = null;
        }
        if (selectedItems == null || selectedItems.size() < 1) {
            return allItems;
        }
        
        Recordset unselectItems = new Recordset();
        for (int i = 0; i < allItems.size(); i++) {
            VoCodeItem item = new VoCodeItem(allItems.get(i));
            
            String itemName = item.getCodevalue();
            // Linear search by name: j reaches selectedItems.size() only when no DAO column
            // matched, and only then is the item kept.
            int j = 0;
            for (j = 0; j < selectedItems.size(); j++) {
                DataBus selectedItem = selectedItems.get(j);
                String selectedName = selectedItem.getValue("name");
                if (itemName.compareTo(selectedName) == 0) {
                    break;
                }
            }
            
            if (j >= selectedItems.size()) {
                unselectItems.add(item);
            }
        }
        
        return unselectItems;
    }
    
    /**
     * 取指定数据库了的某个表中所有的字段<p>
     * 
     * @param data 输入数据
     */
    public Recordset getColumnList(TxnContext data) {
        String dbName = null;
        
        DataBus inputData;
        
        // When the DAO file loads, its own record supplies both the database and, below, the
        // table-info name. Otherwise the request context is used, taking the database from
        // input-data:database, then from the default-config table file, then the empty string.
        try {
            inputData = getDaoConfig(data);
            dbName = inputData.getValue("database");
        } catch (TxnException ex) {
            inputData = data;
            try {
                dbName = inputData.getRecord("input-data").getString("database");
            } catch (Exception e) {
                try {
                    String defaultTable = inputData.getRecord("input-data").getString("default-config");
                    DataBus config = TableDefine.parseDefaultTableFile(null, defaultTable);
                    dbName = config.getString("database");
                } catch (Exception e2) {
                    dbName = "";
                }
            }
        }
        
        /** 取表信息 **/
        TableColumn[] columnList = null;
        
        try {
            // The table name comes from the table-info record of whichever source was chosen
            // above.
            String tableName = inputData.getRecord("table-info").getString("name");
            log.info("从数据库[" + dbName + "]中获取表[" + tableName + "]的字段信息");
            DBController conn = ConnectFactory.getInstance().getConnection(dbName);
            
            TableMetaData meta = conn.getTableMetaData(tableName);
            
            /** 取字段列表 **/
            columnList = meta.getColumns();
            if (columnList == null) {
                return null;
            }
        } catch (TxnException e) {
            log.error("从数据库连接池取连接时错误", e);
            return null;
        }
        
        for (int i = 0; i < columnList.length; i++) {
            String dataType = columnList[i].getDataType();
            // A decimal with no fraction digits is shown as long. For example, length 12 with
            // fraction 0 becomes "long(12)", while decimal length 10 with fraction 2 gives
            // "decimal(10, 2)".
            if (dataType.compareTo("decimal") == 0 && columnList[i].getFractionLength() <= 0) {
                dataType = "long";
            }
            
            StringBuffer columnType = new StringBuffer(64);
            columnType.append(dataType);
            columnType.append("(");
            columnType.append(String.valueOf(columnList[i].getColumnLength()));
            if (columnList[i].getFractionLength() > 0) {
                columnType.append(", ");
                columnType.append(String.valueOf(columnList[i].getFractionLength()));
            }
            columnType.append(")");
            
            // Non-nullable columns get a " [not null]" suffix; the type text is the label and the
            // column name the value.
            if (columnList[i].getNullable() == false) {
                columnType.append(" [not null]");
            }
            
            params.addParam(columnType.toString(), columnList[i].getColumnName());
        }
        
        return params.getParamList();
    }
    
    
    /**
     * 当前DAO文件中已定义的功能信息<p>
     * 
     * @param data
     * @return
     */
    public Recordset getDaoFuncList(TxnContext data) {
        try {
            // Each defined function becomes an entry labelled by description with func-name as
            // value; any TxnException yields null without logging.
            DataBus daoData = getDaoConfig(data);
            
            /** 取定义列表信息 **/
            Recordset funcList = daoData.getRecordset("function");
            
            return getParamList(funcList, "description", "func-name");
        } catch (TxnException e) {
            return null;
        }
    }
    
    
    /**
     * Column records are listed with description as label and name as value; this serves both DAO
     * columns and the columns of foreign DAOs.
     */
    public Recordset getFieldFromList(Recordset list) {
        return getParamList(list, "description", "name");
    }
    
    
    /**
     * 取数据库配置中定义的转换函数<p>
     * 
     * @param data 输入数据, 用于取DAO文件中的数据库名称<p>
     */
    public Recordset getGenerateMethodList(TxnContext data) {
        /** 取缺省数据库 **/
        String dbName = null;
        // dbName stays null when the DAO file cannot be read, and the lookup below then runs with
        // null.
        try {
            DataBus config = getDaoConfig(data);
            dbName = config.getString("database");
        } catch (TxnException e) {
        }
        
        /** 从数据库配置信息中取转换函数列表 **/
        StringArray methods = null;
        try {
            // Any exception in the lookup chain is logged as missing configuration for that
            // database and returns null.
            methods = ConnectSourceFactory.lookup(dbName).
                    getValueObject().getMethods();
        } catch (Exception e) {
            log.error("取转换函数列表时错误,数据库[" + dbName + "]的配置信息不存在");
            return null;
        }
        
        for (int ii = 0; ii < methods.size(); ii++) {
            String methodName = methods.get(ii);
            
            // Each conversion function name is both label and value.
            params.addParam(methodName, methodName);
        }
        
        return params.getParamList();
    }
    
    
    
    /**
     * 取指定数据库中所有的序列<p>
     * 
     * @param data 输入数据
     */
    public Recordset getSequenceList(TxnContext data) {
        /** 从输入数据中取database字段, 没有的话从DAO文件中取, 再没有用'' **/
        String dbName = null;
        // Database selection is the same as in getTableList: input, then DAO file, then the empty
        // string.
        try {
            dbName = data.getString("input-data:database");
        } catch (TxnException e) {
        }
        
        if (dbName == null || dbName.length() == 0) {
            try {
                DataBus config = getDaoConfig(data);
                dbName = config.getString("database");
            } catch (TxnException e) {
                dbName = "";
            }
        }
        
        try {
            DBController conn = ConnectFactory.getInstance().getConnection(dbName);
            String[] sequences = conn.getSequences();
            if (sequences == null) {
                return null;
            }
            
            // Sequence names are lower-cased in place in the returned array, and the list is built
            // through getParamList rather than params.
            for (int ii = 0; ii < sequences.length; ii++) {
                // 将所有字符变为小写
                sequences[ii] = sequences[ii].toLowerCase();
            }
            
            return getParamList(sequences);
        } catch (TxnException e) {
            log.error("取数据库[" + dbName + "]的SEQUENCE时错误", e);
            return null;
        }
    }
    
    /***********************************************************************************************
     * 以下为内部函数*
     **********************************************************************************************/
    /**
     * 取选中相访问文件的配置信息<p>
     * 
     * @param data 输入数据
     */
    private DataBus getDaoConfig(TxnContext data) throws TxnException {
        // An empty file-name is passed on as null; a null result from loadDaoFile becomes a
        // TxnDataException, so callers get either a loaded config or an exception.
        DataBus inputData = data.getRecord("input-data");
        String fileName = inputData.getValue("file-name");
        if (fileName == null || fileName.length() == 0) {
            fileName = null;
        }
        
        DataBus result = CommonInfo.loadDaoFile(fileName, true);
        if (result == null) {
            throw new TxnDataException("FILE04:文件名称是空", "文件名称是空的");
        }
        
        return result;
    }
    
}
