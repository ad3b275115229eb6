/* Stand-in for the rensaza framework's InitModule: what the host calls when it starts a module. */
package cn.rensaza.common.component.module;

public interface InitModule {
	void initModule();
}
