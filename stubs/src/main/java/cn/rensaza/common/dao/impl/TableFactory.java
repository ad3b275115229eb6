/*
 * Stand-in for the rensaza framework's TableFactory: the DAO tables of the project's DAO folder and of
 * the modules' dao-config/, by file or table name ("x", "x.xml", "dao-config/x.xml"). A project file is
 * read again when it changed on disk; reloadTable / reloadModuleTable drop what was read.
 */
package cn.rensaza.common.dao.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.iface.DaoTable;

public class TableFactory {
	private static TableFactory instance;

	private final String root;
	/** Project tables by file, with the file's time */
	private final Map<String, Entry> tables = new HashMap<>();
	private final Map<String, DaoTable> moduleTables = new HashMap<>();

	private record Entry(DaoTable table, long modified) {
	}

	private TableFactory(String root) {
		this.root = root;
	}

	public static synchronized TableFactory getInstance() {
		String root = Config.getRootPath();
		if (instance == null || !String.valueOf(root).equals(instance.root)) instance = new TableFactory(root);
		return instance;
	}

	/** The table of a DAO file: a module's for "dao-config/..", else the project's, else a module's */
	public synchronized DaoTable getTableConfig(String name) throws TxnException {
		String base = TableDefine.baseName(name);
		if (!name.startsWith("dao-config/")) {
			File file = new File(TableDefine.getDaoPath() + base + ".xml");
			if (file.isFile()) {
				Entry e = tables.get(file.getPath());
				if (e == null || e.modified() != file.lastModified()) {
					e = new Entry(new DaoTable(TableDefine.parserFile(file.getPath(), true)), file.lastModified());
					tables.put(file.getPath(), e);
				}
				return e.table();
			}
		}
		String moduleName = "dao-config/" + base + ".xml";
		DaoTable table = moduleTables.get(moduleName);
		if (table == null) {
			byte[] data;
			try {
				data = ModuleConfig.getInstance().getDaoFile(moduleName);
			} catch (TxnException e) {
				throw new TxnDataException("DAO001:DAO配置文件不存在", "没有表[" + name + "]的DAO配置文件");
			}
			table = new DaoTable(TableDefine.parserTable(data));
			moduleTables.put(moduleName, table);
		}
		return table;
	}

	/** The object that runs the functions of a table's DAO file */
	public BaseTable getTableObject(Object caller, String name) throws TxnException {
		return new BaseTable(getTableConfig(name));
	}

	/** Drops the project's tables read so far */
	public synchronized void reloadTable() {
		tables.clear();
	}

	/** Drops the modules' tables read so far */
	public synchronized void reloadModuleTable() {
		moduleTables.clear();
	}
}
