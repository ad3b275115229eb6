/*
 * At module start-up it fills in project files, runs one file sync, and then, only if a root path
 * is set, starts a SyncThread in the background.
 */
package cn.rensaza.console.cvs.init;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.console.cvs.sync.NewProject;
import cn.rensaza.console.cvs.sync.SyncProject;
import cn.rensaza.console.cvs.sync.SyncThread;

import org.apache.log4j.Logger;

/**
 * <p> 接近服务功能:初始化模块</p>
 * 
 * 
 */
public class InitModule implements cn.rensaza.common.component.module.InitModule {
	protected static Logger log = TxnLogger.getLogger(InitModule.class.getName());

	public void initModule() {
		// 创建新工程时补充项目文件
		NewProject.initProject();
		// 同步文件
		new SyncProject().syncFile();
		// 启动文件同步线程
		String rootPath = Config.getRootPath();
		// Without a root path, no background thread is started, but the two steps above have
		// already been called.
		if (rootPath == null)
			return;
		Thread thread = new Thread(new SyncThread());
		thread.start();
	}
}
