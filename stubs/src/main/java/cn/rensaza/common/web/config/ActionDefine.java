/* Stand-in for the rensaza framework's ActionDefine: one action of a struts file and its steps. */
package cn.rensaza.common.web.config;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.proxy.config.StepDefine;

public class ActionDefine {
	private final StrutsFileInfo fileInfo;
	private final DataBus action;
	private final StepDefine[] stepList;

	public ActionDefine(StrutsFileInfo fileInfo, DataBus action) {
		this.fileInfo = fileInfo;
		this.action = action;
		Recordset steps;
		try {
			steps = action.getRecordset("step");
		} catch (TxnException e) {
			steps = new Recordset();
		}
		stepList = new StepDefine[steps.size()];
		for (int i = 0; i < stepList.length; i++) stepList[i] = new StepDefine(steps.get(i));
	}

	public StrutsFileInfo getFileInfo() {
		return fileInfo;
	}

	public String getTxnCode() {
		return action.getValue("txn-code");
	}

	/** The form-bean of the action (its name attribute) */
	public String getFormName() {
		return action.getValue("name");
	}

	public String getDescription() {
		return action.getValue("description");
	}

	public String getInputPage() {
		return action.getValue("input");
	}

	public String getCheckType() {
		return action.getValue("check-type");
	}

	public String getTxnType() {
		return action.getValue("txn-type");
	}

	public String getReentry() {
		return action.getValue("reentry");
	}

	public String getLogFlag() {
		return action.getValue("log-flag");
	}

	public String getMenuPath() {
		return fileInfo.getMenuPath();
	}

	public String getMenuDescription() {
		return fileInfo.getMenuDescription();
	}

	public StepDefine[] getStepList() {
		return stepList;
	}
}
