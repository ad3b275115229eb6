/*
 * Renders the entries of one data-dictionary code type as a bare HTML table fragment, with no html
 * or body wrapper, and returns it as a string for a caller to embed. getDocument puts the code
 * type into a DataBus under the record name "primary-key" and runs the "select codedata list"
 * function of the "codedata" table object. It then writes a header row, one row per returned
 * record and the closing tag. A flag of 0 greys out the whole table, and each row's own status can
 * grey out just that row.
 */
package cn.rensaza.console.doc.project.codemap;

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
 * 数据字典明细的HTML文档类。<br>
 * <br>
 */
public class Codemap2Html
{
	protected static Logger log = TxnLogger.getLogger(Codemap2Html.class.getName());
	
	/**
	 * 生成指定代码类型的数据字典明细HTML表格。
	 *
	 * @param codetype	代码类型。
	 * @param flag		使用标志，0表示无效。
	 * @return		HTML表格字符串。<br>
	 */
	public String getDocument(String codetype, int flag) throws TxnException
	{
		StringBuffer result = new StringBuffer();
		
		TxnContext context = new TxnContext();
		
		// 准备文件头部
		prepareHead(result, flag);
		
		Attribute.setPageRow(context, "codedata", 100000);
		DataBus inputDb = new DataBus();
		inputDb.setValue("codetype", codetype);
		context.addRecord("primary-key", inputDb);
		
		BaseTable table = TableFactory.getInstance().getTableObject(this, "codedata");
        // The input record name "primary-key" and the output name "codedata" must match the names
        // used when adding the input above and when reading the recordset below.
        table.executeFunction("select codedata list", context, 
        		"primary-key","codedata");
        
        Recordset codeDatas = context.getRecordset("codedata");
		for (int ii=0; ii<codeDatas.size(); ii++) {
			DataBus codedata = codeDatas.get(ii);
			
			prepareBody(result, codedata, flag);
		}

		// 准备文件尾部
		prepareTail(result);
		return result.toString();
	}
	
	/**
	 * 插入头部节点。<br>
	 *
	 * @param result	结果字符串。 
	 * @return		无。<br>
	 */
	protected void prepareHead(StringBuffer result, int flag)
	{
		String thBgColor = "#FFFF99";	//表头颜色
		// A flag of 0 swaps the yellow header for dark grey; any other value keeps the header
		// yellow.
		if (flag == 0)	{ thBgColor = "#696969"; }
		
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' " +
				"style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; " +
				"mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: " +
				".5pt solid windowtext;mso-border-insidev:.5pt solid windowtext; " +
				"font-family: 宋体; font-size:10.5pt'>\n");

		result.append("<tr bgcolor='" + thBgColor + "' style='font-weight: bold'>\n");
	      
		result.append("<td width='25%' align='center'>代码编号</td>\n");
		result.append("<td width='45%' align='center'>代码说明</td>\n");
		result.append("<td width='15%' align='center'>分类名称</td>\n");
		result.append("<td width='15%' align='center'>使用标志</td>\n");

	    result.append("</tr>\n");
	}
	
	/**
	 * 插入尾部节点。<br>
	 * @param result	结果字符串。 
	 * @return		无。<br>
	 */
	protected void prepareTail(StringBuffer result)
	{
      result.append("</table>\n");
	}

	/**
	 * 插入代码数据行。<br>
	 * @return		无。<br>
	 */
	private void prepareBody(StringBuffer result, DataBus codedata, int flag)
	{
		String trBgColor = "#FFFFFF";
		if(flag == 0)	{ trBgColor = "#C0C0C0"; }
		
		String status = codedata.getValue("status");
		// Row colour is white by default and light grey if the whole code type is inactive (flag
		// 0) or this entry's status is "0". For example, flag 1 with status "0" gives #C0C0C0.
		if(status.equals("0"))	{ trBgColor = "#C0C0C0"; }
		
		result.append("<tr bgcolor='" + trBgColor + "'>\n");
        	
        result.append("<td>");
        result.append(codedata.getValue("codevalue"));
        result.append("</td>\n");
        
        result.append("<td>");
        result.append(codedata.getValue("codename"));
        result.append("</td>\n");
        
        result.append("<td>");
        result.append(codedata.getValue("sortvalue"));
        result.append("</td>\n");

        result.append("<td>");
        // Only status "1" and status "0" get a label; any other value leaves the cell empty.
        if (status.equals("1"))	{ result.append("有效"); }
        else if (status.equals("0"))	{ result.append("无效"); }
        result.append("</td>\n");
        
        result.append("</tr>\n");
	}
}
