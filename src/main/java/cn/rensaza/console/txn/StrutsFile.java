/*
 * Maintains Struts configuration files through the inherited config object, using the path
 * constants below to reach form-beans, form properties, actions, forwards, steps, next-steps and
 * init-values. Each public method reads its arguments from records in the TxnContext and writes
 * its results back into named context entries. Before a form or action is added or renamed,
 * checkFormExist and checkActionExist scan every Struts file for a duplicate. Other methods turn a
 * table definition into form properties, build a directory menu tree, and read, write or generate
 * JSP pages and bean source files. createActionJspFile depends on loadActionJspData having filled
 * the template data first.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.Attribute;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.impl.TableDefine;
import cn.rensaza.common.web.config.StrutsConfigFile;
import cn.rensaza.console.CommonInfo;
import cn.rensaza.console.txn.jsp.JspParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Struts配置文件维护：文件、form、action及其转发、步骤的增删改查
 */
public class StrutsFile extends StrutsConsoleBase
{
    // 集合路径
    private static final String PATH_FORM = "form-beans/form-bean";

    // 节点路径
    private static final String PATH_FORM_NODE = PATH_FORM + ":name";

    // 集合路径
    private static final String PATH_FORM_PROPERTY = PATH_FORM_NODE + "/form-property";

    // 节点路径
    private static final String PATH_FORM_PROPERTY_NODE = PATH_FORM_PROPERTY + ":index";

    // 集合路径
    private static final String PATH_ACTION = "action-mappings/action";

    // 节点路径
    private static final String PATH_ACTION_NODE = PATH_ACTION + ":txn-code";

    // 集合路径
    private static final String PATH_ACTION_FORWARD = PATH_ACTION_NODE + "/forward";

    // 节点路径
    private static final String PATH_ACTION_FORWARD_NODE = PATH_ACTION_FORWARD + ":index";

    // 集合路径
    private static final String PATH_ACTION_STEP = PATH_ACTION_NODE + "/step";

    // 节点路径
    private static final String PATH_ACTION_STEP_NODE = PATH_ACTION_STEP + ":index";

    // 集合路径
    private static final String PATH_ACTION_STEP_NEXTSTEP = PATH_ACTION_STEP_NODE + "/next-step";

    // 节点路径
    private static final String PATH_ACTION_STEP_NEXTSTEP_NODE = PATH_ACTION_STEP_NEXTSTEP + ":error-code";

    // 集合路径
    private static final String PATH_ACTION_STEP_INITVALUE = PATH_ACTION_STEP_NODE + "/init-value";

    // 节点路径
    private static final String PATH_ACTION_STEP_INITVALUE_NODE = PATH_ACTION_STEP_INITVALUE + ":property";

    /**
     * 查询目录下Struts配置文件列表
     * 
     * @param context
     * @throws cn.rensaza.common.component.exception.TxnException
     */
    public void loadFileList(TxnContext context) throws TxnException
    {
        String menuPath = null;
        
        // 输入参数
        try
        {
            // A missing input-data record, a missing menu-path field and an empty value all end as
            // null, which is then passed to CommonInfo.loadStrutsFileList.
            menuPath = context.getRecord("input-data").getString("menu-path");
            if (menuPath.length() == 0)
            {
                menuPath = null;
            }
        }
        catch (Exception ex)
        {
            menuPath = null;
        }

        // 加载文件列表
        Recordset list = CommonInfo.loadStrutsFileList(menuPath);
        if (list == null)
        {
            // Removes any earlier file-list, so a stale list does not remain in the context when
            // nothing is loaded.
            context.remove("file-list");
        }
        else
        {
            // A sort column chosen for file-list wins; when none is set, the list is ordered by
            // filename.
            String sortColumn = Attribute.getSortColumn(context, "file-list");
            if (sortColumn == null || sortColumn.length() == 0)
            {
                sortColumn = "filename";
            }
            list.sort(sortColumn);

            // 输出参数
            context.setValue("file-list", list);
        }
    }

    /**
     * Writes the input record at the root of the configuration, since the path and the filter are
     * both null.
     */
    public void updateStrutsFile(TxnContext context) throws TxnException
    {
        // 修改文件
        config.updateRecord(null, context, null, inputNode);
    }

    public void addStrutsFile(TxnContext context) throws TxnException
    {
        // Adding is refused when the configuration data already holds content, so an existing file
        // is not replaced by a new one.
        if (config.getData() != null && !config.getData().isEmpty())
        {
            DataBus inputData = context.getRecord(inputNode);
            String fileName = inputData.getString("filename");
            log.error("文件[" + fileName + "]已经存在");
            throw new TxnErrorException("FILE10:文件已经存在", "文件[" + fileName + "]已经存在");
        }
        
        // 增加文件
        config.addRecord(null, context, null, inputNode);
    }

    public void selectStrutsFile(TxnContext context) throws TxnException
    {
        config.getRecord(null, context, null, inputNode);
    }

    public void deleteStrutsFile(TxnContext context) throws TxnException
    {
        // Removes the file on disk; nothing in this method changes the data held in config.
        FileUtil.deleteFile(this.getConfigFileName(context));
    }

