/*
 * Starts the host on a copied root, deletes error.properties and expects loadConfigFile to throw a
 * TxnException with code 100050.
 */
package cn.rensaza.console.errorcode.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** ErrorCodeFile without its error.properties */
class ErrorPropertiesTest {
	@Test
	void aMissingFileIsRefused() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		String file = root + "/WEB-INF/classes/config/error.properties";
		Files.delete(Paths.get(file));
		TxnException e = assertThrows(TxnException.class, ErrorCodeFile::loadConfigFile);
		assertEquals("100050", e.getErrCode());
	}
}
