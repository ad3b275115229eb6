/* Stand-in for the rensaza framework's Command: runs a command line as a real process in a folder. */
package cn.rensaza.common.component.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import cn.rensaza.common.component.exception.TxnException;

public class Command {
	/** Runs cmd (split at blanks) in dir, waits for it and returns its output; a failure raises CMD001 */
	public static String execCommand(String cmd, File dir) throws TxnException {
		List<String> args = new ArrayList<>();
		StringTokenizer st = new StringTokenizer(cmd);
		while (st.hasMoreTokens()) args.add(st.nextToken());
		try {
			Process p = new ProcessBuilder(args).directory(dir).redirectErrorStream(true).start();
			String output;
			try (InputStream in = p.getInputStream()) {
				output = new String(in.readAllBytes());
			}
			int rc = p.waitFor();
			if (rc != 0)
				throw new TxnException("CMD001:执行命令[" + cmd + "]时错误,返回码" + rc, output);
			return output;
		} catch (IOException e) {
			throw new TxnException("CMD001:执行命令[" + cmd + "]时错误", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TxnException("CMD001:执行命令[" + cmd + "]被中断", e);
		}
	}
}
