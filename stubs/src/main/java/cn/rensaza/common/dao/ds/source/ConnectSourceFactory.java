/* Stand-in for the rensaza framework's ConnectSourceFactory: the databases of the settings' jdbc/database entries. */
package cn.rensaza.common.dao.ds.source;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

public class ConnectSourceFactory {
	/** The database named so; null, "" or "缺省" is the first one. DB001 when there is none */
	public static DBController lookup(String dbName) throws TxnException {
		Recordset list;
		try {
			list = Config.getInstance().getData().getRecord("jdbc").getRecordset("database");
		} catch (TxnException e) {
			throw new TxnDataException("DB001:没有配置数据库", "rensaza-config.xml中没有jdbc/database");
		}
		boolean first = dbName == null || dbName.length() == 0 || dbName.equals("缺省");
		for (DataBus db : list) {
			if (first || dbName.equals(db.getValue("name"))) return new DBController(new DBConfig(db));
		}
		throw new TxnDataException("DB001:数据库没有配置", "数据库[" + dbName + "]没有配置");
	}
}
