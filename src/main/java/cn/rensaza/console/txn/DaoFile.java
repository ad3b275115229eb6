/*
 * Handles console transactions that view and edit one table's DAO XML configuration: the root
 * attributes, table-info, primary key, columns, indexes, foreign keys, functions and each
 * function's filter columns. parserFile loads the file into the shared config driver, from module
 * configuration for "dao-config/" paths and from disk otherwise, with empty data when the file is
 * missing. Each transaction method then reads or writes one section by path, moving records
 * between the driver and the transaction context. Index edits are also applied to the live
 * database through a pooled connection and the table's metadata. Other methods list DAO files,
 * build a category tree menu, produce table SQL, and load, save and compile the generated DAO and
 * VO Java sources.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.ds.source.DBController;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.dao.meta.TableColumn;
import cn.rensaza.common.dao.meta.TableIndex;
import cn.rensaza.common.dao.meta.TableMetaData;
import cn.rensaza.common.txn.xml.XmlDocument;
import cn.rensaza.console.CommonInfo;

import java.util.HashMap;

/**
 * 操作DAO定制文件
 */
public class DaoFile extends XmlDocument {
	/**基本表配置的路径*/
	private static final String PATH_TABLE = "table-info";
	/**主键配置的路径*/
	private static final String PATH_PKEY = "primary-key";
	/**基本表的列清单配置路径*/
	private static final String PATH_COLUMN = "column";
	/**某个列的配置路径*/
	private static final String PATH_COLUMN_NODE = "column:name";
	/**基本表的索引列表配置路径*/
	private static final String PATH_INDEX = "index";
	/**某个索引配置的路径*/
	private static final String PATH_INDEX_NODE = "index:name";
	/**基本表的外键清单的配置路径*/
	private static final String PATH_FKEY = "foreign-key";
	/**基本表的外键配置路径*/
	private static final String PATH_FKEY_NODE = "foreign-key:foreign-table";
	/**基本表的功能列表的配置路径*/
	private static final String PATH_FUNCTION = "function";
	/**某个功能的配置路径*/
	private static final String PATH_FUNCTION_NODE = "function:func-name";
	/**某个功能的过滤字段清单的配置路径*/
	private static final String PATH_FUNCTION_FILTER = "function:func-name/filter-column";
	/**某个功能的某个过滤字段的配置路径*/
	private static final String PATH_FUNCTION_FILTER_NODE = "function:func-name/filter-column:index";

	/**
	 * 初始化操作
	 */
	public DaoFile() {
		// parserFile passes this DTD to both the byte-array parse and the file-path parse.
		dtdFile = "/cn/rensaza/common/resource/rensaza-database.dtd";
	}

	/**
	 * 加载DAO-XML配置文件列表
	 * @param context
	 * @throws TxnException
	 */
	public void loadFileList(TxnContext context) throws TxnException {
		// An empty sort-name is turned into null, so the prefix filter below is skipped and every
		// file is kept.
		DataBus inputData = context.getRecord("input-data");
		String inputSortName = inputData.getValue("sort-name");
		if (inputSortName == null || inputSortName.length() == 0) {
			inputSortName = null;
		}
		// 取系统中DAO配置的清单
		Recordset list = CommonInfo.loadDaoFileList();
		// With no DAO files found, the output record is removed so an earlier result does not
		// remain in the context.
		if (list == null) {
			context.remove(this.outputNode);
		} else {
			// 按分类过滤记录
			if (inputSortName != null) {
				Recordset filterList = new Recordset();
				for (int ii = 0; ii < list.size(); ii++) {
					DataBus data = list.get(ii);
					String sortName = data.getValue("sort-name");
					// Prefix match: input "sys" keeps files sorted as "sys" or "sys/user" but
					// drops "base".
					if(sortName.startsWith(inputSortName)){
						filterList.add(data);
					}
				}
				list = filterList;
			}
			// 按输入的字段对记录排序
			String sortColumn = Attribute.getSortColumn(context, this.outputNode);
			if(sortColumn != null && sortColumn.length() != 0){
				list.sort(sortColumn);
			}
			// When a category was given, the filtered set has already replaced the full list, so
			// only matching files are sorted and published.
			context.put(this.outputNode, list);
		}
	}

	/**
	 * 更新DAO常住文件
	 * @param context
	 * @throws TxnException
	 */
	public void updateDaoFile(TxnContext context) throws TxnException {
		// Writes the root attributes from the input node, then the table-info and primary-key
		// records, each from the context record of the same name. The column, index, foreign-key
		// and function sections are not touched.
		this.config.addRecord(null, context, null, this.inputNode);
		this.config.addRecord(PATH_TABLE, context, null, PATH_TABLE);
		this.config.addRecord(PATH_PKEY, context, null, PATH_PKEY);
		// 文件的内容发生变化,需要保存
		this.config.setModifyFlag(true);
	}

