/*
 * Builds the HTML text that documents one configured DAO function as a numbered section with parts
 * a) to h): description, call prototype, inputs, outputs, exceptions, processing steps, related
 * tables and related classes. The constructor does all the work. It first works out the list of
 * calling class names from the table's class name and foreign keys, then runs the prepare methods
 * in a fixed order, each appending to the shared result buffer; getDocument only returns that
 * text. While inputs and outputs are written, any column whose value source is not 1 is sent to
 * one of two side buffers, whereRule or bodyRule, and prepareMethodAlgorithmic closes those
 * buffers and appends them after the processing steps. The modifyFunc flag, set when inputs are
 * written, decides whether later column rows are sent aside and whether they show default values
 * and conversion functions.
 */
package cn.rensaza.console.doc.project.dao;

import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoSelectColumn;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.iface.DaoWhereColumn;

import java.util.HashMap;

public class DaoMethod2Html {
	/**
	 * Holds the whole document; every prepare method appends to it in call order.
	 */
	private StringBuffer result = new StringBuffer();
	/**
	 * Stays null until the first where condition with a value source other than 1 is seen; it then
	 * holds the header and rows of the default-condition table, left open until
	 * prepareDefaultWhereItemTail closes it.
	 */
	private StringBuffer whereRule = null;
	/**
	 * Same lifecycle as whereRule, but for SQL body columns of modifying functions whose value
	 * source is not 1.
	 */
	private StringBuffer bodyRule = null;
	private DaoTable table = null;
	private DaoConfigFunction function = null;
	/**
	 * Zero-based position of the function, shown to readers as index + 1.
	 */
	private int index = 0;
	/**
	 * Set in prepareMethodInput: true for types 3, 4, 5 and 6, false for 1, 2 and 7, and left at
	 * false for any other type; it must be set before prepareSqlItemBody reads it.
	 */
	private boolean modifyFunc = false;
	/**
	 * Keeps this placeholder when the table has no class name, so section h) still shows a value.
	 */
	private String calledClassList = "无";

	public DaoMethod2Html(DaoConfigFunction function, int index) {
		this.index = index;
		this.table = function.getTable();
		this.function = function;
		String clazzName = table.getClassName();
		if (clazzName != null && clazzName.length() != 0) {
			// replaceAll treats "dao" as a regular expression and replaces every lowercase match,
			// so package parts change too, while the capitalised "Dao" suffix survives for the
			// check below; for example "a.dao.UserDao" becomes "a.txn.UserDao".
			clazzName = clazzName.replaceAll("dao", "txn");
			// With no dot, ptr is -1, substring(0, 0) is empty, and pathName is just "Txn"; for
			// "a.txn.UserDao", ptr is 5 and pathName is "a.txn.Txn".
			int ptr = clazzName.lastIndexOf(".");
			String pathName = new StringBuffer().append(
					clazzName.substring(0, ptr + 1)).append("Txn").toString();
			String subName = clazzName.substring(ptr + 1);
			// Strips a trailing "Dao", so "UserDao" gives "User" and calledClassList becomes
			// "a.txn.TxnUser".
			if (subName.endsWith("Dao")) {
				subName = subName.substring(0, subName.length() - 3);
			}
			calledClassList = new StringBuffer().append(pathName).append(
					subName).toString();
			// Each foreign key adds one more caller: its name with the first letter upper-cased,
			// after the same package prefix; a key named "order" appends "; a.txn.TxnOrder".
			DaoForeignKey[] fkey = table.getForeignKeys();
			if (fkey != null && fkey.length != 0) {
				for (int ii = 0; ii < fkey.length; ii++) {
					String fname = fkey[ii].getForeignName();
					fname = new StringBuffer().append(
							fname.substring(0, 1).toUpperCase()).append(
							fname.substring(1)).toString();
					calledClassList = new StringBuffer().append(calledClassList)
							.append("; ").append(pathName).append(fname)
							.toString();
				}
			}
		}
		// Order matters: input and output fill whereRule, bodyRule and modifyFunc, which the
		// processing-flow section then uses, and the numbered headings a) to h) follow this order.
		this.prepareMethodName();
		this.prepareMethodDescription();
		this.prepareMethodPrototype();
		this.prepareMethodInput();
		this.prepareMethodOutput();
		this.prepareMethodException();
		this.prepareMethodAlgorithmic();
		this.prepareMethodTable();
		this.prepareMethodClass();
	}

