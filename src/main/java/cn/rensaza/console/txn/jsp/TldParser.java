/*
 * Reads a JSP tag library descriptor and turns it into a lookup of tag name to declared attribute
 * names, used to validate freeze tags. The parser method loads the file through loadFile, which
 * forces the path under /WEB-INF and parses it against the J2EE TLD DTD, then walks each tag
 * record.
 */
package cn.rensaza.console.txn.jsp;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;

import java.util.HashMap;

public class TldParser {
	
	    public static final String DTD_J2EE_TLD       = "/modules/resource/web-jsptaglibrary_1_1.dtd";
    /**
     * 解析TLD文件，返回 标签名 -> 属性名集合 的映射
     * @param url String
     * @return HashMap
     * @throws TxnException
     */
    public static HashMap parser(String url) throws TxnException {
        HashMap result = new HashMap();
        DataBus config =  loadFile(  url);

        Recordset tagList = config.getRecordset("tag");
        DataBus tag = null;
        DataBus[] attrs = null;
        HashMap attr = null;

        String n = null, m = null;
        for (int ii=0; ii < tagList.size(); ii++)
        {
            tag = tagList.get(ii);
            n = tag.getValue("name");
            attr = new HashMap();
            // If reading the attribute records throws, the tag still gets its map, empty or
            // holding the names added before the failure.
            try{
                attrs = tag.getRecordset("attribute").toArray();
                for (int jj=0; jj < attrs.length; jj++)
                {
                    m = attrs[jj].getValue("name");
                    attr.put(m,"1");
                }
           }
            catch (Exception e)
            {
                // 没有属性定义的标签
                attrs = null;
            }
            // A repeated tag name replaces the earlier entry, so only the last definition counts.
            result.put(n, attr);
        }

       return result;
    }

    /**
    * 加载指定的XML文件
    * @param fileName String:XML文件路径
    * @return DataBus
    * @throws TxnException
    */
   private static DataBus loadFile(String fileName) throws TxnException {
       // Normalizes the path under /WEB-INF; e.g. "freeze.tld" becomes "/freeze.tld" and then
       // "/WEB-INF/freeze.tld".
       if (!fileName.startsWith("/"))
           fileName = "/" + fileName;
       if (!fileName.startsWith("/WEB-INF"))
           fileName = "/WEB-INF" + fileName;
       return XmlParser.parserXmlFile(fileName,DTD_J2EE_TLD);
   }

}
