/*
 * Tests the design documents that TxnDocument writes. setUp builds a root with two project struts
 * files, one struts file in module hr (registered in module.xml, with init data) and one DAO file,
 * then starts Host. Each document test runs one job through Host.call and reads the single file
 * queued for download under WEB-INF/download. The code map and function documents need the system
 * tables created and filled first. getClassDefine builds a class record from the actions that use
 * the class.
 */
package cn.rensaza.console.doc.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.app.txn.ModuleInfo;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class TxnDocumentTest {
	/**
	 * XML declaration placed before every configuration file written here.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private String root;

	/** Two project struts files, one in a module "hr" (with its init data), one DAO file */
	@BeforeEach
	void setUp() throws Exception {
		root = TestRoot.copy();
		// dept.xml and report.xml share the menu path prefix /hr-base while emp.xml uses /hr-emp,
		// so the menu-path filter keeps two files and drops one.
		write("WEB-INF/struts/dept.xml", struts("部门管理", "/hr-base/dept", "维护部门信息",
				action("100101", "查询部门列表", "TxnDept", "listDept") + action("100102", "增加部门", "TxnDept", "insertDept")));
		write("WEB-INF/struts/emp.xml", struts("员工管理", "/hr-emp", "维护员工档案", action("100201", "查询员工", "TxnEmp", "listEmp")));
		write("WEB-INF/classes/modules/hr/txn-config/report.xml", struts("人事报表", "/hr-base/report", "人事统计报表",
				action("100301", "部门人数统计", "TxnReport", "countByDept")));
		// The init data gives the code table one sex entry, and gives function 8001 one granted
		// transaction, 100201.
		write("WEB-INF/classes/modules/hr/init-data.sql",
				"INSERT INTO codeindex (codetype, description, status) VALUES ('sex', '性别', '1');\n"
				+ "INSERT INTO codedata (codetype, codevalue, codename, sortvalue, status) VALUES ('sex', 'M', '男性', 1, '1');\n"
				+ "INSERT INTO funcinfo (funccode, funcname, status) VALUES ('8001', '人事管理', '1');\n"
				+ "INSERT INTO functxn (funccode, txncode, txnname) VALUES ('8001', '100201', '查询员工档案');\n");
		Path registry = Path.of(root, "WEB-INF/classes/modules/module.xml");
		// Registers hr by inserting its entry before the closing modules tag of the existing
		// registry.
		Files.writeString(registry, Files.readString(registry).replace("</modules>",
				"<module><file-name>hr</file-name><module-name>hr</module-name></module></modules>"));
		write("WEB-INF/classes/config/dao/project.xml", HEAD + "<dao-config database=\"console\" sort-name=\"项目\">\n"
				+ "<table-info name=\"project\" class-name=\"cn.sample.dao.ProjectDao\" description=\"项目\"/>\n"
				+ "<primary-key column-list=\"projno\"/>\n"
				+ "<column name=\"projno\" description=\"项目编号\" data-type=\"varchar\" length=\"10\" not-null=\"true\"/>\n"
				+ "<column name=\"projname\" description=\"项目名称\" data-type=\"varchar\" length=\"50\"/>\n"
				+ "<function func-name=\"select project list\" func-type=\"rowset\" description=\"查询项目列表\"/>\n"
				+ "</dao-config>\n");
		Host.start(root);
	}

	/**
	 * name, path and desc become the menu-name, menu-path and description attributes, and actions
	 * becomes the body.
	 */
	private static String struts(String name, String path, String desc, String actions) {
		return HEAD + "<struts-config menu-name=\"" + name + "\" menu-path=\"" + path + "\" description=\"" + desc
				+ "\">\n<action-mappings>\n" + actions + "</action-mappings>\n</struts-config>\n";
	}

	/**
	 * One action with a single step; the input page is /hr/<func>.jsp and the bean is
	 * cn.sample.txn.<bean>.
	 */
	private static String action(String code, String desc, String bean, String func) {
		return "<action txn-code=\"" + code + "\" description=\"" + desc + "\" input=\"/hr/" + func + ".jsp\">\n"
				+ "<step index=\"1\" bean-name=\"cn.sample.txn." + bean + "\" func-name=\"" + func + "\" description=\"" + desc + "\"/>\n</action>\n";
	}

	private void write(String name, String text) throws Exception {
		Path file = Path.of(root, name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** Runs a TxnDocument job; the text of the one file it hands out as that download */
	private String document(String method, String download, TxnContext ctx) throws Exception {
		// "input-data" is passed as the job's input record, and the menu-path filter is read from
		// it.
		Host.call(TxnDocument.class.getName(), method, "input-data", null, ctx);
		List<String[]> files = ctx.getConttrolData().getDownloadFiles();
		// Exactly one download entry, with the given name first and a path under the root's
		// download folder second.
		assertEquals(1, files.size());
		assertEquals(download, files.get(0)[0]);
		assertTrue(files.get(0)[1].startsWith(root + "/WEB-INF/download/"), files.get(0)[1]);
		return Files.readString(Path.of(files.get(0)[1]));
	}

	private String document(String method, String download) throws Exception {
		return document(method, download, new TxnContext());
	}

	/**
	 * Creates the system tables and inserts the init data, including hr's rows, so documents read
	 * from the database have content.
	 */
	private void fillSystemTables() throws Exception {
		Host.call(ModuleInfo.class.getName(), "createSystemTable", null, "result", new TxnContext());
		Host.call(ModuleInfo.class.getName(), "insertInitData", null, "result", new TxnContext());
	}

	@Test
	void daoDocumentHoldsTheProjectDaoFiles() throws Exception {
		String doc = document("createDaoDocument", "dao-design.doc");
		assertTrue(doc.contains("cn.sample.dao.ProjectDao") && doc.contains("select project list") && doc.contains("查询项目列表"), doc);
		assertTrue(doc.contains("项目名称"), doc);
		// a default filter on a column the DAO file does not list
		write("WEB-INF/classes/config/dao/task.xml", HEAD + "<dao-config database=\"console\" sort-name=\"项目\">\n"
				+ "<table-info name=\"task\" class-name=\"cn.sample.dao.TaskDao\" description=\"任务\"/>\n"
				+ "<function func-name=\"select open task\" func-type=\"rowset\" description=\"查询进行中的任务\">\n"
				+ "<filter-column column-name=\"state\" value-from=\"default\" default-value=\"open\"/></function>\n</dao-config>\n");
		doc = document("createDaoDocument", "dao-design.doc");
		// The filter column shows in its own cell with the default value in brackets, and the
		// project DAO is still listed.
		assertTrue(doc.contains("<td>state</td>") && doc.contains("[open]") && doc.contains("查询项目列表"), doc);
	}

	@Test
	void txnDocumentHoldsTheTxnClassesOfTheActions() throws Exception {
		String doc = document("createTxnDocument", "txn-design.doc");
		assertTrue(doc.contains("cn.sample.txn.TxnDept") && doc.contains("cn.sample.txn.TxnEmp") && doc.contains("listDept"), doc);
		assertTrue(doc.contains("维护部门信息"), doc);
	}

	@Test
	void funcDocumentHoldsTheStrutsFilesUnderTheMenuPath() throws Exception {
		TxnContext ctx = new TxnContext();
		// The underscore in /hr_base matches the dash of /hr-base, so dept.xml and the module's
		// report.xml are kept and emp.xml is not.
		ctx.getRecord("input-data").setValue("menu-path", "/hr_base");
		String doc = document("createFuncDocument", "func-design.doc", ctx);
		assertTrue(doc.contains("部门管理") && doc.contains("维护部门信息") && doc.contains("/hr-base/dept"), doc);
		assertTrue(doc.contains("100102") && doc.contains("增加部门") && doc.contains("/hr/insertDept.jsp")
				&& doc.contains("cn.sample.txn.TxnDept.insertDept"), doc);
		assertTrue(doc.contains("人事报表") && doc.contains("txn-config/report.xml") && doc.contains("100301"), doc);
		assertFalse(doc.contains("员工管理"), doc);
		// Without a menu path, every struts file is documented.
		assertTrue(document("createFuncDocument", "func-design.doc").contains("员工管理"));
	}

	@Test
	void actionDocumentListsEveryTxn() throws Exception {
		String doc = document("createActionDocument", "action-design.doc");
		assertTrue(doc.contains("100101") && doc.contains("查询部门列表") && doc.contains("/hr/listDept.jsp"), doc);
		assertTrue(doc.contains("100201") && doc.contains("100301") && doc.contains("部门人数统计"), doc);
		// dept.xml's transactions must come before emp.xml's in the output.
		assertTrue(doc.indexOf("100101") < doc.indexOf("100201"), doc);
	}

	@Test
	void tableDocumentHoldsSystemAndProjectTables() throws Exception {
		String doc = document("createTableDocument", "table-design.doc");
		// Both the system table functxn and the project DAO's table appear, with the column type
		// written as varchar(50) from data-type and length.
		assertTrue(doc.contains("functxn") && doc.contains("project") && doc.contains("项目名称") && doc.contains("varchar(50)"), doc);
		assertTrue(doc.contains("项目"), doc);
	}

	@Test
	void codeMapDocumentHoldsTheCodeTable() throws Exception {
		fillSystemTables();
		String doc = document("createCodeMapDocument", "codemap.doc");
		// A code type shows as its code followed by the description in full-width brackets, e.g.
		// sex（性别）.
		assertTrue(doc.contains("sex（性别）") && doc.contains("男性"), doc);
	}

	@Test
	void functxnDocumentHoldsTheTxnsOfEachFunction() throws Exception {
		fillSystemTables();
		String doc = document("createFunctxnDocument", "functxn.doc");
		assertTrue(doc.contains("8001：人事管理") && doc.contains("<td>100201</td>") && doc.contains("查询员工档案"), doc);
		// The function heading 8001：人事管理 comes before its transaction rows.
		assertTrue(doc.indexOf("8001：人事管理") < doc.indexOf("查询员工档案"), doc);
	}

	@Test
	void classDefineOfAKnownAndAnUnknownClass() throws Exception {
		TxnContext ctx = new TxnContext();
		ctx.getRecord("input-data").setValue("class-name", "cn.sample.txn.TxnDept");
		Host.call(TxnDocument.class.getName(), "getClassDefine", "input-data", null, ctx);
		// The class description comes from the struts file whose actions use the class, and each
		// method carries the txn-code of its action.
		assertEquals("维护部门信息", ctx.getRecord("class").getValue("description"));
		assertEquals("100102", ctx.getRecord("class").getRecordset("method").get("method-name", "insertDept").getValue("txn-code"));

		TxnContext unknown = new TxnContext();
		unknown.getRecord("input-data").setValue("class-name", "cn.sample.txn.Nothing");
		Host.call(TxnDocument.class.getName(), "getClassDefine", "input-data", null, unknown);
		// For a class that no action uses, no class record is added at all.
		assertFalse(unknown.containsKey("class"), unknown.toString());
	}
}
