package cn.rensaza.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.function.Executable;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

/** Test shortcuts: a started copy of web/, calls through the host, the files they change */
public class Calls {
	/** A copy of web/, started */
	public static String root() throws Exception {
		String root = TestRoot.copy();
		Host.start(root);
		return root;
	}

	/** A txn call with the default nodes (input-data, output-data) and a request made of ARGs */
	public static TxnContext txn(Class<?> cls, String method, String... args) throws Exception {
		// Null nodes select the defaults, input-data and output-data.
		return (TxnContext) Host.call(cls.getName(), method, null, null, Host.request(new TxnContext(), args));
	}

	/** The answer of a ParamHelp or ExtendMenu method, to a request made of ARGs */
	public static Object answer(Class<?> cls, String method, String... args) throws Exception {
		return Host.call(cls.getName(), method, null, null, Host.request(new TxnContext(), args));
	}

	/** An XML file under the root as a DataBus */
	public static DataBus file(String root, String name) throws TxnException {
		return XmlParser.parserXmlFile(root + "/" + name);
	}

	/** The field of each record; several fields joined by "=" */
	public static List<String> list(Recordset rs, String... fields) {
		List<String> values = new ArrayList<>();
		for (DataBus r : rs) {
			List<String> parts = new ArrayList<>();
			for (String field : fields) parts.add(r.getValue(field));
			// A null value joins as "null". With one field, the entry is just its value.
			values.add(String.join("=", parts));
		}
		return values;
	}

	/** The records name nested in bus as text: "a(b c) d" by field */
	public static String tree(DataBus bus, String name, String field) {
		List<String> items = new ArrayList<>();
		// A record without a nested recordset of that name ends the recursion and gives "".
		if (bus.getProperty(name) instanceof Recordset rs) {
			for (DataBus r : rs) {
				String sub = tree(r, name, field);
				items.add(r.getValue(field) + (sub.isEmpty() ? "" : "(" + sub + ")"));
			}
		}
		return String.join(" ", items);
	}

	/** The code of the TxnException the call raises */
	public static void fails(String code, Executable call) {
		// Also fails when the call returns normally or throws something other than TxnException.
		assertEquals(code, assertThrows(TxnException.class, call).getErrCode());
	}
}
