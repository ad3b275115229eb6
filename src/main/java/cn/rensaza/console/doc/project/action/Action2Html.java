/*
 * Builds one HTML page that lists, as a table, the transaction actions that StrutsConfig returns.
 * loadConfig copies those actions into an ActionArray and sorts them. createDocument then writes
 * the page head, one row per stored action and the tail into a StringBuffer, and saves the result
 * to the given file. loadConfig has to run first, because createDocument only walks what the array
 * already holds; with nothing loaded, the page has just the header row.
 */
package cn.rensaza.console.doc.project.action;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.console.doc.project.txn.TxnClass2Htmls;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 交易的HTML文档类。<br>
 * <br>
 */
public class Action2Html
{
	
	protected static Logger log = TxnLogger.getLogger(TxnClass2Htmls.class.getName());
	  
	// 交易配置数组
	private ActionArray actionList = new ActionArray();

	/**
	 * 加载交易配置并按交易码排序。
	 */
	public void loadConfig()
	{
		StrutsConfig txnConfig = StrutsConfig.getInstance();
		
		Iterator actions = txnConfig.getActionList();
		while (actions.hasNext()) {
			ActionDefine action = (ActionDefine)actions.next();
			actionList.add(action);
		}
		// ActionArray.compare orders actions by transaction code with String.compareTo, so codes
		// sort by character, not by number: "A10" comes before "A9" because '1' is less than '9'.
		actionList.sort();
	}
	
	/**
	 * 创建交易的HTML文档。<br>
	 *
	 * @param htmlFile		文档文件的名字。
	 */
	public void createDocument(String htmlFile) throws TxnException
	{
		StringBuffer result = new StringBuffer();

		// 准备文件头部
		prepareFileHead(result);
		
		// Rows are written in the array's current order, which is the sorted order only when
		// loadConfig ran before this call.
		for (int ii=0; ii<actionList.size(); ii++) {
			ActionDefine action = actionList.get(ii);
			
			prepareFileAction(result, action);
		}
		
		// 准备文件尾部
		prepareFileTail(result);
		
	    // The file is written only after the whole page is built, so an exception while building
	    // leaves any existing file untouched.
	    FileUtil.saveFile(htmlFile, result.toString());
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
		result.append("<title>交易列表</title>\n");
		result.append("</head>\n");
		result.append("<body>\n");
		result.append("<H2>系统交易列表</H2>\n");
		
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' " +
				"style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		
		// These seven header cells fix the column order. prepareFileAction must append its cells
		// in the same order (code, description, input page, check type, transaction type, reentry,
		// log flag), or values land under the wrong heading.
		result.append("<tr bgcolor=#FFFFCC style='font-family: 宋体; font-size:10.5pt'>\n");
		result.append("<td width='10%'>交易码</td>\n");
		result.append("<td width='30%'>描述</td>\n");
		result.append("<td width='20%'>输入页面</td>\n");
	      
		result.append("<td width='10%'>授权类型</td>\n");
		result.append("<td width='10%'>类型</td>\n");
		result.append("<td width='10%'>重入</td>\n");
		result.append("<td width='10%'>日志</td>\n");
		
	    result.append("</tr>\n");
	}
	
	/**
	 * 插入文件的尾部节点。<br>
	 *
	 * @param result		结果字符串。 
	 * @return			无。<br>
	 */
	protected void prepareFileTail(StringBuffer result)
	{
      // Closes the table opened in prepareFileHead, along with body and html; the two methods must
      // stay paired.
      result.append("</table>\n");
		result.append("</body>\n");
		result.append("</html>\n");
	}

	/**
	 * 插入文件的交易节点。<br>
	 * @param result		结果字符串。 
	 * @param action		交易描述。
	 * @return			无。<br>
	 */
	protected void prepareFileAction(StringBuffer result, ActionDefine action)
	{
		// Values are appended as the getters return them, and a null from any getter shows as the
		// text null, as StringBuffer.append does.
		result.append("<tr>\n");
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getTxnCode());
        result.append("</td>\n");
        result.append("  <td style='font-family: 宋体; font-size:10.5pt'>");
        result.append(action.getDescription());
        result.append("</td>\n");
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getInputPage());
        result.append("</td>\n");
        
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getCheckType());
        result.append("</td>\n");
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getTxnType());
        result.append("</td>\n");
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getReentry());
        result.append("</td>\n");
        result.append("  <td style='font-family: Times New Roman; font-size:10.5pt'>");
        result.append(action.getLogFlag());
        result.append("</td>\n");
        result.append("</tr>\n");
	}
}
