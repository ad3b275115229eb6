/*
 * Builds the DAO menu on a copied root and checks that DAO files are grouped under their sort
 * names. 人事 comes first and links to its file list, each file item links to the file frame, and
 * 系统表 holds four entries.
 */
package cn.rensaza.console.menu;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class DaoMenuTest {
	@Test
	void groupsTheDaoFilesBySortName() throws Exception {
		Host.start(TestRoot.copy());
		ExtendMenuItemArray nodes = (ExtendMenuItemArray) Host.call(DaoMenu.class.getName(), "prepareExtendMenu", null, null, new TxnContext());
		ExtendMenuItem hr = nodes.get(0);
		assertEquals("人事", hr.getName());
		assertEquals("/txn902101.do?input-data:sort-name=人事", hr.getHref());
		// Sort names such as 人事/部门 nest, so the department file sits one level below the 人事 node.
		ExtendMenuItem dept = hr.getSubNodes().get(0).getSubNodes().get(0);
		assertEquals("department: 部门", dept.getName());
		assertEquals("dao-file-frame.jsp?input-data:file-name=department.xml", dept.getHref());
		assertEquals("系统表", nodes.get(1).getName());
		assertEquals(4, nodes.get(1).getSubNodes().size());
	}
}
