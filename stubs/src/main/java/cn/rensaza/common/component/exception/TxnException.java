/* Stand-in for the rensaza framework's TxnException: an error "CODE:text" with an optional detail. */
package cn.rensaza.common.component.exception;

public class TxnException extends Exception {
	private static final long serialVersionUID = 1L;
	private final StringBuffer detail = new StringBuffer();

	public TxnException(String message) {
		super(message);
	}

	public TxnException(String message, String detail) {
		super(message);
		addMessage(detail);
	}

	public TxnException(String message, Throwable cause) {
		super(message, cause);
		if (cause != null) addMessage(cause.toString());
	}

	/** The code: the part of the message before ':' */
	public String getErrCode() {
		String msg = getMessage();
		if (msg == null) return "";
		int pos = msg.indexOf(':');
		return pos < 0 ? msg : msg.substring(0, pos);
	}

	public void addMessage(String message) {
		if (message == null || message.length() == 0) return;
		if (detail.length() > 0) detail.append('\n');
		detail.append(message);
	}

	public String getDetail() {
		return detail.toString();
	}
}