    /**
     * Collects the form-bean records of every Struts file whose name starts with formName. An
     * empty formName keeps all forms, including unnamed ones. Returns null only when there is no
     * file list; files that fail to load are skipped.
     */
    private Recordset listAllForm(TxnContext context, String formName) throws TxnException
    {
        // 获取文件列表
        String fileList[] = CommonInfo.getStrutsFiles();
        if (fileList == null)
        {
            return null;
        }
        Recordset result = new Recordset();
        
        // 处理每个文件
        for (int i = 0; i < fileList.length; i++)
        {
            Recordset formList;
            
            // 加载文件数据
            try
            {
                // A TxnException while loading the file or reaching its form-beans section marks
                // the file as having no forms.
                DataBus info = CommonInfo.loadStrutsFile(fileList[i]);
                DataBus forms = info.getRecordset("form-beans").get(0);
                formList = forms.getRecordset("form-bean");
            }
            catch (TxnException ex)
            {
                formList = null;
            }
            
            // 没有配置form-bean，忽略
            if (formList == null)
            {
                continue;
            }
            
            // 处理每个form
            for (int j = 0; j < formList.size(); j++)
            {
                // 获取form数据
                DataBus form = formList.get(j);
                // Example: with formName "user", forms named "user" and "userEdit" pass and
                // "admin" is skipped.
                String name = form.getValue("name");
                
                // 不符合条件，忽略之
                if (formName.length() != 0 && (name == null || !name.startsWith(formName)))
                {
                    continue;
                }
                
                // 加入到列表中
                form.remove("form-property");
                // With form-property dropped, the record holds only form attributes; it is then
                // tagged with its source file, which checkFormExist quotes in its error message.
                form.setValue("filename", fileList[i]);
                result.add(form);
            }
        }
        return result;
    }

    public void listAllForm(TxnContext context) throws TxnException
    {
        // 输入参数
        DataBus inputData = context.getRecord(inputNode);
        String formName;
        // The name filter is optional; a missing field becomes an empty filter that matches every
        // form.
        try
        {
            formName = inputData.getString("name");
        }
        catch (TxnException ex)
        {
            formName = "";
        }

        // 获取列表
        Recordset result = listAllForm(context, formName);
        
        // 输出结果
        if (result != null && result.size() > 0)
        {
            // 数据排序
            String sortColumn = Attribute.getSortColumn(context, "form_bean");
            // The list is sorted only when a sort column was chosen; otherwise it keeps file
            // order, then form order.
            if (sortColumn != null && sortColumn.length() != 0)
            {
                result.sort(sortColumn);
            }
    
            // form_bean is written only for a non-empty result, so nothing is overwritten when no
            // form matches.
            context.setValue("form_bean", result);
        }
    }

    /**
     * Does the same scan as listAllForm, but over action-mappings. An action is kept only when its
     * txn-code is non-null and starts with txnCode and, when formName is non-empty, its form name
     * starts with formName. An empty txnCode matches every action that has a txn-code.
     */
    private Recordset listAllAction(TxnContext context, String txnCode, String formName) throws TxnException
    {
        // 获取文件列表
        String fileList[] = CommonInfo.getStrutsFiles();
        if (fileList == null)
        {
            return null;
        }
        Recordset result = new Recordset();
        
        // 处理每个文件
        for (int i = 0; i < fileList.length; i++)
        {
            Recordset actionList;
            
            // 加载文件数据
            try
            {
                DataBus info = CommonInfo.loadStrutsFile(fileList[i]);
                DataBus actions = info.getRecordset("action-mappings").get(0);
                actionList = actions.getRecordset("action");
            }
            catch (TxnException ex)
            {
                actionList = null;
            }
            
            // 没有配置action，忽略
            if (actionList == null)
            {
                continue;
            }
            
            // 处理每个action
            for (int j = 0; j < actionList.size(); j++)
            {
                // 获取action数据
                DataBus action = actionList.get(j);
                String name = action.getValue("name");
                // Example: txnCode "1001" with an empty formName keeps "1001" and "100101", but
                // drops "1002" and any action without a txn-code.
                String tcode = action.getValue("txn-code");
                
                // 不符合条件，忽略之
                if (tcode == null || !tcode.startsWith(txnCode) || (formName.length() != 0 && (name == null || !name.startsWith(formName))))
                {
                    continue;
                }
                
                // 加入到列表中
                action.remove("step");
                // Steps and forwards are stripped so only the action's own attributes are listed;
                // filename records the source file for checkActionExist's message.
                action.remove("forward");
                action.setValue("filename", fileList[i]);
                result.add(action);
            }
        }
        return result;
    }

    public void listAllAction(TxnContext context) throws TxnException
    {
        // 输入参数
        DataBus inputData = context.getRecord(inputNode);
        String formName;
        try
        {
            formName = inputData.getString("name");
        }
        catch (TxnException ex)
        {
            formName = "";
        }

        String txnCode;
        try
        {
            // Both filters default to empty strings, which together let through every action that
            // has a txn-code.
            txnCode = inputData.getString("txn-code");
        }
        catch (TxnException ex)
        {
            txnCode = "";
        }
        // 获取列表
        Recordset result = listAllAction(context, txnCode, formName);
        
        // 数据排序
        String sortColumn = Attribute.getSortColumn(context, "action");
        // Unlike listAllForm, this always sets the action entry, even to null when there are no
        // Struts files.
        if (result != null && sortColumn != null && sortColumn.length() != 0)
        {
            result.sort(sortColumn);
        }

        // 输出结果
        context.setValue("action", result);
    }

