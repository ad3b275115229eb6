/*
 * Builds an HTML design document for one DAO table from the configuration that TableFactory
 * returns. getDocument loads the table into the shared table field, then calls the section
 * builders in a fixed order, each appending to one StringBuffer: optional page head, class name,
 * description with a summary table, attributes, per-method sections, optional page tail. Every
 * prepare method reads table, so they only work after getDocument has set it. headFlag decides
 * whether the result is a full page or a fragment meant to be joined with others.
 */
package cn.rensaza.console.doc.project.dao;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.iface.DaoConfigFunction;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoFunction;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
 * DaoClass2Html.java
 * <p>Summary     : 实体类文档生成器</p>
 **/
public class DaoClass2Html
{
	protected static Logger log = TxnLogger.getLogger(DaoClass2Html.class.getName());

	protected boolean headFlag = false; /** 是否额外生成头和尾 **/

	/**
	 * Holds the table configuration of the latest getDocument call; each call replaces it, and
	 * every prepare method reads it.
	 */
	private DaoTable table = null;

	/**
	 * 构造函数
	 */
	public DaoClass2Html()
	{

	}

	/**
	 * 是否额外生成头和尾
	 * @return
	 */
	public boolean isHeadFlag()
	{
		return headFlag;
	}

	/**
	 * 设置是否额外生成头和尾
	 * @param headFlag
	 */
	public void setHeadFlag(boolean headFlag)
	{
		this.headFlag = headFlag;
	}

	/**
	 * 得到指定表的文档
	 * @param tableName 表名
	 * @return 文档，表没有配置方法时为空串
	 */
	public String getDocument(String tableName) throws TxnException
	{
		log.info("生成表的文档：" + tableName);

		StringBuffer result = new StringBuffer();

		// 生成表的文档
		table = TableFactory.getInstance().getTableConfig(tableName);
		// A null function list ends here with an empty string and no page wrapper, which also
		// keeps the later toArray calls in prepareMethod and prepareClassDiagramMethod1 from
		// running on null.
		if(table.getFunctions() == null)
		{
			log.info("数据表：" + tableName + " 没有配置方法");
			return "";
		}

		// The head and tail wrappers must surround the sections, and each section appends to the
		// same buffer in reading order.
		this.prepareFileHead(result);

		this.prepareHead(result);

		this.prepareDescription(result);

		this.prepareAttribute(result);

		this.prepareMethod(result);

		this.prepareFileTail(result);

		return result.toString();
	}

	/**
	 * 文档的头部
	 */
	protected void prepareFileHead(StringBuffer result)
	{
		// With headFlag false nothing is written, so the output is a fragment; DaoClass2Htmls
		// relies on this default when it joins several tables into one page.
		if(headFlag)
		{
			result.append("<html>\n");
			result.append("<head>\n");
			result.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");

			result.append("<title>数据表[");
			result.append(table.getTableName());
			result.append("]的设计文档</title>\n");

			result.append("</head>\n");

			result.append("<body>\n");
		}
	}

	/**
	 * 文档的尾部
	 */
	protected void prepareFileTail(StringBuffer result)
	{
		if(headFlag)
		{
			result.append("</body>\n");
			result.append("</html>\n");
		}
	}

	/**
	 * 文档的头部
	 * @param result
	 */
	protected void prepareHead(StringBuffer result)
	{
		result.append("<p>&nbsp;</p>\n");

		// 类名
		result.append("<p style='font-size:16pt'><b>");
		result.append(table.getClassName());
		result.append("</b></p>\n");
	}

	/**
	 * 文档的描述部分
	 * @param result
	 */
	protected void prepareDescription(StringBuffer result)
	{
		// 描述
		result.append("<p><b>描述：</b></p>\n");
		result.append("<p style='margin-left:25.0pt;'>");

		// 增加数据表描述
		result.append("持久层对象，操作");
		String desc = table.getDescription();
		result.append(desc);
		// Adds the word for table only when the description lacks it, so "用户" and "用户表" both give
		// "用户表的实体类".
		if(!desc.endsWith("表"))
		{
			result.append("表");
		}
		result.append("的实体类。<br>\n");

		result.append("该类从cn.rensaza.common.dao.BaseTable派生<br>\n");

		// 对应的数据表
		result.append("对应数据表：");
		result.append(table.getTableName());
		result.append("<br>\n");

		// 外键关联的数据表
		result.append("相关数据表：");
		DaoForeignKey[] fkey = table.getForeignKeys();
		if(fkey == null || fkey.length == 0)
		{
			result.append("无");
		}
		else
		{
			// The separator goes before every name but the first, so foreign names A and B give
			// "A; B".
			for(int ii = 0; ii < fkey.length; ii++)
				result.append(ii == 0 ? "" : "; ").append(fkey[ii].getForeignName());
		}
		result.append("<br>\n");

		result.append("实体类内容：<br>");

		// 实体类图头部
		this.prepareClassDiagramHead(result);

		// 实体类图的属性行
		this.prepareClassDiagramAttribute(result);

		// 实体类图的方法行
		this.prepareClassDiagramMethod(result);

		// 实体类图的各个函数
		this.prepareClassDiagramMethod1(result);

		// 实体类图尾部
		this.prepareClassDiagramTail(result);

		// Closes the paragraph opened for the description after the class diagram table, so the
		// table sits inside that paragraph.
		result.append("</p>\n");
	}

