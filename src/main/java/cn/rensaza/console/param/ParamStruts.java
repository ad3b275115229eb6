/*
 * Builds selectable parameter lists (label/code pairs in a Recordset) for a console editor from
 * Struts-style configuration files. These lists cover config files, form beans, form properties,
 * actions, pages, step beans, business classes and their methods. Most public methods read the
 * context's "input-data" record and call getStrutsConfig, which loads the config named by
 * "filename" or derived from "txn-code". They then walk the loaded tree and add entries to the
 * inherited params accumulator before returning params.getParamList(). A transaction's form name
 * comes from the global StrutsConfig registry, and a JSP page is mapped back to its transaction
 * code by parsing its freeze:form action. Lookup failures are mostly logged and turned into a null
 * result.
 */
package cn.rensaza.console.param;

import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.txn.iface.TxnAction;
import cn.rensaza.common.txn.param.ParamHelp;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.config.StrutsFileInfo;
import cn.rensaza.console.CommonInfo;

import java.io.File;

public class ParamStruts extends ParamHelp {

	public ParamStruts() {
	}

	/**
	 * The context is not read; the file list comes from CommonInfo and is labelled by description
	 * with filename as the code, or is null after logging a TxnException.
	 */
	public Recordset loadStrutsFileList(TxnContext data) {
		try {
			Recordset fileList = CommonInfo.loadStrutsFileList();
			return getParamList(fileList, "description", "filename");
		}catch(TxnException e){
			log.warn("取文件列表时错误",e);
			return null;
		}
	}

	public Recordset getStrutsFormList(TxnContext data) {
		try {
			DataBus info = getStrutsConfig(data);
			Recordset formList = getRecordset(info,"form-beans/form-bean");
			return getParamList(formList, "description", "name");
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
	}

	/**
	 * The config must resolve and input-data must carry txn-code; the private overload then lists
	 * that transaction's form properties through getUniqueParamList keyed on "prefix".
	 */
	public Recordset getStrutsFormNodeList(TxnContext data) {
		try {
			DataBus info = getStrutsConfig(data);
			DataBus inputNode = data.getRecord("input-data");
			String txnCode = inputNode.getString("txn-code");
			return getStrutsFormNodeList(info,txnCode);
		}catch(TxnException e){
			log.warn("取FORM列表时错误",e);
			return null;
		}
	}

	/**
	 * Each action becomes one entry labelled "description[input]" with its txn-code as the code
	 * and its check-type attached; e.g. description "Query", input "query.jsp", txn-code "001"
	 * gives the label "Query[query.jsp]" and code "001".
	 */
	public Recordset getAllTxnCodeList(TxnContext data) {
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
		Recordset list = getActionList(info);
		if (list == null){
			log.warn("没有取得交易列表");
			return null;
		}
		for (int ii=0;ii < list.size();ii++){
			DataBus action = list.get(ii);
			String txnCode = action.getValue("txn-code");
			String pageName = action.getValue("input");
			String description = action.getValue("description");
			String checkType = action.getValue("check-type");
			params.addParam(description + "[" + pageName + "]",txnCode,"",checkType,true);
		}
		return params.getParamList();
	}

	/**
	 * Pages are gathered per action in this order: the ".do" URL built from its txn-code, then its
	 * input page if non-empty, then each forward path that does not start with '/'.
	 */
	public Recordset getAllPageList(TxnContext data){
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
		Recordset txnList = getActionList(info);
		if (txnList == null)
			return null;
		for (int ii=0;ii < txnList.size();ii++){
			DataBus action = txnList.get(ii);
			String txnCode = action.getValue("txn-code");
			// Example: txn-code "001" gives the URL "/txn001.do".
			String pageName = "/txn" + txnCode + ".do";
			String description = action.getValue("description");
			params.addParam(description,pageName);
			String inputPage = action.getValue("input");
			log.info("inputPage=" + inputPage);
			if (inputPage != null && inputPage.length() != 0)
				params.addUniqueParam(description,inputPage);
			// Any exception while reading an action's forward children is ignored, so that action
			// still keeps its ".do" and input entries and the loop moves on.
			try {
				Recordset f = action.getRecordset("forward");
				for (int x=0;x < f.size();x++){
					String path = f.get(x).getValue("path");
					if (path == null)
						continue;
					// Forward paths beginning with '/' are left out; only relative paths are
					// listed, with the path as both label and code.
					if (path.charAt(0) != '/'){
						params.addUniqueParam(path,path);
					}
				}
			}catch(Exception e){
			}
		}
		// The collected entries are sorted by code before being returned.
		params.sortByCode(false);
		return params.getParamList();
	}
	/**
	 * Same pages as getAllPageList minus forwards; a config that fails to load returns null
	 * without logging.
	 */
	public Recordset getForwardPageList(TxnContext data){
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
		}catch(TxnException e){
			return null;
		}
		Recordset txnList = getActionList(info);
		if (txnList != null){
			for (int ii=0;ii < txnList.size();ii++){
				DataBus action = txnList.get(ii);
				String txnCode = action.getValue("txn-code");
				String pageName = "/txn" + txnCode + ".do";
				String description = action.getValue("description");
				params.addUniqueParam(description,pageName);
				String inputPage = action.getValue("input");
				if (inputPage == null || inputPage.length() == 0)
					continue;
				params.addUniqueParam(description,inputPage);
			}
		}
		params.sortByCode(false);
		return params.getParamList();
	}


