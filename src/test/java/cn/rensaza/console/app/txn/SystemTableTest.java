/*
 * Runs ModuleInfo's system-table jobs on a fresh root. run calls one job by name and returns the
 * text left in the "info" record's initdata field. The checks search that text for the generated
 * SQL, success lines and error messages.
 */
package cn.rensaza.console.app.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** ModuleInfo on the framework's system tables (the stand-in module rensaza-system) */
class SystemTableTest {
	private static String run(String method) throws Exception {
		TxnContext ctx = (TxnContext) Host.call(ModuleInfo.class.getName(), method, null, "info", new TxnContext());
		return ctx.getValue("info:initdata");
	}

	@Test
	void createsTheSystemTablesAndInsertsTheirData() throws Exception {
		Host.start(TestRoot.copy());
		String sql = run("viewSystemTable");
		assertTrue(sql.contains("CREATE TABLE codedata (\n\tcodetype VARCHAR(20) NOT NULL,"), sql);
		assertTrue(sql.contains("CREATE TABLE functxn ("), sql);
		// The job reports on each statement, and "执行失败" (execution failed) must not appear on the
		// first run.
		assertFalse(run("createSystemTable").contains("执行失败"));
		// "成功更新记录数量:1" is the success line for an insert that updated one record.
		assertTrue(run("insertInitData").contains("成功更新记录数量:1"));
		try (Connection conn = ConnectFactory.getInstance().getConnection().getConnection()) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM codedata WHERE codetype = 'status'");
			rs.next();
			// The init data holds two codedata rows of type status.
			assertEquals(2, rs.getInt(1));
		}
		// a second run: the tables and rows are there already, each statement says so
		assertTrue(run("createSystemTable").contains("执行失败: Table \"CODEDATA\" already exists"));
		assertTrue(run("insertInitData").contains("DB003:执行SQL语句时错误"));
	}
}
