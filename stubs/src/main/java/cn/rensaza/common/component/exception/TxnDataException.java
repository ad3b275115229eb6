/* Stand-in for the rensaza framework's TxnDataException: a data error (missing field, record, file). */
package cn.rensaza.common.component.exception;

public class TxnDataException extends TxnException {
	private static final long serialVersionUID = 1L;

	public TxnDataException(String message) {
		super(message);
	}

	public TxnDataException(String message, String detail) {
		super(message, detail);
	}

	public TxnDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public TxnDataException(String message, String detail, TxnException cause) {
		super(message, detail);
		initCause(cause);
		if (cause != null) addMessage(cause.getMessage());
	}
}
