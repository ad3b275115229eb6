/* Stand-in for the rensaza framework's TxnAction: a service that lists its txn methods. */
package cn.rensaza.common.txn.iface;

import cn.rensaza.common.component.array.StringArray;

public interface TxnAction {
	/** The names of the public methods that take a TxnContext */
	StringArray getMethods();
}
