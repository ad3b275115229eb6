/*
 * Builds a dynamic menu of DAO definitions grouped by sort name. Each record from
 * CommonInfo.loadDaoFileList becomes a leaf under its sort-name group that links to the DAO file
 * frame page. The top-level group nodes then get links to a listing transaction filtered by their
 * sort name.
 */
package cn.rensaza.console.menu;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.menu.ExtendMenu;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;
import cn.rensaza.console.CommonInfo;

/**
 * 按分类生成DAO定义列表的扩展菜单
 */
public class DaoMenu implements ExtendMenu {
    /**
     * Static and never reset, so the counter keeps growing across instances and calls, and each
     * leaf gets a distinct node name.
     */
    private static int menuId = 1;

    /**
     * 生成扩展的菜单项
     * 
     * @throws TxnException
     * @return ExtendMenuItemArray
     */
    public ExtendMenuItemArray prepareExtendMenu() throws TxnException {
        Recordset fileList = CommonInfo.loadDaoFileList();
        if (fileList == null || fileList.size() == 0) return null;
        String xurl = "dao-file-frame.jsp?input-data:file-name=";
        DataBus file;
        String fileName;
        String sortName;
        String desc;
        String tableName;
        ExtendMenuItem item = new ExtendMenuItem();
        for (int ii = 0; ii < fileList.size(); ii++) {
            file = fileList.get(ii);
            fileName = file.getValue("file-name");
            sortName = file.getValue("sort-name");
            if (sortName == null || sortName.length() == 0)
                sortName = "未分类";
            // For example, sort name "基础" with the counter at 7 gives the node path "基础/7".
            sortName = sortName + "/" + String.valueOf(menuId);
            menuId++;
            desc = file.getValue("description");
            tableName = file.getValue("name");
            // The label joins table name and description, e.g. "T_USER: 用户表"; without a
            // description it is only the table name.
            if (desc != null && desc.length() != 0)
                tableName += ": " + desc;
            item.addNode(sortName, tableName, xurl + fileName, null);
        }
        String xpath = "/txn902101.do?input-data:sort-name=";
        // The first level of the tree holds the sort-name groups.
        ExtendMenuItemArray nodes = item.getSubNodes();
        for (int ii = 0; ii < nodes.size(); ii++) {
            sortName = nodes.get(ii).getName();
            // The uncategorized group gets an empty sort-name parameter instead of its label.
            if (sortName.compareTo("未分类") == 0) {
                nodes.get(ii).setHref(xpath);
            } else {
                nodes.get(ii).setHref(xpath + sortName);
            }
        }
        return nodes;
    }
}