	/**
	 * 增加DAO常驻文件
	 * @param context
	 * @throws TxnException
	 */
	public void addDaoFile(TxnContext context) throws TxnException {
		// Creation is allowed only when the parsed data is null or empty. parserFile leaves empty
		// data when the file does not exist (FILE01).
		if (this.config.getData() == null || this.config.getData().isEmpty()) {
			// Reuses updateDaoFile to write the root, table-info and primary-key sections before
			// any index records are appended.
			updateDaoFile(context);
			// 取数据库名称和表的名称
			String dbName  = context.getRecord(this.inputNode).getValue("database");
			String tableName = context.getRecord(PATH_TABLE).getValue("name");
			// 自动从数据库中加载表所有索引的定义
			try{
				// Importing indexes is best effort: any Throwable, including a failed connection,
				// is logged as a warning, and the new file keeps no index records.
				initAllIndexes(dbName, tableName);
			}catch(Throwable e){
				log.warn("创建数据表["+tableName+"]的索引时错误", e);
			}
		} else {
			// 取文件名称，报错处理逻辑
			DataBus inputData = context.getRecord(this.inputNode);
			// "filename" is the key getConfigFileName writes back when it appends the .xml suffix.
			String fileName = inputData.getString("filename");
			log.error("文件["+fileName+"]已经存在");
			// The error code FILE10 is raised whenever the parsed file already holds data.
			throw new TxnErrorException("FILE10:文件已经存在", "文件["+fileName+"]已经存在");
		}
	}

	/**
	 * 读取数据库中所有的索引
	 * @param dbName
	 * @param tableName
	 * @throws TxnException
	 */
	private void initAllIndexes(String dbName, String tableName) throws TxnException {
		// 从连接池取数据库连接
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		// 获取基本表的元数据
		TableMetaData meta = conn.getTableMetaData(tableName);
		// 从数据库中读取所有的索引
		TableIndex[] indexes = meta.getTableIndexes();
		
		// A null index array from the metadata leaves the file without index records.
		if(indexes == null){
			return ;
		}
		// 构造创建的索引信息
		for(int ii=0; ii<indexes.length; ii++){
			TableIndex index = indexes[ii];
			DataBus data = new DataBus();
			// Each database index becomes one "index" record in the fields getTableIndex reads
			// back later, with an empty description.
			data.setValue("name", index.getIndexName());
			// 索引的描述置空
			data.setValue("description", "");
			// The metadata's index type is stored as "cluster", and getTableIndex passes it back
			// through setIndexType.
			data.setValue("cluster", index.getIndexType());
			data.setValue("column-list", index.getColumnString());
			// Unique indexes are stored as "unique" and all others as "other", the two values
			// getTableIndex tells apart.
			if(index.isUnique()){
				data.setValue("index-type", "unique");
			}else{
				data.setValue("index-type", "other");
			}
			this.config.getData().addRecord("index", data);
		}
	}

	/**
	 * 删除DAO常住文件
	 * @param context
	 * @throws TxnException
	 */
	public void deleteDaoFile(TxnContext context) throws TxnException {
		// The path comes from getConfigFileName, which returns null when input-data or its
		// file-name cannot be read.
		FileUtil.deleteFile(this.getConfigFileName(context));
	}

	/**
	 * 查询DAO配置文件信息
	 * @param context
	 * @throws TxnException
	 */
	public void selectDaoFile(TxnContext context) throws TxnException {
		// 加载DAO配置文件,之后的配置项不存在不报错
		this.config.getRecord(null, context, null, this.inputNode);
		// The flag is switched only after the root record has been read, so it applies only to the
		// table-info and primary-key reads that follow.
		this.config.setExceptionFlag(false);
		// 加载基本表配置项
		this.config.getRecord(PATH_TABLE, context, null, PATH_TABLE);
		// 加载主键配置项
		this.config.getRecord(PATH_PKEY, context, null, PATH_PKEY);
	}

	/**
	 * 加载DAO配置文件的所有配置信息
	 * @param context
	 * @throws TxnException
	 */
	public void loadFileConfig(TxnContext context) throws TxnException {
		// 加载DAO配置文件,配置项不存在仍然执行
		this.config.setExceptionFlag(false);
		// Here the flag is set before the root read, unlike selectDaoFile, so it covers the root
		// as well as every section below.
		this.config.getRecord(null, context, null, this.inputNode);
		// 加载各个配置项的信息
		this.config.getRecordset(PATH_COLUMN, context, null, PATH_COLUMN);
		this.config.getRecordset(PATH_INDEX, context, null, PATH_INDEX);
		this.config.getRecordset(PATH_FKEY, context, null, PATH_FKEY);
		this.config.getRecordset(PATH_FUNCTION, context, null, PATH_FUNCTION);
	}

	/**
	 * 更新基本表的字段
	 * @param context
	 * @throws TxnException
	 */
	public void updateColumn(TxnContext context) throws TxnException {
		// The ":name" path picks the column whose name matches the key in input-data; the new
		// values come from the input node.
		this.config.updateRecord(PATH_COLUMN_NODE, context, "input-data", this.inputNode);
	}

	/**
	 * 增加基本表的字段
	 * @param context
	 * @throws TxnException
	 */
	public void addColumn(TxnContext context) throws TxnException {
		// A new column record is appended from the input node; the plain path carries no key
		// field.
		this.config.addRecord(PATH_COLUMN, context, "input-data", this.inputNode);
	}

	/**
	 * 取一条基本表字段的临时数据
	 * @param context
	 * @throws TxnException
	 */
	public void selectColumn(TxnContext context) throws TxnException {
		// The key is read from the input node, and the matched column is written to the output
		// node.
		this.config.getRecord(PATH_COLUMN_NODE, context, this.inputNode, this.outputNode);
	}