	/**
	 * 增加这个方法名
	 */
	protected void prepareMethodName() {
		result.append("<p><b><span style='background-color: #CCCCFF'>");
		// The displayed number is one-based, so the first function (index 0) is shown as "1、".
		result.append(String.valueOf(index + 1));
		result.append("、");
		result.append(function.getFuncName());
		result.append("</span></b></p>\n");
	}

	/**
	 * 增加这个方法的描述
	 */
	protected void prepareMethodDescription() {
		result.append("<p>a) 说明</p>\n");
		result.append("<p style='text-indent:25.0pt;'>");
		result.append(function.getDescription());
		result.append("</p>\n");
	}

	/**
	 * 增加这个方法的说明
	 */
	protected void prepareMethodPrototype() {
		result.append("<p>b) 函数原型</p>\n");
		result
				.append("<p style='text-indent:25.0pt;'>该函数通过配置实现、通过下面的函数调用：</p>\n");
		result
				.append("<p style='margin-left:54.0pt;mso-para-margin-left:2.25gd;text-indent:-27.0pt;mso-char-indent-count:-2.25'>");
		// Every configured function is documented with the same generic executeFunction signature;
		// only the funcName value printed below differs.
		result.append("public int executeFunction(String funcName, <br>\n");
		result.append("TxnContext request, <br>\n");
		result.append("String inputNode, <br>\n");
		result.append("String outputNode)<br>\n");
		result.append("throws TxnException</p>\n");
		result.append("<p style='text-indent:25.0pt;'>");
		result.append("其中：funcName = ");
		result.append(function.getFuncName());
		result.append("</p>\n");
	}

	/**
	 * 增加这个方法的输入参数的说明
	 */
	protected void prepareMethodInput() {
		result.append("<p>c) 输入参数：</p>\n");
		// num counts the columns reported by the table helpers, and the placeholder c is printed
		// only when num stays 0. Because those helpers count diverted rows too, a function whose
		// conditions all come from defaults still prints a table header and no "无".
		int num = 0;
		String c = "<p style='text-indent:25.0pt;'>无</p>\n";
		int type = function.getFuncType();
		switch (type) {
		case 1: // select
			modifyFunc = false;
			// For a select with no where columns, num stays 0 and "无" is printed.
			num += this.prepareSqlWhereHtml();
			break;
		case 2: // list
			modifyFunc = false;
			num += this.prepareSqlWhereHtml();
			break;
		case 3: // create
			modifyFunc = true;
			num += this.prepareSqlBodyHtml();
			break;
		case 4: // delete
			modifyFunc = true;
			num += this.prepareSqlWhereHtml();
			break;
		case 5: // update
			modifyFunc = true;
			// Update writes two tables, body columns first and then conditions, and num is their
			// sum.
			num += this.prepareSqlBodyHtml();
			num += this.prepareSqlWhereHtml();
			break;
		case 6:
			modifyFunc = true;
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		case 7:
			modifyFunc = false;
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		// An unknown type leaves modifyFunc unchanged and prints the unknown-type message with its
		// number, e.g. type 9 shows "未知的类型：9".
		default:
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		}
		if (num == 0) {
			result.append(c);
		}
	}

	/**
	 * 增加这个方法的输出参数的说明
	 */
	protected void prepareMethodOutput() {
		result.append("<p>d) 输出参数：</p>\n");
		// Only select and list report outputs; their column list goes through prepareSqlBodyHtml
		// with modifyFunc false, so no row is diverted and no default or conversion details
		// appear. Create, delete and update print "无".
		int num = 0;
		String c = "<p style='text-indent:25.0pt;'>无</p>\n";
		int type = function.getFuncType();
		switch (type) {
		case 1: // select
			num += this.prepareSqlBodyHtml();
			break;
		case 2: // list
			num += this.prepareSqlBodyHtml();
			break;
		case 3: // create
			break;
		case 4: // delete
			break;
		case 5: // update
			break;
		case 6:
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		case 7:
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		default:
			c = new StringBuffer().append(
					"<p style='text-indent:25.0pt;'>未知的类型：").append(
					String.valueOf(type)).append("</p>\n").toString();
			break;
		}
		if (num == 0) {
			result.append(c);
		}
	}

