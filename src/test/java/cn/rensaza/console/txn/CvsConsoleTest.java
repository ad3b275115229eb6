/*
 * Builds a CVS repository once with the cvs command, copies it into the WEB-INF/cvsroot of each
 * fresh root and drives the CvsConsole transactions through Host.call. The repository holds a text
 * file, a Java file with two revisions and a binary GIF. The tests cover icons and kinds in
 * listings, history newest first, HTML for Java, downloads for binary files and a diff between
 * revisions. The last test removes cvs-path from the config and expects COS003.
 */
package cn.rensaza.console.txn;

import static cn.rensaza.host.Calls.list;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/** CvsConsole against a repository made with the cvs command in the root's WEB-INF/cvsroot (the configured cvs-path) */
class CvsConsoleTest {
	/**
	 * The bytes committed as proj/doc/logo.gif with -kb; the checkout test expects exactly these
	 * bytes back.
	 */
	private static final byte[] GIF = { 'G', 'I', 'F', 0, (byte) 0xff, 10, (byte) 0x80, 13 };
	/**
	 * Repository directory, set in makeRepository and copied by every setUp.
	 */
	private static Path repo;
	/**
	 * Working copy, where files are written and every cvs command runs.
	 */
	private static Path work;
	private String root;

	private static void cvs(String... args) throws Exception {
		// -Q quiets cvs and -d points it at repo, so repo and work must be set before the first
		// call.
		List<String> cmd = new ArrayList<>(List.of("cvs", "-Q", "-d", repo.toString()));
		cmd.addAll(Arrays.asList(args));
		// A nonzero exit code fails the test, with the command in the message.
		assertEquals(0, new ProcessBuilder(cmd).directory(work.toFile()).inheritIO().start().waitFor(), cmd.toString());
	}

	private static void write(String name, String text) throws Exception {
		Files.writeString(work.resolve(name), text);
	}

	/** A repository in a temp dir: proj/readme.txt, proj/src/demo/Hello.java (1.1, 1.2), proj/doc/logo.gif (binary) */
	@BeforeAll
	static void makeRepository() throws Exception {
		Path dir = Files.createTempDirectory("cvs");
		repo = dir.resolve("cvsroot");
		work = Files.createDirectories(dir.resolve("work"));
		// init creates the repository, and co -l . gives work the CVS admin files at the top level
		// without checking out anything below it.
		cvs("init");
		cvs("co", "-l", ".");
		Files.createDirectories(work.resolve("proj/src/demo"));
		Files.createDirectories(work.resolve("proj/doc"));
		// The directories are added before the files in them.
		cvs("add", "proj", "proj/src", "proj/src/demo", "proj/doc");
		write("proj/readme.txt", "hello\n");
		write("proj/src/demo/Hello.java", "package demo;\n/** <b>x</b> */\npublic class Hello {\n}\n");
		Files.write(work.resolve("proj/doc/logo.gif"), GIF);
		cvs("add", "proj/readme.txt", "proj/src/demo/Hello.java");
		// -kb marks the file as binary, so cvs keeps its bytes unchanged; the listing later
		// reports its code-type as binary.
		cvs("add", "-kb", "proj/doc/logo.gif");
		cvs("ci", "-m", "first", "proj");
		// The second commit adds a field line and makes Hello.java revision 1.2; checking out 1.1
		// must not show that line.
		write("proj/src/demo/Hello.java", "package demo;\n/** <b>x</b> */\npublic class Hello {\n\tint n = 2;\n}\n");
		cvs("ci", "-m", "second", "proj/src/demo/Hello.java");
	}

	/** A root whose configured cvs-path (WEB-INF/cvsroot) holds a copy of the repository */
	@BeforeEach
	void setUp() throws Exception {
		root = TestRoot.copy();
		// Each test gets its own copy, so changes to one root or repository never reach another
		// test.
		assertEquals(0, new ProcessBuilder("cp", "-r", repo.toString(), root + "/WEB-INF/cvsroot").start().waitFor());
		Host.start(root);
	}

	private TxnContext run(String method, String... args) throws Exception {
		// The input is read from input-data, and results are written under out.
		return (TxnContext) Host.call("cn.rensaza.console.txn.CvsConsole", method, "input-data", "out", Host.request(new TxnContext(), args));
	}

