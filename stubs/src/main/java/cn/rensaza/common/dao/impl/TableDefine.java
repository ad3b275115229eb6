/*
 * Stand-in for the rensaza framework's TableDefine: reads DAO files (rensaza-database.dtd) into a DataBus.
 * A file whose "default-config" names a file of the DAO folder's default/ takes over what it lacks from it:
 * root fields, table-info and primary-key when absent, and the columns, indexes, foreign keys and
 * functions whose key (name, foreign-table, func-name) it does not have, after its own.
 */
package cn.rensaza.common.dao.impl;

import java.io.File;
import java.util.Map;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class TableDefine {
	public static final String DTD_FILE = "/cn/rensaza/common/resource/rensaza-database.dtd";
	public static final String DEFAULT_DTD_FILE = "/cn/rensaza/common/resource/default-database.dtd";

	/** Parses a DAO file; with mergeFlag the default file it names is merged in. FILE01 when missing */
	public static DataBus parserFile(String fileName, boolean mergeFlag) throws TxnException {
		XmlDriver driver = new XmlDriver();
		driver.parser(fileName, DTD_FILE);
		DataBus data = driver.getData();
		String def = data.getValue("default-config");
		if (mergeFlag && def != null && def.length() > 0 && !def.equals("no")) {
			String dir = new File(FileUtil.getFullName(fileName)).getParent() + "/default/";
			merge(data, parse(dir + def + ".xml"));
		}
		return data;
	}

	/** Parses the bytes of a DAO file (of a module) */
	public static DataBus parserTable(byte[] bytes) throws TxnException {
		XmlDriver driver = new XmlDriver();
		driver.parser(bytes, DTD_FILE);
		return driver.getData();
	}

	/** The DAO file of a table: the modules' dao-config/NAME.xml, else the project's NAME.xml */
	public static DataBus parserTable(String tableName, boolean mergeFlag) throws TxnException {
		String name = baseName(tableName);
		try {
			return parserTable(ModuleConfig.getInstance().getDaoFile("dao-config/" + name + ".xml"));
		} catch (TxnException e) {
			return parserFile(getDaoPath() + name + ".xml", mergeFlag);
		}
	}

	/** The default file NAME of the project's DAO folder, merged into data when data is not null */
	public static DataBus parseDefaultTableFile(DataBus data, String name) throws TxnException {
		DataBus def = parse(getDaoPath() + "default/" + baseName(name) + ".xml");
		if (data == null) return def;
		merge(data, def);
		return data;
	}

	/** The project's DAO folder, ending with '/' */
	public static String getDaoPath() {
		String path = Config.getInstance().getProjectPath();
		return (path == null ? Config.getRootPath() + "/" : path) + "WEB-INF/classes/config/dao/";
	}

	/** A name without "dao-config/" and ".xml" */
	static String baseName(String name) {
		if (name.startsWith("dao-config/")) name = name.substring(11);
		return name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
	}

	private static DataBus parse(String fileName) throws TxnException {
		XmlDriver driver = new XmlDriver();
		driver.parser(fileName, DEFAULT_DTD_FILE);
		return driver.getData();
	}

	private static void merge(DataBus data, DataBus def) {
		for (Map.Entry<String, Object> e : def.entrySet()) {
			String name = e.getKey();
			if (e.getValue() instanceof String) {
				if (data.getProperty(name) == null) data.setValue(name, (String) e.getValue());
				continue;
			}
			Recordset own = data.getProperty(name) instanceof Recordset ? (Recordset) data.getProperty(name) : null;
			String key = name.equals("function") ? "func-name" : name.equals("foreign-key") ? "foreign-table"
				: name.equals("column") || name.equals("index") ? "name" : null;
			for (DataBus r : (Recordset) e.getValue()) {
				if (own == null || key != null && own.filter(key, r.getValue(key)).isEmpty()) data.addRecord(name, r);
			}
		}
	}
}
