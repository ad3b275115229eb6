/* Stand-in for the rensaza framework's ModuleFile: one entry of the module registry and what its file holds. */
package cn.rensaza.common.component.module;

import java.util.ArrayList;

public class ModuleFile {
	private final String fileName, moduleName, createdBy, buildVersion, initClass;
	final ArrayList<ModuleDataFile> txnList = new ArrayList<>();
	final ArrayList<ModuleDataFile> daoList = new ArrayList<>();
	String initData = "";

	ModuleFile(String fileName, String moduleName, String createdBy, String buildVersion, String initClass) {
		this.fileName = fileName;
		this.moduleName = moduleName;
		this.createdBy = createdBy;
		this.buildVersion = buildVersion;
		this.initClass = initClass;
	}

	public String getFileName() {
		return fileName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	/** The InitModule class the host starts, or null */
	public String getInitClass() {
		return initClass;
	}
}
