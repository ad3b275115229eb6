/* Stand-in for the rensaza framework's TxnContainers: the txn containers of the settings (txn-containers/container). */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;

public class TxnContainers {
	private static final TxnContainers instance = new TxnContainers();

	/** Holds no state: every call reads the settings of the current root */
	public static TxnContainers getInstance() {
		return instance;
	}

	/** The container records (a copy), empty when the settings name none */
	public Recordset getList() {
		Recordset list = new Recordset();
		try {
			list.addAll(Config.getInstance().getData().getRecordset("txn-containers").get(0).getRecordset("container"));
		} catch (TxnException | IndexOutOfBoundsException e) {
			// no containers configured
		}
		return list;
	}
}
