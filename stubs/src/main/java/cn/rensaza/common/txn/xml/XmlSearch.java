/* Stand-in for the rensaza framework's XmlSearch: an XmlTree whose nodes are documents (the knowledge base). */
package cn.rensaza.common.txn.xml;

public abstract class XmlSearch extends XmlTree {
}