	/**
	 * 删除一个基本表字段记录
	 * @param context
	 * @throws TxnException
	 */
	public void deleteColumn(TxnContext context) throws TxnException {
		// Removes the column whose name matches the one in the input node.
		this.config.deleteRecord(PATH_COLUMN_NODE, context, this.inputNode);
	}
	
	/**
	 * 提取数据库表的字段信息,用于批量处理表的字段
	 * @param context
	 * @throws TxnException 
	 */
	public void batchListColumn(TxnContext context) throws TxnException{
		// Without a file name there is nothing to list, and no output recordset is set at all.
		DataBus inputData = context.getRecord("input-data");
		String fileName = inputData.getValue("file-name");
		if(fileName == null || fileName.length()==0){
			return ;
		}
		// 加载DAO文件的配置信息
		DataBus tableConfig = CommonInfo.loadDaoFile(fileName, true);
		if(tableConfig == null){
			return ;
		}
		// 提取现有的表字段配置对象
		Recordset selectedColumns = null;
		try{
			// A file without a column section counts as having no configured columns, so every
			// database column is offered.
			selectedColumns = tableConfig.getRecordset(PATH_COLUMN);
		}catch (TxnException e) {
			selectedColumns = new Recordset();
		}
		
		// 取表的全部字段清单
		TableColumn []columnList = getTableColumnList(tableConfig);
		
		// 生成供选择的字段清单
		Recordset result = new Recordset();
		// The result is stored before the database is read, so the caller still gets an empty list
		// when the columns cannot be fetched.
		context.setValue(this.outputNode, result);
		
		if(columnList == null){
			return ;
		}
		
		for(int i=0; i<columnList.length; i++){
			String columnName = columnList[i].getColumnName();
			// 查表字段是否已经设置，已设置的字段跳过
			try{
				// The lookup throws when no record has this name. A successful lookup means the
				// column is already configured, so it is skipped.
				selectedColumns.get("name", columnName);
				continue;
			}catch(TxnException e){
				// 未找到配置信息使用字段的默认值 
			}
			
			DataBus column = new DataBus();
			result.add(column);
			column.setValue("name", columnName);
			// 设置数据类型和长度
			String dataType = columnList[i].getDataType();
			// A decimal without fraction digits is offered as long. For example, decimal length 10
			// fraction 0 becomes long length 10, and decimal length 10 fraction 2 stays decimal
			// with fraction-length 2.
			if(dataType.compareTo("decimal")==0 && columnList[i].getFractionLength()<=0){
				// 整数型特殊处理
				dataType = "long";
			}
			column.setValue("data-type", dataType);
			String len = String.valueOf(columnList[i].getColumnLength());
			column.setValue("length", len);
			int dlen = columnList[i].getFractionLength();
			if(dlen > 0){
				column.setValue("fraction-length", String.valueOf(dlen));
			}
			// not-null is always written as the string "true" or "false", taken from the column's
			// nullable flag.
			if(!columnList[i].getNullable()){
				column.setValue("not-null", "true");
			}else{
				column.setValue("not-null", "false");
			}
		}
	}
	
	/**
	 * 批量增加数据表字段,设置了描述信息
	 * @param context
	 * @throws TxnException 
	 */
	public void batchAddColumn(TxnContext context) throws TxnException{
		// 提取要批量增加的记录
		Recordset columns = context.getRecordset(this.inputNode);
		// Only rows with a non-empty description are added; rows left without one are skipped.
		for(int ii=0; ii<columns.size(); ii++){
			DataBus column = columns.get(ii);
			String description = column.getValue("description");
			if(description == null || description.length()==0){
				// 没有配置描述信息
				continue;
			}
			// Each column record is passed straight to the driver rather than read from a context
			// record.
			this.config.addRecord(PATH_COLUMN, context, column);
		}
	}

	/**
	 * 更新基本表的索引
	 * @param context
	 * @throws TxnException
	 */
	public void updateIndex(TxnContext context) throws TxnException {
		// 更新索引配置项目
		this.config.updateRecord(PATH_INDEX_NODE, context, "input-data", this.inputNode);
		// The database name is the "database" attribute on the root of the parsed file.
		String dbName = this.config.getData().getValue("database");
		// 更新数据库中的索引信息
		DataBus tableInfo = config.getRecord(PATH_TABLE, null);
		String tableName = tableInfo.getValue("name");
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		// 取基本表的字段的元数据信息
		TableMetaData meta = conn.getTableMetaData(tableName);
		// The index name comes from input-data, the same record used as the key for the file
		// update, while the new definition is built from the input node.
		DataBus data = context.getRecord("input-data");
		String indexName = data.getValue("name");
		// 取基本表的索引信息
		DataBus indexInfo = context.getRecord(this.inputNode);
		TableIndex index = getTableIndex(indexInfo);
		// The file record has already been changed before this call, so a database failure throws
		// after the configuration was updated.
		meta.updateIndex2Database(indexName, index);
	}

	/**
	 * 增加基本表的索引
	 * @param context
	 * @throws TxnException
	 */
	public void addIndex(TxnContext context) throws TxnException {
		// 增加索引配置项目
		this.config.addRecord(PATH_INDEX_NODE, context, "input-data", this.inputNode);
		// The file record is added first; the database index is then created from the same input
		// node record.
		String dbName = this.config.getData().getValue("database");
		// 更新数据库中的索引信息
		DataBus tableInfo = config.getRecord(PATH_TABLE, null);
		String tableName = tableInfo.getValue("name");
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		// 取基本表的字段的元数据信息
		TableMetaData meta = conn.getTableMetaData(tableName);
		// 取基本表的索引信息
		DataBus indexInfo = context.getRecord(this.inputNode);
		TableIndex index = getTableIndex(indexInfo);
		// Creates the index in the database through the table metadata, with the unique flag
		// derived by getTableIndex.
		meta.addIndex2Database(index);
	}

