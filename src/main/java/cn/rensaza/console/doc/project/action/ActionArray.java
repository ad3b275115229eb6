package cn.rensaza.console.doc.project.action;

import cn.rensaza.common.component.array.SortArrayBase;
import cn.rensaza.common.web.config.ActionDefine;

import java.lang.reflect.Array;

/**
 * 交易类型的数组类。 <br>
 * <br>
 */
public class ActionArray extends SortArrayBase
{
	private static final long serialVersionUID = 200611280101002002L;

	/**
	 * 返回交易数组。<br>
	 *
	 * @return	交易数组。<br>
	 */
	public ActionDefine[] toArray()
	{
		// The copy has exactly size slots, not the capacity of the backing array.
		ActionDefine[] result = new ActionDefine[size];
		System.arraycopy(elements, 0, result, 0, size);
		return result;
	}

	/**
	 * 返回交易数组。<br>
	 *
	 * @param a	数组。<br>
	 * @return	交易数组。<br>
	 */
	public ActionDefine[] toArray(ActionDefine[] a)
	{
		// Follows the Collection.toArray contract: an array that is too short is replaced by a new
		// one, and a longer one gets null just after the last element.
		if (a.length < size)
			a = (ActionDefine[]) Array
					.newInstance(ActionDefine.class, size);

		System.arraycopy(elements, 0, a, 0, size);

		if (a.length > size)
			a[size] = null;
		return a;
	}

	/**
	 * 获得数组中指定编号的元素。<br>
	 *
	 * @param index 元素编号。
	 * @return	交易对象。
	 */
	public ActionDefine get(int index)
	{
		RangeCheck(index);
		return (ActionDefine) elements[index];
	}

	/**
	 * 设置数组中指定编号的元素内容。<br>
	 *
	 * @param index			元素编号。
	 * @param element		交易类型。
	 * @return				交易类型。
	 */
	public ActionDefine set(int index, ActionDefine element)
	{
		RangeCheck(index);

		ActionDefine oldValue = (ActionDefine) elements[index];
		elements[index] = element;
		return oldValue;
	}

	/**
	 * 追加元素。<br>
	 *
	 * @param record	交易对象。
	 * @return	成功为真。
	 */
	public boolean add(ActionDefine record)
	{
		// Appending does not keep the array sorted. Call sort() before get(String), whose binary
		// search needs the elements ordered by transaction code.
		ensureCapacity(size + 1);
		elements[size++] = record;
		return true;
	}

	/**
	 * 追加数组。<br>
	 *
	 * @param record	交易数组。
	 * @return	成功为真。
	 */
	public boolean add(ActionDefine[] record)
	{
		int num = record.length;
		ensureCapacity(size + num);

		System.arraycopy(record, 0, elements, size, num);
		size += num;
		return (num != 0);
	}

	/**
	 * 追加数组。<br>
	 *
	 * @param set	记录集。
	 * @return	成功为真。
	 */
	public boolean add(ActionArray set)
	{
		int num = set.size;
		ensureCapacity(size + num);

		System.arraycopy(set.elements, 0, elements, size, num);
		size += num;
		return (num != 0);
	}

	/**
	 * 插入元素。<br>
	 *
	 * @param index	插入的编码。
	 * @param record	交易对象。
	 * @return	无。
	 */
	public void add(int index, ActionDefine record)
	{
		// 0 <= index <= size
		if (index > size || index < 0) {
			throw new IndexOutOfBoundsException("记录越界，记录数量["
					+ String.valueOf(size) + "]，增加的记录编号："
					+ String.valueOf(index));
		}

		ensureCapacity(size + 1);
		// Shifts elements from index one slot right. When index equals size nothing moves and this
		// is an append.
		System.arraycopy(elements, index, elements, index + 1, size - index);
		elements[index] = record;
		size++;
	}

	/**
	 * 删除指定编号的交易类型。<br>
	 *
	 * @param index	需要删除的编号。
	 * @return	删除的交易。
	 */
	public ActionDefine remove(int index)
	{
		RangeCheck(index);

		ActionDefine oldValue = (ActionDefine) elements[index];

		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index + 1, elements, index, numMoved);

		// Clearing the vacated last slot drops the array's reference to the removed object.
		elements[--size] = null; // Let gc do its work
		return oldValue;
	}

	/**
	 * 删除指定的交易类型。<br>
	 *
	 * @param record		交易类型。
	 * @return 无。
	 */
	public void remove(ActionDefine record)
	{
		if (record == null)
			return;

		for (int ii = 0; ii < size; ii++) {
			// Only the first entry equal to record is removed.
			if (record.equals(elements[ii])) {
				remove(ii);
				break;
			}
		}
	}

	/**
	 * 比较两个元素。<br>
	 *
	 * @param e1		第一个对比元素。
	 * @param e2		第二个对比元素。
	 * @return			0表示相等、负数表示小于、正数表示大于。<br>
	 */
	protected int compare(Object e1, Object e2)
	{
		ActionDefine a1 = (ActionDefine) e1;
		ActionDefine a2 = (ActionDefine) e2;
		String k1 = a1.getTxnCode();
		String k2 = a2.getTxnCode();
		// Plain String order, so "10" sorts before "9". A null transaction code throws
		// NullPointerException.
		return k1.compareTo(k2);
	}

	/**
	 * 比较一个元素和一个键的关系。<br>
	 *
	 * @param e1		第一个对比元素。
	 * @param key		第二个对比键值。
	 * @return			0表示相等、负数表示小于、正数表示大于。<br>
	 */
	protected int compare(Object e1, String key)
	{
		ActionDefine a1 = (ActionDefine) e1;
		String k1 = a1.getTxnCode();
		return k1.compareTo(key);
	}

	/**
	 * 获得指定代码的对象。<br>
	 *
	 * @param txnCode	需要查询的主键值。
	 * @return	交易对象。
	 */
	public ActionDefine get(String txnCode)
	{
		// A negative result means not found, and it is only reliable after sort().
		int ii = binarySearch(txnCode);
		if (ii < 0) {
			return null;
		}
		return (ActionDefine) elements[ii];
	}

	/**
	 * 删除指定交易注册。<br>
	 *
	 * @param tCode	需要删除的主键值。
	 * @return	被删除的交易对象。
	 */
	public ActionDefine remove(String tCode)
	{
		// A linear scan, so this also works on an unsorted array. Only the first matching code is
		// removed, and a null tCode throws.
		for (int ii = 0; ii < size; ii++) {
			ActionDefine action = (ActionDefine) elements[ii];
			String txnCode = action.getTxnCode();
			if(txnCode.compareTo(tCode)==0){
				remove(ii);
				return action;
			}
		}
		return null;
	}
}
