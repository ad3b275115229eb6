/*
 * Stand-in for the rensaza framework's XmlDriver: an XML file as a DataBus, edited by paths.
 * A path is seg/seg/...; seg is "name" (the first record name) or "name:key" (the record whose
 * field key equals the filter record's). "index" is a real field only where the DTD declares it,
 * elsewhere the record's 0-based position. A null path is the root record.
 * The DTD is read for three things only: the root of a new file, the children that occur at
 * most once (added by replacing their fields) and the elements with a real index.
 */
package cn.rensaza.common.component.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

public class XmlDriver {
	protected DataBus data;
	private String rootName;
	private String docType;
	private Dtd dtd = new Dtd();
	private boolean exceptionFlag = true;
	private boolean modifyFlag;

	/** Parses a file; TxnException FILE01 when it is missing */
	public void parser(String fileName, String dtdFile) throws TxnException {
		dtd = Dtd.load(dtdFile);
		read(XmlParser.readFile(fileName));
	}

	public void parser(byte[] bytes, String dtdFile) throws TxnException {
		dtd = Dtd.load(dtdFile);
		read(bytes);
	}

	public void parserString(String text, String dtdFile) throws TxnException {
		dtd = Dtd.load(dtdFile);
		XmlParser p = new XmlParser();
		p.parser(text);
		take(p);
	}

	private void read(byte[] bytes) throws TxnException {
		XmlParser p = new XmlParser();
		p.parser(bytes);
		take(p);
	}

	private void take(XmlParser p) {
		data = p.getDataBus();
		rootName = p.getRootName();
		docType = p.getDocType();
		modifyFlag = false;
	}

	public DataBus getData() {
		return data;
	}

	public void setData(DataBus data) {
		this.data = data;
	}

	/** Off: a get whose path does not resolve leaves its output empty instead of raising */
	public void setExceptionFlag(boolean flag) {
		exceptionFlag = flag;
	}

	public void setModifyFlag(boolean flag) {
		modifyFlag = flag;
	}

	public boolean getModifyFlag() {
		return modifyFlag;
	}

	/* ---------- reading ---------- */

	/** A copy of the list the path names; each copied record carries its index */
	public Recordset getRecordset(String path, DataBus filter) throws TxnException {
		DataBus parent = parent(path, filter, false);
		Recordset list = parent == null ? null : list(parent, last(path).name);
		if (list == null) {
			if (exceptionFlag) throw notFound(path);
			return new Recordset();
		}
		// a new list of the live records: SystemConfig.initTxnContainer edits them in place
		Recordset result = new Recordset();
		result.addAll(list);
		return result;
	}

	/** Puts a copy of the list into the context's outputNode, each record with its index */
	public void getRecordset(String path, TxnContext context, String filterNode, String outputNode) throws TxnException {
		Recordset list = getRecordset(path, filterNode == null ? null : context.getRecord(filterNode));
		Recordset copy = new Recordset();
		for (int i = 0; i < list.size(); i++) {
			DataBus c = new DataBus();
			c.putAll(list.get(i));
			if (!dtd.indexed.contains(last(path).name)) c.setValue("index", String.valueOf(i));
			copy.add(c);
		}
		context.setValue(outputNode, copy);
	}

	/** The record the path names (the live one); null when absent and the exception flag is off */
	public DataBus getRecord(String path, DataBus filter) throws TxnException {
		if (path == null) return data;
		DataBus parent = parent(path, filter, false);
		Recordset list = parent == null ? null : list(parent, last(path).name);
		int i = list == null ? -1 : find(list, last(path), filter);
		if (i < 0) {
			if (exceptionFlag) throw notFound(path);
			return null;
		}
		return list.get(i);
	}

	/** Copies the String fields of the record into the context's record outputNode */
	public void getRecord(String path, TxnContext context, String filterNode, String outputNode) throws TxnException {
		DataBus record = getRecord(path, filterNode == null ? null : context.getRecord(filterNode));
		if (record == null) return;
		DataBus out = context.getRecord(outputNode);
		for (Map.Entry<String, Object> e : record.entrySet()) {
			if (e.getValue() instanceof String) out.setValue(e.getKey(), (String) e.getValue());
		}
	}

	/* ---------- changing ---------- */

