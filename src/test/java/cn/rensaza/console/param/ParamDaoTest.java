/*
 * Calls each list method of ParamDao on a copied root after creating the employee table and the
 * seq_emp sequence, and checks the pairs each method returns. Some lists are compared exactly,
 * others only for containment of known pairs.
 */
package cn.rensaza.console.param;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.dao.ds.ConnectFactory;
import cn.rensaza.host.Calls;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** Every list of ParamDao, on web/'s DAO files and a database with the table employee and a sequence */
class ParamDaoTest {
	/** The list as codename=codevalue */
	private static List<String> list(String method, String... args) throws Exception {
		// The list helper joins each row's codename and codevalue with =, as in 部门=department.
		return Calls.list((Recordset) Calls.answer(ParamDao.class, method, args), "codename", "codevalue");
	}

	@Test
	void givesEveryList() throws Exception {
		Host.start(TestRoot.copy());
		// The table has email, which the DAO file lacks, so getUnselectColumnList later returns
		// only email.
		ConnectFactory.getInstance().getConnection().executeDDL("CREATE TABLE employee (empno CHAR(6) NOT NULL, empname VARCHAR(50) NOT NULL,"
			+ " salary DECIMAL(10, 2), email VARCHAR(60), PRIMARY KEY (empno));\nCREATE SEQUENCE seq_emp;");
		String f = "input-data:file-name=employee";
		assertEquals(List.of("人事/部门=人事/部门", "人事/员工=人事/员工", "系统表=系统表"), list("getSortNameList"));
		assertTrue(list("getTableFileList").containsAll(List.of("员工=employee.xml", "代码=dao-config/codedata.xml")));
		assertTrue(list("getDaoTableList").containsAll(List.of("部门=department", "代码类型=codeindex")));
		assertEquals(List.of("no=no", "common=common"), list("getDefaultTableList"));
		// employee.xml has one foreign key, on deptno to department.
		assertEquals(List.of("部门@department:deptno=department.xml"), list("getDaoForeignTable", f));
		assertTrue(list("getDaoFieldListWithForeign", f).containsAll(List.of("姓名=empname", "部门名称=department.deptname")));
		assertEquals(9, list("getDaoFieldList", f).size());
		assertTrue(list("getTableList", f).contains("employee=employee"));
		assertEquals(List.of("varchar(60)=email"), list("getUnselectColumnList", f));
		// Columns come back from the database in table order as the type, followed by [not null]
		// where declared.
		assertEquals(List.of("char(6) [not null]=empno", "varchar(50) [not null]=empname", "decimal(10, 2)=salary", "varchar(60)=email"),
			list("getColumnList", "input-data:default-config=common", "table-info:name=employee"));
		assertEquals(List.of("查询员工列表=select employee list", "查询一个员工=select one employee"), list("getDaoFuncList", f));
		assertEquals("upper=upper", list("getGenerateMethodList", f).get(0));
		assertEquals(List.of("seq_emp=seq_emp"), list("getSequenceList", f));
	}
}
