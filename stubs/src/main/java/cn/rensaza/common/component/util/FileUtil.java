/*
 * Stand-in for the rensaza framework's FileUtil: files named the framework's way.
 * "$HOME" is the web root, "$resource" the resource path; a name whose first segment is not
 * on disk ("/WEB-INF/...", "/script/...") lies under the web root. Texts are UTF-8 unless named.
 */
package cn.rensaza.common.component.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.zip.CRC32;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

public class FileUtil {

	/** The name on disk */
	public static String getFullName(String fileName) {
		if (fileName == null) return null;
		String name = fileName.replace('\\', '/');
		String root = Config.getRootPath();
		if (name.startsWith("$HOME")) return root + name.substring(5);
		if (name.startsWith("$resource")) {
			String res = Config.getInstance().getResourcePath();
			String rest = name.substring(9);
			if (rest.startsWith("/")) rest = rest.substring(1);
			return res + rest;
		}
		if (root == null) return name;
		// the first segment decides: on disk as given, else under the root
		String rel = name.startsWith("/") ? name.substring(1) : name;
		int p = rel.indexOf('/');
		String first = p < 0 ? rel : rel.substring(0, p);
		if (first.length() != 0 && new File((name.startsWith("/") ? "/" : "") + first).exists()) return name;
		return root + "/" + rel;
	}

	public static boolean exists(String fileName) {
		return new File(getFullName(fileName)).exists();
	}

	/** The file, else the web root's class path (WEB-INF/classes), else the class path; FILE01 when none */
	public static InputStream getResourceAsStream(String fileName) throws TxnException {
		File f = new File(getFullName(fileName));
		try {
			if (f.isFile()) return new FileInputStream(f);
			String res = fileName.startsWith("/") ? fileName : "/" + fileName;
			String root = Config.getRootPath();
			if (root != null && new File(root + "/WEB-INF/classes" + res).isFile()) return new FileInputStream(root + "/WEB-INF/classes" + res);
			InputStream in = null;
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl != null) in = cl.getResourceAsStream(res.substring(1));
			if (in == null) in = FileUtil.class.getResourceAsStream(res);
			if (in != null) return in;
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读文件时错误", e);
		}
		throw new TxnDataException("FILE01:文件不存在", "文件[" + fileName + "]不存在");
	}

	public static void closeInputStream(InputStream in) {
		if (in == null) return;
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	public static void closeInputStream(ByteArrayInputStream in) {
		closeInputStream((InputStream) in);
	}

	public static String readFile(String fileName) throws TxnException {
		return readFile(fileName, "UTF-8");
	}

	public static String readFile(String fileName, String encoding) throws TxnException {
		InputStream in = getResourceAsStream(fileName);
		try {
			return new String(in.readAllBytes(), encoding);
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读文件时错误", e);
		} finally {
			closeInputStream(in);
		}
	}

	public static void saveFile(String fileName, String data) throws TxnException {
		saveFile(fileName, data, "UTF-8");
	}

	public static void saveFile(String fileName, String data, String encoding) throws TxnException {
		File f = new File(getFullName(fileName));
		try {
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			Files.write(f.toPath(), data.getBytes(encoding));
		} catch (IOException e) {
			throw new TxnDataException("FILE03:写文件时错误", "写文件[" + f + "]时错误: " + e);
		}
	}

	public static void deleteFile(String fileName) {
		new File(getFullName(fileName)).delete();
	}

	/** The names in a folder with the extension ("*": every entry), sorted; null when no folder */
	public static String[] getFileList(String path, String ext) {
		File dir = new File(getFullName(path));
		String[] list = "*".equals(ext) ? dir.list() : dir.list((d, n) -> n.endsWith("." + ext) && new File(d, n).isFile());
		if (list != null) Arrays.sort(list);
		return list;
	}

	/** The CRC32 of a file in decimal; "" when the file is missing */
	public static String getFileCRC32(String fileName) throws TxnException {
		File f = new File(getFullName(fileName));
		if (!f.isFile()) return "";
		CRC32 crc = new CRC32();
		try {
			crc.update(Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读文件时错误", e);
		}
		return String.valueOf(crc.getValue());
	}

	/** Copies one file (folders made as needed) */
	public static void copy(String srcFile, String destFile) throws TxnException {
		copy(new File(getFullName(srcFile)).toPath(), new File(getFullName(destFile)).toPath(), true);
	}

	public static void xcopy(String srcPath, String destPath) throws TxnException {
		xcopy(srcPath, destPath, true);
	}

	/** Copies a folder tree; existing files are kept unless overwrite */
	public static void xcopy(String srcPath, String destPath, boolean overwrite) throws TxnException {
		xcopy(new File(getFullName(srcPath)), new File(getFullName(destPath)), overwrite);
	}

	private static void xcopy(File src, File dest, boolean overwrite) throws TxnException {
		if (!src.exists()) throw new TxnDataException("FILE01:文件不存在", "目录[" + src + "]不存在");
		if (src.isFile()) {
			copy(src.toPath(), dest.toPath(), overwrite);
			return;
		}
		dest.mkdirs();
		for (String n : src.list()) xcopy(new File(src, n), new File(dest, n), overwrite);
	}

	private static void copy(Path src, Path dest, boolean overwrite) throws TxnException {
		try {
			if (!overwrite && Files.exists(dest)) return;
			if (dest.getParent() != null) Files.createDirectories(dest.getParent());
			Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new TxnDataException(Files.exists(src) ? "FILE03:复制文件时错误" : "FILE01:文件不存在", "复制文件[" + src + "] ==> [" + dest + "]时错误: " + e);
		}
	}
}
