/*
 * Tests AppFile.createProject, called through Host with the request in the "record" record. The
 * first test creates project shop in a temp directory and checks the web configuration, copied
 * libraries and images, IDE project files and build file under dir/shop, plus the new entry in the
 * root's application.xml. The second test checks the files start writes into the configured source
 * folder, and that a "$" in a project path reaches the build file unchanged.
 */
package cn.rensaza.console.app.txn;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

class AppFileTest {
	@Test
	void createProjectWritesWebAndEclipseFiles() throws Exception {
		String root = TestRoot.copy();
		Path dir = Files.createTempDirectory("rensaza-app");
		Host.start(root);
		TxnContext ctx = new TxnContext();
		DataBus in = ctx.getRecord("record");
		in.setValue("name", "shop");
		in.setValue("path", dir.toString());
		// The server type chosen here decides which server descriptor and server jar the checks
		// below expect.
		in.setValue("server-type", "weblogic");
		in.setValue("description", "a shop");
		Host.call(AppFile.class.getName(), "createProject", "record", null, ctx);

		Path web = dir.resolve("shop");
		assertTrue(Files.readString(web.resolve("WEB-INF/rensaza-config.xml")).contains("controller"));
		assertTrue(Files.readString(web.resolve("WEB-INF/web.xml")).contains("<display-name>shop</display-name>"));
		assertTrue(Files.readString(web.resolve("WEB-INF/weblogic.xml")).contains("<context-root>shop</context-root>"));
		assertTrue(Files.exists(web.resolve("WEB-INF/lib/log4j-1.2.17.jar")));
		assertTrue(Files.exists(web.resolve("script/menu-images/blank.gif")));
		// The module registry is not copied into the new project.
		assertFalse(Files.exists(web.resolve("WEB-INF/classes/modules/module.xml")));
		String cp = Files.readString(web.resolve(".classpath"));
		// Classpath entries use absolute paths inside the new project, so the check joins web with
		// the jar path.
		assertTrue(cp.contains(web + "/WEB-INF/lib/log4j-1.2.17.jar") && cp.contains("weblogic.jar"), cp);
		assertTrue(Files.readString(web.resolve(".project")).contains("<name>shop</name>"));
		assertTrue(Files.readString(web.resolve("build.xml")).contains("name=\"shop\""));
		assertTrue(Files.exists(web.resolve(".settings/org.eclipse.jdt.core.prefs")));
		assertTrue(Files.readString(Path.of(root, "WEB-INF/resource/console/application.xml")).contains("name=\"shop\""));
	}

	@Test
	void eclipseFilesGoInTheSourceFolderAndBuildFileKeepsTheWebPath() throws Exception {
		String root = TestRoot.copy();
		Path conf = Path.of(root, "WEB-INF/rensaza-config.xml");
		// Changes the source folder setting from WEB-INF/src to WEB-INF/java before start, so the
		// files checked next must appear in WEB-INF/java.
		Files.writeString(conf, Files.readString(conf).replace("WEB-INF/src<", "WEB-INF/java<"));
		Host.start(root);
		Path src = Path.of(root, "WEB-INF/java");
		for (String name : new String[] { ".classpath", ".project", ".settings/org.eclipse.jdt.core.prefs" })
			assertTrue(Files.exists(src.resolve(name)), name);
		assertTrue(Files.readString(src.resolve("build.xml")).contains("value=\"" + root + "/\""));

		TxnContext ctx = new TxnContext();
		DataBus in = ctx.getRecord("record");
		in.setValue("name", "shop");
		// The "$1" in the directory name must come out unchanged in build.xml; in a
		// java.util.regex replacement string it would mean a group reference.
		in.setValue("path", root + "/apps$1");
		in.setValue("server-type", "tomcat");
		in.setValue("description", "a shop");
		Host.call(AppFile.class.getName(), "createProject", "record", null, ctx);
		assertTrue(Files.readString(Path.of(root, "apps$1/shop/build.xml")).contains("value=\"" + root + "/apps$1/shop/\""));
	}
}
