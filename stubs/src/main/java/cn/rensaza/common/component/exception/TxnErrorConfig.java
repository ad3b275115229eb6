/*
 * Stand-in for the rensaza framework's TxnErrorConfig: reads the error code file
 * (WEB-INF/classes/config/error.properties), UTF-8, one code a line: "[sys-name.]err-name=err-code:err-desc".
 * Blank lines and lines starting with '#' or '!' are skipped.
 */
package cn.rensaza.common.component.exception;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cn.rensaza.common.component.util.FileUtil;

public class TxnErrorConfig {

	/** Opens the file (FileUtil names; FILE01 when missing) */
	public static BufferedReader openErrorFile(String fileName) throws TxnException {
		return new BufferedReader(new InputStreamReader(FileUtil.getResourceAsStream(fileName), StandardCharsets.UTF_8));
	}

	/** The next code of the file, null at its end */
	public static TxnErrorItem getErrorItem(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.startsWith("#") || line.startsWith("!") || eq <= 0) continue;
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			int dot = key.indexOf('.');
			int colon = value.indexOf(':');
			return new TxnErrorItem(dot < 0 ? "" : key.substring(0, dot), key.substring(dot + 1),
					colon < 0 ? value : value.substring(0, colon), colon < 0 ? "" : value.substring(colon + 1));
		}
		return null;
	}
}
