/*
 * Edits the class and method design records through TxnClassFile. Classes are keyed by class-name,
 * and methods by class and method name. The test then checks the lists and txn-classes.xml under
 * the root.
 */
package cn.rensaza.console.doc.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;

class TxnClassFileTest {
	private static final Class<?> T = TxnClassFile.class;

	@Test
	void classesAndTheirMethods() throws Exception {
		String root = root();
		txn(T, "addClazz", "input-data:class-name=a.Shop");
		txn(T, "addClazz", "input-data:class-name=a.Cart");
		txn(T, "updateClazz", "primary-key:class-name=a.Cart", "input-data:description=Cart");
		assertEquals("Cart", txn(T, "selectClazz", "input-data:class-name=a.Cart").getValue("output-data:description"));
		txn(T, "addMethod", "primary-key:class-name=a.Cart", "input-data:method-name=add");
		txn(T, "addMethod", "primary-key:class-name=a.Cart", "input-data:method-name=remove");
		// Both primary-key fields identify the method to change, while input-data carries its new
		// name and description.
		txn(T, "updateMethod", "primary-key:class-name=a.Cart", "primary-key:method-name=remove",
			"input-data:method-name=drop", "input-data:description=drops");
		assertEquals("drops", txn(T, "selectMethod", "input-data:class-name=a.Cart", "input-data:method-name=drop")
			.getValue("output-data:description"));
		// Deleting add leaves drop as the class's only method.
		txn(T, "deleteMethod", "input-data:class-name=a.Cart", "input-data:method-name=add");
		txn(T, "deleteClazz", "input-data:class-name=a.Shop");

		assertEquals(List.of("a.Cart"), list(txn(T, "listClazz").getRecordset("output-data"), "class-name"));
		assertEquals(List.of("drop"), list(txn(T, "listMethod", "input-data:class-name=a.Cart").getRecordset("output-data"), "method-name"));
		// In the file, each clazz record holds its methods as nested method records.
		DataBus clazz = file(root, "WEB-INF/resource/design/txn-classes.xml").getRecord("clazz");
		assertEquals("Cart", clazz.getValue("description"));
		assertEquals("drops", clazz.getRecord("method").getValue("description"));
		// The method exists only under a.Cart, and a.Shop was deleted, so the select fails with
		// XML02.
		fails("XML02", () -> txn(T, "selectMethod", "input-data:class-name=a.Shop", "input-data:method-name=drop"));
	}
}
