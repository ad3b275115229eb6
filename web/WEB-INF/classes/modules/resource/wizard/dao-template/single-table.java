## The DAO class of a table (table-info class-name), written when its source is missing.
#set($mod = $context.getRecord("mod"))
#set($clazz = $mod.get("dao-class-name"))
#set($dot = $clazz.lastIndexOf("."))
#if($dot > 0)
package ${clazz.substring(0, $dot)};

#end
#set($dot = $dot + 1)
#set($simple = $clazz.substring($dot))
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.BaseTable;
import cn.rensaza.common.dao.impl.TableFactory;

/**
 * The DAO of table $mod.get("table-name"): runs the functions of its DAO file $mod.name.
 */
public class ${simple} {
	private final BaseTable table;

	public ${simple}(Object caller) throws TxnException {
		// Looks up the table object once, by caller and DAO file; every executeFunction of this
		// instance reuses it.
		table = TableFactory.getInstance().getTableObject(caller, "$mod.name");
	}

	/** Runs a function of the DAO file with the input and output records of the context */
	public int executeFunction(String funcName, TxnContext context, String inputNode, String outputNode) throws TxnException {
		// Returns the table's result as is; its TxnException reaches the caller.
		return table.executeFunction(funcName, context, inputNode, outputNode);
	}
}
