/*
 * Runs StrutsWizard's module generation from the single-table template on a DAO file for table
 * book, added to a fresh root before the host starts. Tests check the struts file, JSP pages, Java
 * sources and frame file it writes, and that the result compiles and runs against an H2 table.
 * They also cover regenerating and refactoring from the frame file, path checks that refuse files
 * outside their folders, and StrutsFile.createActionJspFile on the generated pages.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.fails;
import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.txn.jsp.JspParser;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** The module wizard (and StrutsFile.createActionJspFile) on a DAO file "book" of table book */
class StrutsWizardTest {
	/**
	 * Table book with key bookno and two required columns, plus a list function filtering title
	 * with like (skipped when empty) and a select by bookno.
	 */
	private static final String DAO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dao-config database=\"console\">"
		+ "<table-info name=\"book\" class-name=\"demo.dao.BookDao\" description=\"图书\"/><primary-key column-list=\"bookno\"/>"
		+ "<column name=\"bookno\" description=\"书号\" data-type=\"char\" length=\"8\" not-null=\"true\"/>"
		+ "<column name=\"title\" description=\"书名\" data-type=\"varchar\" length=\"60\" not-null=\"true\"/>"
		+ "<function func-name=\"select book list\" func-type=\"rowset\"><filter-column column-name=\"title\" operator=\"like\" empty-flag=\"skip\"/></function>"
		+ "<function func-name=\"select one book\" func-type=\"select\"><filter-column column-name=\"bookno\" operator=\"eq\"/></function>"
		+ "</dao-config>";
	/**
	 * The frame file generation writes for app book, named menu-<app-name>.xml.
	 */
	private static final String FRAME = "input-data:filename=/WEB-INF/resource/jsp-frame/menu-book.xml";
	private String root;

	@BeforeEach
	void setUp() throws Exception {
		root = TestRoot.copy();
		// The DAO file must be in place before Host.start.
		Files.writeString(Paths.get(root, "WEB-INF/classes/config/dao/book.xml"), DAO);
		Host.start(root);
	}

	private TxnContext run(String cls, String method, String... args) throws Exception {
		// Classes are named relative to this package, with input-data in and "out" as the output
		// node.
		return (TxnContext) Host.call("cn.rensaza.console.txn." + cls, method, "input-data", "out", Host.request(new TxnContext(), args));
	}

	private TxnContext generate(String daoFile) throws Exception {
		// The txn codes are the prefix plus a digit, so 300001 gives 3000011 through 3000015.
		return run("StrutsWizard", "newModuleFromModel", "input-data:template-file-name=single-table.xml", "input-data:app-name=book",
			"input-data:dao-file=" + daoFile, "input-data:class-name=demo.txn.TxnBook", "input-data:vo-class-name=demo.vo.BookVo",
			"input-data:txn-prefix=300001", "input-data:description=图书");
	}

	private Path file(String name) {
		return Paths.get(root, name);
	}

	@Test
	void listsTheFrameTemplates() throws Exception {
		DataBus model = run("StrutsWizard", "listFrameModel").getRecord("model");
		assertEquals("single-table.xml", model.getValue("file-name"));
		assertEquals("单表维护", model.getValue("model-name"));
	}

	@Test
	void makesAModuleThatCompilesAndRuns() throws Exception {
		// An unknown DAO file throws, and no struts file is left behind.
		assertThrows(TxnException.class, () -> generate("nobook"));
		assertFalse(Files.exists(file("WEB-INF/struts/book.xml")));
		generate("book");
		assertTrue(Files.exists(file("WEB-INF/resource/jsp-frame/menu-book.xml")));
		// Parsed against the struts DTD, so the written file must also be valid.
		DataBus struts = XmlParser.parserXmlFile(root + "/WEB-INF/struts/book.xml", "/cn/rensaza/common/resource/rensaza-struts.dtd");
		Recordset actions = struts.getRecord("action-mappings").getRecordset("action");
		assertEquals(List.of("3000011", "3000012", "3000013", "3000014", "3000015"), list(actions, "txn-code"));
		assertEquals(List.of("query-book.jsp", "query-book.jsp", "update-book.jsp", "update-book.jsp", "query-book.jsp"), list(actions, "input"));
		for (String page : List.of("query-book.jsp", "update-book.jsp")) new JspParser().checkJspFile(root + "/book/" + page);
		for (String cls : List.of("demo.txn.TxnBook", "demo.vo.BookVo", "demo.dao.BookDao")) Compiler.getInstance().compileJavaBean(cls);

		// Creates the book table in the H2 database under WEB-INF/db and adds row B1.
		try (Connection db = DriverManager.getConnection("jdbc:h2:" + root + "/WEB-INF/db/console", "sa", "")) {
			db.createStatement().execute("create table book(bookno char(8) primary key, title varchar(60)); insert into book values('B1', 'CVS')");
		}
		// 3000012 selects one book by primary key and returns the row in record.
		TxnContext ctx = (TxnContext) Host.call("demo.txn.TxnBook", "txn3000012", null, null, Host.request(new TxnContext(), "primary-key:bookno=B1"));
		assertEquals("CVS", ctx.getValue("record:title"));
	}

	@Test
	void regeneratesAModuleBackingUpTheOldFiles() throws Exception {
		generate("book");
		// Writes the root path into the page as a marker to find in the backup.
		Files.writeString(file("book/query-book.jsp"), root);
		run("StrutsWizard", "reGenerateModule", "input-data:filename=WEB-INF/resource/jsp-frame/menu-book.xml");
		assertTrue(Files.readString(file("book/query-book.jsp")).contains("<freeze:form action=\"/txn3000011.do\">"));
		// The old page is copied to the temp folder as wizard/<app>/<app>.<page>.
		assertEquals(root, Files.readString(Paths.get(Config.getTempPath(), "wizard/book/book.query-book.jsp")));
	}

