/*
 * Tests DownloadBeacon. downloadBeacon builds freeze.zip under WEB-INF/download, holding the
 * runtime under a "freeze/" prefix. downloadWar either builds a war named after the root folder
 * or, when the JDK jar tool is absent, fails with CVS101.
 */
package cn.rensaza.console.cvs.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class DownloadBeaconTest {
	@Test
	void beaconZipHoldsTheRuntime() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		TxnContext ctx = new TxnContext();
		// With have-config set to "1", the zip is also checked for the configuration file.
		ctx.setValue("have-config", "1");
		Host.call(DownloadBeacon.class.getName(), "downloadBeacon", null, null, ctx);
		// Each download entry is a pair: the name offered to the user, then the absolute file
		// path.
		String[] d = ctx.getConttrolData().getDownloadFiles().get(0);
		assertEquals("freeze.zip", d[0]);
		assertEquals(root + "/WEB-INF/download/freeze.zip", d[1]);
		try (ZipFile zip = new ZipFile(d[1])) {
			List<String> names = Collections.list(zip.entries()).stream().map(e -> e.getName()).collect(Collectors.toList());
			assertTrue(names.contains("freeze/script/menu-images/blank.gif"), names.toString());
			assertTrue(names.contains("freeze/WEB-INF/lib/log4j-1.2.17.jar"));
			assertTrue(names.contains("freeze/WEB-INF/freeze.tld"));
			assertTrue(names.contains("freeze/WEB-INF/rensaza-config.xml"));
		}
	}

	@Test
	void warNeedsTheJdkJarTool() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		TxnContext ctx = new TxnContext();
		String war = root + "/WEB-INF/download/" + new File(root).getName() + ".war";
		// The test follows whichever outcome the running Java allows: a war when
		// java.home/../bin/jar exists, and CVS101 otherwise.
		if (new File(System.getProperty("java.home") + "/../bin/jar").exists()) {
			new File(war).getParentFile().mkdirs();
			Host.call(DownloadBeacon.class.getName(), "downloadWar", null, null, ctx);
			try (ZipFile zip = new ZipFile(war)) {
				assertNotNull(zip.getEntry("WEB-INF/rensaza-config.xml"));
			}
		} else {
			TxnException e = assertThrows(TxnException.class, () -> Host.call(DownloadBeacon.class.getName(), "downloadWar", null, null, ctx));
			assertEquals("CVS101", e.getErrCode());
		}
	}
}
