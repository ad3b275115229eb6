/*
 * Resolves and loads the configuration kept under the project's WEB-INF tree: transaction (struts)
 * XML files, DAO table definition XML files, the menu file, JSP frame files and JSP files. All
 * paths are built from Config's project path, and the struts and DAO directories are cached in
 * static fields after the first lookup that succeeds. The two loaders first look for a matching
 * entry in the ModuleConfig lists, using names normalized to "txn-config/…xml" or
 * "dao-config/…xml", and parse that entry's in-memory data. Otherwise they build the full path,
 * pass it through checkFilePath so that names resolving outside the directory are rejected, and
 * parse the file. The list methods turn file metadata into DataBus records collected in a
 * Recordset.
 */
package cn.rensaza.console;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.impl.TableDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.config.StrutsConfigFile;
import cn.rensaza.common.web.config.StrutsFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 交易配置文件、DAO配置文件、菜单文件及JSP文件的路径取得和装载
 */
public class CommonInfo {
    /** JSP框架文件不存在(JSP001) */
    public static final String JSP_FRAME_NO_EXIST = "JSP001:JSP框架文件不存在";
    /** JSP文件格式错误(JSP002) */
    public static final String JSP_INVALIDATE = "JSP002:JSP文件格式错误";
    /** JSP文件已经存在(JSP003) */
    public static final String JSP_ALREADY_EXIST = "JSP003:JSP文件已经存在";
    /** JSP文件不存在(JSP004) */
    public static final String JSP_NOT_EXIST = "JSP004:JSP文件不存在";
    /** JSP文件没有配置ACTION(JSP005) */
    public static final String JSP_NOT_ACTION = "JSP005:JSP文件没有配置ACTION";
    /** DAO配置文件不存在(COS002) */
    public static final String DAO_FILE_NO_EXIST = "COS002:DAO配置文件不存在";
    /** 没有配置CVS服务器地址(COS003) */
    public static final String CVS_NO_CONFIG = "COS003:没有配置CVS服务器地址";
    /** 交易没有配置输入页面(COS005) */
    public static final String ACTION_NO_INPUT = "COS005:交易没有配置输入页面";
    /** 没有找到交易的配置信息(COS006) */
    public static final String ACTION_NO_EXIST = "COS006:没有找到交易的配置信息";
    
    /** STRUTS配置文件路径 */
    private static String strutsPath = null;
 
    /**
     * 获得STRUTS配置文件路径
     *
     * @return String
     */
    public static String getStrutsPath() {
        // Computed once and kept in the static field; when the project path is null nothing is
        // cached, so later calls try again.
        if (strutsPath == null) {
            String projPath = Config.getInstance().getProjectPath();
            if (projPath == null) return null;
            // Trimming a trailing slash makes "/app/" and "/app" both give "/app/WEB-INF/struts/".
            if (projPath.endsWith("/"))
                projPath = projPath.substring(0, projPath.length() - 1);
            strutsPath = projPath + "/WEB-INF/struts/";
        }
        return strutsPath;
    }

   
    /**
     * 获取交易文件列表
     */
    public static String[] getStrutsFiles() {
        String pathName = getStrutsPath();
        // With no project path there is no directory to list, so null is returned instead of an
        // empty array.
        if (pathName == null) return null;
        return FileUtil.getFileList(pathName, "xml");
    }
    
    /**
     * 取得交易配置文件名
     * @param txnCode 交易码
     * @return String
     */
    public static String getStrutsFileByTxnCode(String txnCode) {
    	// An unknown transaction code has no action definition in the StrutsConfig singleton, so
    	// the method returns null.
    	ActionDefine action = StrutsConfig.getInstance().getActionDefine(txnCode);
        if (action == null) return null;
        StrutsFileInfo fileInfo = action.getFileInfo();
        String fileName = fileInfo.getFileName();
        // Makes the name relative to the struts directory, e.g. "/WEB-INF/struts/a/b.xml" becomes
        // "a/b.xml"; a name without that prefix is returned unchanged.
        if (fileName.startsWith("/WEB-INF/struts/")) fileName = fileName.substring("/WEB-INF/struts/".length());
        return fileName;
    }

