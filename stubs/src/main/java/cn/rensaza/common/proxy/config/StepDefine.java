/* Stand-in for the rensaza framework's StepDefine: one step of an action (bean, method, init-values). */
package cn.rensaza.common.proxy.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.DataBus;

public class StepDefine {
	private final String index;
	private final String beanName;
	private final String funcName;
	private final String description;
	private final ParamValues initValues;

	public StepDefine(DataBus step) {
		index = step.getValue("index");
		beanName = step.getValue("bean-name");
		funcName = step.getValue("func-name");
		description = step.getValue("description");
		ParamValues values;
		try {
			values = new ParamValues(step.getRecordset("init-value"));
		} catch (TxnException e) {
			values = new ParamValues(null);
		}
		initValues = values;
	}

	public String getIndex() {
		return index;
	}

	public String getBeanName() {
		return beanName;
	}

	public String getFuncName() {
		return funcName;
	}

	public String getDescription() {
		return description;
	}

	public ParamValues getInitValues() {
		return initValues;
	}
}