	/**
	 * 取一条基本表索引的数据
	 * @param context
	 * @throws TxnException
	 */
	public void selectIndex(TxnContext context) throws TxnException {
		this.config.getRecord(PATH_INDEX_NODE, context, this.inputNode, this.outputNode);
	}

	/**
	 * 删除一个基本表的索引
	 * @param context
	 * @throws TxnException
	 */
	public void deleteIndex(TxnContext context) throws TxnException {
		// 删除索引对应的配置项
		this.config.deleteRecord(PATH_INDEX_NODE, context, this.inputNode);
		// 取数据库中对应的索引，并且删除它
		String dbName = this.config.getData().getValue("database");
		// The index record has already been removed from the file when the database lookup starts.
		DataBus tableInfo = config.getRecord(PATH_TABLE, null);
		String tableName = tableInfo.getValue("name");
		DBController conn = ConnectFactory.getInstance().getConnection(dbName);
		// 取基本表的字段的元数据信息
		TableMetaData meta = conn.getTableMetaData(tableName);
		DataBus data = context.getRecord(this.inputNode);
		// Only the index name is needed to drop the database index.
		String indexName = data.getValue("name");
		meta.deleteIndex2Database(indexName);
	}

	/**
	 * 提取TableIndex对象
	 * @param indexInfo
	 * @return
	 */
	private TableIndex getTableIndex(DataBus indexInfo){
		// Builds the database index definition from a configuration record that uses the same
		// fields initAllIndexes writes.
		TableIndex index = new TableIndex();
		// 设置索引名称
		index.setIndexName(indexInfo.getValue("name"));
		// 索引类型为集群or普通索引
		index.setIndexType(indexInfo.getValue("cluster"));
		// 索引设置的字段列表
		index.setColumnString(indexInfo.getValue("column-list"));
		// 唯一索引
		String unique = indexInfo.getValue("index-type");
		// Only the exact value "unique" makes a unique index; null, "other" or any other value
		// gives a non-unique one.
		if(unique!=null && unique.compareTo("unique") == 0){
			index.setUnique(true);
		}else{
			index.setUnique(false);
		}
		return index;
	}

	/**
	 * 更新基本表的外键
	 * @param context
	 * @throws TxnException
	 */
	public void updateFK(TxnContext context) throws TxnException {
		// Foreign keys are matched on the foreign-table field of input-data rather than on a name.
		this.config.updateRecord(PATH_FKEY_NODE, context, "input-data", this.inputNode);
	}

	/**
	 * 增加基本表的外键
	 * @param context
	 * @throws TxnException
	 */
	public void addFK(TxnContext context) throws TxnException {
		// A new foreign-key record is written from the input node, keyed by its foreign table.
		this.config.addRecord(PATH_FKEY_NODE, context, "input-data", this.inputNode);
	}

	/**
	 * 取得一个外键的信息
	 * @param context
	 * @throws TxnException
	 */
	public void selectFK(TxnContext context) throws TxnException {
		// The foreign table in the input node selects the record copied to the output node.
		this.config.getRecord(PATH_FKEY_NODE, context, this.inputNode, this.outputNode);
	}

	/**
	 * 删除一个基本表的外健配置
	 * @param context
	 * @throws TxnException
	 */
	public void deleteFK(TxnContext context) throws TxnException {
		// Removes the foreign-key record whose foreign table matches the input node.
		this.config.deleteRecord(PATH_FKEY_NODE, context, this.inputNode);
	}

	/**
	 * 列示功能列表
	 * @param context
	 * @throws TxnException
	 */
	public void listFunction(TxnContext context) throws TxnException {
		Recordset list = null;
		try{
			// The function list is read with a null context and placed in the output node; its
			// column-list values are reformatted afterwards.
			list = this.config.getRecordset(PATH_FUNCTION, null);
			context.put(this.outputNode, list);
			// 处理提取的记录,将关键字段转换为逗号分隔
			for(int ii=0; ii<list.size(); ii++){
				DataBus function = list.get(ii);
				String columnList = function.getValue("column-list");
				if(columnList == null || columnList.length()==0){
					continue;
				}
				StringBuffer result = new StringBuffer();
				// For example, "a,b , c" becomes "a, b, c": each piece is trimmed and the pieces
				// are joined with a comma and a space.
				String []columns = columnList.split(",");
				for(int jj=0; jj<columns.length; jj++){
					if(jj>0){
						result.append(", ");
					}
					result.append(columns[jj].trim());
				}
				function.setValue("column-list", result.toString());
			}
		}catch (TxnDataException e) {
			// 文件中没有配置Function信息
			log.warn("文件中没有配置Function信息");
		}
		
		// With no functions configured, no function is selected and no filter columns are
		// published.
		if(list == null || list.size() < 1){
			return ;
		}
		// 以前设置的过滤键值
		String keyValue = null;
		// 当前的功能
		DataBus currFunction = null;
		// 取以前选择的键值
		try{
			// The selected-key attribute holds the func-name chosen on an earlier request. Any
			// failure during the lookup leaves no current function.
			keyValue = context.getAttribute(this.outputNode, "selected-key");
			// 提取以前选择的功能
			if(keyValue != null){
				currFunction = this.config.getData().getRecordset(this.outputNode).get("func-name", keyValue);
			}
		}catch(Exception e){
			// 以前未设置Selected-key属性
		}
		// Falls back to the first function and records its func-name as selected-key, so the next
		// request keeps the same selection.
		if(currFunction == null){
			currFunction = list.get(0);
			context.setAttribute(this.outputNode, "selected-key", currFunction.getString("func-name"));
		}
		
		try{
			// The current function's filter columns are published as "filter-column"; a function
			// without them leaves that value unset.
			Recordset filterColumns = currFunction.getRecordset("filter-column");
			context.setValue("filter-column", filterColumns);
		}catch(TxnException e){
			// 未配置过滤字段
		}
	}