    /**
     * 取得交易配置文件全路径名
     * @param fileName 文件名
     * @return String
     */
    public static String getStrutsFile(String fileName) {
        if (fileName == null || fileName.length() == 0) return null;
        String pathName = getStrutsPath();
        if (pathName == null) return null;
        // Adds the extension only if it is missing, so "txn100" and "txn100.xml" both give
        // "<project>/WEB-INF/struts/txn100.xml".
        if (!fileName.endsWith(".xml")) fileName = fileName + ".xml";
        return pathName + fileName;
    }

    /**
     * 装载交易配置文件
     * @param fileName 文件名
     * @throws TxnException
     * @return DataBus
     */
    public static DataBus loadStrutsFile(String fileName) throws TxnException {
        if (fileName == null) return null;
        String mf = fileName;
        // Normalizes the name used only for the module lookup: "abc" becomes "txn-config/abc.xml",
        // and "txn-config/abc.xml" is kept as is.
        if (!mf.startsWith("txn-config/")) mf = "txn-config/" + mf;
        if (!mf.endsWith(".xml")) mf += ".xml";
        //模块文件
        ArrayList moduleStruts = ModuleConfig.getInstance().getTxnList();
        if (moduleStruts != null) {
            for (int ii = 0; ii < moduleStruts.size(); ii++) {
                ModuleDataFile file = (ModuleDataFile)moduleStruts.get(ii);
                // Requires an exact name match, and the first matching module entry wins; its data
                // is parsed from memory, so no path check is made.
                if (file.getFileName().compareTo(mf) == 0) {
                    return StrutsConfigFile.parserStrutsFile(file.getData());
                }
            }
        }
        //普通配置文件
        fileName = getStrutsFile(fileName);
        if (fileName == null) return null;
        // Throws TxnDataException before parsing if the resolved name lies outside the struts
        // directory.
        checkFilePath(getStrutsPath(), fileName);
        return StrutsConfigFile.parserStrutsFile(fileName);
    }
    /**
     * 装载交易配置文件列表
     * @throws TxnException
     * @return Recordset
     */
    public static Recordset loadStrutsFileList()
            throws TxnException {
        Recordset list = new Recordset();
        StrutsFileInfo[] fileList = StrutsConfig.getInstance().getStrutsFileList();
        // One record per file known to StrutsConfig, in the order it returns them, with no
        // filtering.
        for (int i = 0; i < fileList.length; i++) {
            list.add(getStrutsInfo(fileList[i]));
        }
        return list;
    }
    
    /**
     * 装载菜单路径以menuPath开头的交易配置文件列表
     * @param menuPath 菜单路径，为空时装载全部
     * @throws TxnException
     * @return Recordset
     */
    public static Recordset loadStrutsFileList(String menuPath)
            throws TxnException {
        Recordset list = new Recordset();
        StrutsFileInfo[] fileList = StrutsConfig.getInstance().getStrutsFileList();
        // A null or empty filter returns every file, the same result as the no-argument overload.
        if (menuPath == null || menuPath.length() == 0) {
            for (int i = 0; i < fileList.length; i++) {
                list.add(getStrutsInfo(fileList[i]));
            }
            return list;
        }
        for (int i = 0; i < fileList.length; i++) {
            String path = fileList[i].getMenuPath();
            // Hyphens in the stored path are compared as underscores, so a stored "sys-admin/user"
            // matches a menuPath of "sys_admin". Files with no menu path never match.
            if (path != null && path.replace('-', '_').startsWith(menuPath)) {
                list.add(getStrutsInfo(fileList[i]));
            }
        }
        return list;
    }

