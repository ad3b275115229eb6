/* Stand-in for the rensaza framework's ModuleDataFile: one file of a module ("txn-config/x.xml"). */
package cn.rensaza.common.component.module;

public class ModuleDataFile {
	private final String fileName;
	private final byte[] data;
	private final long loadTime;

	public ModuleDataFile(String fileName, byte[] data, long loadTime) {
		this.fileName = fileName;
		this.data = data;
		this.loadTime = loadTime;
	}

	/** The name inside the module, e.g. "dao-config/codeindex.xml" */
	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}

	public long getLoadTime() {
		return loadTime;
	}
}
