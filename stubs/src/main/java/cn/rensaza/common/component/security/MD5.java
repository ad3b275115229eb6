/*
 * Stand-in for the rensaza framework's MD5: syncFile copies a file (or a class path resource)
 * to a destination when the destination is missing or its MD5 digest differs.
 */
package cn.rensaza.common.component.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.logger.TxnLogger;

public class MD5 {
	private static Logger log = TxnLogger.getLogger(MD5.class.getName());

	/** Copies src (a file, else a class path resource) to dest when missing or different; true when copied */
	public static boolean syncFile(String src, String dest) {
		try {
			byte[] data = read(src);
			if (data == null) {
				log.warn("文件[" + src + "]不存在");
				return false;
			}
			File to = new File(dest);
			if (to.isFile() && Arrays.equals(digest(data), digest(Files.readAllBytes(to.toPath()))))
				return false;
			if (to.getParentFile() != null) to.getParentFile().mkdirs();
			Files.write(to.toPath(), data);
			log.info("同步文件[" + src + "] ==> [" + dest + "]");
			return true;
		} catch (IOException e) {
			log.error("同步文件[" + src + "] ==> [" + dest + "]时错误", e);
			return false;
		}
	}

	private static byte[] read(String src) throws IOException {
		File fp = new File(src);
		if (fp.isFile()) return Files.readAllBytes(fp.toPath());
		try (InputStream in = MD5.class.getResourceAsStream(src)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
