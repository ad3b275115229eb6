/*
 * Calls each list method of ParamStruts on the StrutsRoot fixture and compares the codevalue
 * column of the returned recordsets. Most lists come from the demo-user file, which holds
 * transaction codes 100001 and 100002 and the form demoUser. The same field list is reached from a
 * form, a transaction and a page, and getTxnMethodList needs the class compiled first.
 */
package cn.rensaza.console.param;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.console.txn.StrutsRoot;
import cn.rensaza.host.Calls;

class ParamStrutsTest {
	/**
	 * F selects the struts file, and T is prefixed to a transaction code.
	 */
	private static final String F = "input-data:filename=demo-user", T = "input-data:txn-code=";

	private static List<String> values(String method, String... args) throws Exception {
		// Calls through StrutsRoot with no in or out names and keeps only the codevalue column.
		return Calls.list((Recordset) StrutsRoot.call("cn.rensaza.console.param.ParamStruts", method, null, null, args), "codevalue");
	}

	@Test
	void givesEveryStrutsList() throws Exception {
		StrutsRoot.make();
		assertTrue(values("loadStrutsFileList").containsAll(List.of("demo-dept.xml", "demo-user.xml", "txn-config/demo-mod.xml")));
		assertEquals(List.of("demoUser"), values("getStrutsFormList", F));
		assertEquals(List.of("select-key", "record"), values("getStrutsFormNodeList", T + "100001"));
		assertEquals(List.of("100001", "100002"), values("getAllTxnCodeList", F));
		// The two page lists are both ordered with the .do paths first; only the full list
		// includes demo-list.jsp.
		assertEquals(List.of("/txn100001.do", "/txn100002.do", "demo-insert.jsp", "demo-list.jsp", "demo-query.jsp"), values("getAllPageList", F));
		assertEquals(List.of("/txn100001.do", "/txn100002.do", "demo-insert.jsp", "demo-query.jsp"), values("getForwardPageList", F));
		assertEquals(List.of("demo.txn.TxnDemoUser"), values("getStepBeanList", T + "100001"));
		List<String> all = List.of("select-key:user-name", "record:user-id", "record:birthday");
		assertEquals(all, values("getFormAllFieldList", F, "input-data:form-name=demoUser"));
		// The form, transaction 100002 and the query page all resolve to the same three fields.
		assertEquals(all, values("getActionNotArrayFieldList", T + "100002"));
		assertEquals(all, values("getPageFormFieldList", "input-data:page-name=/txn/demo/demo-query.jsp"));
		assertEquals(List.of("record:user-id", "record:birthday"), values("getFrameFieldList", T + "100001", "input-data:frame-name=record"));
		assertEquals(List.of("user-id", "birthday"), values("getFormFrameFieldList", T + "100001", "input-data:frame-name=record"));
		// the page's freeze:form names the txn
		assertEquals(List.of("user-name"), values("getFormFrameFieldList", F, "input-data:name=demo-query.jsp", "input-data:frame-name=select-key"));
		assertTrue(values("getTxnClassList", F).contains("demo.txn.TxnDemoUser"));
		// Compiled before the method list is requested, so that the class exists when its methods
		// are read.
		Compiler.getInstance().compileJavaBean("demo.txn.TxnDemoUser");
		assertEquals(List.of("queryUser"), values("getTxnMethodList", "input-data:class-name=demo.txn.TxnDemoUser"));
	}
}
