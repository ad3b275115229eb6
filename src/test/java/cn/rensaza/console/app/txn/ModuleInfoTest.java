/*
 * Adds a module folder with an init-data.sql file before start. It then checks that listModules
 * sorts by the requested column, and that viewInitData returns the module's SQL text.
 */
package cn.rensaza.console.app.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class ModuleInfoTest {
	@Test
	void listModulesSortedAndViewInitData() throws Exception {
		String root = TestRoot.copy();
		Path cvs = Path.of(root, "WEB-INF/classes/modules/cvs");
		Files.createDirectories(cvs);
		Files.writeString(cvs.resolve("init-data.sql"), "insert into codeindex values ('cvs');\n");
		Host.start(root);
		TxnContext ctx = new TxnContext();
		// The sort-column attribute on the "modules" recordset is what makes listModules order the
		// rows by module-name.
		ctx.setAttribute("modules", "sort-column", "module-name");
		Host.call(ModuleInfo.class.getName(), "listModules", null, "modules", ctx);
		Recordset list = ctx.getRecordset("modules");
		for (int i = 1; i < list.size(); i++)
			assertTrue(list.get(i - 1).getValue("module-name").compareTo(list.get(i).getValue("module-name")) <= 0);
		// A module folder found on disk is listed with created-by "rensaza".
		assertEquals("rensaza", list.get("module-name", "cvs").getValue("created-by"));

		Host.call(ModuleInfo.class.getName(), "viewInitData", null, "init", ctx);
		assertTrue(ctx.getRecord("init").getValue("initdata").contains("insert into codeindex values ('cvs');"));
	}
}
