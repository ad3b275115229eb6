/*
 * Tests SyncSystemFile. On a server root, syncFile writes a version file that lists each synced
 * file as path#crc. On a client whose server-url points at a local HTTP server over a server root,
 * syncFile downloads new and changed files and ends with the same version file.
 */
package cn.rensaza.console.cvs.sync;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import cn.rensaza.host.Host;
import cn.rensaza.host.Server;
import cn.rensaza.host.TestRoot;

class SyncSystemFileTest {
	static final String VERSION = "/WEB-INF/resource/sync/system.file.version";

	@Test
	void versionFileListsEachSyncedFileWithItsCrc() throws Exception {
		String root = TestRoot.copy();
		// A CVS folder and a jar in the modules folder are added, so the listing is checked for
		// one exclusion and one inclusion.
		Files.createDirectories(Paths.get(root, "script/CVS"));
		Files.writeString(Paths.get(root, "script/CVS/Entries"), "x");
		Files.writeString(Paths.get(root, "WEB-INF/classes/modules/cvs.jar"), "jar");
		Host.start(root);
		new SyncSystemFile().syncFile();
		List<String> lines = Files.readAllLines(Paths.get(root + VERSION));
		assertTrue(lines.contains("/WEB-INF/classes/modules/cvs.jar#" + crc(Paths.get(root, "WEB-INF/classes/modules/cvs.jar"))));
		assertTrue(lines.contains("/script/menu-images/blank.gif#" + crc(Paths.get(root, "script/menu-images/blank.gif"))));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("/WEB-INF/lib/")));
		// no source control folders, no registry, no module sub-folders
		assertFalse(lines.stream().anyMatch(l -> l.contains("/CVS/") || l.contains("module.xml") || l.startsWith("/WEB-INF/classes/modules/resource")));
	}

	@Test
	void clientDownloadsChangedFilesFromServer() throws Exception {
		String server = TestRoot.copy();
		Files.writeString(Paths.get(server, "script/new.js"), "var a = 1;");
		// Overwriting blank.gif gives the client a file that exists on both sides with different
		// content.
		Files.write(Paths.get(server, "script/menu-images/blank.gif"), new byte[] { 1, 2, 3 });
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer http = Server.serve(server, 0);
		try {
			// Runs on the server root first, so its version file lists the two changed files
			// before the client syncs.
			new SyncSystemFile().syncFile();

			String client = TestRoot.copy();
			Path conf = Paths.get(client, "WEB-INF/rensaza-config.xml");
			String url = "http://127.0.0.1:" + http.getAddress().getPort();
			Files.writeString(conf, Files.readString(conf).replace("<server-url></server-url>", "<server-url>" + url + "</server-url>"));
			Host.start(client);
			new SyncSystemFile().syncFile();

			assertEquals("var a = 1;", Files.readString(Paths.get(client, "script/new.js")));
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(client, "script/menu-images/blank.gif")));
			assertEquals(Files.readString(Paths.get(server + VERSION)), Files.readString(Paths.get(client + VERSION)));
		} finally {
			http.stop(0);
		}
	}

	/**
	 * The CRC32 of the whole file, as the decimal text that follows "#" in the version file.
	 */
	static String crc(Path p) throws Exception {
		CRC32 c = new CRC32();
		c.update(Files.readAllBytes(p));
		return String.valueOf(c.getValue());
	}
}
