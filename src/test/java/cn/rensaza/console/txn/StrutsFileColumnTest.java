/*
 * Checks that StrutsFile reads a DAO file's columns as form properties and adds a chosen subset of
 * them to a form in demo-dept. The properties then hold the columns' type, size, nullability and
 * description.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.fails;
import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/** StrutsFile's form properties from the columns of a DAO file (web/'s employee.xml, merged with default/common.xml) */
class StrutsFileColumnTest {
	private static TxnContext run(String method, String... args) throws Exception {
		// Passes "input-data" as the input node and no output node, so results come back under the
		// method's own record names.
		return (TxnContext) StrutsRoot.call(StrutsFile.class.getName(), method, "input-data", null, args);
	}

	@Test
	void listsTableColumnsAndAddsThemAsFormProperties() throws Exception {
		// No per-test setup here, so this call starts a fresh root for this one test.
		StrutsRoot.make();
		String f = "input-data:filename=demo-dept";
		// Columns come back in table order as form-property rows, from empno through updated_time.
		Recordset columns = run("listTableColumn", f, "input-data:table-name=employee").getRecordset("form-property");
		assertEquals("empno", columns.get(0).getValue("name"));
		assertEquals("updated_time", columns.get(columns.size() - 1).getValue("name"));
		// A table name the DAO files don't have fails with FILE01.
		fails("FILE01", () -> run("listTableColumn", f, "input-data:table-name=nosuch"));

		run("batchAddFormProperty", f, "input-data:name=demoDept", "input-data:table-name=employee", "input-data:prefix=record",
			"form-property@selected-key=empno;salary;birthday");
		// The output node "props" names the recordset the properties are returned under.
		Recordset props = ((TxnContext) StrutsRoot.call(StrutsFile.class.getName(), "listFormProperty", "input-data", "props",
			f, "input-data:name=demoDept")).getRecordset("props");
		// The form's existing dept-name stays first, and the added columns follow in selection
		// order.
		assertEquals(List.of("dept-name", "empno", "salary", "birthday"), list(props, "name"));
		DataBus empno = props.get(1);
		// Each field comes from the empno column, with cannull "false" for a column that must not
		// be null.
		assertEquals(List.of("string", "6", "false", "员工编号"), List.of(empno.getValue("type"), empno.getValue("size"),
			empno.getValue("cannull"), empno.getValue("description")));
		// Column types are mapped, so salary becomes double and birthday date.
		assertEquals(List.of("double", "date"), List.of(props.get(2).getValue("type"), props.get(3).getValue("type")));
	}
}