	/**
	 * Lists the step beans of one transaction, keyed by simple class name. Steps with an empty
	 * bean-name, beans under the cn.rensaza.common package tree, and names with no dot after the
	 * first character are skipped.
	 */
	public Recordset getStepBeanList(TxnContext data){
		if (data == null)
			return null;
		DataBus inputNode = null;
		String txnCode = null;
		try {
			inputNode = data.getRecord("input-data");
			txnCode = inputNode.getString("txn-code");
		}catch(Exception e){
			return null;
		}
		DataBus info = null;
		Recordset stepList =  null;
		try {
			info = getStrutsConfig(data);
			// Only the first action-mappings node is searched, and the action is picked by
			// matching its txn-code.
			DataBus dinfo = info.getRecordset("action-mappings").get(0);
			DataBus action = dinfo.getRecordset("action").get("txn-code",txnCode);
			stepList = action.getRecordset("step");
		}catch(TxnException e){
			log.warn("没有找到交易[" + txnCode + "]",e);
			return null;
		}
		for (int ii=0;ii < stepList.size();ii++){
			DataBus step = stepList.get(ii);
			String beanName = step.getValue("bean-name");
			if (beanName == null || beanName.length() ==0)
				continue;
			if (beanName.startsWith("cn.rensaza.common"))
				continue;
			// Example: "com.x.OrderBean" yields the label "OrderBean" with the full name as code.
			int ptr = beanName.lastIndexOf(".");
			if (ptr > 0){
				String shortName = beanName.substring(ptr+1);
				params.addUniqueParam(shortName,beanName);
			}
		}
		return params.getParamList();
	}

