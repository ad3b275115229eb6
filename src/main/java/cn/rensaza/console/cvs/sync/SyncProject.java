/*
 * Mirrors a project's configuration into the root directory. syncFile takes both paths from Config
 * and returns early when there is no project path or both resolve to one directory. Otherwise it
 * hands each SYNC_PATHS entry to syncPath. syncPath recurses through directories, skipping entries
 * named CVS, and passes each regular file with its matching root path to MD5.syncFile; a source
 * that is neither a file nor a directory is ignored.
 */
package cn.rensaza.console.cvs.sync;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.security.MD5;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * <p> 接近服务功能:同步项目配置文件</p>
 * 把项目目录下的配置文件(WEB-INF/struts/、WEB-INF/classes/config/、WEB-INF/rensaza-menu.xml)
 * 在根目录下缺失或不同时复制到根目录的相同位置
 */
public class SyncProject {
	protected static Logger log = TxnLogger.getLogger(SyncProject.class.getName());
	private static final String[] SYNC_PATHS = {
			"/WEB-INF/struts",
			"/WEB-INF/classes/config",
			"/WEB-INF/rensaza-menu.xml"
	};

	public void syncFile() {
		// 未配置项目路径或项目路径就是根路径时退出
		String projPath = Config.getInstance().getProjectPath();
		String rootPath = Config.getRootPath();
		if (projPath == null || projPath.length() == 0 || rootPath == null)
			return;
		// Drops one trailing slash, because each SYNC_PATHS entry starts with "/": "/p/" joined
		// with "/WEB-INF/struts" gives "/p/WEB-INF/struts" rather than "/p//WEB-INF/struts".
		if (projPath.endsWith("/"))
			projPath = projPath.substring(0, projPath.length() - 1);
		// Comparing normalized absolute paths also catches one directory written two ways, such as
		// relative against absolute or with "./" segments.
		if (new File(projPath).toPath().toAbsolutePath().normalize()
				.equals(new File(rootPath).toPath().toAbsolutePath().normalize()))
			return;
		for (int ii = 0; ii < SYNC_PATHS.length; ii++)
			syncPath(projPath + SYNC_PATHS[ii], rootPath + SYNC_PATHS[ii]);
	}

	// 同步文件,递归子目录(排除源代码管理目录)
	private void syncPath(String srcPath, String destPath) {
		File fp = new File(srcPath);
		if (fp.isFile()) {
			MD5.syncFile(srcPath, destPath);
		} else if (fp.isDirectory()) {
			String fileList[] = fp.list();
			for (int ii = 0; ii < fileList.length; ii++) {
				if (fileList[ii].compareTo("CVS") == 0)
					continue;
				syncPath(srcPath + "/" + fileList[ii], destPath + "/" + fileList[ii]);
			}
		}
	}
}
