/* Stand-in for the rensaza framework's ParamValue: a name and its value. */
package cn.rensaza.common.component.array;

public class ParamValue {
	private final String name;
	private String value;

	public ParamValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}
}
