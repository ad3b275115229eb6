/*
 * Exercises MenuFile's node and menu-info transactions through Host against a test root, then
 * checks the menu XML they write under WEB-INF and what ParamMenu derives from that file. Each
 * call reads and rewrites the same file, so the steps depend on the ids given out by earlier adds.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.param.ParamMenu;
import cn.rensaza.host.Host;

class MenuFileTest {
	/**
	 * The class under test, passed by name to Host.call and as a class to txn.
	 */
	private static final Class<?> M = MenuFile.class;

	/** A node change: the node id in input-data, the new fields in menu */
	private static void node(String method, String... args) throws Exception {
		// Passes "menu" as the input node with no output node, so the args fill both input-data
		// and menu, and the response is dropped.
		Host.call(M.getName(), method, "menu", null, Host.request(new TxnContext(), args));
	}

	@Test
	void menuNodesWithFullPathAndParamMenu() throws Exception {
		String root = root();
		// Ids come out in add order: Sales is 1, Orders 2 and Home 3, as the later id=2 and id=3
		// calls and the function list "3","2" show.
		node("addMenuSubNode", "input-data:id=", "menu:name=Sales", "menu:path=/sales");
		node("addMenuSubNode", "input-data:id=1", "menu:name=Orders", "menu:path=/orders", "menu:href=/txn100.do");
		// Inserts Home before node 1 at the same level, which gives the final tree "Home
		// Sales(Orders2)".
		node("insertMenuNode", "input-data:id=1", "menu:name=Home", "menu:path=/home", "menu:href=/txn000.do");
		node("updateMenuNode", "input-data:id=2", "menu:name=Orders2");
		TxnContext sel = txn(M, "getMenuNode", "input-data:id=2");
		assertEquals("Orders2", sel.getValue("output-data:name"));
		// The full path joins the parent's path and the node's own: "/sales" + "/orders".
		assertEquals("/sales/orders", sel.getValue("output-data:full-path"));
		txn(M, "saveMenuInfo", "input-data:title=Shop");
		DataBus info = txn(M, "getMenuInfo").getRecord("menu-info");
		// The keys come back in this order, and only title was saved, so menu-text and root-icon
		// hold the values the info carries when not given.
		assertEquals(List.of("title", "menu-text", "root-icon"), List.copyOf(info.keySet()));
		assertEquals(List.of("Shop", "系统菜单", "menu_new_root.gif"), List.copyOf(info.values()));
		assertEquals("Home Sales(Orders2)", tree(file(root, "WEB-INF/rensaza-menu.xml"), "menu", "name"));

		Recordset fns = (Recordset) answer(ParamMenu.class, "getMenuFunctionNodeList");
		// Only the nodes with an href are function nodes: Home (3) and then Orders (2), in tree
		// order.
		assertEquals(List.of("3", "2"), list(fns, "codevalue"));
		// The memo is the full path and the href, joined by " : ".
		assertEquals("/sales/orders : /txn100.do", fns.get(1).getValue("codememo"));
		assertEquals(List.of("blank.gif"), list((Recordset) answer(ParamMenu.class, "getMenuIconList"), "codevalue"));

		txn(M, "deleteMenuNode", "input-data:id=3");
		assertEquals("Sales(Orders2)", tree(file(root, "WEB-INF/rensaza-menu.xml"), "menu", "name"));
		// An id no node has fails with XML05.
		fails("XML05", () -> txn(M, "getMenuNode", "input-data:id=9"));
	}
}
