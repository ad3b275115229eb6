/*
 * Static helpers that build paths under the configured project path and load DAO configuration
 * files. getDaoFile turns a bare name into a full path in the DAO directory, loadDaoFile parses
 * that file through TableDefine, and loadDaoFileList does this for every xml file in the
 * directory, collecting one summary record per file; a null result marks a missing project path or
 * name.
 */
package cn.rensaza.console.doc.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.impl.TableDefine;

public class Utils {
	/**
	 * 源码配置文件
	 */
	public static final String CLASS_DESIGN_FILENAME = "/WEB-INF/resource/design/txn-classes.xml";

	/**
	 * A null or empty project path gives null; otherwise "/proj" becomes
	 * "/proj/WEB-INF/resource/design/txn-classes.xml".
	 */
	public static String getClassDesignFile() {
		String projPath = Config.getInstance().getProjectPath();
		if ((projPath == null) || (projPath.length() == 0))
			return null;
		return new StringBuffer().append(projPath).append(CLASS_DESIGN_FILENAME).toString();
	}
	
	/**
	 * 获取DAO配置文件路径
	 * @return String
	 */
	public static String getDaoPath () {
		String projPath = Config.getInstance().getProjectPath();
		// Only null is rejected; an empty project path yields "/WEB-INF/classes/config/dao/" on
		// its own.
		if (projPath == null) return null;
		return new StringBuffer().append(projPath).append("/WEB-INF/classes/config/dao/").toString();
	}

	
	/**
	 * 获取DAO配置文件列表
	 * @return String[]
	 */
	public static String[] getDaoFiles () {
		return FileUtil.getFileList(getDaoPath(), "xml");
	}

	
	/**
	 * 获取DAO配置文件名称
	 * @return String
	 */
	public static String getDaoFile (String fileName) {
		if ((fileName == null) || (fileName.length() == 0)) return null;

		String pathName = getDaoPath();
		if (pathName == null) return null;
		
		// The suffix is added only when absent: "user" and "user.xml" both give the DAO path
		// followed by "user.xml".
		if (fileName.endsWith(".xml") == false) {
			fileName = new StringBuffer().append(fileName).append(".xml").toString();
		}
		
		return new StringBuffer().append(pathName).append(fileName).toString();
	}
	
	public static DataBus loadDaoFile(String fileName, boolean mergeFlag) throws TxnException {
		fileName = getDaoFile(fileName);
		if (fileName == null) return null;
		return TableDefine.parserFile(fileName, mergeFlag);
	}
	
	public static Recordset loadDaoFileList() throws TxnException {
		String[ ] fileList = getDaoFiles();
		if (fileList == null) return null;
		
		Recordset list = new Recordset();
		for (int i = 0; i < fileList.length; i ++) {
			// Each listed name goes back through getDaoFile, and parsing is done with the merge
			// flag set.
			DataBus info = loadDaoFile(fileList[i], true);
			
			String database;
			// A missing database or sort-name value falls back to a fixed default label instead of
			// failing the whole list.
			try {
				database = info.getString("database");
			} catch (Exception e) {
				database = "缺省";
			}
			String sortName;
			try {
				sortName = info.getString("sort-name");
			} catch (Exception e) {
				sortName = "未分类";
			}
			DataBus conf = new DataBus();
			conf.setValue("file-name", fileList[i]);
			conf.setValue("database", database);
			conf.setValue("sort-name", sortName);
			
			// Only the first table-info record is summarised, and its fields are copied only when
			// it is non-null.
			DataBus tableInfo = info.getRecordset("table-info").get(0);
			if (tableInfo != null) {
				conf.setValue("name", tableInfo.getValue("name"));
				conf.setValue("description", tableInfo.getValue("description"));
				conf.setValue("class-name", tableInfo.getValue("class-name"));
			}
			
			list.add(conf);
		}
		return list;
	}
}
