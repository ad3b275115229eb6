/*
 * Stand-in for the rensaza framework's StrutsConfig: the running struts configuration, read from the
 * root's WEB-INF/struts/*.xml (named /WEB-INF/struts/x.xml) and the modules' txn-config/*.xml.
 * The first file (by name) that defines a txn code or a form wins.
 */
package cn.rensaza.common.web.config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;

public class StrutsConfig {
	private static final Logger log = TxnLogger.getLogger(StrutsConfig.class.getName());
	private static final String STRUTS_PATH = "/WEB-INF/struts/";
	private static StrutsConfig instance;

	private final String root;
	private final Map<String, StrutsConfigFile> files = new TreeMap<String, StrutsConfigFile>();
	private final Map<String, ActionDefine> actions = new LinkedHashMap<String, ActionDefine>();
	private final Map<String, FormDefine> forms = new LinkedHashMap<String, FormDefine>();

	public static synchronized StrutsConfig getInstance() {
		String root = Config.getRootPath();
		if (instance == null || !Objects.equals(instance.root, root)) {
			instance = new StrutsConfig(root);
		}
		return instance;
	}

	private StrutsConfig(String root) {
		this.root = root;
		readRootFiles();
		readModuleFiles();
		index();
	}

	/** Reads the root's struts files again */
	public synchronized void reload() {
		readRootFiles();
		index();
	}

	/** Reads the modules' struts files again */
	public synchronized void reloadModuleFile() {
		readModuleFiles();
		index();
	}

	private void readRootFiles() {
		files.keySet().removeIf(name -> name.startsWith(STRUTS_PATH));
		File[] list = new File(root + STRUTS_PATH).listFiles((dir, name) -> name.endsWith(".xml"));
		if (list == null) return;
		for (File f : list) {
			String name = STRUTS_PATH + f.getName();
			try (InputStream in = new FileInputStream(f)) {
				files.put(name, new StrutsConfigFile(name, f.lastModified(), in));
			} catch (Exception e) {
				log.warn("解析交易配置文件[" + name + "]时错误", e);
			}
		}
	}

	private void readModuleFiles() {
		files.keySet().removeIf(name -> !name.startsWith(STRUTS_PATH));
		try {
			List<ModuleDataFile> list = ModuleConfig.getInstance().getTxnList();
			if (list == null) return;
			for (ModuleDataFile file : list) {
				try {
					files.put(file.getFileName(), new StrutsConfigFile(file.getFileName(), file.getLoadTime(),
							new ByteArrayInputStream(file.getData())));
				} catch (Exception e) {
					log.warn("解析模块的交易配置文件[" + file.getFileName() + "]时错误", e);
				}
			}
		} catch (Exception e) {
			log.warn("取模块的交易配置文件时错误", e);
		}
	}

	private void index() {
		actions.clear();
		forms.clear();
		for (StrutsConfigFile file : files.values()) {
			for (ActionDefine action : file.getActionList()) actions.putIfAbsent(action.getTxnCode(), action);
			for (FormDefine form : file.getFormList()) forms.putIfAbsent(form.getName(), form);
		}
	}

	/** The action of a txn code, or null */
	public synchronized ActionDefine getActionDefine(String txnCode) {
		return actions.get(txnCode);
	}

	/** The form-bean of a name, or null */
	public synchronized FormDefine getFormDefine(String formName) {
		return forms.get(formName);
	}

	/** All actions, an Iterator of ActionDefine */
	public synchronized Iterator<ActionDefine> getActionList() {
		return new ArrayList<ActionDefine>(actions.values()).iterator();
	}

	public synchronized StrutsFileInfo[] getStrutsFileList() {
		StrutsFileInfo[] list = new StrutsFileInfo[files.size()];
		int i = 0;
		for (StrutsConfigFile file : files.values()) list[i++] = file.getFileInfo();
		return list;
	}
}
