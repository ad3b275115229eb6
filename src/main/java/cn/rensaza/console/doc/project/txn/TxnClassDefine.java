/*
 * Holds one business class's design data and renders it as an HTML section or as an XML clazz
 * element. The data are its name, a description, a sort name cut from the menu path, a related
 * class name, and its methods keyed by method name. An instance is built either from the first
 * configured step that names the class or from a saved clazz record. addMethod and mergeSetting
 * then fold in further steps and saved records. getMethods gives one sorted view used by the
 * diagram table, the method sections and the XML output, so all three list methods in the same
 * order.
 */
package cn.rensaza.console.doc.project.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TxnClassDefine {

	private String clazzName = null;

	private String description = null;

	private String sortName = null;

	private String relation = null;

	private HashMap methodList = new HashMap();

	public TxnClassDefine(ActionDefine action, StepDefine step) {
		super();
		this.clazzName = step.getBeanName();
		this.description = action.getMenuDescription();
		this.sortName = action.getMenuPath();
		// Keeps only the first path segment, for example "/sys/user/list" becomes "sys/user/list",
		// ptr is 3, giving "sys"; a path without a leading slash is kept whole.
		if ((sortName != null) && (sortName.startsWith("/"))) {
			sortName = sortName.substring(1);
			int ptr = sortName.indexOf("/");
			if (ptr > 0)
				sortName = sortName.substring(0, ptr);
		}

		// Derives the related class name, for example "a.b.txn.TxnUser": pathName "a.b.txn.",
		// subName "User", pathName becomes "a.b.dao.", relation "a.b.dao.UserDao". With no dot,
		// ptr is -1, pathName is empty and subName is the whole name.
		int ptr = clazzName.lastIndexOf(".");
		String pathName = clazzName.substring(0, ptr + 1);
		String subName = clazzName.substring(ptr + 1);
		if (subName.startsWith("Txn"))
			subName = subName.substring(3);
		// The pattern needs a dot on both sides; pathName keeps its trailing dot, so a last
		// package segment "txn" or "service" still matches.
		pathName = pathName.replaceAll("\\.txn\\.", ".dao.");
		pathName = pathName.replaceAll("\\.service\\.", ".dao.");

		relation = new StringBuffer().append(pathName).append(subName).append(
				"Dao").toString();

		// The step that created the class also registers its first method.
		addMethod(action, step);
	}

	public TxnClassDefine(DataBus data) {
		clazzName = data.getValue("class-name");
		description = data.getValue("description");
		sortName = data.getValue("sort-name");
		relation = data.getValue("relation");
		// A record without method entries makes getRecordset throw; the catch leaves methodList
		// empty.
		try {
			Recordset list = data.getRecordset("method");
			for (int ii = 0; ii < list.size(); ii++) {
				DataBus methodInfo = list.get(ii);
				String methodName = methodInfo.getValue("method-name");
				TxnMethodDefine method = new TxnMethodDefine(methodInfo);
				methodList.put(methodName, method);
			}
		} catch (TxnException es) {

		}
	}

	public void addMethod(ActionDefine action, StepDefine step) {
		String methodName = step.getFuncName();
		// A method name seen again adds a reference to the existing entry instead of replacing it.
		TxnMethodDefine method = (TxnMethodDefine) methodList.get(methodName);
		if (method == null) {
			method = new TxnMethodDefine(action, step);
			methodList.put(methodName, method);
		} else {
			method.addReference(action, step);
		}
	}

	public String getClazzName() {
		return clazzName;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public HashMap getMethodList() {
		return methodList;
	}

	public void setMethodList(HashMap methodList) {
		this.methodList = methodList;
	}

	/**
	 * Insertion sort into a new list: each method goes before the first entry that compares
	 * greater, so the result is ascending by TxnMethodDefine.compareTo, and equal methods keep
	 * their iteration order. methodList itself is not reordered.
	 */
	public ArrayList getMethods() {
		ArrayList methods = new ArrayList();
		Iterator iterator = methodList.values().iterator();
		while (iterator.hasNext()) {
			TxnMethodDefine method = (TxnMethodDefine) iterator.next();
			int ii = 0;
			for (ii = 0; ii < methods.size(); ii++) {
				TxnMethodDefine method1 = (TxnMethodDefine) methods.get(ii);
				if (method1.compareTo(method) > 0)
					break;
			}
			methods.add(ii, method);
		}
		return methods;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/**
	 * Sections are appended in a fixed order: heading, description with its diagram table,
	 * attributes, methods, then the tail, which appends nothing.
	 */
	public String getDocument(StrutsConfig txnConfig) throws TxnException {
		StringBuffer result = new StringBuffer();

		prepareHead(result);
		prepareDescription(result);
		prepareAttribute(result);
		prepareMethod(result, txnConfig);

		prepareTail(result);

		return result.toString();
	}

	protected void prepareHead(StringBuffer result) {
		result.append("<p>&nbsp;</p>\n");
		result.append("<p style='font-size:16pt'><b>");
		result.append(clazzName);
		result.append("</b></p>\n");
	}

	protected void prepareTail(StringBuffer result) {
	}

	protected void prepareDescription(StringBuffer result) {
		result.append("<p><b>描述：</b></p>\n");

		result.append("<p style='margin-left:25.0pt;'>业务对象（临时），");
		result.append(description);
		result.append("。<br>\n");
		result
				.append("该类从cn.rensaza.common.txn.TxnService派生<br>\n");
		result.append("相关类：");
		result.append(relation);
		result.append("<br>\n");
		result.append("业务类内容：<br>");
		// The table rows go in order: attribute row, method rows, configuration row, then the
		// closing tag.
		prepareClassDiagramHead(result);
		prepareClassDiagramAttribute(result);
		prepareClassDiagramMethod(result);
		prepareClassDiagramMethod1(result);
		prepareClassDiagramTail(result);
		result.append("</p>\n");
	}

	protected void prepareAttribute(StringBuffer result) {
		result.append("<p><b>属性：</b></p>\n");
		result.append("<p style='text-indent:25.0pt;'>无</p>\n");
	}

	protected void prepareMethod(StringBuffer result, StrutsConfig txnConfig) {
		prepareMethodHead(result);

		ArrayList methods = getMethods();
		for (int num = 0; num < methods.size(); num++) {
			TxnMethodDefine method = (TxnMethodDefine) methods.get(num);
			// num is the method's position in the sorted list.
			result.append(method.getDocument(txnConfig, num));
		}

		prepareMethodTail(result);
	}

	protected void prepareMethodHead(StringBuffer result) {
		result.append("<p><b>方法：</b></p>\n");
	}

	protected void prepareMethodTail(StringBuffer result) {

	}

	protected void prepareClassDiagramHead(StringBuffer result) {
		result
				.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' style='border-collapse:collapse;border:none;mso-border-alt:solid windowtext .5pt; mso-yfti-tbllook:480;mso-padding-alt:0cm 5.4pt 0cm 5.4pt;mso-border-insideh: .5pt solid windowtext;mso-border-insidev:.5pt solid windowtext'>\n");
		result.append("<tr bgcolor=#FFFFCC>\n");
		result.append("<td width='10%'>类型</td>\n");
		result.append("<td width='35%'>名称</td>\n");
		result.append("<td width='55%'>说明</td>\n");
		result.append("</tr>\n");
	}

	protected void prepareClassDiagramTail(StringBuffer result) {
		result.append("</table>\n");
	}

	protected void prepareClassDiagramAttribute(StringBuffer result) {
		result.append("<tr>\n");
		result.append("<td>属性</td>\n");
		result.append("<td>&nbsp;</td>\n");
		result.append("<td>&nbsp;</td>\n");
		result.append("</tr>\n");
	}

	protected void prepareClassDiagramMethod(StringBuffer result) {
		ArrayList methods = getMethods();
		// With no methods, one placeholder row is written. Otherwise the first row's type cell
		// gets a rowspan equal to the method count, so it spans every method row. For example, 3
		// methods give rowspan='3' plus two further rows without a type cell.
		if (methods.size() == 0) {
			result.append("<tr>\n");
			result.append("<td>方法</td>\n");
			result.append("<td>&nbsp;</td>\n");
			result.append("<td>&nbsp;</td>\n");
			result.append("</tr>\n");
		} else {
			result.append("<tr>\n");
			result.append("<td rowspan='");

			result.append(String.valueOf(methods.size()));

			result.append("'>方法</td>\n");
			TxnMethodDefine method = (TxnMethodDefine) methods.get(0);
			result.append("<td>");
			result.append(method.getMethodName());
			result.append("</td>\n");
			result.append("<td>");
			result.append(method.getDescription());
			result.append("</td>\n");
			result.append("</tr>\n");
			for (int ii = 1; ii < methods.size(); ii++) {
				method = (TxnMethodDefine) methods.get(ii);
				result.append("<tr>\n");
				result.append("<td>");
				result.append(method.getMethodName());
				result.append("</td>\n");
				result.append("<td>");
				result.append(method.getDescription());
				result.append("</td>\n");
				result.append("</tr>\n");
			}
		}
	}

	protected void prepareClassDiagramMethod1(StringBuffer result) {
		result.append("<tr>\n");
		result.append("<td>配置</td>\n");
		result.append("<td>&nbsp;</td>\n");
		result.append("<td>&nbsp;</td>\n");
		result.append("</tr>\n");
	}

	/**
	 * Attribute names match what the DataBus constructor and mergeSetting read back. The nested
	 * method records come from each method's createSetting, in sorted order.
	 */
	public String createSetting() {
		StringBuffer result = new StringBuffer();

		result.append("<clazz");
		XmlUtil.addProperty(result, "class-name", clazzName);
		XmlUtil.addProperty(result, "description", description);
		XmlUtil.addProperty(result, "relation", relation);
		XmlUtil.addProperty(result, "sort-name", sortName);
		result.append(">\n");
		ArrayList methods = getMethods();
		for (int num = 0; num < methods.size(); num++) {
			TxnMethodDefine method = (TxnMethodDefine) methods.get(num);
			result.append(method.createSetting());
		}
		result.append("</clazz>\n");

		return result.toString();
	}

	/**
	 * Only non-empty saved values replace the current description, sort name and relation. A saved
	 * method already known is merged, and an unknown one is added. A record with no method entries
	 * throws inside getRecordset, and that exception is ignored.
	 */
	public void mergeSetting(DataBus data) {
		String val = data.getValue("description");
		if ((val != null) && (val.length() != 0))
			description = val;
		val = data.getValue("sort-name");
		if ((val != null) && (val.length() != 0))
			sortName = val;
		val = data.getValue("relation");
		if ((val != null) && (val.length() != 0))
			relation = val;
		try {
			Recordset list = data.getRecordset("method");
			for (int ii = 0; ii < list.size(); ii++) {
				DataBus methodInfo = list.get(ii);
				String methodName = methodInfo.getValue("method-name");
				TxnMethodDefine method = (TxnMethodDefine) methodList
						.get(methodName);
				if (method != null) {
					method.mergeSetting(methodInfo);
				} else {
					method = new TxnMethodDefine(methodInfo);
					methodList.put(methodName, method);
				}
			}
		} catch (TxnException es) {

		}

	}

}
