package cn.rensaza.console.txn.wizard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** The rules the wizard's generation rests on */
class TableModuleWizardTest {
	private static TableModuleWizard wizard;

	/** The wizard's class reads txn-map.xml of the root once, when first loaded */
	@BeforeAll
	static void start() throws Exception {
		Host.start(TestRoot.copy());
		wizard = new TableModuleWizard();
	}

	private static DataBus page(String name, String funcName, String path) {
		DataBus button = new DataBus();
		button.setValue("func-name", funcName);
		button.setValue("path", path);
		DataBus page = new DataBus();
		page.setValue("page-name", name);
		page.addRecord("button", button);
		return page;
	}

	/** The type by the code's ending in txn-map.xml; the input page by a submit/save button, else by the type's page prefix */
	@Test
	void choosesTheTxnTypeAndTheInputPage() throws Exception {
		assertEquals("rowset", wizard.getTxnType("3000011"));
		assertEquals("delete", wizard.getTxnType("3000015"));
		assertEquals("other", wizard.getTxnType("3000019"));
		assertEquals("1", wizard.getPageType("query-book.jsp"));

		Recordset pages = new Recordset();
		pages.add(page("query-book.jsp", "goInsert", "/txn3000013.do"));
		pages.add(page("update-book.jsp", "saveRecord", "/txn3000014.do"));
		TxnContext ctx = new TxnContext();
		ctx.setValue("input-data:app-name", "book");
		assertEquals("update-book.jsp", wizard.getInputPage(ctx, "3000014", "update", pages));
		assertEquals("query-book.jsp", wizard.getInputPage(ctx, "3000012", "select", pages));
		assertEquals("insert-book.jsp", wizard.getInputPage(ctx, "3000013", "insert", pages));
	}

	@Test
	void refactorsAllFilesOrOnlyTheNamedOnes() {
		wizard.setRefactorModules(null);
		assertTrue(wizard.isGenerate("demo.txn.TxnBook"));
		wizard.setRefactorModules("query-book.jsp;demo.vo.BookVo");
		assertTrue(wizard.isGenerate("query-book.jsp") && wizard.isGenerate("demo.vo.BookVo"));
		assertFalse(wizard.isGenerate("book.jsp") || wizard.isGenerate("demo.vo"));
		wizard.setRefactorModules("");
		assertTrue(wizard.isGenerate("demo.txn.TxnBook"));
	}

	/** Trailing blanks cut, blank lines joined into one, lines ending with '\' joined to the next */
	@Test
	void formatsATextFile() throws Exception {
		String n = System.getProperty("line.separator");
		assertEquals("a" + n + n + "b c d" + n + "e" + n, wizard.formatTextFile("a  \n\n \n\nb \\\n  c\\\n d\ne"));
	}
}
