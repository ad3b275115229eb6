/* Stand-in for the rensaza framework's StringArray: a growing list of strings. */
package cn.rensaza.common.component.array;

import java.util.ArrayList;
import java.util.List;

public class StringArray {
	private final List<String> list = new ArrayList<>();

	public boolean add(String value) {
		return list.add(value);
	}

	public String get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public String[] toArray() {
		return list.toArray(new String[0]);
	}
}