	/**
	 * 更新功能列表
	 * @param context
	 * @throws TxnException
	 */
	public void updateFunction(TxnContext context) throws TxnException {
		this.config.updateRecord(PATH_FUNCTION_NODE, context, "input-data", this.inputNode);
	}

	/**
	 * 增加功能配置
	 * @param context
	 * @throws TxnException
	 */
	public void addFunction(TxnContext context) throws TxnException {
		// 调整Function的类型,以和增删改查统一
		DataBus inputData = context.getRecord(this.inputNode);
		// Maps page function types onto the basic kinds: movenodeRecord, sortcodeRecord and
		// statusRecord all become "update", listAllRecord becomes "rowset", and any other value is
		// kept.
		String funcType = inputData.getValue("func-type");
		if(funcType.compareTo("deleteRecord") == 0){
			inputData.setValue("func-type", "delete");
		}else if(funcType.compareTo("updateRecord") == 0){
			inputData.setValue("func-type", "update");
		}else if(funcType.compareTo("selectRecord") ==0){
			inputData.setValue("func-type", "select");
		}else if(funcType.compareTo("movenodeRecord") ==0){
			inputData.setValue("func-type", "update");
		}else if(funcType.compareTo("sortcodeRecord") ==0){
			inputData.setValue("func-type", "update");
		}else if(funcType.compareTo("statusRecord") ==0){
			inputData.setValue("func-type", "update");
		}else if(funcType.compareTo("listAllRecord") ==0){
			inputData.setValue("func-type", "rowset");
		}
		
		// funcType still holds the original input value, so the check below tests the unmapped
		// names; listAllRecord and unlisted types get no key filters.
		this.config.addRecord(PATH_FUNCTION_NODE, context, "input-data", this.inputNode);
		if(funcType.compareTo("deleteRecord") ==0
				|| funcType.compareTo("updateRecord") ==0
				|| funcType.compareTo("selectRecord") ==0
				|| funcType.compareTo("statusRecord") ==0
				|| funcType.compareTo("movenodeRecord") ==0
				|| funcType.compareTo("sortcodeRecord") ==0){
			String primaryKey = null;
			// 取主表的键值
			try{
				// Without a primary-key section the function stays added but receives no filter
				// columns.
				DataBus pk = this.config.getRecord(PATH_PKEY, null);
				primaryKey = pk.getValue("column-list");
			}catch(TxnException e){
				// 未配置主键信息
				return;
			}
			
			String funcName = inputData.getValue("func-name");
			
			// 将关键字段作为过滤条件 
			DataBus whereData = context.getRecord("input-data");
			// func-name is copied into input-data so the filter path's func-name key finds the
			// function just added.
			whereData.setValue("func-name", funcName);
			DataBus filter = null;
			// For example, a column-list of "id, code" adds two filters, on id and on code. Each
			// filter tests equality against an input value and is skipped when that value is
			// empty. Blank pieces, such as one left by a trailing comma, are ignored.
			String [] keys = primaryKey.split(",");
			for(int ii=0; ii<keys.length; ii++){
				String keyName = keys[ii].trim();
				if(keyName.length()==0){
					continue;
				}
				filter = new DataBus();
				filter.setValue("operator", "eq");
				filter.setValue("value-from", "input");
				filter.setValue("empty-flag", "skip");
				filter.setValue("column-name", keyName);
				
				this.config.addRecord(PATH_FUNCTION_FILTER, whereData, filter);
			}
		}
	}

	/**
	 * 取一个功能列表的信息
	 * @param context
	 * @throws TxnException
	 */
	public void selectFunction(TxnContext context) throws TxnException {
		// The matched function is copied to the output node; the reformatting below works on the
		// context record named "function".
		this.config.getRecord(PATH_FUNCTION_NODE, context, this.inputNode, this.outputNode);
		
		DataBus function = context.getRecord("function");
		try{
			// Uses the same separator format as listFunction, so a list such as "a,b" is shown as
			// "a, b".
			String columnList = function.getString("column-list");
			if(columnList == null || columnList.length()==0){
				return ;
			}
			StringBuffer result = new StringBuffer();
			String []columns = columnList.split(",");
			for(int jj=0; jj<columns.length; jj++){
				if(jj>0){
					result.append(", ");
				}
				result.append(columns[jj].trim());
			}
			function.setValue("column-list", result.toString());
		}catch(TxnException e){
			// A failure is logged at info level, and the selected function stays in the context
			// unformatted.
			log.info("取记录时错误", e);
		}
	}

