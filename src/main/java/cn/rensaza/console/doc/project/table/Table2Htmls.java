/*
 * Writes the whole database design document. createDocument places the head, the system-table
 * section, the application-table sections and the tail in one buffer and saves it. System tables
 * come from ModuleConfig's DAO list and are numbered from 1 under the heading "1、". Application
 * tables come from Utils.loadDaoFileList, sorted by sort-name. Each new sort name opens a heading
 * numbered from 2, and table numbering restarts at 1 under it. Every table is rendered by
 * Table2Html.getDocument.
 */
package cn.rensaza.console.doc.project.table;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.console.doc.util.Utils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
* <p>Title: 数据库设计文档</p>
* <p>Description: 将系统表和应用表的Dao配置生成一个HTML文档</p>
*/
public class Table2Htmls {

	/**
	 * 日志对象
	 */
	protected static Logger log = TxnLogger.getLogger(Table2Htmls.class.getName());

	/**
	 * 将数据库配置生成HTML文档
	 * @param htmlFile：目标HTML文件名
	 * @exception TxnException：执行异常
	 */
	public void createDocument(String htmlFile) throws TxnException {
		StringBuffer result = new StringBuffer();
		prepareFileHead(result);
		// The system section must come first so that section headings read 1, then 2 onward.
		prepareSystemTableDocument(result);
		prepareAppTableDocument(result);
		prepareFileTail(result);
		FileUtil.saveFile(htmlFile, result.toString());
	}

	/**
	 * 生成系统表的文档
	 * @param result：目标HTML的缓存对象
	 * @exception TxnException：执行出错时抛出异常
	 */
	protected void prepareSystemTableDocument(StringBuffer result) throws TxnException {
		Table2Html doc = new Table2Html();
		int tableIndex = 1;
		result.append("<p>&nbsp;</p>\n");
		result.append("<H2>");
		result.append("1、系统表结构");
		result.append("</H2>\n");
		ArrayList moduleFileList = ModuleConfig.getInstance().getDaoList();
		// The "1、" heading is already written, so a null list leaves that section empty.
		if(moduleFileList == null)
			return;
		for (int ii = 0; ii < moduleFileList.size(); ii++) {
			// Adds a spacer between tables but not before the first one.
			if (ii > 0) {
				result.append("<p>&nbsp;</p>\n");
			}
			ModuleDataFile file = (ModuleDataFile) moduleFileList.get(ii);
			// tableIndex advances even when getDocument returns an empty string for a table
			// without columns. If the third table is empty, the next table shown is numbered 4.
			String tableHtml = doc.getDocument(tableIndex++, file.getFileName());
			result.append(tableHtml);
		}
	}

	/**
	 * 生成应用表的文档
	 * @param result：目标HTML的缓存对象
	 * @exception TxnException：执行出错时抛出异常
	 */
	protected void prepareAppTableDocument(StringBuffer result) throws TxnException {
		String projPath = Config.getInstance().getProjectPath();
		// Without a project path, the whole application section is left out.
		if (projPath == null) {
			return;
		}
		int sortIndex = 2;
		int tableIndex = 1;
		String lastSort = "";
		Recordset tables = Utils.loadDaoFileList();
		// Sorting brings equal sort names together, which is needed because the heading check
		// below compares each record only with the one before it.
		tables.sort("sort-name");
		Table2Html doc = new Table2Html();
		for (int ii = 0; ii < tables.size(); ii++) {
			result.append("<p>&nbsp;</p>\n");
			DataBus table = tables.get(ii);
			String sortName = table.getValue("sort-name");
			// A heading opens whenever the sort name differs from the previous record's. For sorts
			// A, A, B this gives "2、A" with tables 1 and 2, then "3、B" with table 1.
			if (sortName.compareTo(lastSort) != 0) {
				tableIndex = 1;
				lastSort = sortName;
				result.append("\n<H2>");
				result.append(sortIndex++);
				result.append("、");
				result.append(sortName);
				result.append("</H2>");
			}
			String fileName = table.getValue("file-name");
			// file-name is passed to Table2Html, which loads the table configuration by that name.
			String tableHtml = doc.getDocument(tableIndex++, fileName);
			result.append(tableHtml);
		}
	}

	/**
	 * 生成HTML文件头
	 * @param result HTML文件缓存对象
	 */
	protected void prepareFileHead(StringBuffer result) {
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");
		result.append("<title>数据库设计文档</title>\n");
		result.append("</head>\n");
		result.append("<body>\n");
	}

	/**
	 * 生成HTML文件尾
	 * @param result HTML文件缓存对象
	 */
	protected void prepareFileTail(StringBuffer result) {
		result.append("</body>\n");
		result.append("</html>\n");
	}
}
