/*
 * Stand-in for the rensaza framework's Compiler: the sources live under the cvs src-path,
 * javax.tools compiles them into the root's WEB-INF/classes.
 */
package cn.rensaza.common.component.classloader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;

public class Compiler {
	private static final Compiler instance = new Compiler();

	/** Holds no state: every call reads the settings of the current root */
	public static Compiler getInstance() {
		return instance;
	}

	/** The source file of a class under the source path, or null when no source path is set */
	public String getSourceFileName(String className) {
		String srcPath = Config.getInstance().getSourcePath();
		if (srcPath == null || srcPath.length() == 0) return null;
		return srcPath + className.replace('.', '/') + ".java";
	}

	/** Compiles a class's source (and the sources it needs) into WEB-INF/classes */
	public void compileJavaBean(String className) throws TxnException {
		String fileName = getSourceFileName(className);
		if (fileName == null || !new File(fileName).isFile()) {
			throw new TxnException("FILE01:文件不存在", "没有找到类[" + className + "]的源文件[" + fileName + "]");
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac == null) throw new TxnException("JAVA01:编译JAVA文件时错误", "没有找到JAVA编译器");
		File classes = new File(Config.getRootPath() + "/WEB-INF/classes");
		classes.mkdirs();
		List<String> options = Arrays.asList("-d", classes.getPath(), "-classpath", classPath(classes),
				"-sourcepath", Config.getInstance().getSourcePath(), "-encoding", "UTF-8", "-nowarn");
		DiagnosticCollector<JavaFileObject> messages = new DiagnosticCollector<JavaFileObject>();
		boolean ok;
		try (StandardJavaFileManager files = javac.getStandardFileManager(messages, null, StandardCharsets.UTF_8)) {
			ok = javac.getTask(null, files, messages, options, null, files.getJavaFileObjects(fileName)).call();
		} catch (Exception e) {
			throw new TxnException("JAVA01:编译JAVA文件时错误", e);
		}
		if (!ok) {
			TxnException e = new TxnException("JAVA01:编译JAVA文件时错误", "编译类[" + className + "]时错误");
			for (Diagnostic<? extends JavaFileObject> d : messages.getDiagnostics()) {
				if (d.getKind() == Diagnostic.Kind.ERROR) e.addMessage(d.toString());
			}
			throw e;
		}
	}

	/** WEB-INF/classes, the jars of WEB-INF/lib and the running class path */
	private static String classPath(File classes) {
		StringBuilder path = new StringBuilder(classes.getPath());
		File[] jars = new File(classes.getParentFile(), "lib").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) for (File jar : jars) path.append(File.pathSeparator).append(jar.getPath());
		return path.append(File.pathSeparator).append(System.getProperty("java.class.path")).toString();
	}

	/** The classes a class's source imports (wildcard and static imports left out), null without source */
	public String[] getDepandClassFile(String className) throws TxnException {
		String fileName = getSourceFileName(className);
		if (fileName == null || !new File(fileName).isFile()) return null;
		List<String> list = new ArrayList<String>();
		for (String line : FileUtil.readFile(fileName).split("\n")) {
			line = line.trim();
			if (!line.startsWith("import ") || line.startsWith("import static ") || line.contains("*")) continue;
			int end = line.indexOf(';');
			if (end > 0) list.add(line.substring(7, end).trim());
		}
		return list.toArray(new String[0]);
	}
}
