/*
 * Renders one DAO table configuration as an HTML fragment. getDocument loads the table
 * configuration into the table field and writes a column table. It then adds an index table and a
 * foreign-key table, each only when entries exist. Primary-key columns come first, in the order of
 * the comma-separated key string, and the other columns follow in configured order under one
 * running row number. Each section uses a head, row and tail method set that must run in that
 * order so its table tag is closed. The helpers read the table field, so one instance documents
 * one table per call and can be reused across calls.
 */
package cn.rensaza.console.doc.project.table;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.dao.iface.DaoColumn;
import cn.rensaza.common.dao.iface.DaoColumnArray;
import cn.rensaza.common.dao.iface.DaoForeignKey;
import cn.rensaza.common.dao.iface.DaoIndex;
import cn.rensaza.common.dao.iface.DaoTable;
import cn.rensaza.common.dao.impl.TableFactory;

import org.apache.log4j.Logger;

/**
* <p>Title: 系统表对象设计文档</p>
* <p>Description: 将数据库访问层的Dao配置文件转换为HTML文档</p>
*/
public class Table2Html {

	/**
	 * 日志对象
	 */
	protected static Logger log = TxnLogger.getLogger(Table2Html.class.getName());

	/**
	 * 数据库表对象
	 */
	private DaoTable table = null;

	/**
	 * 生成表对象的HTML文档
	 * @param index：表对象的序号
	 * @param tableName：表对象名
	 * @return 生成的HTML文档内容
	 * @exception TxnException：执行出错时抛出异常
	 */
	public String getDocument(int index, String tableName) throws TxnException {
		// Kept in the field rather than a local variable because prepareHead reads the table name
		// and description from it.
		table = TableFactory.getInstance().getTableConfig(tableName);

		DaoColumnArray columns = table.getColumns();
		// A table with no columns yields an empty string, so the caller appends nothing for it: no
		// heading, no index table and no reference table.
		if (columns == null || columns.size() < 1) {
			log.info("数据表：" + tableName + " 没有配置字段列表");
			return "";
		}

		// Starts empty so that both key loops run zero times when no primary key is configured.
		String primaryColumns[] = new String[0];
		String primaryKey = table.getPrimaryKeyColumns();
		if (primaryKey != null && primaryKey.length() != 0) {
			// The split is on commas only, so "ID,CODE" gives two names, and these are matched
			// exactly, case included, against column names.
			primaryColumns = primaryKey.split(",");
		}

		StringBuffer result = new StringBuffer();
		prepareHead(index, result);

		// 主键排在其它字段之前
		int fldIndex = 1;
		// Key columns take row numbers 1 to k, and fldIndex carries on into the next loop. For
		// example, with two keys among five columns the keys are rows 1 and 2, and the other three
		// are rows 3 to 5.
		for (int jj = 0; jj < primaryColumns.length; jj++) {
			DaoColumn column = columns.get(primaryColumns[jj]);
			prepareField(fldIndex++, result, column, true);
		}

		// 按配置顺序显示非主键字段
		for (int ii = 0; ii < columns.size(); ii++) {
			DaoColumn column = columns.get(ii);
			boolean primaryFlag = false;
			String columnName = column.getColumnName();
			// Linear scan over the key names; compareTo returning 0 means an exact, case-sensitive
			// match.
			for (int jj = 0; jj < primaryColumns.length; jj++) {
				if (primaryColumns[jj].compareTo(columnName) == 0) {
					primaryFlag = true;
					break;
				}
			}
			// Skips columns that were already written in the key loop, so each column appears
			// once.
			if (primaryFlag) {
				continue;
			}

			prepareField(fldIndex++, result, column, false);
		}

		// The column table is closed here because the index and reference lists are separate
		// tables that follow it.
		prepareTail(result);

		DaoIndex indexs[] = table.getIndexs();
		// The spacer, the label and the index table are written only when at least one index
		// exists. Foreign keys follow the same rule below.
		if (indexs != null && indexs.length > 0) {
			result.append("<p>&nbsp;</p>\n");
			result.append("索引列表：<br>\n");
			prepareIndexHead(result);
			for (int ii = 0; ii < indexs.length; ii++) {
				prepareIndex(ii, result, indexs[ii]);
			}
			prepareIndexTail(result);
		}

		DaoForeignKey foreignKeys[] = table.getForeignKeys();
		if (foreignKeys != null && foreignKeys.length > 0) {
			result.append("<p>&nbsp;</p>\n");
			result.append("引用列表：<br>\n");
			prepareReferenceHead(result);
			for (int ii = 0; ii < foreignKeys.length; ii++) {
				prepareForeignKey(ii, result, foreignKeys[ii]);
			}
			prepareReferenceTail(result);
		}

		return result.toString();
	}

