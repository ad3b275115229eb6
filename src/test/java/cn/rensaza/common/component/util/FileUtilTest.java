package cn.rensaza.common.component.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.host.TestRoot;

/** The file name rules that every file-editing job rests on */
class FileUtilTest {
	@Test
	void namesResolveAgainstTheWebRoot() throws Exception {
		String root = TestRoot.copy();
		Config.init(root + "/");
		assertEquals(root, Config.getRootPath());
		assertEquals(root + "/", Config.getInstance().getProjectPath());
		assertEquals(root + "/document", FileUtil.getFullName("$HOME/document"));
		assertEquals(root + "/WEB-INF/resource/sync/v", FileUtil.getFullName("$resource/sync/v"));
		assertEquals(root + "/WEB-INF/x.xml", FileUtil.getFullName("/WEB-INF/x.xml"));
		assertEquals(root + "/a.txt", FileUtil.getFullName(root + "/a.txt"));

		FileUtil.saveFile("/WEB-INF/t/a.txt", "文本\n");
		assertEquals("文本\n", FileUtil.readFile(root + "/WEB-INF/t/a.txt"));
		try (InputStream in = FileUtil.getResourceAsStream("/cn/rensaza/common/resource/rensaza-menu.dtd")) {
			assertNotNull(in);
		}
		TxnException e = assertThrows(TxnException.class, () -> FileUtil.readFile("/WEB-INF/none.txt"));
		assertEquals("FILE01", e.getErrCode());
	}
}
