/*
 * Starts Host on a root whose project-path points at a temp project and whose controller gets a
 * check-modify-period of 200. It then checks what start does. Framework and project files are
 * written into the project, root files are created, and the project's struts file is copied to the
 * root. After a new project file appears, its action is loaded and the version file is written.
 */
package cn.rensaza.console.cvs.init;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class InitModuleTest {
	static final String STRUTS = "<struts-config><action-mappings><action txn-code=\"%s\"/></action-mappings></struts-config>";

	@Test
	void startFillsProjectSyncsItAndRunsTheCycle() throws Exception {
		String root = TestRoot.copy();
		Path proj = Files.createTempDirectory("rensaza-proj");
		Files.createDirectories(proj.resolve("WEB-INF/struts"));
		Files.writeString(proj.resolve("WEB-INF/struts/p1.xml"), String.format(STRUTS, "p1"));
		Path conf = Path.of(root, "WEB-INF/rensaza-config.xml");
		// Both edits are plain string replacements on the copied configuration, so the test root
		// must contain those exact tags.
		Files.writeString(conf, Files.readString(conf).replace("<project-path>$HOME</project-path>", "<project-path>" + proj + "</project-path>")
				.replace("<controller>", "<controller><check-modify-period>200</check-modify-period>"));
		Host.start(root);

		// NewProject: framework DTDs, project files (the root's copy first), runtime files, resources, Eclipse files
		assertTrue(Files.exists(proj.resolve("WEB-INF/struts/rensaza-struts.dtd")));
		assertTrue(Files.exists(proj.resolve("WEB-INF/classes/config/dao/default/default-database.dtd")));
		assertTrue(Files.exists(proj.resolve("WEB-INF/rensaza-menu.xml")));
		// The project receives the root's error.properties, equal in text.
		assertEquals(Files.readString(Path.of(root, "WEB-INF/classes/config/error.properties")),
				Files.readString(proj.resolve("WEB-INF/classes/config/error.properties")));
		assertTrue(Files.exists(Path.of(root, "WEB-INF/rensaza-config.dtd")));
		assertTrue(Files.exists(Path.of(root, "WEB-INF/resource/console/application.xml")));
		assertTrue(Files.exists(Path.of(root, "WEB-INF/.project")));
		// SyncProject: the project's configuration is in the root
		assertEquals(String.format(STRUTS, "p1"), Files.readString(Path.of(root, "WEB-INF/struts/p1.xml")));

		// the cycle copies a new project file, reloads it, then writes the version file
		Files.writeString(proj.resolve("WEB-INF/struts/p2.xml"), String.format(STRUTS, "p2"));
		Path version = Path.of(root, "WEB-INF/resource/sync/system.file.version");
		// Polls up to 50 times at 100 ms, about five seconds, until both the version file and
		// action p2 exist; the asserts after the loop report a timeout.
		for (int i = 0; i < 50 && !(Files.exists(version) && StrutsConfig.getInstance().getActionDefine("p2") != null); i++)
			Thread.sleep(100);
		assertNotNull(StrutsConfig.getInstance().getActionDefine("p2"));
		assertTrue(Files.exists(version));
	}
}
