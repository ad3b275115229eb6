/* Stand-in for the rensaza framework's SerialCode: a generator of ids, one instance per name and web root. */
package cn.rensaza.common.dao.resource.serial;

import cn.rensaza.common.component.exception.TxnException;

public abstract class SerialCode {
	/** The date of the last id */
	protected String curDate;
	/** The last number given */
	protected String serialNo;

	public abstract String getNextSerialNo() throws TxnException;
}
