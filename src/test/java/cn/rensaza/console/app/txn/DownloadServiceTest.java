/*
 * Checks which names DownloadService.download serves. Files under the synced folders, and the
 * version file named with the "$resource" prefix, map to absolute paths under the root. Any other
 * name fails with FILE05.
 */
package cn.rensaza.console.app.txn;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class DownloadServiceTest {
	static TxnContext download(String fileName) throws Exception {
		TxnContext ctx = new TxnContext();
		// download reads the requested name from the context's own "file-name" value.
		ctx.setValue("file-name", fileName);
		return (TxnContext) Host.call(DownloadService.class.getName(), "download", null, null, ctx);
	}

	@Test
	void onlyFilesUnderSyncPathsAndTheVersionFile() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		assertEquals(root + "/script/menu-images/blank.gif", download("/script/menu-images/blank.gif").getConttrolData().getDownloadFiles().get(0)[1]);
		assertEquals(root + "/WEB-INF/resource/sync/system.file.version",
				download("$resource/sync/system.file.version").getConttrolData().getDownloadFiles().get(0)[1]);
		// Rejected names: a configuration file outside the allowed folders, a path that climbs out
		// of script with "..", and null.
		for (String name : new String[] { "/WEB-INF/rensaza-config.xml", "/script/../WEB-INF/rensaza-config.xml", null }) {
			TxnException e = assertThrows(TxnException.class, () -> download(name), name);
			assertEquals("FILE05", e.getErrCode());
		}
	}
}