	@Test
	void refactorsOnlyTheNamedFiles() throws Exception {
		generate("book");
		Path frame = file("WEB-INF/resource/jsp-frame/menu-book.xml");
		// Cuts out the first table block; the 8 is the length of "</table>".
		String text = Files.readString(frame), table = text.substring(text.indexOf("<table"), text.indexOf("</table>") + 8);
		// Puts a copy of the block without its vo elements ahead of the original.
		Files.writeString(frame, text.replace(table, table.replaceAll("<vo .*/>", "") + table));
		List<String> names = List.of("book/query-book.jsp", "book/update-book.jsp", "WEB-INF/struts/book.xml",
			"WEB-INF/src/demo/txn/TxnBook.java", "WEB-INF/src/demo/vo/BookVo.java");
		for (String name : names) Files.delete(file(name));
		// Only the named files, a page and a VO class, are written again.
		run("StrutsWizard", "refactorModule", FRAME, "input-data:refactor-files=query-book.jsp;demo.vo.BookVo");
		// Of the five deleted files, only query-book.jsp and BookVo.java come back.
		assertEquals(List.of(true, false, false, false, true), names.stream().map(n -> Files.exists(file(n))).toList());
	}

	@Test
	void viewsTheTablesAndListsTheFilesOfAFrame() throws Exception {
		generate("book");
		assertEquals("book", run("StrutsWizard", "viewModelFile", FRAME).getValue("table:name"));
		Recordset files = run("StrutsWizard", "listRefactorFile", FRAME).getRecordset("out");
		// Group entries come first, then classes and pages, so index 8 is update-book.jsp.
		assertEquals(List.of("struts", "txn", "vo", "jsp", "book", "demo.txn.TxnBook", "demo.vo.BookVo", "query-book.jsp", "update-book.jsp"),
			list(files, "filename"));
		assertEquals("jsp", files.get(8).getValue("type"));
	}

	@Test
	void refusesFilesOutsideTheirFolders() throws Exception {
		// Points at the config file of another copied root, next to this one.
		String other = "../" + Paths.get(TestRoot.copy()).getFileName() + "/WEB-INF/rensaza-config.xml";
		fails("FILE05", () -> run("StrutsWizard", "newModuleFromModel", "input-data:template-file-name=../../../../../rensaza-config.xml"));
		// With this folder in place, app name /../../x gives the frame path menu-/../../x.
		Files.createDirectories(file("WEB-INF/resource/jsp-frame/menu-"));
		fails("FILE05", () -> run("StrutsWizard", "newModuleFromModel", "input-data:template-file-name=single-table.xml", "input-data:app-name=/../../x"));
		fails("FILE05", () -> run("StrutsWizard", "reGenerateModule", "input-data:filename=" + other));
		for (String method : List.of("refactorModule", "viewModelFile", "listRefactorFile"))
			fails("FILE05", () -> run("StrutsWizard", method, "input-data:filename=/WEB-INF/../" + other, "input-data:refactor-files=x"));
	}

	@Test
	void makesAnEmptyPageForAnAction() throws Exception {
		TxnContext ctx = run("StrutsWizard", "createEmptyJspFile", "input-data:txn-code=download");
		String page = ctx.getValue("source-code");
		// The page's title and action are built from the txn code.
		assertTrue(page.contains("<freeze:title caption=\"下载同步文件\"/>") && page.contains("action=\"/txndownload.do\""), page);
		// The source is also handed back as a download from the source-code value.
		assertEquals("@source-code", ctx.getConttrolData().getDownloadFiles().get(0)[1]);
		// A code no action has fails with COS006.
		fails("COS006", () -> run("StrutsWizard", "createEmptyJspFile", "input-data:txn-code=nothere"));
	}

	@Test
	void keepsTheStrutsTextAndTheQueryFieldsOfAnOddDaoFile() throws Exception {
		// Gives title an escaped ampersand and adds a filter on author, which the table lacks.
		Files.writeString(file("WEB-INF/classes/config/dao/book.xml"), DAO.replace("书名\"", "书名&amp;副题\"")
			.replace("<filter-column column-name=\"title\"", "<filter-column column-name=\"author\"/><filter-column column-name=\"title\""));
		generate("book");
		// The struts file holds the description with a plain ampersand.
		assertTrue(Files.readString(file("WEB-INF/struts/book.xml")).contains("书名&副题"));
		// The title filter still reaches the query page.
		assertTrue(Files.readString(file("book/query-book.jsp")).contains("property=\"select-key:title\""));
	}

	@Test
	void writesTheInputPageOfAnActionRefusingAnExistingOne() throws Exception {
		generate("book");
		new File(root, "book/update-book.jsp").delete();
		// 3000014's input page is update-book.jsp, so the deleted page is written again.
		run("StrutsFile", "createActionJspFile", "input-data:filename=book", "input-data:txn-code=3000014");
		String page = Files.readString(file("book/update-book.jsp"));
		// maxlength comes from the column length and minlength 1 from not-null.
		assertTrue(page.contains("<freeze:text property=\"record:title\" caption=\"书名\" maxlength=\"60\" minlength=\"1\" datatype=\"string\"/>"), page);
		new JspParser().checkJspFile(root + "/book/update-book.jsp");
		// Writing a page that already exists fails with JSP003.
		fails("JSP003", () -> run("StrutsFile", "createActionJspFile", "input-data:filename=book", "input-data:txn-code=3000014"));
	}
}
