/* Stand-in for the rensaza framework's TxnLogger: hands out log4j loggers, logging warnings to standard error. */
package cn.rensaza.common.component.logger;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class TxnLogger {
	static {
		Logger root = Logger.getRootLogger();
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%-5p %c{1} - %m%n"), ConsoleAppender.SYSTEM_ERR));
			root.setLevel(Level.WARN);
		}
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
