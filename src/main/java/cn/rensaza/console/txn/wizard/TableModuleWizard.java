/*
 * Builds a single-table CRUD module from the "jsp-frame" record in the context. First it enriches
 * each "table" entry with data read from that table's DAO configuration file: table name, form
 * name, primary key, foreign references, the chosen DAO function names, and the field groups. It
 * then runs the inherited config processing and merges templates into service, JSP, DAO-class, VO
 * and Struts sources. The enriched table records are the state shared between the steps, so
 * processTableInfo must run before any generator. Templates receive their current table, page and
 * VO through the context keys "mod", "page" and "vo".
 */
package cn.rensaza.console.txn.wizard;

import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.CommonInfo;

import org.apache.log4j.Logger;

/**
 * 创建针对单表操作的模块
 * <p>
 * 依据增删改查页面的定义，构造独立的功能模块,主要包括以下内容：
 * <ul>
 * <li>事务服务
 * <li>页面文件
 * <li>Dao映射文件（针对单个DataSet的独立Dao服务单元）
 * <li>VO对象
 * </ul>
 * </p>
 * 支持模板生成功能
 */
public class TableModuleWizard extends StrutsModuleWizard {
	private static final Logger log = TxnLogger.getLogger(TableModuleWizard.class
			.getName());

	/**
	 * Web-relative folder of the DAO class templates; the table's template name is appended and
	 * the result is resolved with FileUtil.getFullName before merging.
	 */
	protected static final String DAO_CLASS_TEMPLATE_PATH = "/WEB-INF/classes/modules/resource/wizard/"
			+ "dao-template/";

	/**
	 * Web-relative folder that each VO record's "template" value is appended to before it is
	 * resolved to a full path.
	 */
	protected static final String VO_TEMPLATE_PATH = "/WEB-INF/classes/modules/resource/wizard/"
			+ "/vo-template/";

	// generate the source code
	public void generateSourceCode(TxnContext context) throws TxnException {
		// The full template path is stored before any merge so templates can read it. Order
		// matters: processTableInfo fills each table's "function", "fields" and "dao-class-name",
		// and the generators that follow read those values.
		context.setValue("template-path", FileUtil
				.getFullName(TXN_TEMPLATE_PATH));
		// process the jsp-frame
		this.processTableInfo(context);
		// process the txn-config
		this.processTxnConfig(context);
		// process page-config
		this.processPageConfig(context);
		// generate the service java file
		this.generateTxnService(context);
		// generate the jsp file
		this.generateJsp(context);
		// generate the dao-class
		this.generateDaoClazz(context);
		// generate the vo-class
		this.generateVoClazz(context);
		// generate the struts file
		this.generateStrutsFile(context);
	}

	/**
	 * Merges one txn-template per table into a service source file, with "mod" set to that table;
	 * "mod" is not removed afterwards, so it still holds the last table that was generated.
	 */
	protected void generateTxnService(TxnContext context) throws TxnException {
		DataBus jspFrame = context.getRecord("jsp-frame");
		Recordset tables = jspFrame.getRecordset("table");
		for (int ii = 0; ii < tables.size(); ii++) {
			String template = tables.get(ii).getValue("template");
			// A table with no service template is skipped without logging.
			if (template == null || template.length() == 0)
				continue;
			// check the class-name
			String clazzName = tables.get(ii).getValue("class-name");
			// Tables with no class name, or whose class is the generic DaoService, get no
			// generated service source.
			if (clazzName == null
					|| clazzName.compareTo("cn.rensaza.common.txn.DaoService") == 0)
				continue;
			// check if the java-file can generate
			if (!this.isGenerate(clazzName)) {
				log.info("不需要生成JAVA文件：" + clazzName);
				continue;
			}
			// set the current mod object
			context.setValue("mod", tables.get(ii));
			// prepare the template
			template = "/WEB-INF/classes/modules/resource/wizard/txn-template/" + template;
			// The template value is a file name under txn-template, turned into a full path for
			// the engine.
			template = FileUtil.getFullName(template);
			// merge the template
			TemplateEngine engine = TemplateEngine.getInstance();
			String result = engine.merge(context, template);
			// save the source file
			this.saveClazzFile(context, clazzName, result);
		}
	}

