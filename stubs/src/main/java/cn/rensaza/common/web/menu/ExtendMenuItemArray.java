/* Stand-in for the rensaza framework's ExtendMenuItemArray: the child nodes of a menu node, in order. */
package cn.rensaza.common.web.menu;

import java.util.ArrayList;

public class ExtendMenuItemArray {
	private final ArrayList<ExtendMenuItem> items = new ArrayList<>();

	public int size() {
		return items.size();
	}

	public ExtendMenuItem get(int index) {
		return items.get(index);
	}

	public void add(ExtendMenuItem item) {
		items.add(item);
	}

	public ExtendMenuItem[] toArray() {
		return items.toArray(new ExtendMenuItem[0]);
	}
}
