/*
 * Exercises the DaoFile transactions on a copied root: the file listing and menu, adding a file
 * that picks up database indexes, columns, indexes, foreign keys, functions and their filters,
 * saving and compiling sources, and table SQL. setUp creates employee from its DAO file's own
 * statement, then adds an email column the file lacks and a unique index on email and empname, and
 * inserts three rows. Results are read back through the transactions, CommonInfo.loadDaoFile, the
 * database metadata or the files on disk.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.fails;
import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.dao.meta.TableIndex;
import cn.rensaza.console.CommonInfo;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** DaoFile on web/'s DAO files (department, employee, default/common) and the table employee in the database */
class DaoFileTest {
	/**
	 * Names the employee DAO file, which most calls pass.
	 */
	private static final String F = "input-data:file-name=employee";
	private String root;

	@BeforeEach
	void setUp() throws Exception {
		root = TestRoot.copy();
		Host.start(root);
		// The file's table statement runs first; email and idx_email exist only in the database,
		// so later tests can tell the file from the table.
		ddl(TableFactory.getInstance().getTableConfig("employee").getTableStatement()
			+ "ALTER TABLE employee ADD COLUMN email VARCHAR(60);\n"
			+ "CREATE UNIQUE INDEX idx_email ON employee (email, empname);\n"
			+ "INSERT INTO employee (empno, empname, deptno, salary, email) VALUES"
			+ " ('E1', '张三', 'D01', 5000, 'a'), ('E2', '李四', 'D01', 8000, 'b'), ('E3', '王五', 'D02', 6000, 'c');");
	}

	/**
	 * The report from executeDDL is checked for 執行失败 so that a failed statement fails the test
	 * with the report as its message.
	 */
	static String ddl(String sql) throws TxnException {
		String result = ConnectFactory.getInstance().getConnection().executeDDL(sql);
		assertFalse(result.contains("执行失败"), result);
		return result;
	}

	static TxnContext run(String method, String in, String out, String... args) throws Exception {
		// in and out are passed as the input and output names of the call, and args fill the
		// request.
		return (TxnContext) StrutsRoot.call(DaoFile.class.getName(), method, in, out, args);
	}

	private static DataBus dao(String name) throws TxnException {
		return CommonInfo.loadDaoFile(name, false);
	}

	private static List<String> dbIndexes() throws TxnException {
		List<String> names = new ArrayList<>();
		for (TableIndex i : ConnectFactory.getInstance().getConnection().getTableMetaData("employee").getTableIndexes()) {
			// Unique indexes get the :unique suffix, so a type change can be checked through the
			// names alone.
			names.add(i.getIndexName() + (i.isUnique() ? ":unique" : ""));
		}
		return names;
	}

	@Test
	void listsFilesBySortNameAndBuildsTheMenu() throws Exception {
		// Sort name 人事 also matches the files under 人事/部门 and 人事/员工, and list@sort-column orders
		// them by name.
		Recordset files = run("loadFileList", null, "list", "input-data:sort-name=人事", "list@sort-column=name").getRecordset("list");
		assertEquals(List.of("department.xml", "employee.xml"), list(files, "file-name"));
		Recordset menu = run("prepareDaoMenu", null, "menu").getRecordset("menu");
		// Menu rows are keyed by file path, with the sort name as parentid; files under dao-config
		// hang under 系统表.
		assertEquals("人事/员工", menu.get("id", "employee.xml").getValue("parentid"));
		assertEquals("系统表", menu.get("id", "dao-config/codedata.xml").getValue("parentid"));
		assertEquals("系统表", menu.get("id", "系统表").getValue("text"));
	}

	@Test
	void addsAFileWithTheIndexesOfTheDatabaseThenUpdatesSelectsAndDeletes() throws Exception {
		// staff maps the table employee, so addDaoFile reads employee's indexes, including
		// idx_email from setUp.
		String[] add = { "input-data:file-name=staff", "input-data:database=console", "input-data:sort-name=人事",
			"table-info:name=employee", "table-info:class-name=demo.dao.StaffDao", "primary-key:column-list=empno" };
		run("addDaoFile", "input-data", null, add);
		DataBus index = dao("staff").getRecordset("index").get("name", "idx_email");
		// Column names are joined with commas and no spaces, in index order.
		assertEquals("email,empname", index.getValue("column-list"));
		assertEquals("unique", index.getValue("index-type"));
		// Adding the same file a second time fails with FILE10.
		fails("FILE10", () -> run("addDaoFile", "input-data", null, add));

		run("updateDaoFile", "input-data", null, "input-data:file-name=staff", "input-data:sort-name=人事/职员", "table-info:description=职员");
		TxnContext ctx = run("selectDaoFile", "input-data", null, "input-data:file-name=staff");
		assertEquals("人事/职员", ctx.getValue("input-data:sort-name"));
		assertEquals("职员", ctx.getValue("table-info:description"));
		assertEquals("demo.dao.StaffDao", ctx.getValue("table-info:class-name"));
		run("deleteDaoFile", null, null, "input-data:file-name=staff");
		assertFalse(new File(root, "WEB-INF/classes/config/dao/staff.xml").exists());
		// A file name that climbs out of the dao folder is refused with FILE05, and the file it
		// names is left in place.
		fails("FILE05", () -> run("deleteDaoFile", null, null, "input-data:file-name=../../../rensaza-config"));
		assertTrue(new File(root, "WEB-INF/rensaza-config.xml").exists());
	}