	/**
	 * 删除一条功能信息
	 * @param context
	 * @throws TxnException
	 */
	public void deleteFunction(TxnContext context) throws TxnException {
		this.config.deleteRecord(PATH_FUNCTION_NODE, context, this.inputNode);
	}

	/**
	 * 更新过滤字段
	 * @param context
	 * @throws TxnException
	 */
	public void updateFunctionFilter(TxnContext context) throws TxnException {
		// Filter columns are matched by their "index" field within the function named in
		// input-data.
		this.config.updateRecord(PATH_FUNCTION_FILTER_NODE, context, "input-data", this.inputNode);
	}

	/**
	 * 增加一条过滤字段的配置信息
	 * @param context
	 * @throws TxnException
	 */
	public void addFunctionFilter(TxnContext context) throws TxnException {
		// A new filter column is appended under the function named in input-data, with values from
		// the input node.
		this.config.addRecord(PATH_FUNCTION_FILTER, context, "input-data", this.inputNode);
	}

	/**
	 * 取一个过滤字段的数据
	 * @param context
	 * @throws TxnException
	 */
	public void selectFunctionFilter(TxnContext context) throws TxnException {
		// The function name and filter index in the input node select the filter copied to the
		// output node.
		this.config.getRecord(PATH_FUNCTION_FILTER_NODE, context, this.inputNode, this.outputNode);
	}

	/**
	 * 删除一个过滤条件
	 * @param context
	 * @throws TxnException
	 */
	public void deleteFunctionFilter(TxnContext context) throws TxnException {
		// Removes the filter column that matches the function name and index in the input node.
		this.config.deleteRecord(PATH_FUNCTION_FILTER_NODE, context, this.inputNode);
	}

