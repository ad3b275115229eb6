/*
 * Stand-in for the rensaza framework's CVSClient: hands every request on to Debian's `cvs`
 * command (`cvs -d ROOT rls/rlog/co -p/rdiff`) against the CVS root.
 * A binary file's bytes come back as an ISO-8859-1 string (one char per byte).
 */
package cn.rensaza.common.component.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class CVSClient {
	private final String cvsRoot;
	private String localPath;

	private CVSClient(String cvsRoot) {
		this.cvsRoot = cvsRoot;
	}

	public static CVSClient getInstance(String cvsRoot) {
		return new CVSClient(cvsRoot);
	}

	/** The working folder the commands run in */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/** Checks that the root is a repository */
	public void open() throws TxnException {
		run(StandardCharsets.UTF_8, "rls", "CVSROOT");
	}

	public void close() {
	}

	/** The entries of a folder: file-name, path-name, floder, code-type, version */
	public Recordset list(String path) throws TxnException {
		if (path == null || path.length() == 0) path = ".";
		String prefix = path.equals(".") ? "" : (path.endsWith("/") ? path : path + "/");
		Recordset result = new Recordset();
		for (String line : run(StandardCharsets.UTF_8, "rls", "-e", path).split("\n")) {
			String[] part = line.split("/", -1);
			if (part.length < 5) continue;
			DataBus entry = new DataBus();
			entry.setValue("file-name", part[1]);
			entry.setValue("path-name", prefix + part[1]);
			if (part[0].equals("D")) {
				entry.setValue("floder", "true");
			} else {
				entry.setValue("floder", "false");
				entry.setValue("code-type", part[4].contains("b") ? "binary" : "text");
				entry.setValue("version", part[2]);
			}
			result.add(entry);
		}
		return result;
	}

	/** One record per revision, newest first: version, date, author, comment */
	public Recordset history(String file) throws TxnException {
		Recordset result = new Recordset();
		String[] lines = run(StandardCharsets.UTF_8, "rlog", file).split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (!lines[i].startsWith("revision ") || i + 1 >= lines.length || !lines[i + 1].startsWith("date: ")) continue;
			DataBus rev = new DataBus();
			rev.setValue("version", lines[i].substring(9).trim());
			for (String item : lines[++i].split(";")) {
				int pos = item.indexOf(':');
				String name = item.substring(0, pos < 0 ? 0 : pos).trim();
				if (name.equals("date") || name.equals("author")) rev.setValue(name, item.substring(pos + 1).trim());
			}
			StringBuilder comment = new StringBuilder();
			while (i + 1 < lines.length && !lines[i + 1].startsWith("----------------------------")
					&& !lines[i + 1].startsWith("=============")) {
				String line = lines[++i];
				if (line.startsWith("branches: ")) continue;
				if (comment.length() > 0) comment.append('\n');
				comment.append(line);
			}
			rev.setValue("comment", comment.toString());
			result.add(rev);
		}
		return result;
	}

	/** The file's content at a revision (the head when no version is given) */
	public String checkout(String file, String version, boolean binary) throws TxnException {
		List<String> args = new ArrayList<String>(Arrays.asList("-Q", "co", "-p"));
		if (binary) args.add("-kb");
		if (version != null && version.length() > 0) {
			args.add("-r");
			args.add(version);
		}
		args.add(file);
		return run(binary ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8, args.toArray(new String[0]));
	}

	/** The unified diff from version to version2 (the head when version2 is empty) */
	public String compare(String file, String version, String version2) throws TxnException {
		List<String> args = new ArrayList<String>(Arrays.asList("rdiff", "-u", "-r"));
		args.add(version == null || version.length() == 0 ? "HEAD" : version);
		if (version2 != null && version2.length() > 0) {
			args.add("-r");
			args.add(version2);
		}
		args.add(file);
		return run(StandardCharsets.UTF_8, args.toArray(new String[0]));
	}

	/** Runs `cvs -d ROOT args` and gives its output; a failure raises CVS001 with cvs's message */
	private String run(Charset charset, String... args) throws TxnException {
		List<String> command = new ArrayList<String>(Arrays.asList("cvs", "-d", cvsRoot));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command);
		if (localPath != null && new File(localPath).isDirectory()) builder.directory(new File(localPath));
		builder.redirectError(ProcessBuilder.Redirect.PIPE);
		try {
			Process process = builder.start();
			process.getOutputStream().close();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(process.getInputStream(), out);
			int rc = process.waitFor();
			errReader.join();
			if (rc != 0) {
				throw new TxnException("CVS001:执行CVS命令时错误", command + ": " + err.toString(StandardCharsets.UTF_8).trim());
			}
			return out.toString(charset);
		} catch (TxnException e) {
			throw e;
		} catch (Exception e) {
			throw new TxnException("CVS001:执行CVS命令时错误", e);
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		try {
			in.transferTo(out);
		} catch (Exception e) {
			// the process ended
		}
	}
}
