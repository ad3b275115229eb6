/*
 * Stand-in for the rensaza framework's SerialResource: the serial factory. It keeps the registered
 * SerialCode classes and one instance of each per web root (a new root starts from its own files).
 */
package cn.rensaza.common.dao.resource.serial;

import java.util.HashMap;
import java.util.Map;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;

public class SerialResource {
	/** Zeros for padding numbers */
	public static final String zeroString = "00000000000000000000";

	private final Map<String, Class<?>> classes = new HashMap<>();
	private final Map<String, SerialCode> serials = new HashMap<>();
	private String root;

	/** Registers a class; an existing registration is replaced only when replace is true */
	public synchronized void registerSerial(String name, Class<?> serialClass, boolean replace) {
		if (!replace && classes.containsKey(name)) return;
		classes.put(name, serialClass);
		serials.remove(name);
	}

	/** The next id of the serial registered under the name */
	public synchronized String getNextSerial(String name) throws TxnException {
		String cur = Config.getRootPath();
		if (!String.valueOf(cur).equals(String.valueOf(root))) {
			serials.clear();
			root = cur;
		}
		SerialCode serial = serials.get(name);
		if (serial == null) {
			Class<?> c = classes.get(name);
			if (c == null) throw new TxnDataException("SERIAL01:序列号没有注册", "序列号[" + name + "]没有注册");
			try {
				serial = (SerialCode) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new TxnDataException("SERIAL02:创建序列号时错误", e);
			}
			serials.put(name, serial);
		}
		return serial.getNextSerialNo();
	}
}
