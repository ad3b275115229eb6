/* Stand-in for the rensaza framework's FormProperty: one form-property of a form-bean. */
package cn.rensaza.common.web.config;

import cn.rensaza.common.context.DataBus;

public class FormProperty {
	private final DataBus property;

	public FormProperty(DataBus property) {
		this.property = property;
	}

	/** The node (record) the field belongs to */
	public String getPrefix() {
		return property.getValue("prefix");
	}

	public String getFieldName() {
		return property.getValue("name");
	}

	public String getDescription() {
		return property.getValue("description");
	}

	public String getType() {
		return property.getValue("type");
	}

	/** The size, 0 when not given */
	public int getSize() {
		String size = property.getValue("size");
		try {
			return size == null ? 0 : Integer.parseInt(size.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getParamName() {
		return property.getValue("param-name");
	}

	public String getDataFormat() {
		return property.getValue("data-format");
	}

	/** False only when cannull is "false" */
	public boolean getCannull() {
		return !"false".equals(property.getValue("cannull"));
	}
}
