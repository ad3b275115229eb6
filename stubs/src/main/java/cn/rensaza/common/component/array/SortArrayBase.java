/*
 * Stand-in for the rensaza framework's SortArrayBase: an array of elements that a subclass
 * compares (compare of two elements, and of an element with a key), sorted and searched by key.
 */
package cn.rensaza.common.component.array;

import java.io.Serializable;
import java.util.Arrays;

public abstract class SortArrayBase implements Serializable {
	private static final long serialVersionUID = 1L;
	protected Object[] elements = new Object[10];
	protected int size;

	protected abstract int compare(Object e1, Object e2);

	protected abstract int compare(Object e1, String key);

	public int size() {
		return size;
	}

	protected void ensureCapacity(int capacity) {
		if (capacity > elements.length) elements = Arrays.copyOf(elements, Math.max(capacity, elements.length * 2));
	}

	protected void RangeCheck(int index) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	/** Sorts the elements ascending */
	public void sort() {
		Arrays.sort(elements, 0, size, this::compare);
	}

	/** The position of the element with the key in the sorted array, negative when none */
	public int binarySearch(String key) {
		int low = 0, high = size - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int c = compare(elements[mid], key);
			if (c < 0) low = mid + 1;
			else if (c > 0) high = mid - 1;
			else return mid;
		}
		return -(low + 1);
	}
}
