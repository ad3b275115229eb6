/*
 * Builds selection lists from the configured menu file's linked function nodes and from the GIF
 * icons in the menu image folder. getMenuFunctionNodeList parses the menu through loadMenuFile,
 * then walks every nested menu record with getSubMenuNodeList, which appends to the inherited
 * params collector. The icon list is read straight from the file system.
 */
package cn.rensaza.console.param;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.common.web.common.Util;
import cn.rensaza.console.CommonInfo;

/**
 * 菜单相关的参数读取方法<p>
 * 
 */

public class ParamMenu extends ParamHelp {
    /**
     * Icon folder, relative to Config.getRootPath().
     */
    public static final String MENU_ICONPATH = "/script/menu-images";
    
    
    public ParamMenu() {
        super();
    }
    
    /**
     * 取菜单中所有带链接的功能节点列表<p>
     * 
     */
    public Recordset getMenuFunctionNodeList(TxnContext data) {
        /** 解析菜单文件 **/
        DataBus menu = loadMenuFile(data);
        // A menu file that fails to parse gives null, and an error while walking the nodes is
        // logged and also gives null.
        if (menu == null) {
            return null;
        }
        
        try {
            /** 取各个节点上的配置属性 **/
            Recordset list = menu.getRecordset("menu");
            for (int ii = 0; ii < list.size(); ii++) {
                DataBus node = list.get(ii);
                getSubMenuNodeList("", node);
            }
        } catch (Exception e) {
            log.warn("取菜单节点时错误", e);
            return null;
        }
        
        return params.getParamList();
    }
    
    
    private void getSubMenuNodeList(String path, DataBus node) {
        /** 递归的取页面路径 **/
        String subPath = node.getValue("path");
        // Path segments are joined without separators, so parent "/sys" and child "/user" give
        // "/sys/user"; the reassignment is local, so sibling nodes keep the parent's path.
        if (subPath != null && subPath.length() != 0) {
            path = path + subPath;
        }
        
        /** 取URL **/
        String href = node.getValue("href");
        // Only nodes with an href become entries: the name (or, if empty, the node's own path
        // segment) as label, the id as value, and "path : href" as extra text.
        if (href != null && href.length() != 0) {
            /** 取功能名称 **/
            String nodeName = node.getValue("name");
            if (nodeName == null || nodeName.length() == 0) {
                nodeName = subPath;
            }
            
            String id = node.getValue("id");
            
            params.addParam(nodeName, id, "", path + " : " + href, true);
        }
        
        /** 遍历所有的SUB-MENU **/
        try {
            // A TxnException while reading sub-menus is ignored and ends recursion for that node.
            Recordset list = node.getRecordset("menu");
            for (int ii = 0; ii < list.size(); ii++) {
                DataBus subNode = list.get(ii);
                getSubMenuNodeList(path, subNode);
            }
        } catch (TxnException e) {
        }
    }
    
    
    /**
     * 取菜单定义中使用的ICON文件<p>
     * 
     */
    public Recordset getMenuIconList(TxnContext data) {
        /** 本地固定路径 **/
        String iconPath = Config.getRootPath() + MENU_ICONPATH;
        
        /** 取GIF文件 **/
        String[] fileList = FileUtil.getFileList(iconPath, "gif");
        
        // Lists the GIF files found under the root path plus MENU_ICONPATH.
        return getParamList(fileList);
    }
    
    
    private DataBus loadMenuFile(TxnContext data) {
        /** 忽略输入的数据, 使用配置的菜单文件 **/
        String fileName = CommonInfo.getMenuFile();
        
        /** 解析配置文件 **/
        try {
            // The request data is ignored and the menu file comes from CommonInfo; a parse failure
            // is logged as a warning and returns null.
            return Util.parserMenuFile(fileName);
        } catch (TxnException e) {
            log.warn("解析文件[" + fileName + "]时错误", e);
            return null;
        }
    }
}
