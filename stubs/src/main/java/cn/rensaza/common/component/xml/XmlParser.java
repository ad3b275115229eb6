/*
 * Stand-in for the rensaza framework's XmlParser: an XML text into a DataBus.
 * An element is a DataBus: attributes are String fields, a child element with only text is a
 * String field, every other child element is a record appended under its tag.
 * File type "html" is a lenient parse of JSP pages: the tags and their attributes only
 * (directives, scriptlets, comments and text skipped); the result is the page's DataBus
 * holding its top-level tags.
 */
package cn.rensaza.common.component.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;

public class XmlParser {
	private String fileType = "xml";
	private DataBus data;
	private String rootName;
	private String docType;

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/** Parses a text */
	public void parser(String text) throws TxnException {
		if ("html".equals(fileType)) {
			data = new HtmlReader(text).read();
			rootName = null;
			return;
		}
		read(new InputSource(new StringReader(text)));
	}

	/** Parses the bytes of a file (the encoding its declaration names) */
	public void parser(byte[] bytes) throws TxnException {
		if ("html".equals(fileType)) {
			parser(new String(bytes, StandardCharsets.UTF_8));
			return;
		}
		read(new InputSource(new ByteArrayInputStream(bytes)));
	}

	public DataBus getDataBus() {
		return data;
	}

	/** The tag of the root element (null for html) */
	public String getRootName() {
		return rootName;
	}

	/** The system id of the DOCTYPE, null when none */
	public String getDocType() {
		return docType;
	}

	/** Parses a file; .jsp/.htm/.html files as html */
	public static DataBus parserXmlFile(String fileName) throws TxnException {
		XmlParser p = new XmlParser();
		String lower = fileName.toLowerCase();
		if (lower.endsWith(".jsp") || lower.endsWith(".htm") || lower.endsWith(".html")) p.setFileType("html");
		p.parser(readFile(fileName));
		return p.getDataBus();
	}

	/** Parses a file; the DTD is neither fetched nor validated */
	public static DataBus parserXmlFile(String fileName, String dtdFile) throws TxnException {
		return parserXmlFile(fileName);
	}

	/** The bytes of a file; FILE01 when it is missing */
	static byte[] readFile(String fileName) throws TxnException {
		if (fileName == null) throw new TxnDataException("FILE01:文件不存在", "没有文件名");
		String full = FileUtil.getFullName(fileName);
		try {
			return Files.readAllBytes(Paths.get(full));
		} catch (NoSuchFileException e) {
			throw new TxnDataException("FILE01:文件不存在", "文件[" + full + "]不存在");
		} catch (IOException e) {
			throw new TxnDataException("FILE02:读文件时错误", e);
		}
	}