	/**
	 * Produces a single Struts file per frame: the struts record's "template" picks the template
	 * and its "name" is passed to saveStrutsFile, and the merge sees the whole context, including
	 * the enriched tables.
	 */
	protected void generateStrutsFile(TxnContext context) throws TxnException {
		DataBus jspFrame = context.getRecord("jsp-frame");
		DataBus struts = jspFrame.getRecord("struts");
		String strutsFileName = struts.getValue("name");
		String template;
		// struts file
		template = "/WEB-INF/classes/modules/resource/wizard/struts-template/" + struts.getValue("template");
		String strutsTemplateName = FileUtil.getFullName(template);
		// prepare the template
		TemplateEngine engine = TemplateEngine.getInstance();
		String result = engine.merge(context, strutsTemplateName);
		// save the result
		this.saveStrutsFile(context, strutsFileName, result);
	}

	/**
	 * process the table infomation
	 */
	@SuppressWarnings("unchecked")
	protected void processTableInfo(TxnContext context) throws TxnException {
		// Loads the DAO file named by each table's "name". A missing file throws TxnDataException
		// with DAO_FILE_NO_EXIST and stops generation; tables earlier in the list stay enriched.
		DataBus jspFrame = context.getRecord("jsp-frame");

		// parse each table
		Recordset tables = jspFrame.getRecordset("table");
		for (int ii = 0; ii < tables.size(); ii++) {
			DataBus table = tables.get(ii);
			// load the dao file
			String daoFile = table.getValue("name");
			DataBus daoFrame = CommonInfo.loadDaoFile(daoFile, true);
			if (daoFrame == null) {
				throw new TxnDataException(CommonInfo.DAO_FILE_NO_EXIST, "DAO配置文件["
						+ daoFile + "]不存在");
			}
			// parser the dao-frame
			this.parserDaoFrame(table, daoFrame);
		}
	}

