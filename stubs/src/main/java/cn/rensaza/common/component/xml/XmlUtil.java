/* Stand-in for the rensaza framework's XmlUtil: pieces of XML text (head, escaped attributes and text). */
package cn.rensaza.common.component.xml;

public class XmlUtil {

	/** The XML declaration with the encoding */
	public static void prepareXmlHead(StringBuffer result, String encoding) {
		result.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n");
	}

	/** Appends ` name="value"` (escaped, line breaks kept); nothing for a null value */
	public static void addProperty(StringBuffer result, String name, String value) {
		if (value == null) return;
		result.append(' ').append(name).append("=\"").append(escape(value, true)).append('"');
	}

	/** Escapes a value for an attribute or for element text */
	static String escape(String value, boolean attribute) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#13;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