    /**
     * Lists actions from the transaction files registered in ModuleConfig rather than from the
     * Struts file list. Each file's data is parsed directly, and its actions keep their step and
     * forward children.
     */
    public void listAllModuleAction(TxnContext context) throws TxnException
    {
        // 获取文件列表
        ArrayList moduleStruts = ModuleConfig.getInstance().getTxnList();
        // Returns without writing anything to the context when the module has no transaction list.
        if (moduleStruts == null)
        {
            return;
        }
        Recordset result = new Recordset();
        
        // 处理每个文件
        for (int i = 0; i < moduleStruts.size(); i++)
        {
            ModuleDataFile file = (ModuleDataFile) moduleStruts.get(i);
            Recordset actionList;
            
            // 加载文件数据
            try
            {
                // A file whose data cannot be parsed, or that has no action-mappings, is skipped
                // through the catch below.
                DataBus info = StrutsConfigFile.parserStrutsFile(file.getData());
                DataBus actions = info.getRecordset("action-mappings").get(0);
                actionList = actions.getRecordset("action");
            }
            catch (TxnException ex)
            {
                actionList = null;
            }
            
            // 没有配置action，忽略
            if (actionList == null)
            {
                continue;
            }
            
            // 处理每个action
            for (int j = 0; j < actionList.size(); j++)
            {
                // 获取action数据
                DataBus action = actionList.get(j);
                // Each action is tagged with the name of the module file it came from.
                action.setValue("filename", file.getFileName());
                result.add(action);
            }
        }
        
        // 数据排序
        String sortColumn = Attribute.getSortColumn(context, "action");
        // Here the default order is by txn-code when no sort column has been chosen.
        if (sortColumn == null || sortColumn.length() == 0)
        {
            sortColumn = "txn-code";
        }
        result.sort(sortColumn);

        // 输出结果
        context.setValue("action", result);
    }

    /**
     * Throws TxnDataException when any Struts file already declares a form whose name is exactly
     * formName. listAllForm is called with formName as a prefix filter, so for "user" a form
     * "userForm" is fetched, but only an exact match fails. A failure during the scan counts as no
     * duplicate.
     */
    public void checkFormExist(TxnContext context, String formName) throws TxnException
    {
        Recordset formList = null;

        // 查找所有的form
        try
        {
            formList = this.listAllForm(context, formName);
        }
        catch (TxnException ex)
        {
            formList = null;
        }
        if (formList == null)
        {
            return;
        }

        // 校验form是否存在
        for (int i = 0; i < formList.size(); i++)
        {
            DataBus form = formList.get(i);
            String name = form.getValue("name");
            if (name != null && name.compareTo(formName) == 0)
            {
                throw new TxnDataException("100054:FORM重复", "FORM[" + formName + "]在文件[" + form.getValue("filename")
                        + "]中重复配置");
            }
        }
    }

    /**
     * Runs the same check for transaction codes. listAllAction narrows the list by prefix with no
     * form filter, and only a txn-code equal to txnCode raises the duplicate error, naming the
     * file that holds it.
     */
    public void checkActionExist(TxnContext context, String txnCode) throws TxnException
    {
        Recordset actionList = null;
        
        // 查找所有的action
        try
        {
            actionList = this.listAllAction(context, txnCode, "");
        }
        catch (TxnException ex)
        {
            actionList = null;
        }
        if (actionList == null)
        {
            return;
        }

        // 校验交易代码是否存在
        for (int i = 0; i < actionList.size(); i++)
        {
            DataBus action = actionList.get(i);
            String tcode = action.getValue("txn-code");
            if (tcode != null && tcode.compareTo(txnCode) == 0)
            {
                throw new TxnDataException("100055:交易码重复", "交易代码[" + txnCode + "]在文件[" + action.getValue("filename")
                        + "]中重复配置");
            }
        }
    }

    // 加载form和action列表
    public void loadStrutsFileConfig(TxnContext context) throws TxnException
    {
        // 取出交易的配置信息
        config.getRecordset(PATH_FORM, context, null, "form_bean");
        // Forms go to form_bean and actions to action, the same entry names that the cross-file
        // listings fill.
        config.getRecordset(PATH_ACTION, context, null, "action");
    }

    /**
     * Picks one form-bean by name through PATH_FORM_NODE, with the input node as the filter and
     * the output node as the target.
     */
    public void selectForm(TxnContext context) throws TxnException
    {
        // 取出交易的配置信息
        config.getRecord(PATH_FORM_NODE, context, inputNode, outputNode);
    }

    public void addForm(TxnContext context) throws TxnException
    {
        DataBus inputData = context.getRecord(inputNode);
        String formName = inputData.getString("name");
        // The duplicate check covers all Struts files before the add, so a name already used in
        // another file is rejected too.
        this.checkFormExist(context, formName);
        config.addRecord(PATH_FORM, context, null, inputNode);
    }

    public void updateForm(TxnContext context) throws TxnException
    {
        // input-data carries the form's current name, while the input node carries the edited
        // record.
        DataBus filterData = context.getRecord("input-data");
        String formName = filterData.getString("name");
        DataBus formData = context.getRecord(inputNode);
        String newFormName = formData.getString("name");
        
        // 名称变化时校验form是否已经存在
        if (newFormName.compareTo(formName) != 0)
        {
            // Checking only on a rename stops the form from matching its own existing entry and
            // failing.
            this.checkFormExist(context, newFormName);
        }
        config.updateRecord(PATH_FORM_NODE, context, "input-data", inputNode);
    }

