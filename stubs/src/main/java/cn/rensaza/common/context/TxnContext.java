/*
 * Stand-in for the rensaza framework's TxnContext: the request and the answer of one call.
 * getRecord creates an empty record when absent; attributes are kept per node.
 */
package cn.rensaza.common.context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.rensaza.common.context.vo.VoCtrl;

public class TxnContext extends DataBus {
	private static final long serialVersionUID = 1L;
	private final Map<String, Map<String, String>> attributes = new LinkedHashMap<>();
	private final VoCtrl ctrl = new VoCtrl();

	@Override
	public DataBus getRecord(String name) {
		return getRecord(name, true);
	}

	public String getAttribute(String node, String name) {
		Map<String, String> attrs = attributes.get(node);
		return attrs == null ? null : attrs.get(name);
	}

	public void setAttribute(String node, String name, String value) {
		attributes.computeIfAbsent(node, k -> new HashMap<>()).put(name, value);
	}

	public Map<String, Map<String, String>> getAttributes() {
		return attributes;
	}

	public VoCtrl getConttrolData() {
		return ctrl;
	}
}
