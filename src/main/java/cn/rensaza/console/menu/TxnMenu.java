/*
 * Builds a dynamic menu tree of transaction configuration files arranged by their menu paths.
 * Records from CommonInfo.loadStrutsFileList are sorted by "menu-path" and added as leaves that
 * link to the struts file frame page. setStrutsNodeHref then walks the tree and gives each
 * intermediate node a link to the transaction listing, filtered by that node's path.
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
 * 按菜单路径生成交易配置文件列表的扩展菜单
 */
public class TxnMenu implements ExtendMenu {
	/**
	 * Static and never reset; each file without a menu path gets its own top-level node "/root1",
	 * "/root2", and so on, counting on across calls.
	 */
	private static int menuId = 1; //动态生成的菜单名的计数器
    /**
     * 构造函数
     */
    public TxnMenu() {
    }

    /**
     * 生成扩展的菜单项
     * 
     * @return ExtendMenuItemArray
     */
    public ExtendMenuItemArray prepareExtendMenu() throws TxnException {
        Recordset fileList = CommonInfo.loadStrutsFileList();
        if (fileList == null || fileList.size() == 0)
            return null;
        //按menu-path的大小进行排序
        fileList.sort("menu-path");
        String xurl = "struts-file-frame.jsp?input-data:filename=";
        DataBus file = null;
        ExtendMenuItem item = new ExtendMenuItem();
        String menuPath;
        String fileName;
        String menuName;
        for (int ii = 0; ii < fileList.size(); ii++) {
            file = fileList.get(ii);
            menuPath = file.getValue("menu-path");
            if (menuPath == null || menuPath.length()==0) {
            	menuPath = "/root" + menuId;
            	menuId++;
            }
            else {
	            //菜单路径中的"-"转换为"_"
	            menuPath = menuPath.replaceAll("-", "_");
            }
            fileName = file.getValue("filename");
            menuName = file.getValue("menu-name");
            // Files without a menu name are labelled with their file name.
            if (menuName == null || menuName.length() == 0) menuName = fileName;
            item.addNode(menuPath, menuName, xurl + fileName, null);
        }
        //设置href属性，然后返回子树结构
        setStrutsNodeHref(item, "/txn902201.do?input-data:menu-path=", "");
        return item.getSubNodes();        
    }
    
    /**
     * 递归设置没有href的节点的href属性
     * @param node 父节点
     * @param xpath href前缀
     * @param ppath 父节点的路径
     */
    private void setStrutsNodeHref(ExtendMenuItem node, String xpath, String ppath) {
    	// Only nodes without a href get one and are descended into. Leaves added with a file URL
    	// already have a href, so the recursion stops at them. Child paths build on the parent's,
    	// e.g. "/sys" then "/sys/user".
    	ExtendMenuItemArray list = node.getSubNodes();
    	if (list != null) {
    		ExtendMenuItem[] nodes = list.toArray();
    		String pName;
    		for (int ii = 0; ii < nodes.length; ii++) {
    			if (nodes[ii].getHref() == null) {
    				pName = ppath + "/" + nodes[ii].getName();
    				nodes[ii].setHref(xpath + pName);
    				setStrutsNodeHref(nodes[ii], xpath, pName);
    			}
    		}
    	}
    }
}
