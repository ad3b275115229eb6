/*
 * Stand-in for the rensaza framework's XmlDocument: a txn class that edits one XML file.
 * prepare parses the file getConfigFileName names (a missing file is an empty document) into
 * config, content is its root; cleanup saves the file when a method changed it.
 */
package cn.rensaza.common.txn.xml;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;

public abstract class XmlDocument extends TxnService {
	protected String dtdFile;
	protected String xmlFile;
	protected XmlDriver config;
	protected DataBus content;

	/** The file this service edits */
	public abstract String getConfigFileName(TxnContext context);

	/** Without a file name there is no document: config is empty and content null */
	protected void prepare(TxnContext context) throws TxnException {
		xmlFile = getConfigFileName(context);
		if (xmlFile == null) {
			config = newDriver();
			return;
		}
		parserFile();
		content = config.getData();
	}

	/** Parses xmlFile into config; a missing file gives an empty document */
	protected void parserFile() throws TxnException {
		config = newDriver();
		try {
			config.parser(xmlFile, dtdFile);
		} catch (TxnException e) {
			if (!"FILE01".equals(e.getErrCode())) throw e;
			config.setData(new DataBus());
		}
	}

	XmlDriver newDriver() {
		return new XmlDriver();
	}

	protected void cleanup(TxnContext context) throws TxnException {
		if (config != null && config.getModifyFlag() && xmlFile != null) config.saveFile(xmlFile);
	}
}