	@Test
	void listsTheDatabaseColumnsTheFileLacksAndAddsTheDescribedOnes() throws Exception {
		// email is the only column that is in the table but not in the file.
		Recordset columns = run("batchListColumn", null, "column", F).getRecordset("column");
		assertEquals(List.of("email"), list(columns, "name"));
		DataBus email = columns.get(0);
		assertEquals("varchar", email.getValue("data-type"));
		assertEquals("60", email.getValue("length"));
		email.setValue("description", "邮件");
		// bonus has no other fields and is not a table column; the later check shows that it is
		// not written to the file.
		DataBus bare = new DataBus();
		bare.setValue("name", "bonus");
		TxnContext req = Host.request(new TxnContext(), F);
		req.addRecord("column", email);
		req.addRecord("column", bare);
		Host.call(DaoFile.class.getName(), "batchAddColumn", "column", null, req);
		// After the batch, the file covers every column in the table.
		assertEquals(List.of(), list(run("batchListColumn", null, "column", F).getRecordset("column"), "name"));
		assertEquals(1, dao("employee").getRecordset("column").filter("name", "email").size());
		assertEquals(0, dao("employee").getRecordset("column").filter("name", "bonus").size());

		// input-data:name selects the column to change, and the column: fields hold the new
		// values.
		run("updateColumn", "column", null, F, "input-data:name=email", "column:description=电子邮件");
		assertEquals("电子邮件", run("selectColumn", "column", "out", F, "column:name=email").getValue("out:description"));
		run("deleteColumn", "column", null, F, "column:name=email");
		// Once deleted from the file, email is reported as missing again.
		assertEquals(List.of("email"), list(run("batchListColumn", null, "column", F).getRecordset("column"), "name"));
	}

	@Test
	void createsChangesAndDropsIndexesInTheDatabase() throws Exception {
		// With index-type other, the database gets idx_name at once as a plain index.
		run("addIndex", "index", null, F, "index:name=idx_name", "index:column-list=empname, deptno", "index:index-type=other");
		assertTrue(dbIndexes().contains("idx_name"), dbIndexes().toString());
		// A second index with the same name fails with XML03.
		fails("XML03", () -> run("addIndex", "index", null, F, "index:name=idx_name", "index:column-list=empname"));
		// input-data:name is the old name and index:name the new one, so the database ends with
		// idx_name2 as unique and no idx_name.
		run("updateIndex", "index", null, F, "input-data:name=idx_name", "index:name=idx_name2", "index:column-list=empname", "index:index-type=unique");
		assertTrue(dbIndexes().contains("idx_name2:unique") && !dbIndexes().contains("idx_name"), dbIndexes().toString());
		assertEquals("empname", run("selectIndex", "index", "out", F, "index:name=idx_name2").getValue("out:column-list"));
		run("deleteIndex", "index", null, F, "index:name=idx_name2");
		assertFalse(dbIndexes().contains("idx_name2:unique"));
		// Only the file's original index remains.
		assertEquals(1, dao("employee").getRecordset("index").size());
	}

	@Test
	void editsForeignKeysFunctionsAndTheirFilters() throws Exception {
		// Foreign keys are keyed by foreign-table, which input-data:foreign-table uses to select
		// the one to update.
		run("addFK", "fk", null, F, "fk:foreign-table=codeindex", "fk:column-names=deptno", "fk:foreign-names=codetype");
		run("updateFK", "fk", null, F, "input-data:foreign-table=codeindex", "fk:description=代码");
		assertEquals("代码", run("selectFK", "fk", "out", F, "fk:foreign-table=codeindex").getValue("out:description"));
		run("deleteFK", "fk", null, F, "fk:foreign-table=codeindex");
		// Only the file's own key to department remains.
		assertEquals(List.of("department"), list(dao("employee").getRecordset("foreign-key"), "foreign-table"));

		String name = "input-data:func-name=update one employee";
		// func-type updateRecord is stored as update, with a default filter of eq on the primary
		// key empno.
		run("addFunction", "func", null, F, "func:func-name=update one employee", "func:func-type=updateRecord", "func:column-list=empname,deptno");
		DataBus func = dao("employee").getRecordset("function").get("func-name", "update one employee");
		assertEquals("update", func.getValue("func-type"));
		assertEquals("empno", func.getRecord("filter-column").getValue("column-name"));
		assertEquals("eq", func.getRecord("filter-column").getValue("operator"));
		run("addFunctionFilter", "filter", null, F, name, "filter:column-name=deptno", "filter:operator=eq");
		// Filters are addressed by position: 0 is the default empno filter and 1 is the deptno
		// filter just added.
		run("updateFunctionFilter", "filter", null, F, name, "input-data:index=1", "filter:operator=ne");
		assertEquals("ne", run("selectFunctionFilter", "filter", "out", F, "filter:func-name=update one employee", "filter:index=1").getValue("out:operator"));
		run("deleteFunctionFilter", "filter", null, F, "filter:func-name=update one employee", "filter:index=0");
		// function@selected-key selects the function whose filters fill filter-column; column-list
		// comes back as empname, deptno with a space.
		TxnContext ctx = run("listFunction", null, "function", F, "function@selected-key=update one employee");
		assertEquals("empname, deptno", ctx.getRecordset("function").get("func-name", "update one employee").getValue("column-list"));
		assertEquals(List.of("deptno"), list(ctx.getRecordset("filter-column"), "column-name"));
		run("deleteFunction", "func", null, F, "func:func-name=update one employee");
		// The file's two original functions remain.
		assertEquals(2, dao("employee").getRecordset("function").size());
	}

