/*
 * Generates a VO class from the "vo" and "mod" records, with fields taken from the form-property
 * list of the mod field group named "record". A column such as "txn-code" becomes the field
 * txn_code with getTxn_code and setTxn_code.
 */
## A VO class of a table: one String field per column (the "record" fields), read from and written to a DataBus.
#set($vo = $context.getRecord("vo"))
#set($mod = $context.getRecord("mod"))
#set($clazz = $vo.get("clazz-name"))
#set($dot = $clazz.lastIndexOf("."))
#if($dot > 0)
package ${clazz.substring(0, $dot)};

#end
#set($dot = $dot + 1)
#set($simple = $clazz.substring($dot))
#foreach($group in $mod.fields)
#if($group.name == "record")
#set($fields = $group.get("form-property"))
#end
#end
import cn.rensaza.common.context.DataBus;

/**
 * $!vo.description: a record of table $mod.get("table-name").
 */
public class ${simple} {
#foreach($p in $fields)
	/** $!p.description */
	private String ${p.name.replace("-", "_")};
#end

	public ${simple}() {
	}

	/** The fields of a record */
	public ${simple}(DataBus data) {
#foreach($p in $fields)
		// Values are read by the column name with its hyphens kept, not by the field name.
		${p.name.replace("-", "_")} = data.getValue("$p.name");
#end
	}

	/** The fields as a record */
	public DataBus toDataBus() {
		DataBus data = new DataBus();
#foreach($p in $fields)
		// Uses the same keys as the DataBus constructor, so a VO built from a record writes back
		// the same fields.
		data.setValue("$p.name", ${p.name.replace("-", "_")});
#end
		return data;
	}
#foreach($p in $fields)
#set($n = $p.name.replace("-", "_"))
#set($m = "$n.substring(0, 1).toUpperCase()$n.substring(1)")

	// Only the first letter is upper-cased, so "txn_code" gives getTxn_code.
	public String get${m}() {
		return ${n};
	}

	public void set${m}(String ${n}) {
		this.${n} = ${n};
	}
#end
}