	private void read(InputSource source) throws TxnException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setValidating(false);
			f.setNamespaceAware(false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			// never fetch anything the document names
			b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			b.setErrorHandler(null);
			Document doc = b.parse(source);
			Element root = doc.getDocumentElement();
			rootName = root.getTagName();
			docType = doc.getDoctype() == null ? null : doc.getDoctype().getSystemId();
			data = toBus(root);
		} catch (SAXException e) {
			throw new TxnDataException("XML01:XML格式错误", e.getMessage());
		} catch (IOException | ParserConfigurationException e) {
			throw new TxnDataException("XML01:XML格式错误", e);
		}
	}

	private static DataBus toBus(Element e) {
		DataBus bus = new DataBus();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			bus.setValue(a.getNodeName(), a.getNodeValue());
		}
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element)) continue;
			Element c = (Element) nodes.item(i);
			if (c.getAttributes().getLength() == 0 && !hasElement(c)) bus.setValue(c.getTagName(), c.getTextContent());
			else bus.addRecord(c.getTagName(), toBus(c));
		}
		return bus;
	}

	private static boolean hasElement(Element e) {
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) return true;
		}
		return false;
	}

	/** The lenient JSP/HTML reader */
	private static class HtmlReader {
		private static final Set<String> VOID = Set.of("br", "hr", "img", "input", "meta", "link", "area", "base", "col", "param");
		private final String s;
		private int pos;

		/** An open tag: its name, attributes and child tags */
		private static class Tag {
			final String name;
			final DataBus attrs = new DataBus();
			final List<Tag> children = new ArrayList<>();

			Tag(String name) {
				this.name = name;
			}
		}

		HtmlReader(String s) {
			this.s = s;
		}

		DataBus read() {
			Tag doc = new Tag(null);
			List<Tag> stack = new ArrayList<>();
			stack.add(doc);
			while (true) {
				int lt = s.indexOf('<', pos);
				if (lt < 0) break;
				pos = lt;
				if (skip("<%", "%>") || skip("<!--", "-->") || skip("<![CDATA[", "]]>") || skip("<!", ">") || skip("<?", "?>")) continue;
				if (s.startsWith("</", pos)) {
					int gt = s.indexOf('>', pos);
					if (gt < 0) break;
					String name = s.substring(pos + 2, gt).trim();
					pos = gt + 1;
					for (int i = stack.size() - 1; i > 0; i--) {
						if (stack.get(i).name.equalsIgnoreCase(name)) {
							while (stack.size() > i) stack.remove(stack.size() - 1);
							break;
						}
					}
					continue;
				}
				pos++;
				String name = name();
				if (name.isEmpty()) continue; // a lone '<' in text
				Tag tag = new Tag(name);
				boolean closed = attributes(tag);
				stack.get(stack.size() - 1).children.add(tag);
				String lower = name.toLowerCase();
				if (lower.equals("script") || lower.equals("style")) {
					if (!closed) skipTo("</" + lower);
				} else if (!closed && !VOID.contains(lower)) {
					stack.add(tag);
				}
			}
			return toBus(doc);
		}

		/** Skips a construct from open to close when it starts here */
		private boolean skip(String open, String close) {
			if (!s.startsWith(open, pos)) return false;
			int end = s.indexOf(close, pos + open.length());
			pos = end < 0 ? s.length() : end + close.length();
			return true;
		}

		private void skipTo(String text) {
			int end = s.toLowerCase().indexOf(text, pos);
			pos = end < 0 ? s.length() : end;
		}

		private String name() {
			int start = pos;
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=' || c == '<' || c == '"' || c == '\'') break;
				pos++;
			}
			return s.substring(start, pos);
		}

		/** Reads the attributes up to '>'; true when the tag closes itself */
		private boolean attributes(Tag tag) {
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (c == '>') {
					pos++;
					return false;
				}
				if (s.startsWith("/>", pos)) {
					pos += 2;
					return true;
				}
				if (Character.isWhitespace(c) || c == '/' || c == '"' || c == '\'' || c == '=') {
					pos++;
					continue;
				}
				if (skip("<%", "%>")) continue;
				String name = name();
				if (name.isEmpty()) {
					pos++;
					continue;
				}
				String value = "";
				int p = pos;
				while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
				if (p < s.length() && s.charAt(p) == '=') {
					pos = p + 1;
					while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
					value = value();
				}
				tag.attrs.setValue(name, value);
			}
			return false;
		}

		/** A quoted or bare value; scriptlets inside are kept as written */
		private String value() {
			StringBuilder v = new StringBuilder();
			char q = pos < s.length() ? s.charAt(pos) : ' ';
			boolean quoted = q == '"' || q == '\'';
			if (quoted) pos++;
			while (pos < s.length()) {
				if (s.startsWith("<%", pos)) {
					int end = s.indexOf("%>", pos);
					end = end < 0 ? s.length() : end + 2;
					v.append(s, pos, end);
					pos = end;
					continue;
				}
				char c = s.charAt(pos);
				if (quoted ? c == q : (Character.isWhitespace(c) || c == '>')) break;
				v.append(c);
				pos++;
			}
			if (quoted && pos < s.length()) pos++;
			return v.toString();
		}

		/** A tag without attributes and child tags is a String field */
		private static DataBus toBus(Tag tag) {
			DataBus bus = tag.attrs;
			for (Tag c : tag.children) {
				if (c.attrs.isEmpty() && c.children.isEmpty()) {
					if (bus.get(c.name) == null) bus.setValue(c.name, "");
				} else {
					Object o = bus.get(c.name);
					if (o instanceof String) bus.remove(c.name);
					bus.addRecord(c.name, toBus(c));
				}
			}
			return bus;
		}
	}
}
