package cn.rensaza.common.component.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.TestRoot;

/** The path rules and the save/parse round trip that the file-editing jobs rest on */
class XmlDriverTest {
	private static final String STRUTS = "<struts-config><action-mappings><action txn-code='1'>"
		+ "<forward name='a' path='/a.jsp'/><forward name='b' path='/b.jsp'/>"
		+ "<step index='20' bean-name='X'><next-step error-code='000000'/></step><step index='10' bean-name='Y'/>"
		+ "</action></action-mappings></struts-config>";
	private String root;

	@BeforeEach
	void setUp() throws Exception {
		root = TestRoot.copy();
		Config.init(root);
	}

	private static DataBus bus(String... kv) {
		DataBus b = new DataBus();
		for (int i = 0; i < kv.length; i += 2) b.setValue(kv[i], kv[i + 1]);
		return b;
	}

	private static XmlDriver struts() throws TxnException {
		XmlDriver d = new XmlDriver();
		d.parserString(STRUTS, "/cn/rensaza/common/resource/rensaza-struts.dtd");
		return d;
	}

	@Test
	void indexIsRealWhereTheDtdDeclaresItElsePosition() throws Exception {
		XmlDriver d = struts();
		String step = "action-mappings/action:txn-code/step:index";
		assertEquals("X", d.getRecord(step, bus("txn-code", "1", "index", "20")).getValue("bean-name"));
		assertEquals("/b.jsp", d.getRecord("action-mappings/action:txn-code/forward:index", bus("txn-code", "1", "index", "1")).getValue("path"));

		// into a context: copies that carry their position; directly: the live records (SystemConfig edits them)
		TxnContext ctx = new TxnContext();
		ctx.getRecord("input-data").setValue("txn-code", "1");
		d.getRecordset("action-mappings/action:txn-code/forward", ctx, "input-data", "forwards");
		assertEquals("1", ctx.getRecordset("forwards").get(1).getValue("index"));
		ctx.getRecordset("forwards").get(0).setValue("path", "copy");
		assertEquals("/a.jsp", d.getRecord("action-mappings/action:txn-code/forward", bus("txn-code", "1")).getValue("path"));
		d.getRecordset("action-mappings/action:txn-code/forward", bus("txn-code", "1")).get(0).setValue("path", "live");
		assertEquals("live", d.getRecord("action-mappings/action:txn-code/forward", bus("txn-code", "1")).getValue("path"));

		// an update by position never writes the index into the record
		ctx.getRecord("input-data").setValue("index", "0");
		ctx.getRecord("record").setValue("index", "0");
		ctx.getRecord("record").setValue("path", "/c.jsp");
		d.updateRecord("action-mappings/action:txn-code/forward:index", ctx, "input-data", "record");
		DataBus f = d.getRecord("action-mappings/action:txn-code/forward:index", bus("txn-code", "1", "index", "0"));
		assertEquals("/c.jsp", f.getValue("path"));
		assertNull(f.getValue("index"));
		assertTrue(d.getModifyFlag());
	}

	@Test
	void notFoundRaisesUnlessTheFlagIsOff() throws Exception {
		XmlDriver d = struts();
		DataBus none = bus("txn-code", "9");
		assertThrows(TxnDataException.class, () -> d.getRecord("action-mappings/action:txn-code", none));
		assertThrows(TxnDataException.class, () -> d.getRecordset("action-mappings/action:txn-code/step", none));
		d.setExceptionFlag(false);
		assertNull(d.getRecord("action-mappings/action:txn-code", none));
		TxnContext ctx = new TxnContext();
		ctx.getRecord("input-data").setValue("txn-code", "9");
		d.getRecordset("action-mappings/action:txn-code/step", ctx, "input-data", "step");
		assertEquals(0, ctx.getRecordset("step").size());
		// a change on a missing record still raises
		assertThrows(TxnDataException.class, () -> d.deleteRecord("action-mappings/action:txn-code", ctx, "input-data"));
	}

	@Test
	void addRefusesADuplicateKeyAndReplacesAOnceOnlyChild() throws Exception {
		XmlDriver d = struts();
		String next = "action-mappings/action:txn-code/step:index/next-step:error-code";
		DataBus filter = bus("txn-code", "1", "index", "20");
		assertThrows(TxnDataException.class, () -> d.addRecord(next, filter, bus("error-code", "000000")));
		d.addRecord(next, filter, bus("error-code", "100001"));
		assertEquals(2, d.getRecordset("action-mappings/action:txn-code/step:index/next-step", filter).size());

		XmlDriver c = new XmlDriver();
		c.parserString("<rensaza-config><controller upload-path='u'><x a='1'/></controller></rensaza-config>",
			"/cn/rensaza/common/resource/rensaza-config.dtd");
		c.addRecord("controller", null, bus("download-path", "d"));
		c.addRecord("jdbc/database", null, bus("name", "db1"));
		c.addRecord("jdbc/database", null, bus("name", "db2"));
		DataBus ctl = c.getData().getRecordset("controller").get(0);
		assertEquals(1, c.getData().getRecordset("controller").size());
		assertEquals("u", ctl.getValue("upload-path"));
		assertEquals("d", ctl.getValue("download-path"));
		assertEquals(1, ctl.getRecordset("x").size());
		assertEquals(2, c.getRecordset("jdbc/database", null).size());
	}

	@Test
	void savedFileParsesBackToTheSameData() throws Exception {
		XmlDriver d = new XmlDriver();
		d.parserString("<r a='1'><b>text &amp; more</b><c x='y'><d>line 1\nline 2</d></c></r>", null);
		DataBus data = d.getData();
		assertEquals("text & more", data.getValue("b"));
		assertEquals("line 1\nline 2", data.getRecord("c").getValue("d"));
		data.getRecord("c").setValue("note", "a \"quoted\"\n\ttwo-line <value>");
		String file = root + "/WEB-INF/tmp/round.xml";
		d.saveFile(file);
		assertTrue(Files.readString(Paths.get(file)).contains("<r a=\"1\""));

		XmlDriver again = new XmlDriver();
		again.parser(file, null);
		assertEquals(data, again.getData());

		// a new file takes its root element from the DTD; a missing file is FILE01
		XmlDriver fresh = new XmlDriver();
		TxnException e = assertThrows(TxnException.class, () -> fresh.parser(root + "/nothing.xml", "/modules/resource/rensaza-application.dtd"));
		assertEquals("FILE01", e.getErrCode());
		fresh.setData(new DataBus());
		fresh.addRecord("application", null, bus("name", "demo"));
		fresh.saveFile(root + "/WEB-INF/tmp/app.xml");
		assertTrue(Files.readString(Paths.get(root + "/WEB-INF/tmp/app.xml")).contains("<applications>"));
	}
}
