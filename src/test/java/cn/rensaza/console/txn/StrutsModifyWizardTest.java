/*
 * Drives StrutsModifyWizard on demo-user in a fresh root for each test: it builds the function's
 * resource menu and list, edits its resource file entries, and saves and recompiles a VO source
 * that the class factory then loads.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.context.TxnContext;

class StrutsModifyWizardTest {
	/**
	 * All calls work on the demo-user struts file.
	 */
	private static final String F = "input-data:filename=demo-user";

	private String root;

	@BeforeEach
	void setUp() throws Exception {
		root = StrutsRoot.make();
	}

	private TxnContext run(String method, String in, String out, String... args) throws Exception {
		return (TxnContext) StrutsRoot.call("cn.rensaza.console.txn.StrutsModifyWizard", method, in, out, args);
	}

	@Test
	void listsTheResourcesOfAFunction() throws Exception {
		// A one-entry menu file whose href names action 100001 with a query string, so that menu
		// entry is tied to the function.
		Files.writeString(Paths.get(root, "WEB-INF/rensaza-menu.xml"),
			"<rensaza-menu><menu id=\"7\" name=\"查询\" path=\"/txn/demo/\" href=\"/txn100001.do?x=1\"/></rensaza-menu>");
		List<String> ids = list(run("createResourceMenu", null, "menu", F).getRecordset("menu"), "id");
		// Resource ids mix the menu id, the form, the txn codes, the JSP paths and the bean
		// classes.
		assertTrue(ids.containsAll(List.of("7", "demoUser", "100001", "100002", "/txn/demo/demo-query.jsp", "/txn/demo/demo-list.jsp",
			"demo.txn.TxnDemoUser", "demo.vo.VoDemoUser")), ids.toString());
		TxnContext ctx = run("createResourceList", null, null, F);
		// JSP entries are numbered by file-index, and demo-query.jsp is the first.
		assertEquals("0", ctx.getRecordset("jsp").get("file-name", "/txn/demo/demo-query.jsp").getValue("file-index"));
		assertEquals(List.of("demo.vo.VoDemoUser"), list(ctx.getRecordset("vo-bean"), "file-name"));
	}

	@Test
	void editsTheResourceFiles() throws Exception {
		run("addResourceFile", "record", null, F, "record:type=txn-bean", "record:file-name=demo.txn.TxnDemoUser");
		// The added entry sits at index 1, so after deleting index 0 it is found at index 0 with
		// its new description.
		run("updateResourceFile", "record", null, F, "input-data:index=1", "record:description=业务类");
		run("deleteResourceFile", "input-data", null, F, "input-data:index=0");
		TxnContext ctx = run("selectResourceFile", "input-data", "record", F, "input-data:index=0");
		assertEquals("demo.txn.TxnDemoUser", ctx.getValue("record:file-name"));
		assertEquals("业务类", ctx.getValue("record:description"));
	}

	@Test
	void loadsSavesAndCompilesJavaSource() throws Exception {
		String vo = "input-data:class-name=demo.vo.VoDemoUser";
		String src = run("loadJavaSourceCode", "input-data", null, F, vo).getValue("input-data:source-code");
		// Adds a public field right after the first brace, then saves.
		run("saveJavaSourceCode", "input-data", null, F, vo, "input-data:source-code=" + src.replace("{", "{ public String name;"));
		// The saved source was compiled, so the loaded class has the new String field.
		Object o = TxnClassFactory.getInstance().getObject(this, "demo.vo.VoDemoUser");
		assertEquals(String.class, o.getClass().getField("name").getType());
	}
}