	@Test
	void listsFoldersAndFilesSortedWithIconsByKind() throws Exception {
		Recordset files = run("list", "input-data:path-name=proj").getRecordset("out");
		assertEquals(List.of("doc", "readme.txt", "src"), list(files, "file-name"));
		// doc and src are folders and readme.txt is not; entries are sorted by name.
		assertEquals(List.of("true", "false", "true"), list(files, "floder"));
		assertEquals("/module/console/cvs/img/menu_folder_open.gif", files.get(0).getValue("open-icon"));
		assertEquals("/module/console/cvs/img/menu_file_text.gif", files.get(1).getValue("icon"));
		// proj/doc holds only logo.gif, read here as the out record.
		DataBus gif = run("list", "input-data:path-name=proj/doc").getRecord("out");
		assertEquals("binary", gif.getValue("code-type"));
		assertEquals("/module/console/cvs/img/menu_file_binary.gif", gif.getValue("icon"));
	}

	@Test
	void listsTheHistoryNewestFirst() throws Exception {
		Recordset revs = run("history", "input-data:file-name=proj/src/demo/Hello.java").getRecordset("out");
		assertEquals(List.of("1.2", "1.1"), list(revs, "version"));
		assertEquals(List.of("second", "first"), list(revs, "comment"));
		assertNotNull(revs.get(0).getValue("author"));
		// Only the shape of the date is checked: a four-digit year, then month and day separated
		// by - or /, then a space.
		assertTrue(revs.get(0).getValue("date").matches("\\d{4}[-/]\\d\\d[-/]\\d\\d .*"));
	}

	@Test
	void checksOutTextJavaAsHtmlAndBinaryAsADownload() throws Exception {
		assertEquals("hello\n", run("checkout", "input-data:file-name=proj/readme.txt").getValue("out:file-body"));

		TxnContext java = run("checkout", "input-data:file-name=proj/src/demo/Hello.java", "input-data:version=1.1");
		String html = java.getValue("out:file-body");
		// Java comes back as HTML, with the keyword class in bold and the markup inside the source
		// comment escaped.
		assertTrue(html.contains("<b>class</b> Hello") && html.contains("&lt;b&gt;x&lt;/b&gt;"), html);
		assertFalse(html.contains("n = 2"));
		// Java files go to the java page.
		assertEquals("java", java.getConttrolData().getNextPage());

		TxnContext bin = run("checkout", "input-data:file-name=proj/doc/logo.gif", "input-data:code-type=binary");
		// ISO_8859_1 maps each char to one byte, so the body string carries the binary content
		// byte for byte.
		assertArrayEquals(GIF, bin.getValue("out:file-body").getBytes(StandardCharsets.ISO_8859_1));
		String[] download = bin.getConttrolData().getDownloadFiles().get(0);
		// The download entry names the file and points with @ at the out:file-body field.
		assertEquals(List.of("logo.gif", "@out:file-body"), List.of(download[0], download[1]));
	}

	@Test
	void comparesTwoVersions() throws Exception {
		TxnContext ctx = run("compare", "input-data:file-name=proj/src/demo/Hello.java", "input-data:version=1.1", "input-data:version2=1.2");
		// file-body holds version 1.1, which lacks the line added in 1.2.
		assertFalse(ctx.getValue("out:file-body").contains("n = 2"));
		String diff = ctx.getValue("out:diff-body");
		// diff-body shows the added line with a + prefix and names both revisions.
		assertTrue(diff.contains("\n+\tint n = 2;\n") && diff.contains("1.1") && diff.contains("1.2"), diff);
	}

	@Test
	void refusesAMissingCvsRoot() throws Exception {
		Path config = Paths.get(root, "WEB-INF/rensaza-config.xml");
		// Removes the cvs-path element, then restarts the host so the changed config is read.
		Files.writeString(config, Files.readString(config).replaceAll("<cvs-path>.*</cvs-path>", ""));
		Host.start(root);
		TxnException e = assertThrows(TxnException.class, () -> run("list", "input-data:path-name=proj"));
		assertEquals("COS003", e.getErrCode());
	}
}
