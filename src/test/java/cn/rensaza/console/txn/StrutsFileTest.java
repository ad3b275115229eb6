/*
 * Runs StrutsFile's transactions on the fixture struts files of a fresh root for each test: file
 * listing and editing, forms and their properties, actions with forwards and steps, cross-file
 * lookups, the menu tree, JSP frames, and the compiling of bean and JSP sources. Many steps chain
 * on state written by the previous call, so renames and positions used later depend on the earlier
 * edits.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.fails;
import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

class StrutsFileTest {
	/**
	 * Most calls work on demo-dept.xml, named without its extension.
	 */
	private static final String F = "input-data:filename=demo-dept";
	private String root;

	@BeforeEach
	void setUp() throws Exception {
		// A new root per test, so edits to demo-dept.xml never carry over to another test.
		root = StrutsRoot.make();
	}

	private TxnContext run(String method, String in, String out, String... args) throws Exception {
		// in and out name the request's input node and the response's output node, which is why
		// some calls pass "record" or null.
		return (TxnContext) StrutsRoot.call("cn.rensaza.console.txn.StrutsFile", method, in, out, args);
	}

	private String read(String name) throws Exception {
		// Raw text of a struts file, used to check what the edits left on disk.
		return Files.readString(Paths.get(root, "WEB-INF/struts", name));
	}

	@Test
	void listsFilesByMenuPathSorted() throws Exception {
		// The menu-path filter /txn/demo matches demo-user.xml only.
		assertEquals(List.of("demo-user.xml"), list(run("loadFileList", null, null, "input-data:menu-path=/txn/demo").getRecordset("file-list"), "filename"));
		List<String> all = list(run("loadFileList", null, null).getRecordset("file-list"), "filename");
		// The unfiltered list is sorted by file name and includes the module file under the
		// txn-config/ subfolder.
		assertEquals(all.stream().sorted().toList(), all);
		assertTrue(all.containsAll(List.of("demo-dept.xml", "demo-user.xml", "txn-config/demo-mod.xml")), all.toString());
	}

	@Test
	void addsUpdatesSelectsAndDeletesAFile() throws Exception {
		// Adding a file that already exists (demo-user) fails with FILE10.
		fails("FILE10", () -> run("addStrutsFile", "input-data", null, "input-data:filename=demo-user"));
		// The menu path is stored as given, trailing slash included, as the select below shows.
		run("addStrutsFile", "input-data", null, "input-data:filename=demo-new", "input-data:menu-path=/txn/new/", "input-data:menu-name=新");
		// The file is found by input-data while the new values come from record.
		run("updateStrutsFile", "record", null, "input-data:filename=demo-new", "record:menu-name=改");
		DataBus file = run("selectStrutsFile", "record", null, "input-data:filename=demo-new").getRecord("record");
		assertEquals("改", file.getValue("menu-name"));
		assertEquals("/txn/new/", file.getValue("menu-path"));
		run("deleteStrutsFile", null, null, "input-data:filename=demo-new");
		assertFalse(new File(root + "/WEB-INF/struts/demo-new.xml").exists());
	}

	@Test
	void editsFormsAndPropertiesRefusingADuplicateForm() throws Exception {
		// demoUser is defined in demo-user.xml, so form names are checked across files and adding
		// it to demo-dept fails with 100054.
		fails("100054", () -> run("addForm", "record", null, F, "record:name=demoUser"));
		run("addForm", "record", null, F, "record:name=demoTmp");
		// Renaming a form to a name in use is refused the same way.
		fails("100054", () -> run("updateForm", "record", null, F, "input-data:name=demoTmp", "record:name=demoUser"));
		run("updateForm", "record", null, F, "input-data:name=demoTmp", "record:name=demoRole", "record:description=角色");
		String form = "input-data:name=demoRole";
		// Properties are kept by position: role-id is index 0 and role-name index 1.
		run("addFormProperty", "record", null, F, form, "record:prefix=record", "record:name=role-id");
		run("addFormProperty", "record", null, F, form, "record:prefix=record", "record:name=role-name");
		run("updateFormProperty", "record", null, F, form, "input-data:index=1", "record:size=20");
		// Deleting index 0 moves role-name, with its size 20, to index 0.
		run("deleteFormProperty", "input-data", null, F, form, "input-data:index=0");
		Recordset props = run("listFormProperty", "input-data", "form-property", F, form).getRecordset("form-property");
		assertEquals(List.of("role-name"), list(props, "name"));
		assertEquals("20", props.get(0).getValue("size"));
		assertEquals("20", run("selectFormProperty", "input-data", "record", F, form, "input-data:index=0").getValue("record:size"));
		assertEquals("角色", run("selectForm", "input-data", "record", F, form).getValue("record:description"));
		run("deleteForm", "input-data", null, F, form);
		// With demoRole deleted, demoDept is the only form left in the file.
		assertEquals(List.of("demoDept"), list(run("loadStrutsFileConfig", null, null, F).getRecordset("form_bean"), "name"));
	}

	@Test
	void editsActionsForwardsAndStepsRefusingADuplicateTxnCode() throws Exception {
		String a = "input-data:txn-code=100103", s = "input-data:index=1";
		// 100001 already belongs to demo-user.xml, so adding it here fails with 100055.
		fails("100055", () -> run("addAction", "record", null, F, "record:txn-code=100001"));
		run("addAction", "record", null, F, "record:txn-code=100104");
		// Once 100104 is in demo-dept, adding it to demo-user fails, so txn codes are unique
		// across files.
		fails("100055", () -> run("addAction", "record", null, "input-data:filename=demo-user", "record:txn-code=100104"));
		run("addAction", "record", null, F, "record:txn-code=100102", "record:name=demoDept");
		fails("100055", () -> run("updateAction", "record", null, F, "input-data:txn-code=100102", "record:txn-code=100002"));
		// Renames 100102 to 100103, the code `a` that the following calls address.
		run("updateAction", "record", null, F, "input-data:txn-code=100102", "record:txn-code=100103", "record:input=dept.jsp");
		assertEquals("dept.jsp", run("selectAction", "input-data", "record", F, a).getValue("record:input"));
		run("addActionForward", "record", null, F, a, "record:name=ok", "record:path=a.jsp");
		// The forward is found by input-data:index, and record:index is not written as an
		// attribute, as the next check shows.
		run("updateActionForward", "record", null, F, a, "input-data:index=0", "record:index=0", "record:path=b.jsp");
		assertFalse(read("demo-dept.xml").contains(" index=\"0\""));
		assertEquals("b.jsp", run("listActionForward", "input-data", "forward", F, a).getValue("forward:path"));
		assertEquals("ok", run("selectActionForward", "input-data", "record", F, a, "input-data:index=0").getValue("record:name"));
		run("addActionStep", "record", null, F, a, "record:index=1", "record:bean-name=demo.txn.TxnDemoUser");
		run("updateActionStep", "record", null, F, a, s, "record:func-name=queryUser");
		// Next steps are keyed by error-code, and init values below by property.
		run("addActionStepNextstep", "record", null, F, a, s, "record:error-code=000000", "record:next-index=2");
		run("updateActionStepNextstep", "record", null, F, a, s, "input-data:error-code=000000", "record:next-index=0");
		run("addActionStepInitvalue", "record", null, F, a, s, "record:property=tablename", "record:value=dept");
		run("updateActionStepInitvalue", "record", null, F, a, s, "input-data:property=tablename", "record:value=demo_dept");
		run("addActionStep", "record", null, F, a, "record:index=2", "record:func-name=saveUser");
		// A selected-key attribute on the output recordset comes back unchanged.
		assertEquals("2", run("listActionStep", "input-data", "steps", F, a, "steps@selected-key=2").getAttribute("steps", "selected-key"));
		// Without a selection, the first step record is queryUser, and the next-step and
		// init-value records hold the updated values.
		TxnContext step = run("listActionStep", "input-data", "steps", F, a);
		assertEquals("queryUser", step.getValue("steps:func-name"));
		assertEquals("0", step.getValue("next-step:next-index"));
		assertEquals("demo_dept", step.getValue("init-value:value"));
		assertEquals("0", run("selectActionStepNextstep", "input-data", "record", F, a, s, "input-data:error-code=000000").getValue("record:next-index"));
		assertEquals("demo_dept", run("selectActionStepInitvalue", "input-data", "record", F, a, s, "input-data:property=tablename").getValue("record:value"));
		assertEquals("queryUser", run("selectActionStep", "input-data", "record", F, a, s).getValue("record:func-name"));
		run("deleteActionStepInitvalue", "input-data", null, F, a, s, "input-data:property=tablename");
		run("deleteActionStepNextstep", "input-data", null, F, a, s, "input-data:error-code=000000");
		// Deleting by key removes both the error code and the init value from the file text.
		assertFalse(read("demo-dept.xml").contains("000000") || read("demo-dept.xml").contains("demo_dept"));
		run("deleteActionStep", "input-data", null, F, a, s);
		run("deleteActionForward", "input-data", null, F, a, "input-data:index=0");
		assertFalse(read("demo-dept.xml").contains("TxnDemoUser") || read("demo-dept.xml").contains("b.jsp"));
		run("deleteAction", "input-data", null, F, a);
		assertFalse(read("demo-dept.xml").contains("100103"));
	}

	@Test
	void findsTheFileOfATxnCodeInTheProjectAndInModules() throws Exception {
		// With no filename given, the txn code is searched across the struts files and the file
		// found is written back to input-data.
		TxnContext ctx = run("selectAction", "input-data", "record", "input-data:txn-code=100002");
		assertEquals("demo-user.xml", ctx.getValue("input-data:filename"));
		assertEquals("增加用户", ctx.getValue("record:description"));
		// Module files are searched too, giving the path under txn-config/.
		ctx = run("selectAction", "input-data", "record", "input-data:txn-code=100201");
		assertEquals("txn-config/demo-mod.xml", ctx.getValue("input-data:filename"));
		assertEquals("模块查询", ctx.getValue("record:description"));
	}

	@Test
	void listsAllFormsActionsAndModuleActions() throws Exception {
		// The name filter "demo" matches forms in both files, and the sort-column attribute orders
		// them by name.
		Recordset forms = run("listAllForm", "input-data", null, "input-data:name=demo", "form_bean@sort-column=name").getRecordset("form_bean");
		assertEquals(List.of("demoDept", "demoUser"), list(forms, "name"));
		assertEquals(List.of("demo-dept.xml", "demo-user.xml"), list(forms, "filename"));
		// Filtering by the form name demoUser gives both of its actions.
		Recordset actions = run("listAllAction", "input-data", null, "input-data:name=demoUser").getRecordset("action");
		assertEquals(List.of("100001", "100002"), list(actions, "txn-code"));
		// Only actions from module files are listed, each with its file path.
		actions = run("listAllModuleAction", null, null).getRecordset("action");
		assertEquals(List.of("100201"), list(actions, "txn-code"));
		assertEquals("txn-config/demo-mod.xml", actions.get(0).getValue("filename"));
	}

	@Test
	void buildsTheStrutsMenuByMenuPath() throws Exception {
		// File nodes hang under their path node, and the text joins the menu name with the file
		// name in brackets.
		Recordset menu = run("prepareStrutsMenu", null, "menu").getRecordset("menu");
		DataBus file = menu.get("id", "demo-user.xml");
		assertEquals("/txn", file.getValue("parentid"));
		assertEquals("用户管理(demo-user.xml)", file.getValue("text"));
		assertEquals("txn", menu.get("id", "/txn").getValue("text"));
	}

	@Test
	void loadsTheFramesOfAnActionWithoutPage() throws Exception {
		// Action 100101 fails with COS005.
		fails("COS005", () -> run("loadActionJspData", "input-data", null, "input-data:txn-code=100101"));
		// 100002's input page is demo-insert.jsp, and its frames are read in page order.
		TxnContext ctx = run("loadActionJspData", "input-data", null, "input-data:txn-code=100002");
		assertEquals("demo-insert.jsp", ctx.getValue("jsp-file:name"));
		Recordset frames = ctx.getRecordset("frame");
		assertEquals(List.of("select-key", "record"), list(frames, "frame-name"));
		Recordset fields = frames.get(1).getRecordset("field");
		assertEquals(List.of("user-id", "birthday"), list(fields, "field-name"));
		// A field's attributes come back as one comma-separated string.
		assertEquals("minlength=1,datatype=int", fields.get(0).getValue("property"));
	}

	@Test
	void loadsSavesAndCompilesTheTxnBeanSource() throws Exception {
		String bean = "input-data:class-name=demo.txn.TxnDemoUser";
		String src = run("loadTxnBeanSourceCode", "input-data", null, F, bean).getValue("input-data:source-code");
		// Saving compiles the bean, and its VO class gets a class file too.
		run("saveTxnBeanSourceCode", "input-data", null, F, bean, "input-data:source-code=" + src.replace("queryUser", "findUser"));
		assertTrue(new File(root + "/WEB-INF/classes/demo/txn/TxnDemoUser.class").isFile());
		assertTrue(new File(root + "/WEB-INF/classes/demo/vo/VoDemoUser.class").isFile());
		TxnException e = assertThrows(TxnException.class, () -> run("saveTxnBeanSourceCode", "input-data", null, F,
			"input-data:class-name=demo.txn.TxnBad", "input-data:source-code=package demo.txn; class TxnBad { int x = \"s\"; }"));
		assertEquals("JAVA01", e.getErrCode());
		assertTrue(e.getDetail().contains("TxnBad.java:1"), e.getDetail());
	}

	@Test
	void checksJspPagesAgainstTheTld() throws Exception {
		String page = "input-data:name=demo-query.jsp";
		assertTrue(run("loadJspSourceCode", "input-data", null, "input-data:filename=demo-user", page).getValue("input-data:source-code").contains("freeze:form"));
		String bad = "input-data:source-code=<freeze:form action='/txn1.do'><freeze:text property='x' colour='red'/></freeze:form>";
		// An attribute the TLD lacks fails with JSP002, and the detail traces the page path and
		// then the tag path down to the field.
		TxnException e = assertThrows(TxnException.class, () -> run("saveJspSourceCode", "input-data", null, "input-data:filename=demo-user", "input-data:name=bad.jsp", bad));
		assertEquals("JSP002", e.getErrCode());
		assertTrue(e.getDetail().contains("txn/demo/bad.jsp/freeze:form/freeze:text:x没有属性：colour"), e.getDetail());
		// bad.jsp is on disk after the failed save, so the whole-site check reports it, while the
		// valid demo-query.jsp is not listed.
		String check = run("checkJspFile", null, null).getValue("check-jsp");
		assertTrue(check.contains("bad.jsp") && check.contains("colour") && !check.contains("demo-query.jsp"), check);
	}

	@Test
	void refusesAFileOutsideTheStrutsFolder() throws Exception {
		// A filename that climbs out of WEB-INF/struts fails with FILE05.
		fails("FILE05", () -> run("selectStrutsFile", "record", null, "input-data:filename=../rensaza-config"));
	}
}
