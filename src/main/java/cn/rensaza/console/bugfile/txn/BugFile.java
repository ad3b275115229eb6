/*
 * Handles transactions on the XML error report file under the configured resource path, validated
 * against the report DTD. Sort records support list, select, update, add and delete. Error records
 * are split by whether their "check" field is empty, and each list is paged through
 * setQueryResult. All handlers work through the inherited config, inputNode and outputNode.
 * loadFile parses a separate copy for code outside a transaction, such as BugSerial and
 * ParamErrorSort.
 */
package cn.rensaza.console.bugfile.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.dao.resource.PublicResource;
import cn.rensaza.common.txn.xml.XmlDocument;

public class BugFile extends XmlDocument {

    public static final String ERRORFILE = "error-report/report.xml";
    public static final String DTD_RENSAZA_ERRORFILE = "/modules/resource/rensaza-error-report.dtd";

    public static final String PATH_ERROR = "error";
    public static final String PATH_ERROR_NODE = "error:id";
    
    public static final String PATH_SORT = "sort";
    public static final String PATH_SORT_NODE = "sort:sort-name";
    
    public BugFile() {
        dtdFile = DTD_RENSAZA_ERRORFILE;
    }

    public String getConfigFileName(TxnContext context) {
        return getFileName();
    }
    /**
     * 查询错误类型
     */
    public void listSortName(TxnContext context) throws TxnException {
        config.getRecordset(PATH_SORT, context, null, outputNode);
    }
    /**
     * 查询错误类型
     */
    public void selectSortName(TxnContext context) throws TxnException {
        config.getRecord(PATH_SORT_NODE, context, inputNode, outputNode);
    }
    /**
     * 修改错误类型
     */
    public void updateSortName(TxnContext context) throws TxnException {
        config.updateRecord(PATH_SORT_NODE, context, "primary-key", inputNode);
    }
    /**
     * 增加错误类型
     */
    public void addSortName(TxnContext context) throws TxnException {
    	config.addRecord(PATH_SORT_NODE, context, "primary-key", inputNode);
    }
    /**
     * 删除错误类型
     */
    public void deleteSortName(TxnContext context) throws TxnException {
        config.deleteRecord(PATH_SORT_NODE, context, inputNode);
    }
    /**
     * Default page size, used when "page-row" is absent, unparsable, zero or below -1.
     */
    private static final int PAGE_ROW_NUMBER = 20;
    /**
     * Reads "start-row" and "page-row" from the output node and copies one page of list into a new
     * recordset. It then writes the page back with the adjusted attributes and the total
     * "record-number". A "page-row" of -1 means all rows. Callers pass only non-empty lists.
     */
    private void setQueryResult(TxnContext context,Recordset list) throws TxnException {
        int startRow = 1;
        String attr = context.getAttribute(outputNode, "start-row");
        if(attr != null) {
            try {
                startRow = Integer.parseInt(attr);
                if(startRow < 1) startRow = 1;
            }
            catch(Exception e) {
                
            }
        }
        
        int pageRow = PAGE_ROW_NUMBER;
        attr = context.getAttribute(outputNode, "page-row");                
        if(attr != null) {
            try {
                pageRow = Integer.parseInt(attr);
                if(pageRow == 0 || pageRow < -1)
                    pageRow = PAGE_ROW_NUMBER;
            }
            catch(Exception e) {
                
            }
        }
        
        // Example with 45 rows, start 41 and page 20: currPageRow is 5, so rows 41 to 45 are
        // copied. With start 50, currPageRow is -4, so it becomes 20 and the start moves to 26,
        // the last full page.
        int totalRow = list.size(), currPageRow = totalRow - startRow + 1;
        if(currPageRow <= 0) {
            if(pageRow == -1 || pageRow > totalRow) {
                currPageRow = totalRow;
            }
            else {
                currPageRow = pageRow;
            }
            // Moves the start back so the page ends at the last row.
            startRow = totalRow - currPageRow + 1;
        }
        else if(pageRow != -1 && currPageRow > pageRow) {
            currPageRow = pageRow;
        }
        Recordset result = new Recordset();
        // Copies indices from startRow-1 through startRow+currPageRow-2.
        for(int ii = startRow -1; ii < currPageRow + startRow -1; ii++)
        	result.add(list.get(ii));
        context.setValue(outputNode, result);
        
        context.setAttribute(outputNode, "start-row",String.valueOf(startRow));
        // The page size written back is the adjusted value, not the raw attribute.
        context.setAttribute(outputNode, "page-row",String.valueOf(pageRow));
        context.setAttribute(outputNode, "record-number",String.valueOf(totalRow));
    }
    /**
     * 查询错误记录
     */
    public void listErrors(TxnContext context) throws TxnException {
        // Only records with a missing or empty "check" value are listed; listCheckErrors takes the
        // opposite set.
        Recordset list = new Recordset();
        try {
            Recordset err = config.getRecordset(PATH_ERROR,null);
            for(int i=0;i<err.size();i++) {
                DataBus data = err.get(i);
                String value = data.getValue("check");
                if(value == null || value.length() == 0)
                    list.add(data);
            }        
        }
        catch(TxnException e) {
            // If the error records cannot be read, the method returns without touching the output
            // node.
            return;
        }
        // With no matches, the output node is removed instead of being given an empty page.
        if(list.size() > 0)
            setQueryResult(context, list);
        else
            context.remove(outputNode);
    }
    /**
     * 查询需要回查的错误记录
     */
    public void listCheckErrors(TxnContext context) throws TxnException {
        Recordset list = new Recordset();
        try {
            Recordset err = config.getRecordset(PATH_ERROR,null);
            for(int i=0;i<err.size();i++) {
                DataBus data = err.get(i);
                String value = data.getValue("check");
                if(value != null && value.length() != 0)
                    list.add(data);
            }        
        }
        catch(TxnException e) {
            return;
        }
        if(list.size() > 0)
            setQueryResult(context, list);
        else
            context.remove(outputNode);
    }
    