    /**
     * 取得交易配置文件信息
     * @param fileInfo StrutsFileInfo
     * @throws TxnException
     * @return DataBus
     */
    private static DataBus getStrutsInfo(StrutsFileInfo fileInfo)
            throws TxnException {
        DataBus conf = new DataBus();
        String fileName = fileInfo.getFileName();
        if (fileName.startsWith("/WEB-INF/struts/")) fileName = fileName.substring("/WEB-INF/struts/".length());
        // TxnMenu reads the "filename" key set here; DAO records use "file-name" instead.
        conf.setValue("filename", fileName);
        conf.setValue("menu-name", fileInfo.getMenuName());
        conf.setValue("menu-path", fileInfo.getMenuPath());
        conf.setValue("description", fileInfo.getMenuDescription());
        return conf;
    }
    
    /** DAO文件路径 */
    private static String daoPath = null;
    
    /**
     * 取得DAO文件配置路径名
     * @return String
     */
    public static String getDaoPath() {
        // Cached the same way as the struts path, and not cached while the project path is null.
        if (daoPath == null) {
            String projPath = Config.getInstance().getProjectPath();
            if (projPath == null) return null;
            if (projPath.endsWith("/"))
                projPath = projPath.substring(0, projPath.length() - 1);
            daoPath = projPath + "/WEB-INF/classes/config/dao/";
        }
        return daoPath;
    }

    /**
     * 获取DAO文件列表
     * @return String[]
     */
    public static String[] getDaoFiles() {
        return FileUtil.getFileList(getDaoPath(), "xml");
    }

    /**
     * 取得DAO配置文件全路径名
     * @param fileName 文件名
     * @return String
     */
    public static String getDaoFile(String fileName) {
        if (fileName == null || fileName.length() == 0) return null;
        String pathName = getDaoPath();
        if (pathName == null) return null;
        if (!fileName.endsWith(".xml")) fileName = fileName + ".xml";
        return pathName + fileName;
    }

    /**
     * 装载DAO配置文件
     * @param fileName String
     * @param mergeFlag boolean
     * @throws TxnException
     * @return DataBus
     */
    public static DataBus loadDaoFile(String fileName, boolean mergeFlag)
            throws TxnException {
        if (fileName == null) return null;
        String mf = fileName;
        // Same normalization as for transaction files, here with the "dao-config/" prefix.
        if (!mf.startsWith("dao-config/")) mf = "dao-config/" + mf;
        if (!mf.endsWith(".xml")) mf += ".xml";
        ArrayList moduleTable = ModuleConfig.getInstance().getDaoList();
        if (moduleTable != null) {
            for (int ii = 0; ii < moduleTable.size(); ii++) {
                ModuleDataFile file = (ModuleDataFile)moduleTable.get(ii);
                if (file.getFileName().compareTo(mf) == 0) {
                    // Module data goes through parserTable, so mergeFlag only affects files read
                    // from disk.
                    return TableDefine.parserTable(file.getData());
                }
            }
        }
        String fullName = getDaoFile(fileName);
        if (fullName == null) return null;
        checkFilePath(getDaoPath(), fullName);
        // Only names that resolve inside the DAO directory reach parserFile.
        return TableDefine.parserFile(fullName, mergeFlag);
    }

    /**
     * 装载当前DAO文件列表
     * @throws TxnException
     * @return Recordset
     */
    public static Recordset loadDaoFileList()
            throws TxnException {
        String[] fileList = getDaoFiles();
        // If the directory cannot be listed, null is returned and module entries are not reported
        // either.
        if (fileList == null) return null;
        Recordset list = new Recordset();
        DataBus info, conf;
        for (int i = 0; i < fileList.length; i++) {
            // Because loadDaoFile checks the module list first, a listed name that matches a
            // module entry is parsed from that entry's data. Each file is loaded with merging on.
            info = loadDaoFile(fileList[i], true);
            conf = getDaoFileInfo(fileList[i], info);
            list.add(conf);
        }
        // Module entries are added after every disk file and are reported under the module's own
        // stored name.
        ArrayList moduleTable = ModuleConfig.getInstance().getDaoList();
        if (moduleTable != null) {
            for (int ii = 0; ii < moduleTable.size(); ii++) {
                ModuleDataFile file = (ModuleDataFile)moduleTable.get(ii);
                info = TableDefine.parserTable(file.getData());
                conf = getDaoFileInfo(file.getFileName(), info);
                list.add(conf);
            }
        }
        return list;
    }

