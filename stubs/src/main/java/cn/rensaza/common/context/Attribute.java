/* Stand-in for the rensaza framework's Attribute: the list attributes of a context node. */
package cn.rensaza.common.context;

public class Attribute {
	public static String getSortColumn(TxnContext context, String node) {
		return context.getAttribute(node, "sort-column");
	}

	public static void setPageRow(TxnContext context, String node, int pageRow) {
		context.setAttribute(node, "page-row", String.valueOf(pageRow));
	}
}
