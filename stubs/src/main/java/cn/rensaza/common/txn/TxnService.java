/*
 * Stand-in for the rensaza framework's TxnService: a txn class. The container sets inputNode and
 * outputNode, calls prepare, the named public method (TxnContext), then cleanup (also after a failure).
 */
package cn.rensaza.common.txn;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.apache.log4j.Logger;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.iface.TxnAction;

public class TxnService implements TxnAction {
	protected static Logger log = TxnLogger.getLogger(TxnService.class.getName());
	protected String inputNode = "input-data";
	protected String outputNode = "output-data";

	protected void prepare(TxnContext context) throws TxnException {
	}

	protected void cleanup(TxnContext context) throws TxnException {
	}

	/** The public methods (TxnContext) of the txn class, by name */
	public StringArray getMethods() {
		StringArray result = new StringArray();
		Method[] methods = getClass().getMethods();
		Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
		for (Method m : methods) {
			if (Modifier.isStatic(m.getModifiers()) || m.getReturnType() != void.class) continue;
			if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == TxnContext.class) result.add(m.getName());
		}
		return result;
	}
}
