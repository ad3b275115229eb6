/*
 * Stand-in for the rensaza framework's TemplateEngine: merges a template file with a context by
 * Apache Velocity. Every top-level entry of the context is a variable ('-' written '_', so
 * "jsp-frame" is $jsp_frame) holding the raw value (a String or a Recordset), and $context is the
 * whole context (e.g. $context.getRecord("mod").getValue("class-name")).
 */
package cn.rensaza.common.component.template;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;

public class TemplateEngine {
	private static TemplateEngine instance;
	private final VelocityEngine velocity = new VelocityEngine();

	private TemplateEngine() {
		velocity.init();
	}

	/** Holds no state of a root: the template files are named in full */
	public static synchronized TemplateEngine getInstance() {
		if (instance == null) instance = new TemplateEngine();
		return instance;
	}

	/** The text of the template file merged with the context */
	public String merge(TxnContext context, String fileName) throws TxnException {
		String template = FileUtil.readFile(fileName);
		VelocityContext vars = new VelocityContext();
		for (Map.Entry<String, Object> entry : context.entrySet()) {
			vars.put(entry.getKey().replace('-', '_'), entry.getValue());
		}
		vars.put("context", context);
		StringWriter out = new StringWriter();
		try {
			velocity.evaluate(vars, out, fileName, template);
		} catch (RuntimeException e) {
			throw new TxnException("TPL001:合并模板文件时错误", e);
		}
		return out.toString();
	}
}
