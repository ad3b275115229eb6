/* Stand-in for the rensaza framework's ParamArray: an ordered list of name/value pairs. */
package cn.rensaza.common.component.array;

import java.util.ArrayList;
import java.util.List;

public class ParamArray {
	private final List<ParamValue> list = new ArrayList<>();

	public boolean add(ParamValue value) {
		return list.add(value);
	}

	public ParamValue get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	/** The value of the first pair with the name, null when none */
	public String getParamValue(String name) {
		for (ParamValue p : list) {
			if (p.getName().equals(name)) return p.getValue();
		}
		return null;
	}

	/** Sets the value of the pair with the name, or appends a new pair */
	public void setParamValue(String name, String value) {
		for (ParamValue p : list) {
			if (p.getName().equals(name)) {
				p.setValue(value);
				return;
			}
		}
		list.add(new ParamValue(name, value));
	}
}
