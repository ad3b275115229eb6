/* Stand-in for the rensaza framework's TxnErrorItem: one line "sys.name=CODE:text" of error.properties. */
package cn.rensaza.common.component.exception;

public class TxnErrorItem {
	private final String sysName, errName, errCode, errDesc;

	public TxnErrorItem(String sysName, String errName, String errCode, String errDesc) {
		this.sysName = sysName;
		this.errName = errName;
		this.errCode = errCode;
		this.errDesc = errDesc;
	}

	/** The part of the key before the first '.', "" when none */
	public String getSysName() {
		return sysName;
	}

	public String getErrName() {
		return errName;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDesc() {
		return errDesc;
	}
}
