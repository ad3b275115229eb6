/*
 * Stand-in for the rensaza framework's FileConvert: a Java source as HTML, escaped, with
 * keywords in <b>, comments in <i> and string literals in <span class="string">.
 */
package cn.rensaza.common.component.util;

import java.util.Set;

public class FileConvert {
	private static final FileConvert instance = new FileConvert();

	private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case",
			"catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends",
			"final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
			"interface", "long", "native", "new", "package", "private", "protected", "public", "return", "short",
			"static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
			"void", "volatile", "while", "true", "false", "null");

	public static FileConvert getInstance() {
		return instance;
	}

	/** The source as an HTML page body; style and apiPath (the JDK docs) are not used */
	public String java2HTML(String source, String style, String apiPath) {
		StringBuilder html = new StringBuilder("<pre class=\"java\">");
		int i = 0, n = source == null ? 0 : source.length();
		while (i < n) {
			char c = source.charAt(i);
			int end;
			if (source.startsWith("//", i) || source.startsWith("/*", i)) {
				boolean line = source.charAt(i + 1) == '/';
				end = line ? source.indexOf('\n', i) : source.indexOf("*/", i + 2);
				end = end < 0 ? n : (line ? end : end + 2);
				html.append("<i>").append(escape(source.substring(i, end))).append("</i>");
			} else if (c == '"' || c == '\'') {
				end = i + 1;
				while (end < n && source.charAt(end) != c && source.charAt(end) != '\n') end += source.charAt(end) == '\\' ? 2 : 1;
				end = Math.min(end + 1, n);
				html.append("<span class=\"string\">").append(escape(source.substring(i, end))).append("</span>");
			} else if (Character.isJavaIdentifierStart(c)) {
				end = i + 1;
				while (end < n && Character.isJavaIdentifierPart(source.charAt(end))) end++;
				String word = source.substring(i, end);
				html.append(KEYWORDS.contains(word) ? "<b>" + word + "</b>" : word);
			} else {
				end = i + 1;
				html.append(escape(String.valueOf(c)));
			}
			i = end;
		}
		return html.append("</pre>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
