/*
 * Checks through StrutsRoot.call the code lists that ParamSystem offers: the container list holds
 * only "local", and the layout list includes "default".
 */
package cn.rensaza.console.app.param;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.Recordset;
import cn.rensaza.console.txn.StrutsRoot;
import cn.rensaza.host.Calls;

class ParamSystemTest {
	@Test
	void listsContainersAndLayouts() throws Exception {
		// Must run before the calls below, which all go through StrutsRoot.
		StrutsRoot.make();
		String cls = "cn.rensaza.console.app.param.ParamSystem";
		assertEquals(List.of("local"), Calls.list((Recordset) StrutsRoot.call(cls, "getTxnContainerList", null, null), "codevalue"));
		assertTrue(Calls.list((Recordset) StrutsRoot.call(cls, "getLayoutList", null, null), "codevalue").contains("default"));
	}
}
