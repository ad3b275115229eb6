/*
 * Builds a small helper tree through the Kmanager transactions and checks it through the topics in
 * index.xml, the stored content and the KmParam node list. Ids are today's date plus a serial
 * number, so every add, insert or move below depends on the ids handed out before it.
 */
package cn.rensaza.console.km.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.km.param.KmParam;

class KmanagerTest {
	private static final Class<?> K = Kmanager.class;

	@Test
	void helperTreeWithSerialIds() throws Exception {
		String root = root();
		// Common id prefix: the n-th node made in this run gets this prefix plus n, so the first
		// add returns id + "1".
		String id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-0000000";
		TxnContext added = txn(K, "addHelper", "input-data:topic=Logging", "input-data:content=Use log4j.\nTwo lines.");
		assertEquals(id + "1", added.getValue("input-data:id"));
		txn(K, "addHelper", "input-data:topic=Appenders", "input-data:pid=" + id + "1");
		txn(K, "insertHelper", "input-data:topic=First", "input-data:pid=" + id + "1");
		// tree lists topics with children in parentheses: First sits at the top level ahead of
		// Logging, and Appenders sits under Logging.
		assertEquals("First Logging(Appenders)", tree(file(root, "WEB-INF/resource/helper/index.xml"), "node", "topic"));

		// Node 3 (First) becomes a child of node 2 (Appenders).
		txn(K, "moveHelper", "input-data:id=" + id + "3", "input-data:pid=" + id + "2", "input-data:move-type=child");
		txn(K, "updateHelper", "input-data:id=" + id + "2", "input-data:topic=Outputs");
		assertEquals("Logging(Outputs(First))", tree(file(root, "WEB-INF/resource/helper/index.xml"), "node", "topic"));
		TxnContext sel = txn(K, "selectHelper", "input-data:id=" + id + "1");
		assertEquals("Use log4j.\nTwo lines.", sel.getValue("input-data:content"));

		// Moves First back out, ahead of Logging, before node 2 is deleted.
		txn(K, "moveHelper", "input-data:id=" + id + "3", "input-data:pid=" + id + "1", "input-data:move-type=before");
		txn(K, "deleteHelper", "input-data:id=" + id + "2");
		assertEquals("First Logging", tree(file(root, "WEB-INF/resource/helper/index.xml"), "node", "topic"));
		// Serials keep counting after a delete, so the next add gets 4 rather than reusing 2.
		assertEquals(id + "4", txn(K, "addHelper", "input-data:topic=Build").getValue("input-data:id"));
		assertEquals(List.of(id + "3", id + "1", id + "4"), list((Recordset) answer(KmParam.class, "getKnodeList"), "codevalue"));
		// A move without pid or move-type fails with DATA01.
		fails("DATA01", () -> txn(K, "moveHelper", "input-data:id=" + id + "4"));
	}
}