    public void selectError(TxnContext context) throws TxnException {
        config.getRecord(PATH_ERROR_NODE, context, inputNode, outputNode);
    }
    
    public void updateError(TxnContext context) throws TxnException {
        config.updateRecord(PATH_ERROR_NODE, context, "primary-key", inputNode);
    }

    public void backError(TxnContext context) throws TxnException {
        DataBus inputData = context.getRecord(inputNode);
        // Clearing "check" moves the record from the check list back to the list shown by
        // listErrors.
        inputData.setValue("check","");
        config.updateRecord(PATH_ERROR_NODE, context, "primary-key", inputNode);
    }
    
    public void addError(TxnContext context) throws TxnException {
        // The id comes from the serial that InitModule registers under "bug-id".
        String id = PublicResource.getSerialFactory().
            getNextSerial("bug-id");
        DataBus inputData = context.getRecord(inputNode);
        inputData.setValue("id",id);
        DataBus data = config.getData();
        try {
        	Recordset list = data.getRecordset(PATH_ERROR);
        	// Inserts at index 0 so the newest error is listed first. If there is no error
        	// recordset yet, the catch creates it with addRecord.
        	list.add(0,inputData);
        }
        catch(TxnException e) {
        	data.addRecord(PATH_ERROR,inputData);
        }
        // Only flags the document as modified; nothing is written to the file here.
        config.setModifyFlag(true);
    }
    
    private static String getFileName() {
        return Config.getInstance().getResourcePath() + ERRORFILE;
    }    
    
    /**
     * Parses the file again on every call, independent of the transaction's config.
     */
    public static XmlDriver loadFile() throws TxnException {
        XmlDriver xd = new XmlDriver();
        xd.parser(getFileName(),DTD_RENSAZA_ERRORFILE);
        return xd;
    }            
}
