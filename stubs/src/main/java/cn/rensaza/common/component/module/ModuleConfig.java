/*
 * Stand-in for the rensaza framework's ModuleConfig: the module registry
 * WEB-INF/classes/modules/module.xml and the files of its modules.
 * A module file (named relative to the registry's folder, else found as /modules/NAME on the
 * class path) is a jar or a folder holding txn-config/*.xml, dao-config/*.xml and init-data.sql.
 */
package cn.rensaza.common.component.module;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class ModuleConfig {
	private static final Logger log = TxnLogger.getLogger(ModuleConfig.class.getName());
	private static ModuleConfig instance;

	private final String root;
	private ModuleList moduleList;
	private String stamp;

	private ModuleConfig(String root) {
		this.root = root;
		load();
	}

	public static synchronized ModuleConfig getInstance() {
		String root = Config.getRootPath();
		if (instance == null || !String.valueOf(instance.root).equals(String.valueOf(root))) instance = new ModuleConfig(root);
		return instance;
	}

	public ModuleList getModuleList() {
		return moduleList;
	}

	/** The txn-config files of all modules */
	public ArrayList<ModuleDataFile> getTxnList() {
		ArrayList<ModuleDataFile> list = new ArrayList<>();
		for (ModuleFile m : moduleList.getModuleList()) list.addAll(m.txnList);
		return list;
	}

	/** The dao-config files of all modules */
	public ArrayList<ModuleDataFile> getDaoList() {
		ArrayList<ModuleDataFile> list = new ArrayList<>();
		for (ModuleFile m : moduleList.getModuleList()) list.addAll(m.daoList);
		return list;
	}

	public byte[] getTxnFile(String fileName) throws TxnException {
		return find(getTxnList(), fileName);
	}

	public byte[] getDaoFile(String fileName) throws TxnException {
		return find(getDaoList(), fileName);
	}

	/** The init-data.sql of all modules, one after the other */
	public String getInitData() {
		StringBuilder sb = new StringBuilder();
		for (ModuleFile m : moduleList.getModuleList()) {
			if (m.initData.length() == 0) continue;
			sb.append(m.initData);
			if (!m.initData.endsWith("\n")) sb.append('\n');
		}
		return sb.toString();
	}

	/** Reads the registry and the module files again when one changed on disk; true when it did */
	public synchronized boolean reloadModule() {
		if (stamp().equals(stamp)) return false;
		load();
		return true;
	}

	private static byte[] find(ArrayList<ModuleDataFile> list, String fileName) throws TxnException {
		for (ModuleDataFile f : list) {
			if (f.getFileName().equals(fileName)) return f.getData();
		}
		throw new TxnDataException("FILE01:文件不存在", "模块中没有文件[" + fileName + "]");
	}

	private String modulesPath() {
		return root + "/WEB-INF/classes/modules/";
	}

	private void load() {
		stamp = stamp();
		moduleList = new ModuleList();
		File registry = new File(modulesPath() + "module.xml");
		if (!registry.isFile()) return;
		try {
			DataBus data = XmlParser.parserXmlFile(registry.getPath());
			Object o = data.getProperty("module");
			if (!(o instanceof Recordset)) return;
			for (DataBus r : (Recordset) o) {
				ModuleFile m = new ModuleFile(r.getValue("file-name"), r.getValue("module-name"), r.getValue("created-by"),
						r.getValue("build-version"), r.getValue("init-class"));
				moduleList.getModuleList().add(m);
				if (m.getFileName() != null) readModule(m);
			}
		} catch (TxnException | IOException | URISyntaxException e) {
			log.warn("读模块配置[" + registry + "]时错误", e);
		}
	}

	/** Reads the files of a module: a jar or folder by the registry, else on the class path */
	private void readModule(ModuleFile m) throws IOException, URISyntaxException {
		TreeMap<String, byte[]> files = new TreeMap<>();
		File f = new File(modulesPath() + m.getFileName());
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL url = (cl != null ? cl : ModuleConfig.class.getClassLoader()).getResource("modules/" + m.getFileName());
		if (f.isDirectory()) readFolder(f, "", files);
		else if (f.isFile()) readJar(new ZipFile(f), "", files);
		else if (url != null && url.getProtocol().equals("file")) readFolder(new File(url.toURI()), "", files);
		else if (url != null && url.getProtocol().equals("jar")) {
			JarURLConnection c = (JarURLConnection) url.openConnection();
			c.setUseCaches(false);
			readJar(c.getJarFile(), c.getEntryName() + "/", files);
		} else {
			log.info("模块文件[" + m.getFileName() + "]不存在");
			return;
		}
		long now = System.currentTimeMillis();
		for (String name : files.keySet()) {
			ModuleDataFile d = new ModuleDataFile(name, files.get(name), now);
			if (name.startsWith("txn-config/") && name.endsWith(".xml")) m.txnList.add(d);
			else if (name.startsWith("dao-config/") && name.endsWith(".xml")) m.daoList.add(d);
			else if (name.equals("init-data.sql")) m.initData = new String(d.getData(), StandardCharsets.UTF_8);
		}
	}

	private static void readFolder(File dir, String prefix, TreeMap<String, byte[]> files) throws IOException {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File f : list) {
			if (f.isDirectory()) readFolder(f, prefix + f.getName() + "/", files);
			else files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
		}
	}

	private static void readJar(ZipFile zip, String prefix, TreeMap<String, byte[]> files) throws IOException {
		try (zip) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry e = en.nextElement();
				if (e.isDirectory() || !e.getName().startsWith(prefix)) continue;
				try (InputStream in = zip.getInputStream(e)) {
					files.put(e.getName().substring(prefix.length()), in.readAllBytes());
				}
			}
		}
	}

	/** What reloadModule compares: the times and sizes of the registry and the module files on disk */
	private String stamp() {
		StringBuilder sb = new StringBuilder();
		stamp(new File(modulesPath()), sb);
		return sb.toString();
	}

	private static void stamp(File f, StringBuilder sb) {
		sb.append(f.getName()).append(f.lastModified()).append(':').append(f.length()).append(';');
		File[] list = f.listFiles();
		if (list == null) return;
		Arrays.sort(list);
		for (File c : list) {
			if (!c.getName().equals("resource")) stamp(c, sb);
		}
	}
}