	/**
	 * The form is located in the loaded file's first form-beans node by the name that StrutsConfig
	 * reports for txnCode. A form with no form-property children gives null.
	 */
	private Recordset getStrutsFormNodeList(DataBus conf,String txnCode) {
		Recordset propertyList = null;
		try {
			String formName = getActionFormName(txnCode);
			DataBus dinfo = conf.getRecordset("form-beans").get(0);
			DataBus formDefine = dinfo.getRecordset("form-bean").get("name",formName);
			propertyList = formDefine.getRecordset("form-property");
			if (propertyList == null || propertyList.size() < 1)
				return null;
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
		return getUniqueParamList(propertyList,"prefix");
	}

	/**
	 * Offers initial-value choices for a step property: DAO tables for "tablename" or
	 * "detail-table", functions of the step's table for "funcname", and null for anything else or
	 * for missing input.
	 */
	public Recordset getStepInitValue(TxnContext data) {
		DataBus inputData = null;
		String propertyName = null;
		try {
			inputData = data.getRecord("input-data");
			propertyName = inputData.getString("property-name");
		}catch(Exception e){
			return null;
		}
		ParamDao daoList = new ParamDao();
		if (propertyName.compareTo("tablename") == 0 || propertyName.compareTo("detail-table") == 0){
			return daoList.getDaoTableList(data);
		}
		if (propertyName.compareTo("funcname") == 0){
			String tableName = getStepTableName(data);
			if (tableName == null)
				return null;
			// The table name reaches getDaoFuncList only through the shared context, by
			// overwriting input-data's file-name entry; the caller's input record is changed.
			inputData.setValue("file-name",tableName);
			return daoList.getDaoFuncList(data);
		}
		return null;
	}

	/**
	 * The struts file is found from the txn code through CommonInfo instead of from input-data.
	 * Null is returned when no file is known or when any lookup along the way throws.
	 */
	private DataBus getFormDefineByTxnCode(String txnCode){
		String fileName = CommonInfo.getStrutsFileByTxnCode(txnCode);
		if (fileName == null)
			return null;
		DataBus info = null;
		try {
			info = CommonInfo.loadStrutsFile(fileName);
			String formName = getActionFormName(txnCode);
			DataBus forms = info.getRecordset("form-beans").get(0);
			return forms.getRecordset("form-bean").get("name",formName);
		}catch(TxnException e){
			return null;
		}
	}
	/**
	 * Walks action (by txn-code), then step (by index), then its init-value list. It returns the
	 * value of the first entry whose property is "tablename", or null if none matches or any
	 * lookup fails.
	 */
	private String getStepTableName(TxnContext data){
		try {
			DataBus inputData = data.getRecord("input-data");
			String txnCode=  inputData.getString("txn-code");
			String index = inputData.getString("index");
			DataBus configData = getStrutsConfig(data);
			DataBus actions = configData.getRecordset("action-mappings").get(0);
			DataBus action = actions.getRecordset("action").get("txn-code",txnCode);
			DataBus step = action.getRecordset("step").get("index",index);
			String tableName = null;
			Recordset list = step.getRecordset("init-value");
			for (int ii=0;ii < list.size();ii++){
				DataBus initValue = list.get(ii);
				String name = initValue.getValue("property");
				if (name == null || name.compareTo("tablename") != 0)
					continue;
				tableName = initValue.getValue("value");
				break;
			}
			return tableName;
		}catch(TxnException e){
			return null;
		}
	}

	/**
	 * getStrutsConfig runs first because, when only txn-code is given, it writes form-name into
	 * input-data; the form-name read below depends on that.
	 */
	public Recordset getFormAllFieldList(TxnContext data) {
		try {
			DataBus info = getStrutsConfig(data);
			DataBus inputData = data.getRecord("input-data");
			String formName = inputData.getString("form-name");
			return getFrameFieldList(info,formName,null);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
	}

	/**
	 * Lists the form properties whose prefix equals frame-name, labelling each with a validation
	 * hint. When txn-code is absent, it is recovered from the JSP page given in "name". Example:
	 * size 20, cannull "false", type "long" gives "Name
	 * property:maxlength=20,minlength=1,datatype=int".
	 */
	public Recordset getFormFrameFieldList(TxnContext data) {
		DataBus info = null;
		String frameName = null;
		Recordset fieldList = null;
		try {
			info = getStrutsConfig(data);
			DataBus inputData = data.getRecord("input-data");
			frameName = inputData.getString("frame-name");
			String txnCode = inputData.getValue("txn-code");
			if (txnCode == null){
				String pageName = inputData.getString("name");
				txnCode = getJspTxnCode(pageName);
			}
			String formName = getActionFormName(txnCode);
			DataBus forms = info.getRecordset("form-beans").get(0);
			DataBus formDefine = forms.getRecordset("form-bean").get("name",formName);
			fieldList = formDefine.getRecordset("form-property");
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
		for (int ii=0;ii < fieldList.size();ii++){
			DataBus f = fieldList.get(ii);
			String prefix = f.getValue("prefix");
			String name = f.getValue("name");
			String desc = f.getValue("description");
			String maxLength = f.getValue("size");
			String notNull = f.getValue("cannull");
			String dataType = f.getValue("type");
			String property = null;
			if (maxLength != null && maxLength.length() != 0){
				if (property == null)
					property = "maxlength=" + maxLength;
				else
					property += ",maxlength=" + maxLength;
			}
			if (notNull != null && notNull.compareTo("false") == 0){
				if (property == null)
					property = "minlength=1";
				else
					property += ",minlength=1";
			}
			// Config types are renamed for the hint: "long" becomes "int" and "float" becomes
			// "double"; other types pass through unchanged.
			if (dataType != null && dataType.length() != 0){
				if (dataType.compareTo("long") == 0)
					dataType = "int";
				else if (dataType.compareTo("float") == 0)
					dataType = "double";
				if (property == null)
					property = "datatype=" + dataType;
				else
					property += ",datatype=" + dataType;
			}
			// An empty description falls back to the property name; array properties get an
			// "[array]" suffix before the hint.
			if (desc == null || desc.length() == 0)
				desc = name;
			String arrayFlag = f.getValue("array-flag");
			if (arrayFlag != null && arrayFlag.compareTo("true") == 0)
				desc += "[array]";
			if (property != null)
				desc += " property:" + property;
			// Properties with a null prefix are never listed here.
			if (prefix != null && prefix.compareTo(frameName) == 0)
				params.addParam(desc,name);
		}
		return params.getParamList();
	}

	/**
	 * 取JSP页面的表单属性列表
	 * @param data
	 * @return
	 */
	public Recordset getPageFormFieldList(TxnContext data) {
		// The page in input-data's page-name is resolved to its form's properties, and all of them
		// are listed with "prefix:name" codes; an unresolvable page gives null.
		Recordset fieldList = getPageFormFieldArrayList(data);
		return getFrameFieldList(fieldList,null);
	}
	/**
	 * Turns page-name into a txn code. For a ".do" URL such as "/a/txn001.do?x", the part before
	 * ".do" is cut after "/txn" to give "001". For a JSP such as "a/b/page.jsp?x", the text is cut
	 * to "page.jsp" and parsed with getJspTxnCode.
	 */
	private Recordset getPageFormFieldArrayList(TxnContext data) {
		String pageName = null;
		try {
			DataBus inputData = data.getRecord("input-data");
			pageName = inputData.getString("page-name");
		}catch(Exception e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
		int ptr = pageName.indexOf(".do");
		if (ptr > 0){
			pageName = pageName.substring(0,ptr);
			ptr = pageName.indexOf("/txn");
			if (ptr < 0){
				log.warn("未知的文件名称：" + pageName);
				return null;
			}
			pageName = pageName.substring(ptr + 4);
		}
		else {
			ptr = pageName.indexOf(".jsp");
			if (ptr > 0){
				pageName = pageName.substring(0,ptr + 4);
				ptr = pageName.lastIndexOf("/");
				if (ptr >= 0)
					pageName = pageName.substring(ptr + 1);
				try {
					// If the JSP cannot be parsed, only a warning is logged and the bare file name
					// is then used as the txn code for the form lookup.
					pageName = getJspTxnCode(pageName);
				}catch (TxnException e){
					log.warn(e.getMessage());
				}
			}
			else {
				log.warn("输入的导航页面名称[" + pageName+ "]错误");
				return null;
			}
		}
		DataBus formDefine = getFormDefineByTxnCode(pageName);
		try {
			if (formDefine == null)
				return null;
			return formDefine.getRecordset("form-property");
		}catch(TxnException e){
			return null;
		}
	}

	/**
	 * Same input handling as getFormFrameFieldList, including the JSP fallback for txn-code, but
	 * entries use plain descriptions and "prefix:name" codes.
	 */
	public Recordset getFrameFieldList(TxnContext data) {
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
			DataBus inputData = data.getRecord("input-data");
			String frameName = inputData.getString("frame-name");
			String txnCode = inputData.getValue("txn-code");
			if (txnCode == null){
				String pageName = inputData.getString("name");
				txnCode = getJspTxnCode(pageName);
			}
			String formName = getActionFormName(txnCode);
			return getFrameFieldList(info,formName,frameName);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
	}

	/**
	 * Lists every property of the form for input-data's txn-code, without a frame filter.
	 */
	public Recordset getActionNotArrayFieldList(TxnContext data) {
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
			DataBus inputData = data.getRecord("input-data");
			String txnCode = inputData.getString("txn-code");
			String formName = getActionFormName(txnCode);
			return getFrameFieldList(info,formName,null);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
	}

	/**
	 * The form is looked up by name in the first form-beans node of the loaded config and its
	 * form-property list is handed to the filtering overload.
	 */
	private Recordset getFrameFieldList(DataBus config,String formName,String frameName){
		Recordset fieldList = null;
		try {
			log.info("formName=" + formName);
			DataBus forms = config.getRecordset("form-beans").get(0);
			DataBus form = forms.getRecordset("form-bean").get("name",formName);
			fieldList = form.getRecordset("form-property");
			return getFrameFieldList(fieldList,frameName);
		}catch(TxnException e){
			log.warn("没有找到输入的文件名称",e);
			return null;
		}
	}

	/**
	 * A null frameName lists every property; otherwise only properties whose prefix equals it. A
	 * prefixed name is coded as "prefix:name", e.g. prefix "main" and name "id" give "main:id".
	 */
	private Recordset getFrameFieldList(Recordset fieldList,String frameName){
		if (fieldList == null)
			return null;

		for (int ii=0;ii < fieldList.size();ii++){
			DataBus f = fieldList.get(ii);
			String prefix = f.getValue("prefix");
			if (frameName == null || (prefix != null && prefix.compareTo(frameName) == 0)){
				String name = f.getValue("name");
				String desc = f.getValue("description");
				if (prefix != null)
					name = prefix + ":" + name;
				params.addParam(desc,name);
			}
		}
		return params.getParamList();
	}

	/**
	 * Three built-in service classes are always listed first. Every step bean-name across all
	 * actions follows; if the config cannot load, only those three are returned.
	 */
	public Recordset getTxnClassList(TxnContext data) {
		params.addParam("通用数据库操作","cn.rensaza.common.txn.DaoService");
		params.addParam("通用主表查询","cn.rensaza.common.txn.MasterTableService");
		params.addParam("生成EXCEL文件","cn.rensaza.common.txn.ExcelService");
		DataBus info = null;
		try {
			info = getStrutsConfig(data);
		}catch(TxnException e){
			return params.getParamList();
		}
		Recordset txnList = getActionList(info);
		if (txnList != null){
			for (int ii=0;ii < txnList.size();ii++){
				DataBus action = txnList.get(ii);
				try {
					Recordset stepList = action.getRecordset("step");
					for (int jj=0;jj < stepList.size();jj++){
						String clazzName = stepList.get(jj).getValue("bean-name");
						params.addUniqueParam(clazzName,clazzName);
					}
				}catch(TxnException e){
				}
			}
		}
		return params.getParamList();
	}

	/**
	 * Instantiates the class named at "input-data:class-name" through TxnClassFactory and lists
	 * each name from getMethods as both label and code. Null is returned if the class cannot be
	 * loaded or reports no methods.
	 */
	public Recordset getTxnMethodList(TxnContext data) {
		String clazzName = null;
		try {
			clazzName = data.getString("input-data:class-name");
		}catch(TxnException e){
			log.warn("没有输入业务类名称");
			return null;
		}
		TxnAction action = null;
		try {
			action = (TxnAction)TxnClassFactory.getInstance().getObject(this,clazzName);
		}catch (TxnException e){
			log.warn("加载业务类[" + clazzName + "]时错误");
			return null;
		}
		StringArray methods = action.getMethods();
		if (methods == null || methods.size() == 0)
			return null;
		for (int ii=0;ii < methods.size();ii++){
			String methodName = methods.get(ii);
			params.addParam(methodName,methodName);
		}
		return params.getParamList();
	}


	/**
	 * Actions live under action-mappings/action in the loaded config tree.
	 */
	private Recordset getActionList(DataBus info){
		return this.getRecordset(info,"action-mappings/action");
	}

	/**
	 * The form name comes from the global StrutsConfig registry rather than the loaded file; an
	 * unknown code throws ACTION_NO_EXIST.
	 */
	private String getActionFormName(String txnCode) throws TxnException {
		ActionDefine action = StrutsConfig.getInstance().getActionDefine(txnCode);
		if (action != null)
			return action.getFormName();
		else {
			throw new TxnDataException(CommonInfo.ACTION_NO_EXIST,"没有找到交易码[" + txnCode + "]的配置信息");
		}
	}

	/**
	 * Tries each configured struts file's menu path joined with pageName, and the first existing
	 * JSP file wins. Its first "<freeze:form " tag is parsed for the action value. Example:
	 * action="/txn001.do?a=1" yields "001".
	 */
	private String getJspTxnCode(String pageName) throws TxnException {
		String fullName = null;
		StrutsFileInfo[] fileList = StrutsConfig.getInstance().getStrutsFileList();
		for (int i=0;i < fileList.length;i++){
			String jsp = CommonInfo.getJspFile(fileList[i].getMenuPath() + pageName);
			if ((new File(jsp)).exists()){
				fullName = jsp;
				break;
			}
		}
		if (fullName == null){
			log.error("没有找到页面文件[" + pageName + "]");
			throw new TxnDataException(CommonInfo.JSP_NOT_EXIST,"没有找到页面文件[" + pageName + "]");
		}
		String content = FileUtil.readFile(fullName);
		int ptr = content.indexOf("<freeze:form ");
		if (ptr < 0)
			throw new TxnDataException(CommonInfo.JSP_NOT_ACTION,"页面文件[" + pageName + "]没有配置交易码");
		int ptr1 = content.indexOf(">",ptr);
		if (ptr1 < 0)
			throw new TxnDataException(CommonInfo.JSP_INVALIDATE,"页面文件[" + pageName + "]格式错误");
		// 13 is the length of "<freeze:form ", so the tag's attribute text between that prefix and
		// the first '>' is taken.
		String formDefine = content.substring(ptr + 13,ptr1).trim();
        log.info("formDefine=" + formDefine);
		ptr = formDefine.indexOf("action");
		if (ptr < 0)
			throw new TxnDataException(CommonInfo.JSP_NOT_ACTION,"页面文件[" + pageName + "]没有配置交易码");
		// 6 skips the word "action"; what follows must begin with '='.
		String actionDefine = formDefine.substring(ptr + 6).trim();
		if (actionDefine.charAt(0) != '=')
			throw new TxnDataException(CommonInfo.JSP_INVALIDATE,"页面文件[" + pageName + "]格式错误");
		actionDefine = actionDefine.substring(1).trim();
		// The first character after '=' is treated as the quote and the value ends at its next
		// occurrence, so single and double quotes both work.
		char c = actionDefine.charAt(0);
		ptr = actionDefine.indexOf(c,1);
		if (ptr < 0)
			throw new TxnDataException(CommonInfo.JSP_INVALIDATE,"页面文件[" + pageName + "]格式错误");
		actionDefine = actionDefine.substring(1,ptr).trim();
		// The value must start with "/txn"; after removing that, any query string and a trailing
		// ".do" are dropped.
		ptr = actionDefine.indexOf("/txn");
		if (ptr != 0)
			throw new TxnDataException(CommonInfo.JSP_NOT_ACTION,"页面文件[" + pageName + "]没有配置交易码");
		actionDefine = actionDefine.substring(4);
		ptr = actionDefine.indexOf('?');
		if (ptr > 0)
			actionDefine = actionDefine.substring(0,ptr);
		if (actionDefine.endsWith(".do"))
			actionDefine = actionDefine.substring(0,actionDefine.length() - 3);
		return actionDefine;
	}

	/**
	 * Uses input-data's filename; when it is empty and txn-code is set, the file comes from the
	 * action's registry entry with the "/WEB-INF/struts/" prefix removed. In that case filename
	 * and form-name are written back into input-data for later reads. An empty filename after this
	 * throws.
	 */
	private DataBus getStrutsConfig(TxnContext data) throws TxnException {
		if (data == null)
			throw new TxnDataException("FILE04:文件名称是空","输入参数是空的");
		DataBus inputData = data.getRecord("input-data");
		String fileName = inputData.getValue("filename");
		String txnCode = inputData.getValue("txn-code");
		if (fileName == null || fileName.length() == 0){
			if (txnCode != null && txnCode.length() != 0){
				ActionDefine action = StrutsConfig.getInstance().getActionDefine(txnCode);
				if (action != null) {
					StrutsFileInfo fileInfo = action.getFileInfo();
					fileName = fileInfo.getFileName();
					if (fileName.startsWith("/WEB-INF/struts/"))
						fileName = fileName.substring("/WEB-INF/struts/".length());
					inputData.setValue("filename",fileName);
					inputData.setValue("form-name",action.getFormName());
				}
			}
		}
		if (fileName == null || fileName.length() == 0){
			throw new TxnDataException("FILE04:文件名称是空","没有设置文件名称");
		}
		return CommonInfo.loadStrutsFile(fileName);
	}
}
