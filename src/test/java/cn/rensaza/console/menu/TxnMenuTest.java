/*
 * Builds the struts transaction menu on the StrutsRoot fixture and checks the node for the /txn
 * menu path and one file item under it.
 */
package cn.rensaza.console.menu;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.web.menu.ExtendMenuItem;
import cn.rensaza.common.web.menu.ExtendMenuItemArray;
import cn.rensaza.console.txn.StrutsRoot;

class TxnMenuTest {
	/**
	 * Finds an item by exact name and fails the test when none matches; the generic return type of
	 * fail lets it stand as the result.
	 */
	private static ExtendMenuItem find(ExtendMenuItemArray items, String name) {
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) return items.get(i);
		}
		return fail("no menu " + name);
	}

	@Test
	void listsTheStrutsFilesByMenuPath() throws Exception {
		StrutsRoot.make();
		ExtendMenuItem txn = find((ExtendMenuItemArray) StrutsRoot.call("cn.rensaza.console.menu.TxnMenu", "prepareExtendMenu", null, null), "txn");
		assertEquals("/txn902201.do?input-data:menu-path=/txn", txn.getHref());
		assertEquals("struts-file-frame.jsp?input-data:filename=demo-user.xml", find(txn.getSubNodes(), "用户管理").getHref());
	}
}
