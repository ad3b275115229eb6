/*
 * queryUser stores the text of a new VoDemoUser in the context under "record".
 */
package demo.txn;

import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.TxnService;
import demo.vo.VoDemoUser;

public class TxnDemoUser extends TxnService {
	public void queryUser(TxnContext context) {
		context.setValue("record", new VoDemoUser().toString());
	}
}