	/** Adds the input record; the filter defaults to the input */
	public void addRecord(String path, TxnContext context, String filterNode, String inputNode) throws TxnException {
		DataBus input = context.getRecord(inputNode);
		addRecord(path, filterNode == null ? input : context.getRecord(filterNode), input);
	}

	/**
	 * A null path sets the root's fields; "name:key" appends and refuses a second record with
	 * the same key; "name" that the DTD says occurs once is replaced field by field; else appends.
	 */
	public void addRecord(String path, DataBus filter, DataBus record) throws TxnException {
		if (path == null) {
			setFields(data(), rootName(), record);
			modifyFlag = true;
			return;
		}
		Seg last = last(path);
		DataBus parent = parent(path, filter, true);
		Recordset list = list(parent, last.name);
		if (last.key != null && !positional(last)) {
			String value = record.getValue(last.key);
			if (list != null && value != null && find(list, last, record) >= 0) {
				throw new TxnDataException("XML03:记录已经存在", "记录[" + last.name + ":" + last.key + "=" + value + "]已经存在");
			}
		} else if (last.key == null && dtd.once(last.name) && list != null && !list.isEmpty()) {
			setFields(list.get(0), last.name, record);
			modifyFlag = true;
			return;
		}
		DataBus copy = new DataBus();
		copy.putAll(record);
		if (!dtd.indexed.contains(last.name)) copy.remove("index");
		parent.addRecord(last.name, copy);
		modifyFlag = true;
	}

	/** Finds the record by the filter's keys (the old values) and sets its fields from the input */
	public void updateRecord(String path, TxnContext context, String filterNode, String inputNode) throws TxnException {
		DataBus input = context.getRecord(inputNode);
		DataBus filter = filterNode == null ? input : context.getRecord(filterNode);
		DataBus record = path == null ? data() : locate(path, filter);
		setFields(record, path == null ? rootName() : last(path).name, input);
		modifyFlag = true;
	}

	/** Removes the record found by the input's keys */
	public void deleteRecord(String path, TxnContext context, String inputNode) throws TxnException {
		DataBus input = context.getRecord(inputNode);
		Seg last = last(path);
		DataBus parent = parent(path, input, false);
		Recordset list = parent == null ? null : list(parent, last.name);
		int i = list == null ? -1 : find(list, last, input);
		if (i < 0) throw notFound(path);
		list.remove(i);
		if (list.isEmpty()) parent.remove(last.name);
		modifyFlag = true;
	}

	/** Replaces the list the path names */
	public void setRecordset(String path, DataBus filter, Recordset list) throws TxnException {
		Seg last = last(path);
		DataBus parent = parent(path, filter, true);
		if (!dtd.indexed.contains(last.name)) {
			for (DataBus r : list) r.remove("index");
		}
		parent.setValue(last.name, list);
		modifyFlag = true;
	}

	/* ---------- saving ---------- */

