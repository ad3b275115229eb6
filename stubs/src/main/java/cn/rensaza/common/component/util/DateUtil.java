/* Stand-in for the rensaza framework's DateUtil: today's date as yyyyMMdd. */
package cn.rensaza.common.component.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String currentDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