	@Test
	void savesCompilesAndLoadsTheDaoAndVoSources() throws Exception {
		String dao = "package cn.rensaza.sample.dao;\n\npublic class EmployeeDao {\n}\n";
		run("saveDaoBeanSourceCode", "input-data", null, F, "input-data:source-code=" + dao);
		// Saving also compiles, so the class file appears under WEB-INF/classes.
		assertTrue(new File(root, "WEB-INF/classes/cn/rensaza/sample/dao/EmployeeDao.class").exists());
		assertEquals(dao, run("loadDaoBeanSourceCode", "input-data", null, F).getValue("input-data:source-code"));
		String vo = "package cn.rensaza.sample.vo;\n\npublic class VoEmployee {\n}\n";
		run("saveVoSourceCode", "input-data", null, F, "input-data:source-code=" + vo);
		assertTrue(new File(root, "WEB-INF/classes/cn/rensaza/sample/vo/VoEmployee.class").exists());
		TxnContext ctx = run("loadVoSourceCode", "input-data", null, F);
		assertEquals(vo, ctx.getValue("input-data:source-code"));
		assertTrue(list(ctx.getRecordset("voitem"), "name").containsAll(List.of("empno", "salary-from", "salary-to")));
		run("updateDaoFile", "input-data", null, F, "table-info:class-name=demo.mydao.EmployeeDao");
		// After the change, class-name demo.mydao.EmployeeDao yields the VO class
		// demo.mydao.VoEmployee.
		assertEquals("demo.mydao.VoEmployee", run("loadVoSourceCode", "input-data", null, F).getValue("input-data:class-name"));
	}

	@Test
	void showsTheTableSqlOfAFileAndOfASort() throws Exception {
		String one = run("showTableSql", "input-data", null, "input-data:file-name=employee.xml").getValue("input-data:sql-code");
		// Columns are tab-indented, the primary key closes the table, and file indexes follow as
		// separate statements.
		assertTrue(one.startsWith("CREATE TABLE employee (\n\tempno CHAR(6) NOT NULL,\n\tempname VARCHAR(50) NOT NULL,"), one);
		assertTrue(one.contains("\tupdated_time TIMESTAMP,\n\tPRIMARY KEY (empno)\n);\nCREATE INDEX idx_employee_dept ON employee (deptno);"), one);
		// Sort name 人事 gives the SQL for department and employee together; codedata, filed under
		// 系统表, is left out.
		String sort = run("showTableSql", "input-data", null, "input-data:sort-name=人事").getValue("input-data:sql-code");
		assertTrue(sort.contains("CREATE TABLE department (") && sort.contains("CREATE TABLE employee ("), sort);
		assertFalse(sort.contains("codedata"));
	}

	/** The type words: a table made from a DAO file's SQL reads back with the same words */
	@Test
	void typeWordsRoundTripThroughTheDatabase() throws Exception {
		// Each word becomes one column named c_ plus the word, with length 8 and fraction-length
		// 2.
		String[] words = { "char", "varchar", "integer", "long", "decimal", "date", "time", "timestamp", "binary" };
		StringBuilder xml = new StringBuilder("<dao-config><table-info name=\"typed\"/>");
		for (String w : words) xml.append("<column name=\"c_").append(w).append("\" data-type=\"").append(w).append("\" length=\"8\" fraction-length=\"2\"/>");
		Path dir = Path.of(root, "WEB-INF/classes/config/dao");
		Files.writeString(dir.resolve("typed.xml"), xml + "</dao-config>");
		// typed2 names the same table without any columns, so batchListColumn reports every column
		// as missing, with its type as read from the database.
		Files.writeString(dir.resolve("typed2.xml"), "<dao-config><table-info name=\"typed\"/></dao-config>");
		ddl(run("showTableSql", "input-data", null, "input-data:file-name=typed").getValue("input-data:sql-code"));
		Recordset columns = run("batchListColumn", null, "column", "input-data:file-name=typed2").getRecordset("column");
		// Each type word reads back unchanged, in column order.
		assertEquals(List.of(words), list(columns, "data-type"));
	}
}
