package cn.rensaza.common.component.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.host.TestRoot;

/** The tree rules the knowledge base and the menu file rest on */
class XmlTreeDriverTest {
	private XmlTreeDriver tree;

	@BeforeEach
	void setUp() throws Exception {
		Config.init(TestRoot.copy());
		tree = new XmlTreeDriver();
		tree.parserString("<knowledge><node id='a'><node id='a1'/><node id='a2'/></node><node id='b'/></knowledge>", null);
	}

	private String ids(DataBus parent) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (DataBus n : parent.getRecordset("node")) sb.append(n.getValue("id")).append(' ');
		return sb.toString().trim();
	}

	@Test
	void moveBeforeAfterAndAsChild() throws Exception {
		tree.moveNode("b", "a2", "before");
		assertEquals("a1 b a2", ids(tree.getNodeList("a").get(0)));
		tree.moveNode("a1", "a", "after");
		assertEquals("a a1", ids(tree.getData()));
		tree.moveNode("a1", "b", "child");
		Recordset chain = tree.getNodeList("a1");
		assertEquals("b", chain.get(1).getValue("id"));
		assertEquals("a", chain.get(2).getValue("id"));
		assertThrows(TxnDataException.class, () -> tree.moveNode("a", "a1", "child"));
	}

	@Test
	void newNodesGetAnIdUniqueInTheTree() throws Exception {
		DataBus n = new DataBus();
		n.setValue("topic", "t");
		String first = tree.appendNode("a2", n).getValue("id");
		String second = tree.insertNode("b", n, false).getValue("id");
		assertNotEquals(first, second);
		assertEquals(second + " b", ids(tree.getData()).substring(2));
		n.setValue("id", "a1");
		assertThrows(TxnDataException.class, () -> tree.appendNode("", n));
		assertEquals("0", tree.getMaxValue("id", "x-"));
	}
}
