package cn.rensaza.console.txn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
		// Fixtures are copied over the copy of web/, replacing files with the same names.
		TestRoot.copy(Paths.get(StrutsRoot.class.getResource("root").toURI()), Paths.get(root));
		Path registry = Paths.get(root, "WEB-INF/classes/modules/module.xml");
		Files.writeString(registry, Files.readString(registry).replace("</modules>",
			"<module><file-name>demo</file-name><module-name>demo</module-name></module></modules>"));
		// Started only once the fixtures and registry are written, so the host sees them.
		Host.start(root);
		return root;
	}

	/** Calls a console method with a request made of ARGs (node:field=value, node@name=value) */
	public static Object call(String cls, String method, String in, String out, String... args) throws Exception {
		return Host.call(cls, method, in, out, Host.request(new TxnContext(), args));
	}
}
