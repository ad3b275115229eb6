/*
 * Fills the configured project directory from templates under the root path's new-project
 * resources. The steps run in a fixed order: DTD resources are synced, project files are copied
 * only where missing, runtime templates are synced into the root path, resource templates are
 * copied to the resource path, and then an Eclipse project is created. Nothing runs unless both a
 * project path and a root path are set. Errors are logged rather than thrown.
 */
package cn.rensaza.console.cvs.sync;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.security.MD5;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.console.app.txn.Eclipse;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * <p> 接近服务功能:创建新的项目信息</p>
 * 
 * 
 */
public class NewProject {
	protected static Logger log = TxnLogger.getLogger(NewProject.class.getName());

	public static void initProject() {
		// 未配置项目路径或根路径时退出
		String projPath = Config.getInstance().getProjectPath();
		if (projPath == null || projPath.length() == 0)
			return;
		String rootPath = Config.getRootPath();
		if (rootPath == null)
			return;
		// 同步项目文件
		initResourceFile();
		createProjectFile();
		createRuntimeFile();
		createResourceFile();
		createEclipseFile();
	}

	protected static void createProjectFile() {
		String rootPath = Config.getRootPath();
		String projPath = Config.getInstance().getProjectPath();
		// Drops one trailing slash so the "/name" segments added during recursion do not produce
		// "//".
		if (projPath.endsWith("/"))
			projPath = projPath.substring(0, projPath.length() - 1);

		String srcPath = rootPath + "/WEB-INF/classes/modules/resource/new-project/project";
		File fp = new File(srcPath);
		// Only logs; the walk still runs and returns at once if the directory is missing.
		if (!fp.exists() || !fp.isDirectory())
			log.error("目录[" + srcPath + "]不存在");
		syncProjectPath(srcPath, rootPath, projPath);
	}

	// 项目中不存在的文件，优先从根目录复制，否则从模板复制
	public static void syncProjectPath(String srcPath, String rootPath, String projPath) {
		// Walks three parallel paths in step. For template entry "a.txt" it compares
		// template/a.txt, root/a.txt and proj/a.txt. An existing project file is never
		// overwritten.
		File fp = new File(srcPath);
		if (!fp.exists())
			return;
		if (fp.isFile()) {
			File pfn = new File(projPath);
			if (pfn.exists())
				return;
			File rfn = new File(rootPath);
			if (rfn.exists()) {
				try {
					FileUtil.copy(rootPath, projPath);
				} catch (Exception e) {
					// Copy failures are logged at info level and the walk continues with the other
					// entries.
					log.info("复制文件[" + rootPath + "] ==> [" + projPath + "]时错误");
				}
			} else {
				try {
					FileUtil.copy(srcPath, projPath);
				} catch (Exception e) {
					log.info("复制文件[" + srcPath + "] ==> [" + projPath + "]时错误");
				}
			}
		} else if (fp.isDirectory()) {
			// Directories are only walked here; nothing in this branch creates them.
			String fileList[] = fp.list();
			for (int ii = 0; ii < fileList.length; ii++) {
				String path = "/" + fileList[ii];
				syncProjectPath(srcPath + path, rootPath + path, projPath + path);
			}
		}
	}

	// 同步运行目录文件
	protected static void createRuntimeFile() {
		String rootPath = Config.getRootPath();
		if (rootPath == null)
			return;
		String srcPath = rootPath + "/WEB-INF/classes/modules/resource/new-project/runtime";
		File fp = new File(srcPath);
		if (!fp.exists() || !fp.isDirectory())
			log.error("目录[" + srcPath + "]不存在");
		// The destination is the root path itself, so runtime templates are mirrored into the
		// running application.
		syncRuntimeFile(srcPath, rootPath);
	}

	protected static void syncRuntimeFile(String srcPath, String destPath) {
		File fp = new File(srcPath);
		if (!fp.exists())
			return;
		if (fp.isFile()) {
			// Each file is passed to MD5.syncFile, with the template as source and the root copy
			// as target.
			MD5.syncFile(srcPath, destPath);
		} else if (fp.isDirectory()) {
			String fileList[] = fp.list();
			for (int ii = 0; ii < fileList.length; ii++) {
				String path = "/" + fileList[ii];
				syncRuntimeFile(srcPath + path, destPath + path);
			}
		}
	}

	protected static void createResourceFile() {
		String rootPath = Config.getRootPath();
		if (rootPath == null)
			return;
		String srcPath = rootPath + "/WEB-INF/classes/modules/resource/new-project/resource";
		File fp = new File(srcPath);
		if (!fp.exists() || !fp.isDirectory())
			log.error("目录[" + srcPath + "]不存在");

		// With no resource path set, nothing is copied, though a missing template directory has
		// already been logged above.
		String resourcePath = Config.getInstance().getResourcePath();
		if (resourcePath == null || resourcePath.length() == 0)
			return;
		try {
			FileUtil.xcopy(srcPath, resourcePath, false);
		} catch (TxnException e) {
			log.error("复制目录[" + srcPath + "] ==> [" + resourcePath + "]时错误");
		}
	}

	// 将DTD文件同步到项目目录
	protected static void initResourceFile() {
		String clazzName = null;
		String fileName = null;
		String rootPath = Config.getRootPath();
		String projPath = Config.getInstance().getProjectPath();
		// compareTo returning 0 means the two strings are equal; when the project is the running
		// root, the DTD sync is skipped.
		if (projPath.compareTo(rootPath) == 0)
			return;
		fileName = projPath + "/WEB-INF/rensaza-config.dtd";
		clazzName = "/cn/rensaza/common/resource/rensaza-config.dtd";
		// Five DTD resources are each synced from a classpath-style path to a fixed location under
		// the project.
		MD5.syncFile(clazzName, fileName);
		fileName = projPath + "/WEB-INF/rensaza-menu.dtd";
		clazzName = "/cn/rensaza/common/resource/rensaza-menu.dtd";
		MD5.syncFile(clazzName, fileName);
		fileName = projPath + "/WEB-INF/struts/rensaza-struts.dtd";
		clazzName = "/cn/rensaza/common/resource/rensaza-struts.dtd";
		MD5.syncFile(clazzName, fileName);
		fileName = projPath + "/WEB-INF/classes/config/dao/rensaza-database.dtd";
		clazzName = "/cn/rensaza/common/resource/rensaza-database.dtd";
		MD5.syncFile(clazzName, fileName);
		fileName = projPath + "/WEB-INF/classes/config/dao/default/default-database.dtd";
		clazzName = "/cn/rensaza/common/resource/default-database.dtd";
		MD5.syncFile(clazzName, fileName);
	}

	protected static void createEclipseFile() {
		try {
			// Any exception is logged, so initProject finishes normally even if this step fails.
			Eclipse.createProject();
		} catch (Exception e) {
			log.error("创建工程时错误", e);
		}
	}
}
