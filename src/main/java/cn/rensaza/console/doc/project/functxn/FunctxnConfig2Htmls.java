/*
 * Builds one HTML page that documents function permissions. createDocument fills a single
 * StringBuffer with the head, the body and the tail, in that order, and then writes it to the
 * given file through FileUtil.saveFile. prepareDocument builds the body. It runs the "select
 * funcinfo list" function of the funcinfo table into a fresh TxnContext. For each record it writes
 * an h2 heading of code and name, followed by whatever FunctxnConfig2Html.getDocument returns for
 * that code. The head opens html and body, and the tail closes them, so the three calls must stay
 * in this order.
 */
package cn.rensaza.console.doc.project.functxn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
* <p>Title: </p>
* <p>Description: 功能权限列表配置文档转换为HTML转换器</p>
*/
public class FunctxnConfig2Htmls {

	/**
	 * 日志对象
	 */
	protected static Logger log = TxnLogger.getLogger(FunctxnConfig2Htmls.class.getName());

	/**
	 * 将功能权限配置生成HTML文档
	 * @param htmlFile：目标HTML文件名
	 * @exception TxnException：执行异常
	 */
	public void createDocument(String htmlFile) throws TxnException {
		StringBuffer result = new StringBuffer();
		prepareFileHead(result);
		prepareDocument(result);
		prepareFileTail(result);
		// The file is written only after the whole buffer is built, so an exception while building
		// the body stops the call before anything is saved.
		FileUtil.saveFile(htmlFile, result.toString());
	}

	/**
	 * 生成功能权限文档的主体部分
	 * @param result：目标HTML的缓存对象
	 * @exception TxnException：执行出错时抛出异常
	 */
	protected void prepareDocument(StringBuffer result) throws TxnException {
		BaseTable table = TableFactory.getInstance().getTableObject(this, "funcinfo");
		TxnContext context = new TxnContext();
		// The query rows are stored in the context under the name "funcinfo", which is the same
		// name read back on the next line.
		table.executeFunction("select funcinfo list", context, "", "funcinfo");
		Recordset funcinfoRs = context.getRecordset("funcinfo");
		// One converter instance is reused for every record.
		FunctxnConfig2Html doc = new FunctxnConfig2Html();
		for (int ii = 0; ii < funcinfoRs.size(); ii++) {
			DataBus funcinfoDb = funcinfoRs.get(ii);
			String funccode = funcinfoDb.getValue("funccode");
			String funcname = funcinfoDb.getValue("funcname");
			result.append("<h2>");
			result.append(funccode);
			result.append("：");
			result.append(funcname);
			result.append("</h2>\n");
			result.append(doc.getDocument(funccode));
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
		result.append("<title>功能权限配置文档</title>\n");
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