    public void deleteForm(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_FORM_NODE, context, inputNode);
    }

    public void listFormProperty(TxnContext context) throws TxnException
    {
        config.getRecordset(PATH_FORM_PROPERTY, context, inputNode, outputNode);
    }

    /**
     * Form property calls use input-data as the filter that picks the owning form and the input
     * node as the property record; single-property calls address an element by index.
     */
    public void addFormProperty(TxnContext context) throws TxnException
    {
        config.addRecord(PATH_FORM_PROPERTY, context, "input-data", inputNode);
    }

    public void updateFormProperty(TxnContext context) throws TxnException
    {
        config.updateRecord(PATH_FORM_PROPERTY_NODE, context, "input-data", inputNode);
    }

    public void selectFormProperty(TxnContext context) throws TxnException
    {
        config.getRecord(PATH_FORM_PROPERTY_NODE, context, inputNode, outputNode);
    }

    public void deleteFormProperty(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_FORM_PROPERTY_NODE, context, inputNode);
    }

    public void listTableColumn(TxnContext context) throws TxnException
    {
        // form-property is removed first, so an empty table name leaves no column list from an
        // earlier request behind.
        context.remove("form-property");
        DataBus inputData = context.getRecord(inputNode);
        String tableName = inputData.getString("table-name");
        if (tableName.length() == 0)
        {
            return;
        }
        // The table's column definitions become form-property; the selected-key attribute on that
        // entry is what batchAddFormProperty later reads.
        DataBus table = TableDefine.parserTable(tableName, true);
        Recordset columns = table.getRecordset("column");
        context.setValue("form-property", columns);
    }

    /**
     * 批量增加form页面的字段
     * 
     * @param context
     * @throws cn.rensaza.common.component.exception.TxnException
     */
    public void batchAddFormProperty(TxnContext context) throws TxnException
    {
        // 取出表名
        DataBus inputData = context.getRecord(inputNode);
        String tableName = inputData.getString("table-name");
        // Nothing is added when no table is named.
        if (tableName.length() == 0)
        {
            return;
        }

        // 查询参数
        String prefix = inputData.getString("prefix");
        // The chosen columns arrive as the selected-key attribute of form-property, separated by
        // semicolons; e.g. "id;;name" splits into "id", "" and "name", and the empty piece is
        // skipped below.
        String selectedColumns = context.getAttribute("form-property", "selected-key");
        if (selectedColumns == null)
        {
            return;
        }
        String[] columns = selectedColumns.split(";");

        // 获取现有的form字段
        Recordset fieldList;
        try
        {
            // The form's existing properties are loaded so that columns already present are
            // replaced rather than duplicated; if they cannot be read, the batch starts from an
            // empty list, which is what gets written back at the end.
            fieldList = config.getRecordset(PATH_FORM_PROPERTY, inputData);
        }
        catch (TxnException ex)
        {
            fieldList = new Recordset();
        }

        // 获取表结构
        DataBus table = TableDefine.parserTable(tableName, true);
        
        // 循环处理选中的字段
        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].length() != 0)
            {
                // 获取字段
                Recordset list = table.getRecordset("column");
                DataBus col = list.get("name", columns[i]);

                DataBus propertyData = new DataBus();
                
                // prefix
                propertyData.setValue("prefix", prefix);
                
                // name
                propertyData.setValue("name", columns[i]);
                
                // type
                String dataType = col.getValue("data-type");
                // Maps table types to form types: char, varchar, time, timestamp, binary and any
                // unknown or missing type become string, integer becomes int and decimal becomes
                // double, while long and date keep their names.
                if(dataType!=null&&dataType.length()!=0){
                    if(dataType.compareTo("char")==0||dataType.compareTo("varchar")==0){
                        dataType = "string";
                    }else if(dataType.compareTo("integer")==0){
                        dataType = "int";
                    }else if(dataType.compareTo("long")==0){
                        dataType = "long";
                    }else if(dataType.compareTo("decimal")==0){
                        dataType = "double";
                    }else if(dataType.compareTo("time")==0||dataType.compareTo("timestamp")==0||dataType.compareTo("binary")==0){
                        dataType = "string";
                    }else if(dataType.compareTo("date")==0){
                        dataType = "date";
                    }else{
                        dataType = "string";
                    }
                }else{
                    dataType = "string";
                }
                propertyData.setValue("type", dataType);
                
                // size
                if (dataType != null && dataType.compareTo("string") == 0)
                {
                    // Only string properties get a size, copied from the column length; e.g. a
                    // varchar column of length 32 gets size 32.
                    propertyData.setValue("size", col.getValue("length"));
                }
                
                // cannull
                String value = col.getValue("not-null");
                // cannull is the inverse of not-null: "true" gives "false" and any other value
                // gives "true". A column without not-null leaves cannull unset.
                if (value != null)
                {
                    if (value.compareTo("true") == 0)
                    {
                        value = "false";
                    }
                    else
                    {
                        value = "true";
                    }
                    propertyData.setValue("cannull", value);
                }
                
                // description
                propertyData.setValue("description", col.getValue("description"));

                // 修改现有的字段
                this.addFormProperty(fieldList, prefix, columns[i], propertyData);
            }
        }

        // 设置字段列表到配置
        config.setRecordset(PATH_FORM_PROPERTY, inputData, fieldList);
    }

    /**
     * Replaces the property whose prefix and name both equal the given ones, or appends it when
     * none matches, so running the batch again updates fields in place. A missing prefix or name
     * on a stored record compares as an empty string; e.g. prefix "" and name "id" match a stored
     * property that has only name id.
     */
    private void addFormProperty(Recordset fieldList, String prefix, String name, DataBus propertyData)
    {
        int i = 0;
        
        // 循环比较现有记录的prefix:name，空值按空串比较
        for (i = 0; i < fieldList.size(); i++)
        {
            // 比较名字
            DataBus property = fieldList.get(i);
            String pname = property.getValue("name");
            if (pname == null)
            {
                pname = "";
            }
            
            // 比较前缀
            String pprefix = property.getValue("prefix");
            if (pprefix == null)
            {
                pprefix = "";
            }

            // 名字和前缀都相同的话，退出循环
            if (name.compareTo(pname) == 0 && prefix.compareTo(pprefix) == 0)
            {
                // Breaking leaves i at the matching position; running off the end leaves i equal
                // to size, which selects the append branch.
                break;
            }
        }

        // 找到记录，替换
        if (i < fieldList.size())
        {
            fieldList.set(i, propertyData);
        }
        else
        {
            fieldList.add(propertyData);
        }
    }

    public void addAction(TxnContext context) throws TxnException
    {
        DataBus inputData = context.getRecord(inputNode);
        String txnCode = inputData.getString("txn-code");
        // The transaction code must be unused in every Struts file before the action is added.
        this.checkActionExist(context, txnCode);
        config.addRecord(PATH_ACTION, context, null, inputNode);
    }

    public void updateAction(TxnContext context) throws TxnException
    {
        DataBus filterData = context.getRecord("input-data");
        String txnCode = filterData.getString("txn-code");
        DataBus actionData = context.getRecord(inputNode);
        String newTxnCode = actionData.getString("txn-code");
        
        // 交易代码没有变，不需要检查
        if (newTxnCode.compareTo(txnCode) != 0)
        {
            // Only a changed code is checked, because the unchanged code would match the action's
            // own entry and be reported as a duplicate.
            this.checkActionExist(context, newTxnCode);
        }
        // The old txn-code in input-data locates the action that is replaced.
        config.updateRecord(PATH_ACTION_NODE, context, "input-data", inputNode);
    }

    public void deleteAction(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_ACTION_NODE, context, inputNode);
    }

    public void selectAction(TxnContext context) throws TxnException
    {
        config.getRecord(PATH_ACTION_NODE, context, inputNode, outputNode);
    }

    /**
     * Forwards and steps are addressed under the action picked by txn-code, and single ones by
     * their index.
     */
    public void listActionForward(TxnContext context) throws TxnException
    {
        config.getRecordset(PATH_ACTION_FORWARD, context, inputNode, outputNode);
    }

    public void addActionForward(TxnContext context) throws TxnException
    {
        config.addRecord(PATH_ACTION_FORWARD, context, "input-data", inputNode);
    }

    public void updateActionForward(TxnContext context) throws TxnException
    {
        config.updateRecord(PATH_ACTION_FORWARD_NODE, context, "input-data", inputNode);
    }

    public void deleteActionForward(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_ACTION_FORWARD_NODE, context, inputNode);
    }

    public void selectActionForward(TxnContext context) throws TxnException
    {
        config.getRecord(PATH_ACTION_FORWARD_NODE, context, inputNode, outputNode);
    }

    /**
     * Fills the output node with the action's steps, picks a current step and exposes its
     * next-step and init-value lists. A failure to read the steps is ignored, and the output node
     * is then not replaced.
     */
    public void listActionStep(TxnContext context) throws TxnException
    {
        // 获取交易的步骤列表
        try
        {
            DataBus inputData = context.getRecord(inputNode);
            Recordset list = config.getRecordset(PATH_ACTION_STEP, inputData);
            context.put(outputNode, list);
        }
        catch (Exception ex)
        {
        }
        DataBus currStep = null;
        
        // 尝试获取选中的一步
        try
        {
            // A step chosen earlier stays current if its index can still be found; if that lookup
            // fails, currStep stays null.
            String keyValue = context.getAttribute(outputNode, "selected-key");
            if (keyValue != null)
            {
                Recordset list = context.getRecordset(outputNode);
                currStep = list.get("index", keyValue);
            }
        }
        catch (Exception ex)
        {
        
        }
        
        // 获取第一步的数据
        if (currStep == null)
        {
            // With no valid selection, the first step becomes current and its index is stored as
            // selected-key for later requests; when there are no steps, nothing more is written.
            try
            {
                currStep = context.getRecordset(outputNode).get(0);
                context.setAttribute(outputNode, "selected-key", currStep.getString("index"));
            }
            catch (TxnException ex)
            {
                return;
            }
        }
        try
        {
            // A step without next-step or init-value children leaves those entries unset.
            context.setValue("next-step", currStep.getRecordset("next-step"));
        }
        catch (TxnException ex)
        {
        }
        try
        {
            context.setValue("init-value", currStep.getRecordset("init-value"));
        }
        catch (TxnException ex)
        {
        }
    }

    public void addActionStep(TxnContext context) throws TxnException
    {
        config.addRecord(PATH_ACTION_STEP, context, "input-data", inputNode);
    }

    public void updateActionStep(TxnContext context) throws TxnException
    {
        config.updateRecord(PATH_ACTION_STEP_NODE, context, "input-data", inputNode);
    }

    public void deleteActionStep(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_ACTION_STEP_NODE, context, inputNode);
    }

    public void selectActionStep(TxnContext context) throws TxnException
    {
        config.getRecord(PATH_ACTION_STEP_NODE, context, inputNode, outputNode);
    }

    /**
     * Next-step and init-value calls work on the step chosen by index, with each next-step keyed
     * by error-code and each init-value by property.
     */
    public void addActionStepNextstep(TxnContext context) throws TxnException
    {
        config.addRecord(PATH_ACTION_STEP_NEXTSTEP_NODE, context, "input-data", inputNode);
    }

    public void updateActionStepNextstep(TxnContext context) throws TxnException
    {
        config.updateRecord(PATH_ACTION_STEP_NEXTSTEP_NODE, context, "input-data", inputNode);
    }

    public void deleteActionStepNextstep(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_ACTION_STEP_NEXTSTEP_NODE, context, inputNode);
    }

    public void selectActionStepNextstep(TxnContext context) throws TxnException
    {
        // The output record is cleared before the lookup, so it holds only what this lookup
        // writes.
        context.remove(outputNode);
        config.getRecord(PATH_ACTION_STEP_NEXTSTEP_NODE, context, inputNode, outputNode);
    }

    public void addActionStepInitvalue(TxnContext context) throws TxnException
    {
        config.addRecord(PATH_ACTION_STEP_INITVALUE_NODE, context, "input-data", inputNode);
    }

    public void updateActionStepInitvalue(TxnContext context) throws TxnException
    {
        config.updateRecord(PATH_ACTION_STEP_INITVALUE_NODE, context, "input-data", inputNode);
    }

    public void deleteActionStepInitvalue(TxnContext context) throws TxnException
    {
        config.deleteRecord(PATH_ACTION_STEP_INITVALUE_NODE, context, inputNode);
    }

    public void selectActionStepInitvalue(TxnContext context) throws TxnException
    {
        context.remove(outputNode);
        config.getRecord(PATH_ACTION_STEP_INITVALUE_NODE, context, inputNode, outputNode);
    }

    /**
     * loadActionJspData runs first and throws when the page already exists, so an existing JSP is
     * not overwritten here; it also stores the jsp-file and frame records that the template
     * merges.
     */
    public void createActionJspFile(TxnContext context) throws TxnException
    {
        // 加载页面的数据，页面已经存在时报错
        this.loadActionJspData(context);
        
        // 获取目录地址
        String jspPath = config.getData().getValue("menu-path");
        // The configured menu-path is made to end with '/', e.g. "/sys" becomes "/sys/", and a
        // missing one becomes the root.
        if (jspPath == null)
        {
            jspPath = "/";
        }
        else if (!jspPath.endsWith("/"))
        {
            jspPath += "/";
        }
        
        // 根据模板生成页面
        String template = "/WEB-INF/classes/modules/resource/wizard/jsp-template/other/action-file.jsp";
        TemplateEngine engine = TemplateEngine.getInstance();
        // The template is merged against the whole context, which is why the data from
        // loadActionJspData must already be in place.
        String source = engine.merge(context, FileUtil.getFullName(template));
        
        // 保存页面文件
        String jspName = context.getRecord("jsp-file").getValue("name");
        // The page name comes from the jsp-file record, which holds the action's input attribute,
        // and is placed under the menu directory.
        FileUtil.saveFile(CommonInfo.getJspFile(jspPath + jspName), source);
    }

    public void loadTxnBeanSourceCode(TxnContext context) throws TxnException
    {
        DataBus inputData = context.getRecord(inputNode);
        // Finds the bean's source file from its class name; without a class name or a known source
        // file, nothing is loaded.
        String className = inputData.getString("class-name");
        if (className == null)
        {
            return;
        }
        String fileName = cn.rensaza.common.component.classloader.Compiler.getInstance().getSourceFileName(className);
        if (fileName == null)
        {
            return;
        }
        log.info("加载业务组件 fileName=" + fileName);
        String sourceCode;
        try
        {
            sourceCode = FileUtil.readFile(fileName);
        }
        catch (TxnException ex)
        {
            // Only the FILE01 error code is tolerated and yields empty source; any other read
            // error gets a message added and is rethrown.
            if (ex.getErrCode().compareTo("FILE01") != 0)
            {
                ex.addMessage("加载业务组件时错误");
                throw ex;
            }
            sourceCode = "";
        }
        // The source is returned in the input record itself, under source-code.
        inputData.setValue("source-code", sourceCode);
    }

    public void saveTxnBeanSourceCode(TxnContext context) throws TxnException
    {
        DataBus inputData = context.getRecord(inputNode);
        String className = inputData.getString("class-name");
        if (className == null)
        {
            return;
        }
        String fileName = cn.rensaza.common.component.classloader.Compiler.getInstance().getSourceFileName(className);
        if (fileName == null)
        {
            return;
        }
        log.info("保存业务组件 fileName=" + fileName);
        String sourceCode = inputData.getString("source-code");
        FileUtil.saveFile(fileName, sourceCode);
        // Compiling only after the save means the text just written is what gets compiled.
        cn.rensaza.common.component.classloader.Compiler.getInstance().compileJavaBean(className);
    }

    public void loadJspSourceCode(TxnContext context) throws TxnException
    {
        // loadJspFileInfo returns null when no page name is given, and the source is then returned
        // as empty.
        String fileName = this.loadJspFileInfo(context);
        String content = "";
        if (fileName != null)
        {
            try
            {
                content = FileUtil.readFile(fileName);
            }
            catch (TxnException ex)
            {
                if (ex.getErrCode().compareTo("FILE01") != 0)
                {
                    ex.addMessage("加载JSP文件[" + fileName + "]时错误");
                    throw ex;
                }
                content = "";
            }                
        }
        DataBus inputData = context.getRecord(inputNode);
        inputData.setValue("source-code", content);
        // The page is checked only when it has content, so a missing or empty file skips
        // JspParser.
        if (content.length() > 0)
        {
            JspParser parser = new JspParser();
            parser.checkJspFile(fileName, content);
        }
    }

    public void saveJspSourceCode(TxnContext context) throws TxnException
    {
        // Nothing is saved without a page name, and the check after saving is skipped for empty
        // content.
        String fileName = this.loadJspFileInfo(context);
        if (fileName != null)
        {
            DataBus inputData = context.getRecord(inputNode);
            String content = inputData.getValue("source-code");
            FileUtil.saveFile(fileName, content);
            if (content.length() > 0)
            {
                JspParser parser = new JspParser();
                parser.checkJspFile(fileName, content);
            }
        }
    }

    /**
     * Builds the absolute page path. It copies the configured menu-path into the input record,
     * puts that menu-path in front of a relative page name, and joins the result to the project
     * path with any trailing slash removed. Example: project "/app/", menu-path "/sys/" and name
     * "a.jsp" give "/app/sys/a.jsp", while the name "/x.jsp" gives "/app/x.jsp".
     */
    private String loadJspFileInfo(TxnContext context) throws TxnException
    {
        DataBus inputData = context.getRecord(inputNode);
        String menuPath = config.getData().getValue("menu-path");
        inputData.setValue("menu-path", menuPath);
        String pageName = inputData.getValue("name");
        if (pageName == null)
        {
            return null;
        }
        if (pageName.charAt(0) != '/')
        {
            pageName = menuPath + pageName;
        }
        
        String projPath = Config.getInstance().getProjectPath();
        if (projPath.endsWith("/"))
        {
            projPath = projPath.substring(0, projPath.length() - 1);
        }
        return projPath + pageName;
    }

    public void checkJspFile(TxnContext context) throws TxnException
    {
        JspParser parser = new JspParser();
        // The parser's no-argument check returns a report string, which is stored as check-jsp
        // only when it is non-null.
        String result = parser.checkJspFile();
        if (result != null)
        {
            context.setValue("check-jsp", result);
        }
    }

    /**
     * 按目录生成Struts配置文件的菜单树
     */
    public void prepareStrutsMenu(TxnContext context) throws TxnException
    {
        // 加载文件列表
        Recordset fileList = CommonInfo.loadStrutsFileList();
        // Builds no menu when there are no Struts files.
        if (fileList == null || fileList.size() == 0)
        {
            return;
        }
        // 按照目录进行排序
        fileList.sort("menu-path");

        // 缓存结点
        HashMap pathNode = new HashMap();

        // 记录集
        Recordset menu = new Recordset();
        DataBus node;
        for (int i = 0; i < fileList.size(); i++)
        {
            // 获取文件信息
            DataBus file = fileList.get(i);
            String menuPath = file.getValue("menu-path");
            // After '-' becomes '_', a menu-path ending in '/' is reduced to its parent directory:
            // "/sys/user-mgr/" gives "/sys/user_mgr" and then "/sys", while "/sys/" has no parent
            // and gives null, which makes the file a root node. A path without the trailing slash
            // is used as it is.
            if (menuPath != null && menuPath.length() != 0)
            {
                // 将-替换成_
                menuPath = menuPath.replaceAll("-", "_");
                
                // 去掉最后的/，取上一层目录
                if (menuPath.endsWith("/"))
                {
                    menuPath = menuPath.substring(0, menuPath.length() - 1);
                    int ptr = menuPath.lastIndexOf('/');
                    if (ptr > 0)
                    {
                        menuPath = menuPath.substring(0, ptr);
                    }
                    else
                    {
                        menuPath = null;
                    }
                }
            }
            String fileName = file.getValue("filename");

            // 创建文件结点
            String menuName = file.getValue("menu-name");
            // A file without a menu-name is labelled with its file name.
            if (menuName == null || menuName.length() == 0)
            {
                menuName = fileName;
            }
            // The file node hangs under its directory id, or sits at the root when menuPath is
            // null.
            node = new DataBus();
            if (menuPath != null)
            {
                node.setValue("parentid", menuPath);
            }
            node.setValue("id", fileName);
            node.setValue("text", menuName + "(" + fileName + ")");
            menu.add(node);
            
            // 创建上层的目录结点
            while (menuPath != null && pathNode.get(menuPath) == null)
            {
                // Each directory node is created once: the map records ids already created, and
                // the walk upward stops at the first known ancestor or at the top. Example: for
                // "/sys/user" the loop adds "/sys/user" (text "user", parent "/sys") and then
                // "/sys" (text "sys", no parent).
                pathNode.put(menuPath, "1");
                fileName = menuPath;
                int ptr = menuPath.lastIndexOf('/');
                if (ptr > 0)
                {
                    menuName = menuPath.substring(ptr + 1);
                    menuPath = menuPath.substring(0, ptr);
                }
                else if (ptr == 0)
                {
                    // A top-level name loses its leading slash, and a name with no slash becomes a
                    // root label as it is.
                    menuName = menuPath.substring(1);
                    menuPath = null;
                }
                else
                {
                    menuName = menuPath;
                    menuPath = null;
                }
                node = new DataBus();
                if (menuPath != null)
                {
                    node.setValue("parentid", menuPath);
                }
                node.setValue("id", fileName);
                node.setValue("text", menuName);
                menu.add(node);
            }
        }
        context.setValue(outputNode, menu);
    }

    /**
     * Prepares the data for generating an action's input page. It finds the action by txn-code,
     * works out the page path and refuses with JSP_ALREADY_EXIST when the file exists. Otherwise
     * it writes a jsp-file record and groups the form's prefixed properties into frame records.
     */
    public void loadActionJspData(TxnContext context) throws TxnException
    {
        DataBus action;
        DataBus inputData = context.getRecord(inputNode);
        String tCode = inputData.getValue("txn-code");

        // 加载交易的配置
        try
        {
            action = config.getRecord(PATH_ACTION_NODE, inputData);
        }
        catch (TxnException ex)
        {
            // A missing action is reported as ACTION_NO_EXIST, with the original failure attached.
            throw new TxnDataException(CommonInfo.ACTION_NO_EXIST, "没有找到交易码[" + tCode + "]的配置信息", ex);
        }
        
        // 获取目录地址
        String jspPath = config.getData().getValue("menu-path");
        if (jspPath == null)
        {
            jspPath = "/";
        }
        else if (!jspPath.endsWith("/"))
        {
            jspPath += "/";
        }
        
        // 获取文件名
        String jspName = action.getValue("input");
        // The action's input attribute names the page; without it there is nothing to generate.
        if (jspName == null || jspName.length() == 0)
        {
            throw new TxnDataException(CommonInfo.ACTION_NO_INPUT, ("交易[" + tCode + "]没有配置输入页面"));
        }
        
        String projPath = Config.getInstance().getProjectPath();
        if (projPath.endsWith("/"))
        {
            projPath = projPath.substring(0, projPath.length() - 1);
        }
        // Example: project "/app/", menu-path "/sys" and input "edit.jsp" give
        // "/app/sys/edit.jsp".
        String fullName = projPath + jspPath + jspName;
        
        File jspFile = new File(fullName);
        boolean jspExist = jspFile.exists();
        
        // 设置文件
        if (jspExist)
        {
            // Before refusing, the existing page is loaded into the input record; loadJspFileInfo
            // then sets menu-path again from the config data, so that raw value is what remains,
            // and a read failure is only logged.
            inputData.setValue("name", jspName);
            inputData.setValue("menu-path", jspPath);
            this.loadJspFileInfo(context);
            try
            {
                String buffer = FileUtil.readFile(fullName);
                inputData.setValue("source-code", buffer);
            }
            catch (TxnException ex)
            {
                log.error("加载JSP文件[" + fullName + "]时错误", ex);
            }
            throw new TxnDataException(CommonInfo.JSP_ALREADY_EXIST, "页面文件[" + fullName + "]已经存在");
        }
        // The jsp-file record that createActionJspFile reads is created only after the page is
        // known not to exist.
        DataBus page = new DataBus();
        context.setValue("jsp-file", page);
        page.setValue("txn-code", tCode);
        page.setValue("name", jspName);
        page.setValue("description", action.getValue("description"));
        // These are fixed default width and height values for the generated page.
        page.setValue("width", "550");
        page.setValue("height", "350");
        // 获取字段列表
        Recordset propertyList = null;
        try
        {
            // Properties are looked up with the action record as the filter; if that fails, only
            // the page record is set and no frame entry is written.
            propertyList = config.getRecordset(PATH_FORM_PROPERTY, action);
        }
        catch (TxnException ex)
        {
            log.warn("没有找到form[" + action.getValue("name") + "]的配置信息", ex);
            return;
        }
        // 分组
        Recordset frames = new Recordset();
        context.setValue("frame", frames);
        for (int i = 0; i < propertyList.size(); i++)
        {
            DataBus field = propertyList.get(i);
            String prefix = field.getValue("prefix");
            // Only properties with a prefix are placed on the page, and each distinct prefix
            // becomes one frame.
            if (prefix == null || prefix.length() == 0)
            {
                continue;
            }
            String maxLength = field.getValue("size");
            String canNull = field.getValue("cannull");
            String dataType = field.getValue("type");
            DataBus frame;
            
            // 获取字段
            try
            {
                // When this lookup fails with TxnException, a new frame is created and appended,
                // so frames appear in the order their prefixes are first seen.
                frame = frames.get("frame-name", prefix);
            }
            catch (TxnException ex)
            {
                frame = new DataBus();
                frame.setValue("frame-name", prefix);
                frames.add(frame);
            }
            
            // 校验标识
            String property = null;
            // Builds the field's check string from size, cannull and type; e.g. size 20, cannull
            // false and type long give "maxlength=20,minlength=1,datatype=int". cannull false is
            // what batchAddFormProperty writes for a not-null column.
            if (maxLength != null && maxLength.length() != 0)
            {
                if (property == null)
                {
                    property = "maxlength=" + maxLength;
                }
                else
                {
                    property += ",maxlength=" + maxLength;
                }
            }
            if (canNull != null && canNull.compareTo("false") == 0)
            {
                if (property == null)
                {
                    property = "minlength=1";
                }
                else
                {
                    property += ",minlength=1";
                }
            }
            if (dataType != null && dataType.length() != 0)
            {
                // long is checked as int and float as double, and other types pass through
                // unchanged.
                if (dataType.compareTo("long") == 0)
                {
                    dataType = "int";
                }
                else if (dataType.compareTo("float") == 0)
                {
                    dataType = "double";
                }
                if (property == null)
                {
                    property = "datatype=" + dataType;
                }
                else
                {
                    property += ",datatype=" + dataType;
                }
            }
            
            // 字段行
            DataBus fs = new DataBus();
            fs.setValue("property", property);
            fs.setValue("prefix", prefix);
            fs.setValue("field-name", field.getValue("name"));
            fs.setValue("caption", field.getValue("description"));
            // Each field row is added to its frame's field list, with the property description as
            // its caption.
            frame.addRecord("field", fs);
        }
    }
}
