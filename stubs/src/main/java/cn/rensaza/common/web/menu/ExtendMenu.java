/* Stand-in for the rensaza framework's ExtendMenu: a menu part made at run time. */
package cn.rensaza.common.web.menu;

import cn.rensaza.common.component.exception.TxnException;

public interface ExtendMenu {
	/** The nodes to hang into the menu, or null */
	ExtendMenuItemArray prepareExtendMenu() throws TxnException;
}