	/**
	 * 这个方法的异常说明
	 */
	protected void prepareMethodException() {
		// Static text: every function documents the same exception type, levels and fields.
		result.append("<p>e) 异常说明：</p>\n");
		result
				.append("<p style='margin-left:54.0pt;mso-para-margin-left:2.25gd;text-indent:-27.0pt;mso-char-indent-count:-2.25'>操作数据库错误时抛出异常:TxnException；<br>\n");
		result
				.append("Level：异常级别、WARN和ERROR两个级别；WARN说明业务可以继续执行，ERROR说明业务错误已经失败，需要回滚<br>\n");
		result.append("errCode：错误代码<br>\n");
		result.append("errDesc：错误描述</p>\n");
	}

	/**
	 * 增加这个方法的处理逻辑
	 */
	protected void prepareMethodAlgorithmic() {
		result.append("<p>f) 处理流程：</p>\n");
		result.append("<p style='margin-left:27.0pt;'>");
		result.append("前置条件：无<br>\n");
		int type = function.getFuncType();
		switch (type) {
		case 1: // select
		{
			result.append("i、  根据交易上下文的输入参数生成SELECT语句<br>\n");
			result.append("ii、 执行数据库的查询操作<br>\n");
			result.append("iii、把查询结果的第一条记录保存到返回节点上<br>\n");
			result.append("iv、 返回查询到的记录数量 = 1<br>\n");
			break;
		}
		case 2: // list
		{
			// A positive maximum adds a record-range note; for example 100 gives "最多取[100]条记录",
			// while 0 or a negative value gives the plain sentence.
			int maxRecord = function.getMaxRecord();
			if (maxRecord > 0) {
				result
						.append("i、  根据交易上下文的输入参数生成SELECT语句，包含记录区间的过滤条件，最多取[");
				result.append(String.valueOf(maxRecord));
				result.append("]条记录<br>\n");
			} else {
				result
						.append("i、  根据交易上下文的输入参数生成SELECT语句<br>\n");
			}
			result.append("ii、 执行数据库的查询操作<br>\n");
			result.append("iii、把查询结果的记录保存到返回节点上<br>\n");
			result.append("iv、 返回查询到的记录数量<br>\n");
			break;
		}
		case 3: // create
		{
			result.append("i、  根据交易上下文的输入参数生成INSERT语句<br>\n");
			result.append("ii、 执行数据库的插入操作<br>\n");
			result
					.append("iii、如果交易上下文中包含多条需要插入的记录信息，重复执行以上的操作<br>\n");
			result.append("iv、 返回插入的记录数量<br>\n");
			break;
		}
		case 4: // delete
		{
			result.append("i、  根据交易上下文的输入参数生成DELETE语句<br>\n");
			result.append("ii、 执行数据库的删除操作<br>\n");
			result
					.append("iii、如果交易上下文中包含多条需要删除的记录信息，重复执行以上的操作<br>\n");
			result.append("iv、 返回删除的记录数量<br>\n");
			break;
		}
		case 5: // update
		{
			result.append("i、  根据交易上下文的输入参数生成UPDATE语句<br>\n");
			result.append("ii、 执行数据库的修改操作<br>\n");
			result
					.append("iii、如果交易上下文中包含多条需要修改的记录信息，重复执行以上的操作<br>\n");
			result.append("iv、 返回修改的记录数量<br>\n");
			break;
		}
		case 6:
		{
			result.append("未知的类型：" + String.valueOf(type) + "<br>\n");
			break;
		}
		case 7:
		{
			result.append("未知的类型：" + String.valueOf(type) + "<br>\n");
			break;
		}
		default: {
			result.append("未知的类型：" + String.valueOf(type) + "<br>\n");
			break;
		}
		}
		result.append("后置条件：无<br>\n");
		result.append("</p>\n");
		// The side tables are closed here, exactly once, and placed inside section f) after the
		// steps, the body table before the condition table. Calling this method a second time
		// would append a second closing tag.
		if (bodyRule != null) {
			this.prepareDefaultItemTail();
			result.append(bodyRule);
		}
		if (whereRule != null) {
			this.prepareDefaultWhereItemTail();
			result.append(whereRule);
		}
	}

