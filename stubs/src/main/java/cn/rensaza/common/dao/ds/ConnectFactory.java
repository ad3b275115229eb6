/* Stand-in for the rensaza framework's ConnectFactory: hands out a controller of a configured database. */
package cn.rensaza.common.dao.ds;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.dao.ds.source.ConnectSourceFactory;
import cn.rensaza.common.dao.ds.source.DBController;

public class ConnectFactory {
	private static final ConnectFactory instance = new ConnectFactory();

	public static ConnectFactory getInstance() {
		return instance;
	}

	/** The default database (the first configured) */
	public DBController getConnection() throws TxnException {
		return ConnectSourceFactory.lookup(null);
	}

	public DBController getConnection(String dbName) throws TxnException {
		return ConnectSourceFactory.lookup(dbName);
	}
}
