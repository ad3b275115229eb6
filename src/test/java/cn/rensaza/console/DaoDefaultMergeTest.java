package cn.rensaza.console;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** The default-file merge: a DAO file takes from the default file it names only what it lacks */
class DaoDefaultMergeTest {
	@Test
	void aFileTakesWhatItLacksFromItsDefaultFile() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		Path dir = Path.of(root, "WEB-INF/classes/config/dao");
		Files.writeString(dir.resolve("default/extra.xml"), "<dao-config database=\"other\" sort-name=\"S\"><table-info name=\"x\"/>"
			+ "<column name=\"updated_by\" description=\"默认\"/><column name=\"extra\"/><function func-name=\"f1\" func-type=\"rowset\"/></dao-config>");
		Files.writeString(dir.resolve("t.xml"), "<dao-config default-config=\"extra\" sort-name=\"T\"><table-info name=\"t\"/>"
			+ "<column name=\"id\"/><column name=\"updated_by\" description=\"自己\"/></dao-config>");

		DataBus merged = CommonInfo.loadDaoFile("t", true);
		assertEquals("other", merged.getValue("database"));
		assertEquals("T", merged.getValue("sort-name"));
		assertEquals(1, merged.getRecordset("table-info").size());
		assertEquals("t", merged.getValue("table-info:name"));
		List<String> columns = new ArrayList<>();
		for (DataBus c : merged.getRecordset("column")) columns.add(c.getValue("name") + ":" + c.getValue("description"));
		assertEquals(List.of("id:null", "updated_by:自己", "extra:null"), columns);
		assertEquals("f1", merged.getValue("function:func-name"));

		DataBus own = CommonInfo.loadDaoFile("t", false);
		assertNull(own.getValue("database"));
		assertEquals(2, own.getRecordset("column").size());
	}
}
