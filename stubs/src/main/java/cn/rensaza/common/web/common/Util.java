/* Stand-in for the rensaza framework's web Util: reads the menu file. */
package cn.rensaza.common.web.common;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;

public class Util {
	/** The menu file (rensaza-menu.dtd) as a DataBus: its root with the "menu" records nested */
	public static DataBus parserMenuFile(String fileName) throws TxnException {
		return XmlParser.parserXmlFile(fileName, "/cn/rensaza/common/resource/rensaza-menu.dtd");
	}
}
