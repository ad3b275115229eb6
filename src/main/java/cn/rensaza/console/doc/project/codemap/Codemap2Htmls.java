/*
 * Exports the whole data dictionary to one HTML file. createDocument writes the html head, then
 * prepareDocument reads the code index records through the "select codeindex list" function and
 * appends a numbered heading and a table for each, then the page is closed and saved. An index
 * entry that names a table is shown by prepareFuncTable as its table name and load function. Any
 * other entry is expanded by Codemap2Html, which queries that code type's items. An index status
 * of "0" becomes flag 0, which greys both the heading and the table.
 */
package cn.rensaza.console.doc.project.codemap;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
 * 数据字典的HTML文档类。<br>
 * <br>
 *
 */
public class Codemap2Htmls
{
	protected static Logger log = TxnLogger.getLogger(Codemap2Htmls.class.getName());
	
	/**
	 * 将字典的内容导出为HTML格式。<br>
	 *
	 * @param htmlFile		文档文件的名字。
	 */
	public void createDocument(String htmlFile) throws TxnException
	{
		StringBuffer result = new StringBuffer();

		// 准备文件头部
		prepareFileHead(result);
		
		prepareDocument(result);
		
		// 准备文件尾部
		prepareFileTail(result);
		
	    FileUtil.saveFile(htmlFile, result.toString());
	}
	
	/**
	 * 按代码索引逐个插入各数据字典的内容。<br>
	 *
	 * @param result		结果字符串。 
	 */
	protected void prepareDocument(StringBuffer result) throws TxnException
	{
		TxnContext context = new TxnContext();
		
		Attribute.setPageRow(context, "codeindex", 100000);
		BaseTable table = TableFactory.getInstance().getTableObject(this, "codeindex");
        // No input record name is given here; the results go to the "codeindex" recordset read
        // just below.
        table.executeFunction("select codeindex list", context, 
        		"","codeindex");
		
        Recordset codeIndexes = context.getRecordset("codeindex");
        // One Codemap2Html is reused for every index entry. Each getDocument call builds its own
        // buffer and context, so nothing carries over between entries.
        Codemap2Html doc = new Codemap2Html();
        
		for (int ii=0; ii<codeIndexes.size(); ii++) {
			DataBus codeIndex = codeIndexes.get(ii);
			
			String status = codeIndex.getValue("status");
			int flag = 1;	//使用标志，1表示有效
			String fontColor = "#000000";	//字体颜色
			if(status.equals("0"))	{ flag = 0; fontColor = "#808080";}
			
			String codetype = codeIndex.getValue("codetype");
			result.append("\n<p>&nbsp;</p>");
			result.append("\n<h2><font color='" + fontColor + "'>");
			// Headings are numbered from 1 in query order. For example, the second entry with code
			// type X and description Y gives "2、X（Y）".
			result.append(ii+1);
			result.append("、");
			result.append(codetype);
			result.append("（");
			result.append(codeIndex.getValue("description"));
			result.append("）");
			result.append("</font></h2>\n");
			
			String tablename = codeIndex.getValue("tablename");
		    String loadfunc = codeIndex.getValue("loadfunc");
		    // A null or empty table name sends the entry to Codemap2Html, which lists the code
		    // items stored for that code type.
		    if (tablename != null && tablename.length() > 0)
		    {
		    	prepareFuncTable(result, tablename, loadfunc, flag);	//插入通用规则的代码表
		    }else{
            	result.append(doc.getDocument(codetype, flag));
		    }
            
		}
	}

	/**
	 * 插入文件的头部节点。<br>
	 *
	 * @param result		结果字符串。 
	 * @return			无。<br>
	 */
	protected void prepareFileHead(StringBuffer result)
	{
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");
		result.append("<title>数据字典文档</title>\n");
		result.append("</head>\n");
		result.append("<body>\n");
	}
	
	/**
	 * 插入文件的尾部节点。<br>
	 *
	 * @param result		结果字符串。 
	 * @return			无。<br>
	 */
	protected void prepareFileTail(StringBuffer result)
	{
		result.append("</body>\n");
		result.append("</html>\n");
	}
	
	/**
	 * 插入通过数据表取值的代码表信息。<br>
	 *
	 * @param result	结果字符串。 
	 * @return		无。<br>
	 */
	protected void prepareFuncTable(StringBuffer result, String tablename, String loadfunc, int flag)
    {
		String warnFontColor = "#FF0000";	//警告字体颜色
		String thBgColor = "#FFFF99";	//表头颜色
		String trBgColor = "#FFFFFF";
		
		if(flag == 0)
		{
			warnFontColor = "#D3D3D3";
			thBgColor = "#696969";
			trBgColor = "#C0C0C0";
		}
		
		// A missing load function adds a warning line and forces the grey header and rows even
		// when flag is 1. For example, flag 1 with an empty loadfunc gives red #FF0000 warning
		// text, header #696969 and rows #C0C0C0.
		if (loadfunc == null || loadfunc.length() < 1) {
			result.append("<font size='10.5pt' color='" + warnFontColor + "'>" +
					"数据字典定义错误，不存在“取值函数”名称。</font>");
			
			thBgColor = "#696969";
			trBgColor = "#C0C0C0";
		}
		
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' " +
				"style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; " +
				"mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: " +
				".5pt solid windowtext;mso-border-insidev:.5pt solid windowtext; " +
				"font-family: 宋体; font-size:10.5pt'>\n");
		
		result.append("<tr bgcolor='" + thBgColor + "' style='font-weight: bold'>\n");
		result.append("<td width='35%' align='center'>数据表名称</td>\n");
		result.append("<td width='65%' align='center'>取值函数</td>\n");
	    result.append("</tr>\n");
	      
        result.append("<tr bgcolor='" + trBgColor + "'>\n");
      
        result.append("<td>");
        result.append(tablename);
        result.append("</td>\n");
      
        result.append("<td>");
        // The load function is written even when it is missing, so the cell then shows an empty
        // string or the text null.
        result.append(loadfunc);
        result.append("</td>\n");
      
        result.append("</tr>\n");
        
        result.append("</table>\n");
    }
}