	/**
	 * 加载DAO组件的源代码
	 * @param context
	 * @throws TxnException
	 */
	public void loadDaoBeanSourceCode(TxnContext context) throws TxnException {
		String className = null;
		try{
			DataBus tableInfo = this.config.getRecord(PATH_TABLE, null);
			// The DAO class name comes from table-info; without that section the call returns and
			// leaves the input node unchanged.
			className = tableInfo.getString("class-name");
		}catch(TxnException e){
			// 未配置表的架构文件
			return ;
		}
		
		Compiler compiler = Compiler.getInstance();
		// 从class加载器中取DAO组件的文件路径
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			// 文件不存在
			return ;
		}
		log.info("加载DAO组件 fileName="+fileName);
		String sourceCode;
		try{
			sourceCode = FileUtil.readFile(fileName);
		}catch(TxnException e){
			// A missing file (FILE01) yields empty source the user can fill in; every other error
			// is rethrown with an added message.
			if(e.getErrCode().compareTo("FILE01") != 0){
				e.addMessage("加载数据库组件时错误");
				throw e;
			}
			sourceCode = "";
		}
		DataBus inputData = context.getRecord(this.inputNode);
		// The class name and source text go back into the input node, the same record
		// saveDaoBeanSourceCode later reads the source from.
		inputData.setValue("class-name", className);
		inputData.setValue("source-code", sourceCode);
	}

	/**
	 * 保存DAO源代码，并且编译组件
	 * @param context
	 * @throws TxnException
	 */
	public void saveDaoBeanSourceCode(TxnContext context) throws TxnException {
		String className = null;
		try{
			DataBus tableInfo = this.config.getRecord(PATH_TABLE, null);
			className = tableInfo.getString("class-name");
		}catch(TxnException e){
			// 未配置表的架构文件
			return ;
		}
		
		Compiler compiler = Compiler.getInstance();
		// 从class加载器中取DAO组件的文件路径
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			// 文件不存在
			return ;
		}
		log.info("保存DAO组件 fileName="+fileName);
		DataBus inputData = context.getRecord(this.inputNode);
		String sourceCode = inputData.getString("source-code");
		// The source is written before compiling, so a compile failure leaves the new text in the
		// file.
		FileUtil.saveFile(fileName, sourceCode);
		
		// 执行编译程序
		compiler.compileJavaBean(className);
	}
	
	/**
	 * 加载VO对象源代码
	 * @param context
	 * @throws TxnException
	 */
	public void loadVoSourceCode(TxnContext context) throws TxnException {
		// Returns early when the table-info section is missing, the same case in which the DAO
		// loader returns.
		String className = getVoClassName(context);
		if(className == null){
			return ;
		}
		
		Compiler compiler = Compiler.getInstance();
		// 从class加载器中取VO对象的文件路径
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			// 文件不存在
			return ;
		}
		log.info("加载VO对象 fileName="+fileName);
		String sourceCode;
		try{
			// A missing VO source file gives empty text, as with the DAO source; other read errors
			// are rethrown.
			sourceCode = FileUtil.readFile(fileName);
		}catch(TxnException e){
			if(e.getErrCode().compareTo("FILE01") != 0){
				e.addMessage("加载数据库组件时错误");
				throw e;
			}
			sourceCode = "";
		}
		DataBus inputData = context.getRecord(this.inputNode);
		inputData.setValue("class-name", className);
		inputData.setValue("source-code", sourceCode);
		
		// 加载VO对象的成员项目清单
		loadVoItem(context);
	}

	/**
	 * 保存VO对象源代码
	 * @param context
	 * @throws TxnException
	 */
	public void saveVoSourceCode(TxnContext context) throws TxnException {
		String className = getVoClassName(context);
		if(className == null){
			return ;
		}
		
		Compiler compiler = Compiler.getInstance();
		// 从class加载器中取VO对象的文件路径
		String fileName = compiler.getSourceFileName(className);
		if(fileName == null){
			// 文件不存在
			return ;
		}
		log.info("保存VO对象 fileName="+fileName);
		DataBus inputData = context.getRecord(this.inputNode);
		String sourceCode = inputData.getString("source-code");
		// As with the DAO source, the file is written before it is compiled.
		FileUtil.saveFile(fileName, sourceCode);
		
		// 执行编译程序
		compiler.compileJavaBean(className);
	}
	
	/**
	 * 取VO对象的类名称
	 * @param context
	 * @return
	 */
	private String getVoClassName(TxnContext context){
		String className = null;
		try{
			DataBus tableInfo = this.config.getRecord(PATH_TABLE, null);
			// Missing table-info gives null, and both VO methods return when they get null.
			className = tableInfo.getString("class-name");
		}catch(TxnException e){
			// 未配置表的架构文件
			return null;
		}
		// For example, "a.dao.DaoUser" becomes "a.vo.DaoUser", splits into "a.vo." and "DaoUser",
		// drops the Dao prefix and ends as "a.vo.VoUser". "a.dao.UserDao" gives the same result.
		// The package is changed only where ".dao." appears between two dots.
		className = className.replace(".dao.", ".vo.");
		// 拆分包名和类名
		int ptr = className.lastIndexOf('.');
		String lastName = className.substring(ptr+1);
		className = className.substring(0, ptr+1);
		
		// Both checks run, so a name such as "DaoUserDao" loses both ends and becomes "User".
		if(lastName.startsWith("Dao")){
			lastName = lastName.substring(3);
		}
		if(lastName.endsWith("Dao")){
			lastName = lastName.substring(0, lastName.length()-3);
		}
		
		className = className + "Vo" + lastName;
		return className;
	}
	
	/**
	 * 加载VO对象的成员项目清单
	 * @param context
	 */
	private void loadVoItem(TxnContext context){
		// Members are keyed by name. Each column uses its java-name, or its name when java-name is
		// absent, and its description, or the name when that is absent.
		ParamArray voItem = new ParamArray();
		
		// 添加默认的字段以及web端增加的字段
		try{
			Recordset columns = this.config.getRecordset(PATH_COLUMN, null);
			for(int ii=0; ii<columns.size(); ii++){
				DataBus column = columns.get(ii);
				// 取成员的名称
				String name = column.getValue("java-name");
				if(name==null){
					name = column.getValue("name");
				}
				String desc = column.getValue("description");
				if(desc == null){
					desc = name;
				}
				voItem.setParamValue(name, desc);
			}
		}catch(TxnException e){
			// 未设置字段清单
		}
			
		// 添加功能清单过滤的变量
		Recordset funcList = null;
		try{
			funcList = this.config.getRecordset(PATH_FUNCTION, null);
		}catch(TxnException e){
			// 未设置功能清单
			funcList = new Recordset();
		}
		for(int ii=0; ii<funcList.size(); ii++){
			try{
				// Each function is handled on its own, so one function without filter columns does
				// not stop the others.
				Recordset filterColumns = funcList.get(ii).getRecordset("filter-column");
				for(int jj=0; jj<filterColumns.size(); jj++){
					String name = filterColumns.get(jj).getValue("value-item");
					if(name != null){
						// Filter value items are added only when no member of that name exists
						// yet, so column descriptions are kept. value-item2 is checked only when
						// value-item is present.
						if(voItem.getParamValue(name) == null){
							voItem.setParamValue(name, name);
						}
						// 取第二个成员的名称
						name = filterColumns.get(jj).getValue("value-item2");
						if(name != null){
							if(voItem.getParamValue(name) == null){
								voItem.setParamValue(name, name);
							}
						}
					}
				}
			}catch(TxnException e){
				// 未设置过滤字段清单
			}
		}
		
		// 返回VO成员的名称清单
		Recordset itemList = new Recordset();
		for(int ii=0; ii <voItem.size(); ii++){
			DataBus item = new DataBus();
			item.setValue("name", voItem.get(ii).getName());
			item.setValue("desc", voItem.get(ii).getValue());
			itemList.add(item);
		}
		// The member list is published as "voitem", with name and desc fields.
		context.setValue("voitem", itemList);
	}

	/**
	 * 取表的字段清单
	 * @param tableConfig
	 * @return
	 */
	protected TableColumn []getTableColumnList(DataBus tableConfig){
		// 从数据库中取得所有字段
		try{
			// 取连接池名称，也就是数据库名称
			String dbName = tableConfig.getValue("database");
			
			// 取表的名称
			String tableName  = tableConfig.getRecord(PATH_TABLE).getValue("name");
			
			log.info("从数据库["+dbName+"]中获取表["+tableName+"]的字段信息");
			// 从连接池取数据库连接
			DBController conn = ConnectFactory.getInstance().getConnection(dbName);
			// 获取基本表的元数据
			TableMetaData meta = conn.getTableMetaData(tableName);
			return meta.getColumns();
		}catch(TxnException e){
			log.error("从数据库连接池取连接时错误");
			return null;
		}
	}
	
	/**
	 * 准备DAO文件的树形菜单项
	 * @param context
	 * @throws TxnException
	 */
	public void prepareDaoMenu(TxnContext context) throws TxnException {
		// An empty or missing file list leaves the output unset.
		Recordset fileList = CommonInfo.loadDaoFileList();
		if(fileList==null || fileList.size()==0){
			return ;
		}
		// 按分类进行排序
		fileList.sort("sort-name");
		// 记录分类的节点
		HashMap pathNode = new HashMap();
		
		// 返回树形菜单的记录集
		Recordset menu = new Recordset();
		for(int ii=0; ii<fileList.size(); ii++){
			DataBus file = fileList.get(ii);
			// Files without a category are grouped under "未分类".
			String sortName = file.getValue("sort-name");
			if (sortName == null || sortName.length()==0){
				sortName = "未分类";
			}
			String fileName = file.getValue("file-name");
			String desc = file.getValue("description");
			String tableName = file.getValue("name");
			
			if(desc != null && desc.length() != 0){
				// Menu text is the table name, followed by ": " and the description when there is
				// one.
				tableName = tableName + ": " + desc;
			}
			DataBus node = new DataBus();
			// File nodes point to their category through parentid, and category nodes have no
			// parentid, so they form the top level.
			node.setValue("parentid", sortName);
			node.setValue("id", fileName);
			node.setValue("text", tableName);
			menu.add(node);
			
			// Only the key's presence is checked, so each category node is added once, right after
			// its first file.
			if(pathNode.get(sortName) == null){
				// 分类节点只添加一次
				pathNode.put(sortName, "1");
				node = new DataBus();
				node.setValue("id", sortName);
				node.setValue("text", sortName);
				menu.add(node);
			}
		}
		context.setValue(this.outputNode, menu);
	}

	/**
	 * 显示表的创建SQL语句
	 * @param context
	 * @throws TxnException
	 */
	public void showTableSql(TxnContext context) throws TxnException {
		DataBus inputData = context.getRecord(this.inputNode);
		String fileName = inputData.getValue("file-name");
		String sortName = inputData.getValue("sort-name");
		// Without a file name, the statements of every file whose sort-name starts with the given
		// prefix are joined, one per line. An empty prefix selects all files.
		if (fileName == null || fileName.length()==0){
			// 创建分类对应表的SQL语句
			Recordset list = CommonInfo.loadDaoFileList();
			if (list == null){
				return;
			}
			
			if(sortName == null || sortName.length() == 0){
				sortName = null;
			}
			StringBuffer result = new StringBuffer();
			for(int ii=0; ii<list.size(); ii++){
				DataBus data = list.get(ii);
				String sortName1 = data.getValue("sort-name");
				if(sortName != null){
					if(!sortName1.startsWith(sortName)){
						continue;
					}
				}
				fileName = data.getValue("file-name");
				DaoTable table = TableFactory.getInstance().getTableConfig(fileName);
				String sql = table.getTableStatement();
				result.append(sql);
				result.append("\n");
			}
			
			// The joined SQL goes to sql-code; it is an empty string when no file matched.
			inputData.setValue("sql-code", result.toString());
			return ;
		}
		// With a file name, only that file's statement is produced.
		DaoTable table = TableFactory.getInstance().getTableConfig(fileName);
		String sql = table.getTableStatement();
		inputData.setValue("sql-code", sql);
	}
	
	/**
	 * 根据页面输入信息取XML配置文件的名称
	 * @param context
	 * @return
	 */
	public String getConfigFileName(TxnContext context){
		try{
			DataBus data = context.getRecord("input-data");
			// For example, "user" becomes "user.xml", which is also stored as filename, and is
			// then prefixed with the DAO path. "dao-config/user.xml" is returned unchanged. A
			// missing record or field gives null.
			String fname = data.getString("file-name");
			if(!fname.endsWith(".xml")){
				fname = fname + ".xml";
				data.setValue("filename", fname);
			}
			if (!fname.startsWith("dao-config/")) {
				fname = CommonInfo.getDaoPath() + fname;
			}
			return fname;
		}catch(TxnException e){
			return null;
		}
	}
	
	/**
	 * 重载方法，如果路径没有"dao-config/"前缀，不提取常住文件
	 */
	protected void parserFile() throws TxnException {
		// 创建解析器，并且加载配置文件
		this.config = new XmlDriver();
		// 文件必须在DAO配置文件的目录之内
		CommonInfo.checkFilePath(this.xmlFile.startsWith("dao-config/") ? "dao-config/" : CommonInfo.getDaoPath(), this.xmlFile);
		try{
			// 带"dao-config/"前缀的文件从模块配置中读取
			if(xmlFile.startsWith("dao-config/")){
				// Prefixed files are read as bytes from the module configuration; all other files
				// are parsed from disk.
				byte []data = ModuleConfig.getInstance().getDaoFile(xmlFile);
				this.config.parser(data, this.dtdFile);
			}else{
				this.config.parser(this.xmlFile, this.dtdFile);
			}
		}catch(TxnException e){
			// 文件不存在时使用空数据
			if(e.getErrCode().compareTo("FILE01") != 0){
				// Errors other than a missing file (FILE01) are rethrown with the file name added
				// to the message.
				e.addMessage("解析文件["+this.xmlFile+"]时错误");
				throw e;
			}
			// A missing file yields empty data, which lets addDaoFile create it and lets readers
			// see empty sections.
			this.config.setData(new DataBus());
		}
	}
}