	/**
	 * 生成表配置描述
	 * @param index：表顺序号
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareHead(int index, StringBuffer result) {
		// Produces a heading such as "3、TABLE_NAME：description" for index 3.
		result.append("<H3>");
		result.append(index);
		result.append("、");
		result.append(table.getTableName());
		result.append("：");
		result.append(table.getDescription());
		result.append("</H3>\n");
		// The same table style string is repeated in all three head methods. The column widths,
		// 20/30/25/25, add up to 100%.
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt;");
		result.append(" mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFF99 style='font-family: 宋体; font-size:10.5pt; font-weight: bold'>\n");
		result.append("<td width='20%' align='center'>名称</td>\n");
		result.append("<td width='30%' align='center'>描述</td>\n");
		result.append("<td width='25%' align='center'>类型</td>\n");
		result.append("<td width='25%' align='center'>说明</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * 生成表配置描述尾
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareTail(StringBuffer result) {
		result.append("</table>\n");
	}

	/**
	 * 生成字段配置描述
	 * @param index：字段顺序号
	 * @param result：生成的HTML文档缓存对象
	 * @param column：字段配置
	 * @param primaryFlag：主键标志
	 */
	protected void prepareField(int index, StringBuffer result, DaoColumn column, boolean primaryFlag) {
		// Key rows get a pink background to set them apart from ordinary columns.
		if (primaryFlag) {
			result.append("<tr bgcolor=#FF99CC>\n");
		} else {
			result.append("<tr>\n");
		}
		result.append("<td style='font-family: Times New Roman; font-size:10.5pt'>");
		result.append(column.getColumnName());
		result.append("</td>\n");
		result.append("<td style='font-family: 宋体; font-size:10.5pt'>");
		result.append(column.getDescription());
		result.append("</td>\n");
		result.append("<td style='font-family: Times New Roman; font-size:10.5pt'>");
		result.append(column.getOriType());
		// Builds the type text. For example, VARCHAR with length 20 gives "VARCHAR(20)", and
		// NUMBER with length 12 and fraction 2 gives "NUMBER(12, 2)". A length of 0 shows the type
		// alone, and the fraction is shown only inside a positive length.
		int length = column.getLength();
		if (length > 0) {
			result.append("(");
			result.append(length);
			int fractionLength = column.getFractionLength();
			if (fractionLength > 0) {
				result.append(", ");
				result.append(fractionLength);
			}
			result.append(")");
		}
		result.append("</td>\n");
		result.append("<td style='font-family: 宋体; font-size:10.5pt'>");
		String valueSet = column.getValueSet();
		int valueFrom = column.getValueFrom();
		// valueFrom picks one note. The values 3, 4 and 2 each name the valueSet or the function
		// name in their own sentence, and 5 prints fixed text.
		if (valueFrom == 3) {
			result.append("字段根据序号");
			result.append(valueSet);
			result.append("自动生成<br>");
		} else if (valueFrom == 2) {
			result.append("字段根据方法");
			result.append(column.getFuncName());
			result.append("自动生成<br>");
		} else if (valueFrom == 4) {
			result.append("字段根据业务序号");
			result.append(valueSet);
			result.append("自动生成<br>");
		} else if (valueFrom == 5) {
			result.append("字段是自动生成的唯一值<br>");
		} else if (valueSet != null && valueSet.length() != 0) {
			result.append("取值范围：");
			result.append(valueSet);
			result.append("<br>");
		}
		// The not-null note is added in the same cell after any value note. It sits on a new line
		// only when a note above ended with <br>.
		if (column.getNotNull()) {
			result.append("字段内容不能空");
		}
		result.append("</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * 生成索引配置描述头
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareIndexHead(StringBuffer result) {
		// Five columns with widths 20/20/10/10/40, matching the five cells written by
		// prepareIndex.
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt;");
		result.append(" mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFF99 style='font-family: 宋体; font-size:10.5pt; font-weight: bold'>\n");
		result.append("<td width='20%' align='center'>名称</td>\n");
		result.append("<td width='20%' align='center'>描述</td>\n");
		result.append("<td width='10%' align='center'>Unique</td>\n");
		result.append("<td width='10%' align='center'>Cluster</td>\n");
		result.append("<td width='40%' align='center'>字段列表</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * 生成索引配置描述尾
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareIndexTail(StringBuffer result) {
		result.append("</table>\n");
	}

	/**
	 * 生成索引配置描述
	 * @param id：索引顺序号
	 * @param result：生成的HTML文档缓存对象
	 * @param index：索引配置
	 */
	protected void prepareIndex(int id, StringBuffer result, DaoIndex index) {
		result.append("<tr style='font-family: 宋体; font-size:10.5pt'>\n");
		result.append("<td>");
		result.append(index.getIndexName());
		result.append("</td>\n");
		result.append("<td>");
		// A null description leaves the cell empty instead of printing "null".
		String desc = index.getDescription();
		if (desc != null) {
			result.append(desc);
		}
		result.append("</td>\n");
		result.append("<td>");
		// The Unique cell shows "true" only for indexType 1 and "false" for any other value.
		int indexType = index.getIndexType();
		if (indexType == 1) {
			result.append("true");
		} else {
			result.append("false");
		}
		result.append("</td>\n");
		result.append("<td>");
		// The cluster flag is printed as returned, with no mapping.
		result.append(index.getClusterFlag());
		result.append("</td>\n");
		result.append("<td>");
		result.append(index.getColumnString());
		result.append("</td>\n");

		result.append("</tr>\n");
	}

	/**
	 * 生成引用配置描述头
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareReferenceHead(StringBuffer result) {
		result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt;");
		result.append(" mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFF99 style='font-family: 宋体; font-size:10.5pt; font-weight: bold'>\n");
		result.append("<td width='20%' align='center'>引用表</td>\n");
		result.append("<td width='20%' align='center'>描述</td>\n");
		result.append("<td width='10%' align='center'>类型</td>\n");
		result.append("<td width='10%' align='center'>删除</td>\n");
		result.append("<td width='40%' align='center'>关联关系</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * 生成引用配置描述尾
	 * @param result：生成的HTML文档缓存对象
	 */
	protected void prepareReferenceTail(StringBuffer result) {
		result.append("</table>\n");
	}

	/**
	 * 生成外键配置描述
	 * @param id：外键顺序号
	 * @param result：生成的HTML文档缓存对象
	 * @param foreignKey：外键配置
	 */
	protected void prepareForeignKey(int id, StringBuffer result, DaoForeignKey foreignKey) {
		result.append("<tr style='font-family: 宋体; font-size:10.5pt'>\n");
		result.append("<td>");
		result.append(foreignKey.getForeignName());
		result.append("</td>\n");
		result.append("<td>");
		String desc = foreignKey.getDescription();
		if (desc != null) {
			result.append(desc);
		}
		result.append("</td>\n");
		result.append("<td>");
		// Types 1 and 2 get their own labels. Any other value, including 0, falls to the third
		// label.
		int refType = foreignKey.getForeignType();
		if (refType == 1) {
			result.append("一对一");
		} else if (refType == 2) {
			result.append("一对多");
		} else {
			result.append("多对一");
		}
		result.append("</td>\n");
		result.append("<td>");
		// An onDelete value other than 1, 2 or 3 leaves the delete cell empty.
		int onDelete = foreignKey.getOnDelete();
		if (onDelete == 1) {
			result.append("级联删除");
		} else if (onDelete == 3) {
			result.append("禁止删除");
		} else if (onDelete == 2) {
			result.append("设置为空");
		}
		result.append("</td>\n");
		result.append("<td>");
		// The link text is appended as returned by the foreign-key configuration.
		result.append(foreignKey.getRefrenceLink());
		result.append("</td>\n");
		result.append("</tr>\n");
	}
}
