/*
 * Reads and writes sections of the system configuration XML through the inherited config object,
 * moving values between it and the TxnContext. Whole sections (page, controller, cvs, jdbc) are
 * read with getRecord and written back with addRecord. Each repeating section (JDBC databases,
 * transaction containers, user properties, message resources) gets five operations: list and add
 * use the plain path, while select, update and delete use the matching ":index" path together with
 * the inherited inputNode. Character set and layout name travel through the context under the
 * "other" prefix.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.xml.XmlDocument;
import cn.rensaza.common.web.WebConfig;

public class SystemFile extends XmlDocument {
	private static final String PATH_JDBC = "jdbc/database";
	/**
	 * The ":index" form of each path is used only by the single-entry select, update and delete
	 * methods; the plain form is used by list and add.
	 */
	private static final String PATH_JDBC_NODE = "jdbc/database:index";

	private static final String PATH_CONTAINER = "txn-containers/container";
	private static final String PATH_CONTAINER_NODE = "txn-containers/container:index";

	private static final String PATH_PROPERTY = "user-config/property";
	private static final String PATH_PROPERTY_NODE = "user-config/property:index";

	private static final String PATH_RESOURCE = "message-resources";
	private static final String PATH_RESOURCE_NODE = "message-resources:index";

	public SystemFile() {
		super();
		// Sets the inherited dtdFile field to a classpath resource path for this document's DTD.
		dtdFile = "/cn/rensaza/common/resource/rensaza-config.dtd";
	}

	public void selectSystemConfig(TxnContext context) throws TxnException {
		// The flag is cleared before the three reads and is not restored anywhere in this method.
		config.setExceptionFlag(false);
		config.getRecord("page", context, null, "page");
		config.getRecord("controller", context, null, "controller");
		config.getRecord("cvs", context, null, "cvs");
		DataBus data = config.getData();
		// 返回字符集
		try {
			String charset = data.getValue("char-set");
			// A missing or empty value falls back to ISO-8859-1, so a blank "char-set" puts
			// "ISO-8859-1" into the context rather than "".
			if (charset == null || charset.length() == 0) {
				charset = "ISO-8859-1";
			}
			// Any exception in this block is dropped, which leaves "other:char-set" unset; the
			// layout block below still runs because it has its own try.
			context.put("other:char-set", charset);
		} catch (Exception ex) {
		}
		// 返回布局样式名
		try {
			String layout = data.getString("layout-name");
			context.put("other:layout-name", layout);
		} catch (Exception ex) {
		}
	}

	public void updateSystemConfig(TxnContext context) throws TxnException {
		// The three sections are written before the "other" values, so they are saved even if the
		// block below fails.
		config.addRecord("page", context, null, "page");
		config.addRecord("controller", context, null, "controller");
		config.addRecord("cvs", context, null, "cvs");
		// 保存字符集
		try {
			// Character set and layout share one try, so if the "other" record or its "char-set"
			// value fails, the layout name is not written either, and no error reaches the caller.
			DataBus data = context.getRecord("other");
			String charset = data.getValue("char-set");
			config.getData().setValue("char-set", charset);
			// 保存布局样式名
			String layout = data.getValue("layout-name");
			config.getData().setValue("layout-name", layout);
		} catch (Exception ex) {
		}
	}

	public void listJdbcConfig(TxnContext context) throws TxnException {
		// The null third argument means no input record selects anything; the whole list is
		// written to outputNode.
		config.getRecordset(PATH_JDBC, context, null, outputNode);
	}

	public void addJdbcConfig(TxnContext context) throws TxnException {
		config.addRecord(PATH_JDBC, context, null, inputNode);
	}

	public void selectJdbcConfig(TxnContext context) throws TxnException {
		config.getRecord(PATH_JDBC_NODE, context, inputNode, outputNode);
	}

	public void updateJdbcConfig(TxnContext context) throws TxnException {
		// Matches the entry to change by the "primary-key" field of the input record.
		config.updateRecord(PATH_JDBC_NODE, context, "primary-key", inputNode);
	}

	public void deleteJdbcConfig(TxnContext context) throws TxnException {
		config.deleteRecord(PATH_JDBC_NODE, context, inputNode);
	}

	public void selectJtaConfig(TxnContext context) throws TxnException {
		try {
			// Any exception while reading is dropped, so the caller gets no error and outputNode
			// may stay unset.
			config.getRecord("jdbc", context, null, outputNode);
		} catch (Exception ex) {
		}
	}

	public void updateJtaConfig(TxnContext context) throws TxnException {
		// Saves the whole "jdbc" section, the same section selectJtaConfig reads.
		config.addRecord("jdbc", context, null, inputNode);
	}

	public void listContainerConfig(TxnContext context) throws TxnException {
		config.getRecordset(PATH_CONTAINER, context, null, outputNode);
	}

	public void addContainerConfig(TxnContext context) throws TxnException {
		config.addRecord(PATH_CONTAINER, context, null, inputNode);
	}

	public void selectContainerConfig(TxnContext context) throws TxnException {
		config.getRecord(PATH_CONTAINER_NODE, context, inputNode, outputNode);
	}

	public void updateContainerConfig(TxnContext context) throws TxnException {
		config.updateRecord(PATH_CONTAINER_NODE, context, "primary-key", inputNode);
	}

	public void deleteContainerConfig(TxnContext context) throws TxnException {
		config.deleteRecord(PATH_CONTAINER_NODE, context, inputNode);
	}

	public void listUserConfig(TxnContext context) throws TxnException {
		config.getRecordset(PATH_PROPERTY, context, null, outputNode);
	}

	public void addUserConfig(TxnContext context) throws TxnException {
		config.addRecord(PATH_PROPERTY, context, null, inputNode);
	}

	public void selectUserConfig(TxnContext context) throws TxnException {
		config.getRecord(PATH_PROPERTY_NODE, context, inputNode, outputNode);
	}

	public void updateUserConfig(TxnContext context) throws TxnException {
		config.updateRecord(PATH_PROPERTY_NODE, context, "primary-key", inputNode);
	}

	public void deleteUserConfig(TxnContext context) throws TxnException {
		config.deleteRecord(PATH_PROPERTY_NODE, context, inputNode);
	}

	public void listResourceMessage(TxnContext context) throws TxnException {
		config.getRecordset(PATH_RESOURCE, context, null, outputNode);
	}

	public void addResourceMessage(TxnContext context) throws TxnException {
		config.addRecord(PATH_RESOURCE, context, null, inputNode);
	}

	public void selectResourceMessage(TxnContext context) throws TxnException {
		config.getRecord(PATH_RESOURCE_NODE, context, inputNode, outputNode);
	}

	public void updateResourceMessage(TxnContext context) throws TxnException {
		config.updateRecord(PATH_RESOURCE_NODE, context, "primary-key", inputNode);
	}

	public void deleteResourceMessage(TxnContext context) throws TxnException {
		config.deleteRecord(PATH_RESOURCE_NODE, context, inputNode);
	}

	public String getConfigFileName(TxnContext context) {
		// Ignores the context and always returns the name from WebConfig.
		return WebConfig.getSystemConfigFileName();
	}
}
