/*
 * Loads type/code pairs from an XML file once, when the eagerly created shared instance is built,
 * and answers lookups in both directions over that list. A parse failure is only logged, so the
 * list stays empty or partial, and lookups then fall back to their defaults.
 */
package cn.rensaza.console.txn.wizard;

import cn.rensaza.common.component.array.ParamArray;
import cn.rensaza.common.component.array.ParamValue;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import org.apache.log4j.Logger;

public class TxnMapping {
    protected static  Logger log=TxnLogger.getLogger(TxnMapping.class.getName());

    private static final String TXNMAP_FILENAME = "/WEB-INF/classes/modules/resource/wizard/txn-map.xml";

    // 内存中的交易与交易分类对象
    private ParamArray txnList = new ParamArray();

    //单例模式
    private static TxnMapping instance = new TxnMapping();
    public static TxnMapping getInstance()
    {
        return instance;
    }
    /**
     * 构造函数
     */
    private TxnMapping() {
        try {
            DataBus c = XmlParser.parserXmlFile(TXNMAP_FILENAME);
            Recordset txns = c.getRecordset("txn");
            // File order of the txn entries sets match priority in both lookups.
            for (int ii = 0; ii < txns.size(); ii++) {
                DataBus t = txns.get(ii);
                String txnType = t.getValue("type");
                String txnCode = t.getValue("code");
                txnList.add(new ParamValue(txnType, txnCode));
            }
        }
        catch (Exception e) {
           log.warn("解析文件["+TXNMAP_FILENAME+"]时错误",e);
        }
    }

    /**
     * 根据交易代码获得交易类别
     */
    public String getTxnType(String txnCode) {
        for (int ii = 0; ii < txnList.size(); ii++) {
            ParamValue t = txnList.get(ii);
            // Suffix match, first hit wins: with pairs listed as ("a","1") then ("b","01"), code
            // "1001" returns "a". txnCode must be non-null.
            if(txnCode.endsWith(t.getValue()))
                return t.getName();
        }
        return "other";
    }

    /**
     * 根据交易类别获得交易代码
     */
    public String getTxnCode(String txnType) {
        for (int ii = 0; ii < txnList.size(); ii++) {
            ParamValue t = txnList.get(ii);
            // Exact, case-sensitive match on the type name.
            if(t.getName().compareTo(txnType) == 0 )
                return t.getValue();
        }
        return "6";
    }

}
