/*
 * Renders the transactions granted to one function as an HTML table. getDocument puts the function
 * code in the "primary-key" record of a fresh TxnContext. It then runs the functxn table's "select
 * functxn list" function into the "functxn" recordset. Last, it writes a bold header row and then
 * one row of txncode and txnname per record.
 */
package cn.rensaza.console.doc.project.functxn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
 * 功能授权交易列表的HTML文档类。<br>
 */
public class FunctxnConfig2Html
{
	protected static Logger log = TxnLogger.getLogger(FunctxnConfig2Html.class.getName());

	/**
	 * 生成指定功能的授权交易HTML表格。<br>
	 *
	 * @param funccode	功能代码。
	 * @return		HTML表格。<br>
	 */
	public StringBuffer getDocument(String funccode) throws TxnException
	{
		StringBuffer result = new StringBuffer();

		TxnContext context = new TxnContext();
		// Sets a page of 100000 rows on the "functxn" recordset before the query, so a function
		// with fewer transactions than that gets all of them on one page.
		Attribute.setPageRow(context, "functxn", 100000);
		DataBus inputDb = new DataBus();
		inputDb.setValue("funccode", funccode);
		context.addRecord("primary-key", inputDb);

		BaseTable table = TableFactory.getInstance().getTableObject(this, "functxn");
		// executeFunction reads the key from "primary-key" and fills "functxn", the recordset read
		// back below.
		table.executeFunction("select functxn list", context, "primary-key", "functxn");

		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' " +
				"style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; " +
				"font-family: 宋体; font-size:10.5pt'>\n");
		result.append("<tr bgcolor='#FFFF99' style='font-weight: bold'>\n");
		result.append("<td width='30%' align='center'>交易码</td>\n");
		result.append("<td width='70%' align='center'>交易名称</td>\n");
		result.append("</tr>\n");

		Recordset functxns = context.getRecordset("functxn");
		for (int ii = 0; ii < functxns.size(); ii++) {
			DataBus functxn = functxns.get(ii);
			result.append("<tr>\n");
			result.append("<td>").append(functxn.getValue("txncode")).append("</td>\n");
			result.append("<td>").append(functxn.getValue("txnname")).append("</td>\n");
			result.append("</tr>\n");
		}

		result.append("</table>\n");
		return result;
	}
}
