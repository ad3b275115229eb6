/*
 * Builds a new web application directory at webPath. It copies template folders from the running
 * application's root path into it, writes a rensaza-config.xml produced by SystemConfig, and then
 * creates web.xml and weblogic.xml from templates with the application name put in place of
 * "demo". Failures surface as TxnException from the file helpers.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import org.apache.log4j.Logger;

public class WebProject {
	private static Logger log = TxnLogger.getLogger(WebProject.class.getName());
	/**
	 * Paired by index with destModelPath, so the two arrays must stay the same length and order:
	 * entry ii under the root path is copied to entry ii under webPath.
	 */
	private static String srcModelPath[] = {
			"/WEB-INF/lib/",
			"/script/",
			"/WEB-INF/classes/modules/"
	};
	private static String destModelPath[] = {
			"WEB-INF/lib/",
			"script/",
			"/WEB-INF/classes/modules"
	};

	public static void createProject(String appName, String webPath, String svrType, String description) throws TxnException {
		// Makes the path use forward slashes and end in one, so "D:\apps\shop" becomes
		// "D:/apps/shop/" before the relative names are appended.
		webPath = webPath.replace('\\', '/');
		if (!webPath.endsWith("/"))
			webPath = webPath + "/";
		// Template folders are copied before any generated file is written.
		copyModelFile(webPath);
		// 创建配置文件
		SystemConfig config = new SystemConfig(appName, svrType);
		config.save2File(webPath + "WEB-INF/rensaza-config.xml");
		// 创建web.xml和weblogic.xml
		createWebXmlFile(appName, webPath);
		createWeblogicXmlFile(appName, webPath);
	}

	private static void copyModelFile(String webPath) throws TxnException {
		for (int ii = 0; ii < srcModelPath.length; ii++) {
			String srcPath = Config.getRootPath() + srcModelPath[ii];
			String destPath = webPath + destModelPath[ii];
			FileUtil.xcopy(srcPath, destPath);
		}
		// Removes module.xml from the copied modules folder after the copy.
		FileUtil
				.deleteFile(webPath + "/WEB-INF/classes/modules/module.xml");
	}

	private static void createWebXmlFile(String appName, String webPath) throws TxnException {
		log.info("开始生成文件：WEB-INF/web.xml");

		String buffer;
		String fileName = Config.getRootPath() + AppFile.MODELPATH + "web.xml";
		buffer = FileUtil.readFile(fileName, "UTF8");
		// replaceAll treats "demo" as a regular expression and replaces every match, including
		// inside longer words, so with appName "shop" a "demoServlet" becomes "shopServlet".
		buffer = buffer.replaceAll("demo", appName);
		fileName = webPath + "WEB-INF/web.xml";
		FileUtil.saveFile(fileName, buffer, "UTF8");
	}

	private static void createWeblogicXmlFile(String appName, String webPath) throws TxnException {
		log.info("开始生成文件：WEB-INF/weblogic.xml");

		String buffer;
		String fileName = Config.getRootPath() + AppFile.MODELPATH + "weblogic.xml";
		buffer = FileUtil.readFile(fileName, "UTF8");
		buffer = buffer.replaceAll("demo", appName);
		fileName = webPath + "WEB-INF/weblogic.xml";
		FileUtil.saveFile(fileName, buffer, "UTF8");
	}
}