	/**
	 * 这个函数关联的数据表
	 */
	protected void prepareMethodTable() {
		result.append("<p>g) 相关表：<br>\n");
		result
				.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFFCC>\n");
		result.append("<td width='35%'>名称</td>\n");
		result.append("<td width='65%'>描述</td>\n");
		result.append("</tr>\n");
		result.append("<tr>\n");
		result.append("<td>");
		result.append(table.getTableName());
		result.append("</td>\n");
		result.append("<td>");
		String desc = table.getDescription();
		// An empty or null description becomes &nbsp; so the table cell is never blank.
		if (desc == null || desc.length() == 0) {
			desc = "&nbsp;";
		}
		result.append(desc);
		result.append("</td>\n");
		result.append("</tr>\n");
		// 关联的外表，同名表只列一次
		HashMap ftables = new HashMap();
		// The referenced tables come from the function's own references, not from the table's
		// foreign keys used for the caller list in the constructor.
		DaoForeignKey[] fk = function.getRefrence();
		if (fk != null) {
			for (int ii = 0; ii < fk.length; ii++) {
				DaoTable t = fk[ii].getForeignTable();
				// References without a resolved foreign table add no row.
				if (t != null) {
					String fname = t.getTableName();
					if (ftables.get(fname) == null) {
						ftables.put(fname, t);
						result.append("<tr>\n");
						result.append("<td>");
						result.append(fname);
						result.append("</td>\n");
						result.append("<td>");
						desc = t.getDescription();
						if (desc == null || desc.length() == 0) {
							desc = "&nbsp;";
						}
						result.append(desc);
						result.append("</td>\n");
						result.append("</tr>\n");
					}
				}
			}
		}
		result.append("</table>\n");
		result.append("</p>\n");
	}

	/**
	 * 这个函数关联的类的名称
	 */
	protected void prepareMethodClass() {
		result.append("<p>h) 相关类：</p>\n");
		// calledClassList was fixed in the constructor; the "called by this method" line is always
		// "无".
		result
				.append("<p style='text-indent:25.0pt;'>调用这个方法的类：" + calledClassList
						+ "</p>\n");
		result.append("<p style='text-indent:25.0pt;'>被这个方法调用的类：无</p>\n");
	}

	/**
	 * 生成Where条件的HTML代码，返回这个SQL语句中包含的条件数量
	 */
	protected int prepareSqlWhereHtml() {
		DaoWhereColumn[] columns = function.getWhereFactory()
				.getWhereColumns();
		// Returns 0 without writing anything when there are no conditions, so the caller can print
		// its placeholder.
		if (columns == null || columns.length == 0) {
			return 0;
		}
		result.append("<p>生成条件的参数：<br>\n");
		this.prepareItemHead();
		for (int ii = 0; ii < columns.length; ii++) {
			this.prepareWhereItemBody(columns[ii], ii);
		}
		this.prepareItemTail();
		// Returns the number of configured conditions, not the number of rows written: diverted
		// conditions and second bound rows change the table but not this count.
		return columns.length;
	}

	/**
	 * 生成SQL语句的HTML代码，返回这个SQL语句中包含的字段数量
	 */
	protected int prepareSqlBodyHtml() {
		// Same pattern as prepareSqlWhereHtml, but over the function's column list, with a
		// different heading.
		DaoSelectColumn[] columns = function.getColumnList();
		if (columns == null || columns.length == 0) {
			return 0;
		}
		result.append("<p>生成SQL语句的参数：<br>\n");
		this.prepareItemHead();
		for (int ii = 0; ii < columns.length; ii++) {
			this.prepareSqlItemBody(columns[ii], ii);
		}
		this.prepareItemTail();
		return columns.length;
	}

