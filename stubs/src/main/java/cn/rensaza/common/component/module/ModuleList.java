/* Stand-in for the rensaza framework's module list: the registry's modules in their order. */
package cn.rensaza.common.component.module;

import java.util.ArrayList;

public class ModuleList {
	private final ArrayList<ModuleFile> list = new ArrayList<>();

	public ArrayList<ModuleFile> getModuleList() {
		return list;
	}
}
