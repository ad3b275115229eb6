package cn.rensaza.common.component.module;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** Module files as a jar, their txn files (StrutsConsoleBase) and the reload check (SyncThread) */
class ModuleConfigTest {
	@Test
	void jarAndFolderModulesAndReload() throws Exception {
		String root = TestRoot.copy();
		Path dir = Paths.get(root, "WEB-INF/classes/modules");
		Files.writeString(dir.resolve("module.xml"), "<modules><module file-name='sys'/><module file-name='ext.jar'/></modules>");
		Files.createDirectories(dir.resolve("sys/txn-config"));
		Files.writeString(dir.resolve("sys/txn-config/t.xml"), "<struts-config/>");
		Files.writeString(dir.resolve("sys/init-data.sql"), "insert into a values(1);");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("ext.jar").toFile()))) {
			zip.putNextEntry(new ZipEntry("init-data.sql"));
			zip.write("insert into b values(2);".getBytes());
		}
		Host.start(root);
		ModuleConfig mc = ModuleConfig.getInstance();
		assertEquals("insert into a values(1);\ninsert into b values(2);\n", mc.getInitData());
		assertArrayEquals("<struts-config/>".getBytes(), mc.getTxnFile("txn-config/t.xml"));
		assertEquals("FILE01", assertThrows(TxnException.class, () -> mc.getTxnFile("txn-config/none.xml")).getErrCode());

		assertFalse(mc.reloadModule());
		Files.writeString(dir.resolve("sys/init-data.sql"), "insert into a values(10);");
		assertTrue(mc.reloadModule());
		assertTrue(mc.getInitData().startsWith("insert into a values(10);"));
	}
}
