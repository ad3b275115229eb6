package cn.rensaza.console.errorcode.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** The error.properties line format that ErrorCodeFile and ErrorCodeMenu read */
class ErrorPropertiesTest {
	@Test
	void linesAreSystemNameCodeAndText() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		String file = root + "/WEB-INF/classes/config/error.properties";
		Files.writeString(Paths.get(file), "# codes\n\nbug.no-sort = BUG01:分类: 不存在\nplain=P01\n");
		Recordset list = ErrorCodeFile.loadConfigFile().getRecordset("error");
		assertEquals(2, list.size());
		assertEquals("{sys-name=bug, err-name=no-sort, err-code=BUG01, err-desc=分类: 不存在}", list.get(0).toString());
		assertEquals("{sys-name=, err-name=plain, err-code=P01, err-desc=}", list.get(1).toString());

		Files.delete(Paths.get(file));
		TxnException e = assertThrows(TxnException.class, ErrorCodeFile::loadConfigFile);
		assertEquals("100050", e.getErrCode());
	}
}
