/*
 * Drives SystemFile's transactions through Calls.txn, whose arguments read as record:field=value
 * or record@attribute=value. Each test checks both the returned context and rensaza-config.xml
 * under the root.
 */
package cn.rensaza.console.app.txn;

import static cn.rensaza.host.Calls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;

class SystemFileTest {
	private static final Class<?> S = SystemFile.class;

	@Test
	void settingsCharsetLayoutAndJta() throws Exception {
		String root = root();
		txn(S, "updateSystemConfig", "page:title=Console", "controller:download-path=$HOME/down",
			"other:char-set=GBK", "other:layout-name=blue");
		TxnContext ctx = txn(S, "selectSystemConfig");
		assertEquals("Console", ctx.getValue("page:title"));
		// resource-path was not sent, so it comes back as stored, with the $HOME token kept.
		assertEquals("$HOME/WEB-INF/resource", ctx.getValue("controller:resource-path"));
		assertEquals("GBK", ctx.getValue("other:char-set"));
		assertEquals("blue", ctx.getValue("other:layout-name"));
		// Config resolves $HOME to the root and adds a trailing slash, so "$HOME/down" becomes
		// root + "/down/".
		assertEquals(root + "/down/", Config.getInstance().getDownloadFilePath());

		txn(S, "updateJtaConfig", "input-data:jta-name=java:comp/UserTransaction");
		assertEquals("java:comp/UserTransaction", txn(S, "selectJtaConfig").getValue("output-data:jta-name"));
		assertEquals("console", file(root, "WEB-INF/rensaza-config.xml").getRecord("jdbc").getRecord("database").getValue("name"));
	}

	@Test
	void databasesContainersPropertiesAndResourcesByPosition() throws Exception {
		String root = root();
		// txn name part, records in web/, path in the file
		String[][] lists = { { "JdbcConfig", "1", "jdbc", "database" }, { "ContainerConfig", "1", "txn-containers", "container" },
			{ "UserConfig", "0", "user-config", "property" }, { "ResourceMessage", "0", null, "message-resources" } };
		for (String[] l : lists) {
			// n is how many entries the list already holds in the test root, so a and b land at
			// positions n and n+1. For JdbcConfig n=1: b at 2 is renamed c, deleting position 1
			// removes a, and c ends at position 1.
			int n = Integer.parseInt(l[1]);
			txn(S, "add" + l[0], "input-data:name=a");
			txn(S, "add" + l[0], "input-data:name=b", "input-data:value=2");
			txn(S, "update" + l[0], "primary-key:index=" + (n + 1), "input-data:name=c");
			assertEquals("2", txn(S, "select" + l[0], "input-data:index=" + (n + 1)).getValue("output-data:value"));
			txn(S, "delete" + l[0], "input-data:index=" + n);
			List<String> names = list(txn(S, "list" + l[0]).getRecordset("output-data"), "name");
			assertEquals("c", names.get(n), l[0]);
			DataBus file = file(root, "WEB-INF/rensaza-config.xml");
			// A null in the table means the entries sit at the top level of the file rather than
			// inside a record.
			assertEquals(names, list((l[2] == null ? file : file.getRecord(l[2])).getRecordset(l[3]), "name"));
		}
		// Position 5 lies past the end of the user-config list, which gives XML02.
		fails("XML02", () -> txn(S, "selectUserConfig", "input-data:index=5"));
	}
}
