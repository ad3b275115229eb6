/*
 * Generates a TxnService subclass from the "mod" record of the context, in the package before the
 * last dot of its class-name, with one public method txn<code> per txn of mod. The txn-type picks
 * the DAO function name from the "function" record and fixed nodes: rowset takes select-key into
 * record, select takes primary-key into record, insert and update take record, and delete takes
 * primary-key. Any other type, or an empty function name, yields a method holding only a comment.
 */
## The txn class of a single-table module: one method txnCODE per txn, running the DAO function of its type.
#set($mod = $context.getRecord("mod"))
#set($func = $mod.getRecord("function"))
#set($clazz = $mod.get("class-name"))
#set($dot = $clazz.lastIndexOf("."))
#if($dot > 0)
package ${clazz.substring(0, $dot)};

#end
#set($dot = $dot + 1)
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.txn.TxnService;

/**
 * $!mod.description: the transactions of table $mod.get("table-name").
 */
public class ${clazz.substring($dot)} extends TxnService {
	/** The DAO file of the table */
	private static final String DAO_FILE = "$mod.name";

#foreach($txn in $mod.txn)
#set($type = $txn.get("txn-type"))
#set($name = "")
#if($type == "rowset")
#set($name = "$!func.rowset")#set($input = "select-key")#set($output = "record")
#elseif($type == "select")
#set($name = "$!func.select")#set($input = "primary-key")#set($output = "record")
#elseif($type == "insert")
#set($name = "$!func.insert")#set($input = "record")#set($output = "")
#elseif($type == "update")
#set($name = "$!func.update")#set($input = "record")#set($output = "")
#elseif($type == "delete")
#set($name = "$!func.delete")#set($input = "primary-key")#set($output = "")
#end
	/** $!txn.description ($type) */
	public void txn$txn.get("txn-code")(TxnContext context) throws TxnException {
#if($name != "")
		// The table object is looked up on each call, with this service as caller.
		BaseTable table = TableFactory.getInstance().getTableObject(this, DAO_FILE);
		// For insert, update and delete the output node is passed as an empty string.
		table.executeFunction("$name", context, "$input", "$output");
#else
		// the DAO file has no function of this type
#end
	}

#end
}