	/** Writes the DataBus back (UTF-8) so that parsing it again gives the same DataBus */
	public void saveFile(String fileName) throws TxnException {
		StringBuffer sb = new StringBuffer();
		XmlUtil.prepareXmlHead(sb, "UTF-8");
		String root = rootName();
		if (docType != null) sb.append("<!DOCTYPE ").append(root).append(" SYSTEM \"").append(docType).append("\">\n");
		write(sb, root, data(), "");
		try {
			Path p = Paths.get(FileUtil.getFullName(fileName));
			if (p.getParent() != null) Files.createDirectories(p.getParent());
			Files.write(p, sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new TxnDataException("FILE03:写文件时错误", e);
		}
		modifyFlag = false;
	}

	/** Single-line strings as attributes, multi-line ones as child text, records as child elements */
	private static void write(StringBuffer sb, String tag, DataBus bus, String indent) {
		// an empty record holds nothing and would read back as an empty string
		if (hollow(bus) && indent.length() > 0) return;
		sb.append(indent).append('<').append(tag);
		List<String> texts = new ArrayList<>();
		boolean children = false;
		for (Map.Entry<String, Object> e : bus.entrySet()) {
			Object v = e.getValue();
			if (v instanceof String) {
				String s = (String) v;
				if (s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) texts.add(e.getKey());
				else XmlUtil.addProperty(sb, e.getKey(), s);
			} else if (v instanceof DataBus && !hollow((DataBus) v)) {
				children = true;
			} else if (v instanceof Recordset) {
				for (DataBus r : (Recordset) v) children |= !hollow(r);
			}
		}
		if (texts.isEmpty() && !children) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		for (String name : texts) {
			sb.append(indent).append('\t').append('<').append(name).append('>');
			sb.append(XmlUtil.escape((String) bus.get(name), false)).append("</").append(name).append(">\n");
		}
		for (Map.Entry<String, Object> e : bus.entrySet()) {
			Object v = e.getValue();
			if (v instanceof DataBus) write(sb, e.getKey(), (DataBus) v, indent + "\t");
			if (v instanceof Recordset) {
				for (DataBus r : (Recordset) v) write(sb, e.getKey(), r, indent + "\t");
			}
		}
		sb.append(indent).append("</").append(tag).append(">\n");
	}

	/** A record without strings whose records are all hollow too */
	private static boolean hollow(DataBus bus) {
		for (Object v : bus.values()) {
			if (v instanceof String) return false;
			if (v instanceof DataBus && !hollow((DataBus) v)) return false;
			if (v instanceof Recordset) {
				for (DataBus r : (Recordset) v) {
					if (!hollow(r)) return false;
				}
			}
		}
		return true;
	}

	/* ---------- paths ---------- */

	/** One segment of a path */
	private static class Seg {
		final String name;
		final String key;

		Seg(String seg) {
			int pos = seg.indexOf(':');
			name = pos < 0 ? seg : seg.substring(0, pos);
			key = pos < 0 ? null : seg.substring(pos + 1);
		}
	}

	private static Seg last(String path) {
		return new Seg(path.substring(path.lastIndexOf('/') + 1));
	}

	/** The record holding the path's last segment; plain segments created when create is set */
	private DataBus parent(String path, DataBus filter, boolean create) throws TxnException {
		DataBus bus = data();
		String[] segs = path.split("/");
		for (int i = 0; i < segs.length - 1; i++) {
			Seg seg = new Seg(segs[i]);
			Recordset list = list(bus, seg.name);
			int pos = list == null ? -1 : find(list, seg, filter);
			if (pos < 0) {
				if (!create || seg.key != null) {
					if (create || exceptionFlag) throw notFound(path);
					return null;
				}
				DataBus c = new DataBus();
				bus.addRecord(seg.name, c);
				bus = c;
			} else {
				bus = list.get(pos);
			}
		}
		return bus;
	}

	/** The record a path names; TxnDataException when none */
	private DataBus locate(String path, DataBus filter) throws TxnException {
		boolean flag = exceptionFlag;
		exceptionFlag = true;
		try {
			return getRecord(path, filter);
		} finally {
			exceptionFlag = flag;
		}
	}

	private boolean positional(Seg seg) {
		return "index".equals(seg.key) && !dtd.indexed.contains(seg.name);
	}

	/** The position in the list of the record the segment names, -1 when none */
	private int find(Recordset list, Seg seg, DataBus filter) {
		if (seg.key == null) return list.isEmpty() ? -1 : 0;
		String value = filter == null ? null : filter.getValue(seg.key);
		if (value == null) return -1;
		if (positional(seg)) {
			try {
				int i = Integer.parseInt(value.trim());
				return i >= 0 && i < list.size() ? i : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (value.equals(list.get(i).getValue(seg.key))) return i;
		}
		return -1;
	}

	/** The records under a name, null when none */
	private static Recordset list(DataBus bus, String name) {
		Object o = bus.getProperty(name);
		return o instanceof Recordset ? (Recordset) o : null;
	}

	/** Sets the String fields of the input (a positional index left out) */
	private void setFields(DataBus record, String name, DataBus input) {
		for (Map.Entry<String, Object> e : input.entrySet()) {
			if (!(e.getValue() instanceof String)) continue;
			if (e.getKey().equals("index") && !dtd.indexed.contains(name)) continue;
			record.setValue(e.getKey(), (String) e.getValue());
		}
	}

	private DataBus data() {
		if (data == null) data = new DataBus();
		return data;
	}

	private String rootName() throws TxnException {
		String root = rootName != null ? rootName : dtd.root;
		if (root == null) throw new TxnDataException("XML04:没有根元素", "文件没有根元素，也没有DTD");
		return root;
	}

	private static TxnDataException notFound(String path) {
		return new TxnDataException("XML02:记录不存在", "路径[" + path + "]没有找到记录");
	}

	/* ---------- the DTD ---------- */

	/** What the driver reads from a DTD */
	static class Dtd {
		String root;
		final Set<String> indexed = new HashSet<>();
		private final Set<String> single = new HashSet<>();
		private final Set<String> many = new HashSet<>();

		/** A child that occurs at most once wherever it is declared */
		boolean once(String name) {
			return single.contains(name) && !many.contains(name);
		}

		private static final Pattern ELEMENT = Pattern.compile("<!ELEMENT\\s+(\\S+)\\s+(.*?)>", Pattern.DOTALL);
		private static final Pattern ATTLIST = Pattern.compile("<!ATTLIST\\s+(\\S+)\\s+(.*?)>", Pattern.DOTALL);
		private static final Pattern INDEX = Pattern.compile("(^|\\s)index\\s+(CDATA|NMTOKEN|ID|\\()");

		/** The DTD by its resource name; an empty one when it cannot be found */
		static Dtd load(String name) throws TxnException {
			Dtd dtd = new Dtd();
			if (name == null) return dtd;
			String text;
			try (InputStream in = open(name)) {
				if (in == null) return dtd;
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new TxnDataException("FILE02:读文件时错误", e);
			}
			text = text.replaceAll("(?s)<!--.*?-->", "");
			Set<String> children = new HashSet<>();
			List<String> elements = new ArrayList<>();
			Matcher m = ELEMENT.matcher(text);
			while (m.find()) {
				elements.add(m.group(1));
				Map<String, Integer> counts = new LinkedHashMap<>();
				new Model(m.group(2)).parse(counts);
				for (Map.Entry<String, Integer> c : counts.entrySet()) {
					children.add(c.getKey());
					(c.getValue() > 1 ? dtd.many : dtd.single).add(c.getKey());
				}
				if (counts.containsKey("index")) dtd.indexed.add(m.group(1));
			}
			m = ATTLIST.matcher(text);
			while (m.find()) {
				if (INDEX.matcher(m.group(2)).find()) dtd.indexed.add(m.group(1));
			}
			for (String e : elements) {
				if (!children.contains(e)) {
					dtd.root = e;
					break;
				}
			}
			if (dtd.root == null && !elements.isEmpty()) dtd.root = elements.get(0);
			return dtd;
		}

		/** The DTD from the web root, its WEB-INF/classes or the class path; null when none */
		private static InputStream open(String name) {
			try {
				return FileUtil.getResourceAsStream(name);
			} catch (TxnException e) {
				return null;
			}
		}
	}

	/** A content model: each child name with 1 (at most once) or 2 (may repeat) */
	private static class Model {
		private final String m;
		private int p;

		Model(String m) {
			this.m = m;
		}

		void parse(Map<String, Integer> out) {
			while (p < m.length()) {
				if (m.charAt(p) == '(') group(out);
				else p++;
			}
		}

		private void group(Map<String, Integer> out) {
			p++;
			Map<String, Integer> inner = new LinkedHashMap<>();
			while (p < m.length() && m.charAt(p) != ')') {
				char c = m.charAt(p);
				if (c == '(') {
					group(inner);
				} else if (c == '#') {
					while (p < m.length() && (m.charAt(p) == '#' || Character.isLetter(m.charAt(p)))) p++;
				} else if (Character.isLetter(c) || c == '_') {
					int start = p;
					while (p < m.length() && (Character.isLetterOrDigit(m.charAt(p)) || "-_.:".indexOf(m.charAt(p)) >= 0)) p++;
					String name = m.substring(start, p);
					inner.merge(name, repeat() ? 2 : 1, Integer::sum);
				} else {
					p++;
				}
			}
			p++;
			boolean many = repeat();
			for (Map.Entry<String, Integer> e : inner.entrySet()) out.merge(e.getKey(), many ? 2 : e.getValue(), Integer::sum);
		}

		/** Reads an occurrence mark; true for '*' or '+' */
		private boolean repeat() {
			if (p >= m.length()) return false;
			char c = m.charAt(p);
			if (c == '?' || c == '*' || c == '+') p++;
			return c == '*' || c == '+';
		}
	}
}
