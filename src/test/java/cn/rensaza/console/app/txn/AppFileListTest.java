/*
 * Runs AppFile's application transactions in order: add two, select one, rename one, delete the
 * other, then list. It checks the outcome both through listApplication and in application.xml
 * under the root.
 */
package cn.rensaza.console.app.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;

class AppFileListTest {
	private static final Class<?> A = AppFile.class;

	@Test
	void applicationsListedAddedSelectedUpdatedDeleted() throws Exception {
		String root = root();
		txn(A, "addApplication", "input-data:name=shop", "input-data:path=/srv/shop");
		txn(A, "addApplication", "input-data:name=crm", "input-data:path=/srv/crm");
		assertEquals("/srv/crm", txn(A, "selectApplication", "input-data:name=crm").getValue("output-data:path"));
		// Renaming crm to crm2 through its primary key keeps the path, as the later check of
		// "/srv/crm" on the crm2 row shows.
		txn(A, "updateApplication", "primary-key:name=crm", "input-data:name=crm2", "input-data:description=Customers");
		txn(A, "deleteApplication", "input-data:name=shop");
		Recordset apps = txn(A, "listApplication").getRecordset("output-data");
		assertEquals(List.of("crm2"), list(apps, "name"));
		assertEquals("/srv/crm", apps.get(0).getValue("path"));
		assertEquals("Customers", file(root, "WEB-INF/resource/console/application.xml").getRecord("application").getValue("description"));
		// shop was deleted above, so selecting it fails with XML02.
		fails("XML02", () -> txn(A, "selectApplication", "input-data:name=shop"));
	}
}