	/**
	 * 生成报表的Header
	 */
	protected void prepareItemHead() {
		// Opens a four-column table (name, description, type, notes); prepareItemTail must close
		// it after the rows.
		result
				.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFFCC>\n");
		result.append("<td width='20%'>名称</td>\n");
		result.append("<td width='20%'>描述</td>\n");
		result.append("<td width='7%'>类型</td>\n");
		result.append("<td width='53%'>其它说明</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * 生成报表的Tail
	 */
	protected void prepareItemTail() {
		result.append("</table></p>\n");
	}

	/**
	 * 在表中添加一行
	 */
	protected void prepareWhereItemBody(DaoWhereColumn whereColumn, int index) {
		// 取值来源不为1的条件归入缺省条件表
		int valueFrom = whereColumn.getValueFrom();
		// Conditions filled from anywhere but source 1 become rows of the default-condition table
		// instead of input parameters.
		if (valueFrom != 1) {
			this.addDefaultWhereItem(whereColumn);
			return;
		}
		String itemName1 = whereColumn.getValueItem();
		String itemName2 = whereColumn.getValueItem2();
		int operator = whereColumn.getOperator();
		String defaultValue = whereColumn.getDefaultValue();
		String tableName = whereColumn.getTableName();
		// A condition without its own table name is shown against the function's main table.
		if (tableName == null || tableName.length() == 0) {
			tableName = table.getTableName();
		}
		String length = "N/A";
		String desc1 = "N/A";
		String desc2 = "N/A";
		String dataType = null;
		String columnName;
		DaoColumn column = whereColumn.getColumnInfo();
		if (column != null) {
			columnName = column.getColumnName();
			length = String.valueOf(column.getLength());
			dataType = column.getOriType();
			// Operator 7 uses two input items, so the column description gets "下限" for the first
			// row and "上限" for the second; other operators keep desc2 as "N/A".
			if (operator == 7) {
				desc1 = new StringBuffer().append(column.getDescription())
						.append("下限").toString();
				desc2 = new StringBuffer().append(column.getDescription())
						.append("上限").toString();
			} else {
				desc1 = column.getDescription();
			}
		} else {
			// Without column info the row keeps "N/A" for its description, and because dataType
			// stays null no type or length is printed.
			columnName = whereColumn.getColumnName();
		}
		result.append("<tr>\n");
		result.append("<td>");
		result.append(itemName1);
		result.append("</td>\n");
		result.append("<td>");
		result.append(desc1);
		result.append("</td>\n");
		result.append("<td>");
		// Every input is documented as a String, whatever the column type.
		result.append("String");
		result.append("</td>\n");
		result.append("<td>");
		result.append("字段[");
		result.append(tableName);
		result.append(":");
		result.append(columnName);
		// Type and length are printed together, e.g. "字段[t_user:name varchar(32)];".
		if (dataType != null && dataType.length() != 0) {
			result.append(" ");
			result.append(dataType);
			result.append("(");
			result.append(length);
			result.append(")");
		}
		result.append("];");
		if (defaultValue != null && defaultValue.length() != 0) {
			result.append("缺省值：");
			result.append(defaultValue);
			result.append(";");
		}
		result.append("匹配[");
		result.append(whereColumn.getOperatorSymbol());
		result.append("]");
		result.append("</td>\n");
		result.append("</tr>\n");
		// The second row is written only when a second item name exists; unlike the first row, it
		// never shows the default value.
		if (itemName2 != null && itemName2.length() != 0) {
			result.append("<tr>\n");
			result.append("<td>");
			result.append(itemName2);
			result.append("</td>\n");
			result.append("<td>");
			result.append(desc2);
			result.append("</td>\n");
			result.append("<td>");
			result.append("String");
			result.append("</td>\n");
			result.append("<td>");
			result.append("字段[");
			result.append(tableName);
			result.append(":");
			result.append(columnName);
			if (dataType != null && dataType.length() != 0) {
				result.append(" ");
				result.append(dataType);
				result.append("(");
				result.append(length);
				result.append(")");
			}
			result.append("];");
			result.append("匹配[");
			result.append(whereColumn.getOperatorSymbol());
			result.append("]");
			result.append("</td>\n");
			result.append("</tr>\n");
		}
	}

	/**
	 * 在表中添加一行
	 */
	protected void prepareSqlItemBody(DaoSelectColumn selectColumn, int index) {
		DaoColumn column = selectColumn.getColumnInfo();
		// Rows are sent to the default-column table only for modifying functions with column info,
		// so select and list outputs are always listed in full.
		if (column != null && modifyFunc) {
			int valueFrom = column.getValueFrom();
			if (valueFrom != 1) {
				this.addDefaultItem(column);
				return;
			}
		}
		String itemName = selectColumn.getItemName();
		String columnName = selectColumn.getColumnName();
		// The foreign name, when set, replaces the main table name in the notes cell.
		String tableName = selectColumn.getForeignName();
		if (tableName == null || tableName.length() == 0) {
			tableName = table.getTableName();
		}
		// This default is replaced by the column's type when column info exists; without column
		// info the cell reads, for example, "字段[t_user:name varchar(N/A)];".
		String dataType = "varchar";
		String desc = "N/A";
		String length = "N/A";
		String defaultValue = null;
		String funcName = null;
		boolean notNull = false;
		if (column != null) {
			dataType = column.getOriType();
			desc = column.getDescription();
			length = String.valueOf(column.getLength());
			// Default value, conversion function and not-null marks are gathered only for
			// modifying functions.
			if (modifyFunc) {
				defaultValue = column.getDefaultValue();
				funcName = column.getFuncName();
				notNull = column.getNotNull();
			}
		}
		result.append("<tr>\n");
		result.append("<td>");
		result.append(itemName);
		result.append("</td>\n");
		result.append("<td>");
		result.append(desc);
		result.append("</td>\n");
		result.append("<td>");
		result.append("String");
		result.append("</td>\n");
		result.append("<td>");
		result.append("字段[");
		result.append(tableName);
		result.append(":");
		result.append(columnName);
		if (dataType != null && dataType.length() != 0) {
			result.append(" ");
			result.append(dataType);
			result.append("(");
			result.append(length);
			result.append(")");
		}
		result.append("];");
		if (funcName != null && funcName.length() != 0) {
			result.append("转换函数：");
			result.append(funcName);
			result.append(";");
		}
		// A default value takes priority: "不能空" appears only when the column is not-null and has
		// no default.
		if (defaultValue != null && defaultValue.length() != 0) {
			result.append("缺省值：");
			result.append(defaultValue);
			result.append(";");
		} else if (notNull){
			result.append("不能空");
		}
		result.append("</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * Where条件中的缺省值说明
	 */
	protected void addDefaultWhereItem(DaoWhereColumn whereColumn) {
		// Creates the side table with its header on first use; later calls only add rows.
		if (whereRule == null) {
			this.prepareDefaultWhereItemHead();
		}
		int operator = whereColumn.getOperator();
		String defaultValue = whereColumn.getDefaultValue();
		String tableName = whereColumn.getTableName();
		if (tableName == null || tableName.length() == 0) {
			tableName = table.getTableName();
		}
		String funcName = whereColumn.getValueFunc();
		int valueFrom = whereColumn.getValueFrom();
		DaoColumn column = whereColumn.getColumnInfo();
		String columnName = column == null ? whereColumn.getColumnName() : column.getColumnName();
		String desc = column == null ? "N/A" : column.getDescription();
		// Operator 7 adds only the lower-bound suffix here, because a diverted condition produces
		// a single row.
		if (operator == 7) {
			desc = new StringBuffer().append(desc).append("下限").toString();
		}
		whereRule.append("<tr>\n");
		whereRule.append("<td>");
		whereRule.append(columnName);
		whereRule.append("</td>\n");
		whereRule.append("<td>");
		whereRule.append(desc);
		whereRule.append("</td>\n");
		whereRule.append("<td>");
		// Value source 5 shows the value function in braces; any other diverted source shows the
		// default value in brackets.
		if (valueFrom != 5) {
			whereRule.append("[");
			whereRule.append(defaultValue);
			whereRule.append("]");
		} else {
			whereRule.append("{");
			whereRule.append(funcName);
			whereRule.append("}");
		}
		whereRule.append("</td>\n");
		whereRule.append("<td>");
		whereRule.append("表[");
		whereRule.append(tableName);
		whereRule.append("];自动生成;");
		whereRule.append("匹配[");
		whereRule.append(whereColumn.getOperatorSymbol());
		whereRule.append("]");
		whereRule.append("</td>\n");
		whereRule.append("</tr>\n");
	}

	/**
	 * 报表头
	 */
	protected void prepareDefaultWhereItemHead() {
		// Replaces the buffer, so calling it when rows already exist would drop them;
		// addDefaultWhereItem calls it only while whereRule is null.
		whereRule = new StringBuffer();
		whereRule.append("<p>生成条件语句的缺省字段<br>\n");
		whereRule
				.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		whereRule.append("<tr bgcolor=#FFFFCC>\n");
		whereRule.append("<td width='20%'>字段</td>\n");
		whereRule.append("<td width='20%'>描述</td>\n");
		whereRule.append("<td width='20%'>内容</td>\n");
		whereRule.append("<td width='40%'>说明</td>\n");
		whereRule.append("</tr>\n");
	}

	/**
	 * 报表尾
	 */
	protected void prepareDefaultWhereItemTail() {
		// Callers must check that whereRule is not null first; prepareMethodAlgorithmic does.
		whereRule.append("</table></p>\n");
	}

	/**
	 * 在表中添加一行
	 */
	protected void addDefaultItem(DaoColumn column) {
		// Same lazy creation as addDefaultWhereItem, for body columns.
		if (bodyRule == null) {
			this.prepareDefaultItemHead();
		}
		String columnName = column.getColumnName();
		String desc = column.getDescription();
		bodyRule.append("<tr>\n");
		bodyRule.append("<td>");
		bodyRule.append(columnName);
		bodyRule.append("</td>\n");
		bodyRule.append("<td>");
		bodyRule.append(desc);
		bodyRule.append("</td>\n");
		// 取值来源为2时显示函数名，否则显示设定值
		int valueFrom = column.getValueFrom();
		// Source 2 shows the column's function name in braces; any other diverted source shows the
		// configured value in brackets.
		if (valueFrom == 2) {
			bodyRule.append("<td>{");
			bodyRule.append(column.getFuncName());
			bodyRule.append("}</td>\n");
		} else {
			bodyRule.append("<td>[");
			bodyRule.append(column.getValueSet());
			bodyRule.append("]</td>\n");
		}
		bodyRule.append("<td>");
		bodyRule.append("数据表[");
		// Always names the main table, even when the column came through a foreign name.
		bodyRule.append(table.getTableName());
		bodyRule.append("];自动生成");
		bodyRule.append("</td>\n");
		bodyRule.append("</tr>\n");
	}

	/**
	 * 生成SqlBody节缺省的字段说明
	 */
	protected void prepareDefaultItemHead() {
		// Like prepareDefaultWhereItemHead, this resets the buffer and is only called while
		// bodyRule is null.
		this.bodyRule = new StringBuffer();
		this.bodyRule.append("<p>生成SQL语句的缺省字段<br>\n");
		this.bodyRule
				.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		this.bodyRule.append("<tr bgcolor=#FFFFCC>\n");
		this.bodyRule.append("<td width='20%'>字段</td>\n");
		this.bodyRule.append("<td width='20%'>描述</td>\n");
		this.bodyRule.append("<td width='20%'>内容</td>\n");
		this.bodyRule.append("<td width='40%'>其它说明</td>\n");
		this.bodyRule.append("</tr>\n");
	}

	/**
	 * 生成SqlBody节缺省字段说明的表尾
	 */
	protected void prepareDefaultItemTail() {
		// Only valid after prepareDefaultItemHead has created bodyRule.
		this.bodyRule.append("</table></p>\n");
	}

	/*****************************************************************
	 * 返回生成的文档
	 */
	public String getDocument() {
		// Everything was built in the constructor, so repeated calls return the same text.
		return result.toString();
	}
}
