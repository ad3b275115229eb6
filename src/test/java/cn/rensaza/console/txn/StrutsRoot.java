package cn.rensaza.console.txn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.function.Executable;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.host.Host;
import cn.rensaza.host.TestRoot;

/**
 * A started test root: web/ plus the struts fixtures (resources "root": two struts files, a JSP page,
 * Java sources, and module "demo" with txn-config/demo-mod.xml).
 */
public class StrutsRoot {
	public static String make() throws Exception {
		String root = TestRoot.copy();
		Path src = Paths.get(StrutsRoot.class.getResource("root").toURI());
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = Paths.get(root, src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path registry = Paths.get(root, "WEB-INF/classes/modules/module.xml");
		Files.writeString(registry, Files.readString(registry).replace("</modules>",
			"<module><file-name>demo</file-name><module-name>demo</module-name></module></modules>"));
		Host.start(root);
		return root;
	}

	/** Calls a console method with a request made of ARGs (node:field=value, node@name=value) */
	public static Object call(String cls, String method, String in, String out, String... args) throws Exception {
		return Host.call(cls, method, in, out, Host.request(new TxnContext(), args));
	}

	/** The field of each record */
	public static List<String> list(Recordset rs, String field) {
		List<String> values = new ArrayList<>();
		for (DataBus r : rs) values.add(r.getValue(field));
		return values;
	}

	/** The code of the TxnException the call raises */
	public static void fails(String code, Executable call) {
		assertEquals(code, assertThrows(TxnException.class, call).getErrCode());
	}
}
