/* Stand-in for the rensaza framework's ZipOutputStream: writes a zip file with java.util.zip. */
package cn.rensaza.common.component.util.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

public class ZipOutputStream {
	private final String fileName;
	private final java.util.zip.ZipOutputStream out;
	private final Set<String> entries = new HashSet<>();

	private ZipOutputStream(String fileName) throws TxnException {
		this.fileName = fileName;
		File fp = new File(FileUtil.getFullName(fileName));
		if (fp.getParentFile() != null) fp.getParentFile().mkdirs();
		try {
			out = new java.util.zip.ZipOutputStream(new FileOutputStream(fp));
		} catch (IOException e) {
			throw new TxnException("ZIP001:创建压缩文件[" + fileName + "]时错误", e);
		}
	}

	/** A new zip file (replaces an old one) */
	public static ZipOutputStream getInstance(String fileName) throws TxnException {
		return new ZipOutputStream(fileName);
	}

	public void addPaths(ZipOutputItem[] items) throws TxnException {
		for (ZipOutputItem item : items)
			addPath(item.path, item.fileType, item.recursive, item.zipPath);
	}

	/** A file, or the files of a folder (of type fileType, null for all), into the folder zipPath; missing paths are skipped */
	public void addPath(String path, String fileType, boolean recursive, String zipPath) throws TxnException {
		File fp = new File(FileUtil.getFullName(path));
		if (fp.isFile()) {
			add(fp, zipPath + "/" + fp.getName());
			return;
		}
		String[] list = fp.list();
		if (list == null) return;
		for (String name : list) {
			File f = new File(fp, name);
			if (f.isDirectory() && recursive)
				addPath(f.getPath(), fileType, true, zipPath + "/" + name);
			else if (f.isFile() && (fileType == null || name.endsWith("." + fileType)))
				add(f, zipPath + "/" + name);
		}
	}

	/** A file under the name zipName, or a whole folder under that folder name */
	public void addFile(String path, String zipName) throws TxnException {
		File fp = new File(FileUtil.getFullName(path));
		if (fp.isDirectory())
			addPath(fp.getPath(), null, true, zipName);
		else
			add(fp, zipName);
	}

	private void add(File fp, String zipName) throws TxnException {
		if (!entries.add(zipName)) return;
		try {
			out.putNextEntry(new ZipEntry(zipName));
			out.write(Files.readAllBytes(fp.toPath()));
			out.closeEntry();
		} catch (IOException e) {
			throw new TxnException("ZIP001:向压缩文件[" + fileName + "]加入[" + fp + "]时错误", e);
		}
	}

	public void close() throws TxnException {
		try {
			out.close();
		} catch (IOException e) {
			throw new TxnException("ZIP001:关闭压缩文件[" + fileName + "]时错误", e);
		}
	}
}