    /**
     * 取得DAO文件信息
     * @param fileName String
     * @param info DataBus
     * @throws TxnException
     * @return DataBus
     */
    public static DataBus getDaoFileInfo(String fileName, DataBus info)
            throws TxnException {
        String database;
        try {
            // Any exception while reading the key falls back to a default label. The same happens
            // for sort-name below, whose "未分类" value DaoMenu compares against.
            database = info.getString("database");
        } catch (Exception e) {
            database = "缺省";
        }
        String sortName;
        try {
            sortName = info.getString("sort-name");
        } catch (Exception e) {
            sortName = "未分类";
        }
        DataBus conf = new DataBus();
        conf.setValue("file-name", fileName);
        conf.setValue("database", database);
        conf.setValue("sort-name", sortName);
        // Without a table-info record, the result holds only file-name, database and sort-name,
        // and readers see null for name and description.
        DataBus tableInfo = info.getRecord("table-info");
        if (tableInfo != null) {
            conf.setValue("name", tableInfo.getValue("name"));
            conf.setValue("description", tableInfo.getValue("description"));
            conf.setValue("class-name", tableInfo.getValue("class-name"));
        }
        return conf;
    }   
    
    /**
     * 取得菜单文件全路径名
     */
    public static String getMenuFile() {
        // Unlike the directory getters, this neither trims a trailing slash nor caches. With no
        // project path it returns the bare relative path.
        String projPath = Config.getInstance().getProjectPath();
        if (projPath == null) return "/WEB-INF/rensaza-menu.xml";
        return projPath + "/WEB-INF/rensaza-menu.xml";
    }
    
    /**
     * 取得JSP框架文件全路径名
     * @param appName 应用名
     * @return String
     */
    public static String getFrameFile(String appName) {
        // appName is inserted verbatim, e.g. "console" gives
        // "/WEB-INF/resource/jsp-frame/menu-console.xml" under the project path.
        String fileName = "/WEB-INF/resource/jsp-frame/menu-" + appName
                + ".xml";
        String projPath = Config.getInstance().getProjectPath();
        if (projPath == null) return fileName;
        return projPath + fileName;
    } 
       
    /**
     * 取得JSP文件全路径名
     * @param fileName 文件名
     * @return String
     */
    public static String getJspFile(String fileName) {
        // fileName is appended directly after the trimmed project path, so it is expected to start
        // with "/".
        String projPath = Config.getInstance().getProjectPath();
        if (projPath == null) return fileName;
        if (projPath.endsWith("/"))
            projPath = projPath.substring(0, projPath.length() - 1);
        return projPath + fileName;
    }

    /**
     * 检查文件是否在目录之内，不允许通过..跳出目录
     * @param pathName 目录，为空时是根目录
     * @param fileName 文件名
     * @throws TxnException 文件不在目录之内(FILE05)
     */
    public static void checkFilePath(String pathName, String fileName) throws TxnException {
        try {
            // Both sides go through FileUtil.getFullName and are canonicalized, which resolves
            // ".." and symbolic links. Path.startsWith compares whole name elements, so
            // "/p/struts2/x.xml" is not inside "/p/struts".
            File path = new File(FileUtil.getFullName(pathName == null ? "" : pathName)).getCanonicalFile();
            if (fileName != null && new File(FileUtil.getFullName(fileName)).getCanonicalFile().toPath().startsWith(path.toPath())) return;
        } catch (IOException e) {
            // 取不到文件的位置时不允许访问
        }
        // Reached for a null fileName, a path outside the directory, or any IOException while
        // resolving either path.
        throw new TxnDataException("FILE05:访问文件错误", "没有访问文件[" + fileName + "]的权限");
    }
}