	/**
	 * 文档的属性部分
	 * @param result
	 */
	protected void prepareAttribute(StringBuffer result)
	{
		// 属性
		result.append("<p><b>属性：</b></p>\n");
		// The attribute section is fixed text and does not read the table.
		result.append("<p style='text-indent:25.0pt;'>无</p>\n");
	}

	/**
	 * 文档的方法部分
	 * @param result
	 */
	protected void prepareMethod(StringBuffer result)
	{
		this.prepareMethodHead(result);

		// The index passed on is the position in the full function list, so skipped non-config
		// functions leave gaps: for [config, plain, config] the two sections get 0 and 2.
		DaoFunction[] functions = table.getFunctions().toArray();
		for(int ii = 0; ii < functions.length; ii++)
		{
			// 只为配置类型的函数生成文档
			if(functions[ii] instanceof DaoConfigFunction)
			{
				DaoMethod2Html method = new DaoMethod2Html((DaoConfigFunction)functions[ii], ii);

				// 增加方法文档
				result.append(method.getDocument());
			}
		}

		this.prepareMethodTail(result);
	}

	protected void prepareMethodHead(StringBuffer result)
	{
		// 方法
		result.append("<p><b>方法：</b></p>\n");
	}

	protected void prepareMethodTail(StringBuffer result)
	{

	}

	/**
	 * 文档的实体类图头部
	 * @param result
	 */
	protected void prepareClassDiagramHead(StringBuffer result)
	{
		// Opens the summary table with a header row of three columns sized 10, 35 and 55 percent;
		// prepareClassDiagramTail closes it, so the row methods must run between the two.
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");

		result.append("<tr bgcolor=#FFFFCC>\n");

		result.append("<td width='10%'>类型</td>\n");

		result.append("<td width='35%'>名称</td>\n");

		result.append("<td width='55%'>说明</td>\n");

		result.append("</tr>\n");
	}

	/**
	 * 文档的实体类图尾部
	 * @param result
	 */
	protected void prepareClassDiagramTail(StringBuffer result)
	{
		result.append("</table>\n");
	}

	/**
	 * 文档的实体类图的属性行
	 * @param result
	 */
	protected void prepareClassDiagramAttribute(StringBuffer result)
	{
		result.append("<tr>\n");

		result.append("<td>属性</td>\n");

		result.append("<td>&nbsp;</td>\n");

		result.append("<td>&nbsp;</td>\n");

		result.append("</tr>\n");
	}

	/**
	 * 文档的实体类图的方法行
	 * @param result
	 */
	protected void prepareClassDiagramMethod(StringBuffer result)
	{
		result.append("<tr>\n");

		result.append("<td>方法</td>\n");

		result.append("<td>&nbsp;</td>\n");

		result.append("<td>&nbsp;</td>\n");

		result.append("</tr>\n");
	}

	/**
	 * 文档的实体类图中每个函数一行
	 * @param result
	 */
	protected void prepareClassDiagramMethod1(StringBuffer result)
	{
		DaoFunction[] functions = table.getFunctions().toArray();
		// An empty function list still yields one row reading 无 in place of the function rows.
		if(functions == null || functions.length == 0)
		{
			result.append("<tr>\n");

			result.append("<td>无</td>\n");

			result.append("<td>&nbsp;</td>\n");

			result.append("<td>&nbsp;</td>\n");

			result.append("</tr>\n");

			return ;
		}

		// Unlike prepareMethod, this lists every function, config or not, labelled 配置 or 方法 in the
		// first column.
		for(int ii = 0; ii < functions.length; ii++)
		{
			result.append("<tr>\n");

			result.append("<td>");
			if(functions[ii] instanceof DaoConfigFunction)
			{
				result.append("配置");
			}
			else
			{
				result.append("方法");
			}
			result.append("</td>\n");

			result.append("<td>");
			result.append(functions[ii].getFuncName());
			result.append("</td>\n");

			result.append("<td>");
			result.append(functions[ii].getDescription());
			result.append("</td>\n");

			result.append("</tr>\n");
		}
	}
}
