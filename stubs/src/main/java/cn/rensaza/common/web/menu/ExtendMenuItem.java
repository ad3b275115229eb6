/*
 * Stand-in for the rensaza framework's ExtendMenuItem: a node of an extended menu tree.
 * addNode(path, name, href, x) walks the '/'-separated path below this node, making the nodes
 * missing on the way (named by their segment, without href), and gives the node at the end of
 * the path the name and href; the segment is the node's key, so the same path means the same node.
 */
package cn.rensaza.common.web.menu;

public class ExtendMenuItem {
	private String key;
	private String name;
	private String href;
	private final ExtendMenuItemArray subNodes = new ExtendMenuItemArray();

	public ExtendMenuItem() {
	}

	private ExtendMenuItem(String key) {
		this.key = key;
		this.name = key;
	}

	/** The fourth argument (callers pass null) is not used by the stand-in */
	public ExtendMenuItem addNode(String path, String name, String href, Object unused) {
		ExtendMenuItem node = this;
		for (String seg : path.split("/")) {
			if (seg.length() != 0) node = node.child(seg);
		}
		node.name = name;
		node.href = href;
		return node;
	}

	private ExtendMenuItem child(String seg) {
		for (int i = 0; i < subNodes.size(); i++) {
			if (seg.equals(subNodes.get(i).key)) return subNodes.get(i);
		}
		ExtendMenuItem c = new ExtendMenuItem(seg);
		subNodes.add(c);
		return c;
	}

	public String getName() {
		return name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public ExtendMenuItemArray getSubNodes() {
		return subNodes;
	}
}
