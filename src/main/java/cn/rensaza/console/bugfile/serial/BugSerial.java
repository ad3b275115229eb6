/*
 * Generates bug ids as the current date, a dash and an eight-digit counter that restarts each day.
 * The counter and its date are held in the inherited serialNo and curDate fields between calls.
 * When the counter is empty, it is seeded from the highest existing error id with today's prefix
 * in the report file.
 */
package cn.rensaza.console.bugfile.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.DataBusUtil;
import cn.rensaza.common.dao.resource.serial.SerialCode;
import cn.rensaza.common.dao.resource.serial.SerialResource;
import cn.rensaza.console.bugfile.txn.BugFile;

public class BugSerial extends SerialCode {
    
    /**
     * 获取提交信息的序列号
     */
    public String getNextSerialNo()  throws TxnException {        
        // A date change since the last call drops the cached counter so it is seeded again for the
        // new day.
        if(curDate != null && curDate.compareTo(DateUtil.currentDate()) != 0) {
            serialNo = null;
            curDate = DateUtil.currentDate();            
        }
        if(serialNo == null || serialNo.length() == 0) {
            curDate = DateUtil.currentDate();            
            serialNo = getMaxId(curDate + "-");
        }        
        try {
            // A seed that is not numeric restarts the counter at 1.
            serialNo = String.valueOf(Long.parseLong(serialNo) + 1);
        }
        catch(Exception e) {
            serialNo = "1";
        }        
        String ino = null ;
        int len = serialNo.length() ;
        // Pads to eight digits, so "42" becomes "00000042"; a longer value keeps only its first
        // eight characters.
        if(len < 8)  ino = SerialResource.zeroString.substring(0,8-len) + serialNo ;
        else if(serialNo.length() == 8) ino = serialNo ;
        else ino = serialNo.substring(0,8);
        return curDate + "-" + ino;   
    }
    
    private String getMaxId(String prefix) throws TxnException {
        String serialNo = null;
        try {
            XmlDriver xd = BugFile.loadFile();
            serialNo = getMaxId(xd.getData(),prefix);
        }
        catch(TxnException e) {
            // 文件不存在时从1开始编号，其它错误交给调用者，以免编号重复
            if(!"FILE01".equals(e.getErrCode())) throw e;
            serialNo = "0";
        }                
        return serialNo;
    }
    
    /**
     * Finds the largest "id" among the "error" records that start with the prefix and strips that
     * prefix. For example, "<date>-00000042" yields "00000042", which the caller parses as 42.
     */
    private String getMaxId(DataBus data,String prefix){
        String serialNo;
        try{
            DataBusUtil util = new DataBusUtil(data);
            serialNo = util.getMaxValue("error","id",prefix);
            // An id no longer than the prefix, or any exception, counts as no earlier id for that
            // day.
            if(serialNo.length() > prefix.length())
                serialNo = serialNo.substring(prefix.length()).trim();
            else
                serialNo = "0";
        }
        catch(Exception e) {
            serialNo = "0";
        }
        return serialNo;
    }

}
