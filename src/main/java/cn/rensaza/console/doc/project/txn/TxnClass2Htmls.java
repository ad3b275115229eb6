/*
 * Collects the business classes named by configured action steps, merges them with a saved XML
 * design file, writes that file back, and can render every collected class into one HTML design
 * document. The constructor does all the collecting: it fills clazzList from each action's steps,
 * merges the saved settings, then saves them again. clazzList, keyed by class name, is the state
 * shared by createDocument, createSetting and getClassDefine. createDocument reads only what the
 * constructor gathered, so it adds nothing new.
 */
package cn.rensaza.console.doc.project.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.component.xml.XmlUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.console.doc.util.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class TxnClass2Htmls {

	// 定义日志输出对象
	protected static Logger log = TxnLogger.getLogger(TxnClass2Htmls.class
			.getName());

	/**
	 * The shared action configuration; createDocument passes it on to each class's getDocument.
	 */
	StrutsConfig txnConfig = null;

	/**
	 * Maps class name to its TxnClassDefine; HashMap iteration order decides the order of classes
	 * in both the HTML and the XML output.
	 */
	private HashMap clazzList = new HashMap();

	/**
	 * When false, steps whose bean class is in the cn.rensaza.common or cn.rensaza.console
	 * packages are skipped.
	 */
	private boolean loadAllFlag = false;

	public TxnClass2Htmls(boolean loadAllFlag) {
		this.loadAllFlag = loadAllFlag;
		txnConfig = StrutsConfig.getInstance();
		Iterator actionList = txnConfig.getActionList();
		while (actionList.hasNext()) {
			ActionDefine action = (ActionDefine) actionList.next();
			StepDefine[] stepList = action.getStepList();
			if (stepList != null)
				for (int ii = 0; ii < stepList.length; ii++) {
					addStep(action, stepList[ii]);
				}
		}
		// Merging runs before saving, so descriptions and classes stored only in the file survive
		// being written again.
		try {
			mergeSetting();
		} catch (TxnException es) {
			// 配置文件不存在时继续生成，其他错误则放弃保存
			if (es.getErrCode().compareTo("FILE01") != 0) {
				// Returning here skips createSetting, so the file on disk is not overwritten after
				// a failed merge.
				log.warn("合并配置信息错误", es);
				return;
			}
		}

		try {
			createSetting();
		} catch (TxnException es) {
			log.error("保存业务类的配置文件时错误", es);
		}
	}

	private void addStep(ActionDefine action, StepDefine step) {
		String clazzName = step.getBeanName();
		// A step with no bean name, or with no function name below, adds nothing.
		if ((clazzName == null) || (clazzName.length() == 0)) {
			return;
		}
		if (!this.loadAllFlag) {
			if (clazzName.startsWith("cn.rensaza.common"))
				return;
			if (clazzName.startsWith("cn.rensaza.console"))
				return;
		}
		String method = step.getFuncName();
		if ((method == null) || (method.length() == 0)) {
			return;
		}
		// The first step for a class creates its definition; later steps for the same class go to
		// addMethod, which either adds a method or adds a reference to one.
		TxnClassDefine txn = (TxnClassDefine) clazzList.get(clazzName);
		if (txn == null) {
			txn = new TxnClassDefine(action, step);
			clazzList.put(clazzName, txn);
		} else {
			txn.addMethod(action, step);
		}
	}

	/**
	 * Each class's section comes from TxnClassDefine.getDocument, placed between the page head and
	 * tail.
	 */
	public void createDocument(String htmlFile) throws TxnException {
		StringBuffer result = new StringBuffer();

		// 输出文件头
		prepareFileHead(result);

		Iterator cls = clazzList.values().iterator();
		while (cls.hasNext()) {
			TxnClassDefine txn = (TxnClassDefine) cls.next();
			result.append(txn.getDocument(txnConfig));
		}

		// 输出文件尾
		prepareFileTail(result);

		// 保存文件
		FileUtil.saveFile(htmlFile, result.toString());
	}

	/**
	 * The head declares a GBK charset for the page.
	 */
	protected void prepareFileHead(StringBuffer result) {
		result.append("<html>\n");

		result.append("<head>\n");
		result
				.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");
		result.append("<title>业务类的设计文档</title>\n");
		result.append("</head>\n");

		result.append("<body>\n");
	}

	protected void prepareFileTail(StringBuffer result) {
		result.append("</body>\n");
		result.append("</html>\n");
	}

	/**
	 * Writes UTF-8 XML to the same design file that mergeSetting reads, with one clazz element per
	 * collected class.
	 */
	protected void createSetting() throws TxnException {
		StringBuffer result = new StringBuffer();
		XmlUtil.prepareXmlHead(result, "UTF-8");
		result.append("<!DOCTYPE classes SYSTEM \"rensaza-class.dtd\">\n");
		result.append("<classes>\n");
		Iterator cls = clazzList.values().iterator();
		while (cls.hasNext()) {
			TxnClassDefine txn = (TxnClassDefine) cls.next();
			result.append(txn.createSetting());
		}
		result.append("</classes>\n");
		FileUtil.saveFile(Utils.getClassDesignFile(), result.toString(),
				"UTF-8");
	}

	/* 将配置文件中数据与现有内容合并 */
	public void mergeSetting() throws TxnException {
		DataBus data = XmlParser.parserXmlFile(Utils.getClassDesignFile(),
				"/modules/resource/rensaza-class.dtd");
		Recordset list = null;
		// A parsed file with no clazz records makes getRecordset throw; that is treated as nothing
		// to merge.
		try {
			list = data.getRecordset("clazz");
		} catch (TxnException es) {
			return;
		}
		for (int ii = 0; ii < list.size(); ii++) {
			DataBus clazzInfo = list.get(ii);
			String clazzName = clazzInfo.getValue("class-name");
			TxnClassDefine clazz = (TxnClassDefine) clazzList.get(clazzName);
			// A class found only in the file is added, so it is written back on the next save.
			if (clazz != null)
				clazz.mergeSetting(clazzInfo);
			else {
				clazz = new TxnClassDefine(clazzInfo);
				clazzList.put(clazzName, clazz);
			}
		}
	}

	public TxnClassDefine getClassDefine(String clazzName) {
		return (TxnClassDefine) clazzList.get(clazzName);
	}

}
