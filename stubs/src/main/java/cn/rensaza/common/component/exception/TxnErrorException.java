/* Stand-in for the rensaza framework's TxnErrorException: a system error (command, environment). */
package cn.rensaza.common.component.exception;

public class TxnErrorException extends TxnException {
	private static final long serialVersionUID = 1L;

	public TxnErrorException(String message) {
		super(message);
	}

	public TxnErrorException(String message, String detail) {
		super(message, detail);
	}

	public TxnErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