	/**
	 * Copies the DAO metadata onto the table record. The field groups are added in the order
	 * select-key, primary-key, record, status (status only when a matching function exists).
	 */
	private void parserDaoFrame(DataBus table, DataBus daoFrame)
			throws TxnException {
		DataBus tableInfo = daoFrame.getRecord("table-info");
		// get the table name
		String tableName = tableInfo.getString("name");
		table.setValue("table-name", tableName);
		// get the dao class name
		String daoClazz = tableInfo.getValue("class-name");
		// "dao-class-name" is set only when non-empty, and generateDaoClazz skips tables where it
		// is null.
		if (daoClazz != null && daoClazz.length() != 0) {
			table.setValue("dao-class-name", daoClazz);
		}
		// get the form name
		String formName = tableName;
		// Capitalises only the first letter, e.g. "user_info" gives "User_info"; the table name
		// must be non-empty or substring throws.
		formName = formName.substring(0, 1).toUpperCase()
				+ formName.substring(1);
		table.setValue("form-name", formName);
		// add the primary-key
		try {
			// Only the first primary-key record is used; any failure here is swallowed and leaves
			// "primary-key" unset on the table.
			DataBus data = daoFrame.getRecordset("primary-key").get(0);
			String keys = data.getString("column-list");
			table.setValue("primary-key", keys);
		} catch (Exception e) {
		}
		// get the table relation info
		String tableType = table.getValue("type");
		// Only tables typed "master" collect "reference" records from the DAO foreign keys.
		if (tableType != null && tableType.compareTo("master") == 0) {
			try {
				Recordset foreigns = daoFrame.getRecordset("foreign-key");
				for (int ii = 0; ii < foreigns.size(); ii++) {
					DataBus foreign = foreigns.get(ii);
					String foreignTable = foreign.getValue("foreign-table");

					String tableColumns = foreign.getValue("column-names");
					String foreignColumns = foreign.getValue("foreign-names");
					if (tableColumns == null || tableColumns.length() == 0)
						continue;
					if (foreignColumns == null || foreignColumns.length() == 0)
						continue;
					// Commas and semicolons both act as separators, so "a,b;c" yields a, b, c.
					tableColumns = tableColumns.replace(',', ';');
					String[] columnList = tableColumns.split(";");
					foreignColumns = foreignColumns.replace(',', ';');
					String[] foreignList = foreignColumns.split(";");
					DataBus f = new DataBus();
					f.setValue("table-name", foreignTable);
					// The reference is added before the counts are compared, so mismatched lists
					// such as "id,ver" against "pid" leave a reference with no column pairs.
					table.addRecord("reference", f);
					if (columnList.length == foreignList.length) {
						for (int i = 0; i < columnList.length; i++) {
							DataBus fk = new DataBus();
							fk.setValue("table-column", columnList[i]);
							fk.setValue("foreign-column", foreignList[i]);
							f.addRecord("columns", fk);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// get the function list
		this.parserDaoFunction(table, daoFrame);
		// add the select key
		this.addSelectKey(table, daoFrame);
		// add the primary-key
		this.addPrimaryKey(table, daoFrame);
		// add form property
		this.addColumns(table, daoFrame);
		// add the change state
		this.addStatusColumns(table, daoFrame);
	}

	/**
	 * Picks one DAO function name per role (rowset, list-all, select, delete, insert, update,
	 * movenode, sortcode, status). The first function of a type fills its slot, and a later one
	 * whose name matches the convention replaces it. For example, with table "user" and selects
	 * "find user" then "select one user", the slot ends as "select one user".
	 */
	private void parserDaoFunction(DataBus table, DataBus daoFrame)
			throws TxnException {
		DataBus function = new DataBus();
		table.setValue("function", function);
		String tableName = table.getValue("table-name");
		// get the function list
		Recordset funcList = daoFrame.getRecordset("function");
		for (int ii = 0; ii < funcList.size(); ii++) {
			DataBus func = funcList.get(ii);
			String funcType = func.getValue("func-type");
			String funcName = func.getValue("func-name");
			// funcType and funcName are compared directly, so each function record is expected to
			// carry both values.
			if (funcType.compareTo("rowset") == 0) {
				String rowsetName = "select " + tableName + " list";
				if (function.getValue("rowset") == null) {
					function.setValue("rowset", funcName);
				} else if (funcName.compareTo(rowsetName) == 0) {
					function.setValue("rowset", funcName);
				}
				// list-all 取没有过滤条件的rowset
				String listallName = "list all " + tableName;
				// For list-all, the first rowset whose "filter-column" lookup throws TxnException
				// takes the empty slot; a rowset that has filters is ignored until the slot is set
				// and a later function is named "list all <table>".
				if (function.getValue("list-all") == null) {
					try {
						func.getRecordset("filter-column");
					} catch (TxnException e) {
						function.setValue("list-all", funcName);
					}
				} else if (funcName.compareTo(listallName) == 0) {
					function.setValue("list-all", funcName);
				}
			} else if (funcType.compareTo("select") == 0) {
				String selectName = "select one " + tableName;
				if (function.getValue("select") == null) {
					function.setValue("select", funcName);
				} else if (funcName.compareTo(selectName) == 0) {
					function.setValue("select", funcName);
				}
			} else if (funcType.compareTo("delete") == 0) {
				String deleteName = "delete one " + tableName;
				if (function.getValue("delete") == null) {
					function.setValue("delete", funcName);
				} else if (funcName.compareTo(deleteName) == 0) {
					function.setValue("delete", funcName);
				}
			} else if (funcType.compareTo("insert") == 0) {
				String insertName = "insert one " + tableName;
				if (function.getValue("insert") == null) {
					function.setValue("insert", funcName);
				} else if (funcName.compareTo(insertName) == 0) {
					function.setValue("insert", funcName);
				}
			} else if (funcType.compareTo("update") == 0) {
				String updateName = "update one " + tableName;
				if (function.getValue("update") == null) {
					function.setValue("update", funcName);
				} else if (funcName.compareTo(updateName) == 0) {
					function.setValue("update", funcName);
				}
				// Every update function also competes for the movenode, sortcode and status slots,
				// so the first update fills all three unless a later update carries the matching
				// conventional name.
				String moveName = "movenode one " + tableName;
				if (function.getValue("movenode") == null) {
					function.setValue("movenode", funcName);
				} else if (funcName.compareTo(moveName) == 0) {
					function.setValue("movenode", funcName);
				}
				String sortcodeName = "sortcode one " + tableName;
				if (function.getValue("sortcode") == null) {
					function.setValue("sortcode", funcName);
				} else if (funcName.compareTo(sortcodeName) == 0) {
					function.setValue("sortcode", funcName);
				}
				String statusName = "status one " + tableName;
				if (function.getValue("status") == null) {
					function.setValue("status", funcName);
				} else if (funcName.compareTo(statusName) == 0) {
					function.setValue("status", funcName);
				}
			}
		}
		// With no unfiltered rowset, list-all reuses the chosen rowset function.
		if (function.getValue("list-all") == null) {
			function.setValue("list-all", function.getValue("rowset"));
		}
		// These fallbacks reuse the update function when no update function set the slot.
		if (function.getValue("movenode") == null) {
			function.setValue("movenode", function.getValue("update"));
		}
		if (function.getValue("sortcode") == null) {
			function.setValue("sortcode", function.getValue("update"));
		}
		if (function.getValue("status") == null) {
			function.setValue("status", function.getValue("update"));
		}
	}

	/**
	 * Builds the "select-key" group from the filter columns of the rowset named "select <table>
	 * list", or from the first rowset when none has that name. Any failure is logged and the group
	 * is still added, possibly empty.
	 */
	private void addSelectKey(DataBus table, DataBus daoFrame)
			throws TxnException {
		DataBus form = new DataBus();
		form.setValue("name", "select-key");
		form.setValue("description", "多记录查询条件");
		try {
			DataBus func = null;
			String rowsetFuncName = "select "
					+ daoFrame.getRecord("table-info").getValue("name")
					+ " list";
			Recordset funcList = daoFrame.getRecordset("function").filter(
					"func-type", "rowset");
			for (int ii = 0; ii < funcList.size(); ii++) {
				DataBus f = funcList.get(ii);
				String funcName = f.getValue("func-name");
				if (funcName.compareTo(rowsetFuncName) == 0) {
					func = f;
					break;
				}
			}
			if (func == null) {
				func = funcList.get(0);
			}
			Recordset wheres = func.getRecordset("filter-column");
			for (int ii = 0; ii < wheres.size(); ii++) {
				DataBus field = wheres.get(ii);
				// The filter's value-item and value-item2 become the field's name and name2,
				// overriding the column's java-name.
				DataBus item = this.prepareFormField(daoFrame, "select-key",
						field.getValue("column-name"), field
								.getValue("value-item"), field
								.getValue("value-item2"));
				// Query conditions carry no nullability flag.
				item.remove("cannull");
				form.addRecord("form-property", item);
			}
		} catch (Exception e) {
			log.info("取多记录查询语句的条件时错误");
		}
		table.addRecord("fields", form);
	}

	/**
	 * Builds the "primary-key" group from the first primary-key record's column list split on
	 * commas and trimmed, so "id, ver" gives id and ver; on any failure the group is added empty.
	 */
	private void addPrimaryKey(DataBus table, DataBus daoFrame)
			throws TxnException {
		DataBus form = new DataBus();
		form.setValue("name", "primary-key");
		form.setValue("description", "关键字");

		try {
			DataBus data = daoFrame.getRecordset("primary-key").get(0);
			String keys = data.getString("column-list");
			String[] names = keys.split(",");
			for (int ii = 0; ii < names.length; ii++) {
				DataBus item = this.prepareFormField(daoFrame, "primary-key",
						names[ii].trim(), null, null);
				form.addRecord("form-property", item);
			}
		} catch (Exception e) {
		}
		table.addRecord("fields", form);
	}

	/**
	 * Builds the "status" group only when a function named "status one <table>" exists. Key
	 * columns come first, marked primary-key "true", then that function's columns not already
	 * among the keys. For example, keys "id" and columns "id, state" give id then state.
	 */
	private void addStatusColumns(DataBus table, DataBus daoFrame)
			throws TxnException {
		DataBus form = new DataBus();
		form.setValue("name", "status");
		form.setValue("description", "修改记录状态");

		try {
			String statusFuncName = "status one "
					+ daoFrame.getRecord("table-info").getValue("name");
			DataBus func = null;
			Recordset funcList = daoFrame.getRecordset("function");
			for (int ii = 0; ii < funcList.size(); ii++) {
				DataBus f = funcList.get(ii);
				String funcName = f.getValue("func-name");
				if (funcName.compareTo(statusFuncName) == 0) {
					func = f;
					break;
				}
			}
			// This return skips the addRecord below, so a table without the status function gets
			// no "status" group at all.
			if (func == null)
				return;
			// set the primary key items
			String keys = daoFrame.getRecord("primary-key").getValue(
					"column-list");
			String[] keyList = keys.split(",");
			for (int ii = 0; ii < keyList.length; ii++) {
				keyList[ii] = keyList[ii].trim();
				DataBus item = this.prepareFormField(daoFrame, "record",
						keyList[ii], null, null);
				item.setValue("primary-key", "true");
				form.addRecord("form-property", item);
			}
			// add the update columns
			String columns = func.getValue("column-list");
			String[] columnList = columns.split(",");
			for (int ii = 0; ii < columnList.length; ii++) {
				String name = columnList[ii].trim();
				// check if the name exists in key
				for (int xx = 0; xx < keyList.length; xx++) {
					if (keyList[xx].equals(name)) {
						name = null;
						break;
					}
				}
				if (name != null) {
					DataBus item = this.prepareFormField(daoFrame, "record",
							name, null, null);
					form.addRecord("form-property", item);
				}
			}
		} catch (Exception e) {
		}
		table.addRecord("fields", form);
	}

	/**
	 * Builds the "record" group with one field per DAO column, marking each as primary key "true"
	 * or "false" by an exact match against the trimmed key list. Without a readable key list every
	 * column gets "false".
	 */
	private void addColumns(DataBus table, DataBus daoFrame)
			throws TxnException {
		// add the columns info
		DataBus form = new DataBus();
		form.setValue("name", "record");
		form.setValue("description", "字段列表");
		String[] keyList = null;
		try {
			DataBus data = daoFrame.getRecordset("primary-key").get(0);
			String keys = data.getString("column-list");
			keyList = keys.split(",");
			for (int ii = 0; ii < keyList.length; ii++) {
				keyList[ii] = keyList[ii].trim();
			}
		} catch (Exception e) {
			keyList = null;
		}

		// add the columns
		Recordset fields = daoFrame.getRecordset("column");
		for (int ii = 0; ii < fields.size(); ii++) {
			DataBus field = fields.get(ii);
			String name = field.getValue("name");
			DataBus item = this.prepareFormField(daoFrame, "record", name,
					null, null);
			String flag = "false";
			if (keyList != null) {
				for (int jj = 0; jj < keyList.length; jj++) {
					if (keyList[jj].compareTo(name) == 0) {
						flag = "true";
						break;
					}
				}
			}
			item.setValue("primary-key", flag);
			form.addRecord("form-property", item);
		}
		table.addRecord("fields", form);
	}

	/**
	 * Describes one form field for the templates. The name comes from the explicit argument, else
	 * the column's java-name, else the raw column name. When the column is not found in the DAO
	 * file, only prefix, name, name2 and value-from "input" are set.
	 */
	@SuppressWarnings("unchecked")
	protected DataBus prepareFormField(DataBus daoFrame, String prefix,
			String fieldName, String name, String name2) throws TxnException {
		// get the specified column
		DataBus daoField = null;
		try {
			daoField = daoFrame.getRecordset("column").get("name",
					fieldName);
		} catch (Exception e) {
		}

		DataBus field = new DataBus();
		field.setValue("prefix", prefix);
		// prepare the field name
		if (name == null || name.length() == 0) {
			name = daoField == null ? null : daoField.getValue("java-name");
			if (name == null || name.length() == 0) {
				name = fieldName;
			}
		}
		field.setValue("name", name);
		if (name2 != null && name2.length() != 0) {
			field.setValue("name2", name2);
		}
		// get the value set class
		String valueFrom = daoField == null ? null : daoField.getValue("value-from");
		if (valueFrom == null) {
			valueFrom = "input";
		}
		field.setValue("value-from", valueFrom);
		// A value-set is kept only for input-driven fields.
		if (daoField != null && valueFrom.compareTo("input") == 0) {
			String valueSet = daoField.getValue("value-set");
			if (valueSet != null && valueSet.length() != 0) {
				field.setValue("value-set", valueSet);
			}
		}

		if (daoField != null) {
			// prepare the data-type
			String dataType = daoField.getValue("data-type");
			if (dataType == null || dataType.length() == 0) {
				dataType = "string";
			} else if (dataType.compareTo("char") == 0
					|| dataType.compareTo("varchar") == 0) {
				dataType = "string";
			} else if (dataType.compareTo("integer") == 0) {
				dataType = "int";
			} else if (dataType.compareTo("long") == 0) {
				dataType = "long";
			} else if (dataType.compareTo("decimal") == 0) {
				dataType = "double";
			} else if (dataType.compareTo("time") == 0
					|| dataType.compareTo("timestamp") == 0
					|| dataType.compareTo("binary") == 0) {
				dataType = "string";
			} else if (dataType.compareTo("date") == 0) {
				dataType = "date";
			} else {
				dataType = "string";
			}
			field.setValue("type", dataType);
			// Only string fields get a size, taken from the column's length.
			if (dataType != null && dataType.compareTo("string") == 0) {
				field.setValue("size", daoField.getValue("length"));
			}
			// Inverts not-null into cannull: "true" gives "false", any other value gives "true",
			// and a missing value leaves cannull unset.
			String value = daoField.getValue("not-null");
			if (value != null) {
				if (value.compareTo("true") == 0) {
					value = "false";
				} else {
					value = "true";
				}
				field.setValue("cannull", value);
			}
			// set the description
			String desc = daoField.getValue("description");
			if (desc == null || desc.length() == 0) {
				desc = name;
			} else {
				// A colon after the first character splits the description into label and hint,
				// e.g. "Name:full name" gives "Name" and hint "full name"; a leading colon leaves
				// the text unsplit.
				int ptr = desc.indexOf(':');
				if (ptr > 0) {
					String hint = desc.substring(ptr + 1);
					desc = desc.substring(0, ptr);
					field.setValue("hint", hint);
				}
			}
			field.setValue("description", desc);
		}
		return field;
	}

	// generate the jsp code
	protected void generateJsp(TxnContext context) throws TxnException {
		// process the jsp-file
		DataBus jspFrame = context.getRecord("jsp-frame");

		// Renders every JSP page of every table into the Struts app-path, with "mod" set to the
		// table and "page" set to the page. Both keys are removed at the end so later merges do
		// not see them.
		DataBus struts = jspFrame.getRecord("struts");
		String appPath = struts.getValue("app-path");

		Recordset tables = jspFrame.getRecordset("table");
		for (int ii = 0; ii < tables.size(); ii++) {
			DataBus table = tables.get(ii);
			context.setValue("mod", table);
			// process the jsp for master
			Recordset pageList = table.getRecordset("jsp");
			// generate the jsp file
			for (int jj = 0; jj < pageList.size(); jj++) {
				DataBus page = pageList.get(jj);
				String fileName = page.getValue("page-name");
				String template = page.getValue("template");
				if (template == null || template.length() == 0) {
					log.info("页面文件[" + fileName + "]没有配置模板文件");
					continue;
				}
				context.setValue("page", page);
				this.generateJspFile(context, appPath, fileName, template);
			}
		}
		// remove the mod var from context
		context.remove("mod");
		context.remove("page");
	}

	// generate the dao-class code
	protected void generateDaoClazz(TxnContext context) throws TxnException {
		// Generates a DAO class only for tables with "dao-class-name" whose source file the
		// Compiler can name and which does not yet exist. Existing sources are never overwritten,
		// and "single-table.java" is the default template.
		DataBus jspFrame = context.getRecord("jsp-frame");

		// process each table
		Recordset tables = jspFrame.getRecordset("table");
		for (int ii = 0; ii < tables.size(); ii++) {
			DataBus table = tables.get(ii);
			String daoClazz = table.getValue("dao-class-name");
			if (daoClazz == null)
				continue;
			Compiler compiler = Compiler.getInstance();
			String fileName = compiler.getSourceFileName(daoClazz);
			if (fileName == null)
				continue;
			if (!FileUtil.exists(fileName)) {
				context.setValue("mod", table);
				// if the class file not exists then generate it
				String template = table.getValue("dao-class-template");
				if (template == null || template.length() == 0) {
					template = "single-table.java";
				}
				template = DAO_CLASS_TEMPLATE_PATH + template;
				template = FileUtil.getFullName(template);
				// prepare the template
				TemplateEngine engine = TemplateEngine.getInstance();
				String result = engine.merge(context, template);
				// save the result
				this.saveClazzFile(context, daoClazz, result);
			}
		}
		// remove the mod var from context
		context.remove("mod");
	}

	// generate the vo-class code
	protected void generateVoClazz(TxnContext context) throws TxnException {
		// For tables with a real service class (not DaoService), merges each "vo" record into its
		// own class, with "mod" and "vo" set for the template. Tables without a "vo" recordset are
		// skipped. Neither key is removed from the context afterwards.
		DataBus jspFrame = context.getRecord("jsp-frame");

		// process each table
		Recordset voList = null;
		Recordset tables = jspFrame.getRecordset("table");
		for (int ii = 0; ii < tables.size(); ii++) {
			DataBus table = tables.get(ii);
			// check the class-name
			String clazzName = table.getValue("class-name");
			if (clazzName == null || clazzName.length() == 0
					|| clazzName.compareTo("cn.rensaza.common.txn.DaoService") == 0)
				continue;
			context.setValue("mod", table);
			try {
				voList = table.getRecordset("vo");
			} catch (Exception e) {
				continue;
			}
			// generate the file
			for (int jj = 0; jj < voList.size(); jj++) {
				DataBus vo = voList.get(jj);
				// clazzName is reused here: from this point it holds the VO's class name, not the
				// table's service class.
				clazzName = vo.getValue("clazz-name");
				if (!this.isGenerate(clazzName)) {
					log.info("不需要生成JAVA文件：" + clazzName);
					continue;
				}
				String template = vo.getValue("template");
				if (template == null || template.length() == 0) {
					log.info("页面文件[" + clazzName + "]没有配置模板文件");
					continue;
				}
				context.setValue("vo", vo);
				String voTemplateName = VO_TEMPLATE_PATH + template;
				voTemplateName = FileUtil.getFullName(voTemplateName);
				// prepare the template
				TemplateEngine engine = TemplateEngine.getInstance();
				String result = engine.merge(context, voTemplateName);
				// save the source file
				this.saveClazzFile(context, clazzName, result);
			}
		}
	}
}
