/*
 * Validates JSP files by parsing them as XML or HTML into a DataBus and running JspData checks
 * against one attribute table loaded from /WEB-INF/freeze.tld. The table is loaded by the first
 * constructor call and kept in a static field shared by every instance. The single-file checks
 * throw TxnDataException carrying all messages when any are found; the directory scan instead
 * returns a text report and keeps going past files that fail to parse.
 */
package cn.rensaza.console.txn.jsp;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.console.CommonInfo;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * @description: JSP文件分析类
 *
 */
public class JspParser
{
    protected static Logger log = TxnLogger.getLogger(JspParser.class.getName());

    private static final String TLD_FILENAME  = "/WEB-INF/freeze.tld";
    /**
     * Static and filled lazily, so the TLD is parsed once and reused by every later instance.
     */
    private static HashMap tldFile = null;
    /**
     * 构造函数，
     * @throws TxnException
     */
    public JspParser() throws TxnException
    {
        if (tldFile == null)
            tldFile = TldParser.parser(TLD_FILENAME);
    }

    /**
     * 检查JSP文件的有效性
     * @param fileName String:JSP文件名称
     * @throws TxnException TxnError:
     * <OL>
     * <LI>JSP002(JSP文件格式错误)：JSP文件格式错误
     * </OL>
     */
    public void checkJspFile(String fileName) throws TxnException {
        DataBus jsp;
        StringBuffer result = new StringBuffer();

        jsp = XmlParser.parserXmlFile(fileName );

        String s = fileName;
        String c = Config.getInstance().getProjectPath();
        // Reports use a path relative to the project; e.g. project "/srv/app" and file
        // "/srv/app/x.jsp" report as "/x.jsp".
        if (s.startsWith(c))
            s = s.substring(c.length());

        JspData validator = new JspData(jsp);

        validator.validate(result, tldFile, s);
        s = result.toString();
        // An empty buffer means no unknown attributes, so the method returns normally.
        if (s.length() != 0)
        {
            throw new TxnDataException(CommonInfo.JSP_INVALIDATE, s);
        }
    }
    public void checkJspFile(String fileName ,String fileData) throws TxnException {
        DataBus jsp;
        XmlParser xp=new XmlParser();
        StringBuffer result = new StringBuffer();
        // The in-memory text is parsed as html, unlike the file-based overload, which parses the
        // file from disk as XML.
        xp.setFileType("html");
        xp.parser(fileData);
        jsp = xp.getDataBus();

        String s = fileName;
        String c = Config.getInstance().getProjectPath();
        if (s.startsWith(c))
            s = s.substring(c.length());

        JspData validator = new JspData(jsp);

        validator.validate(result, tldFile, s);
        s = result.toString();
        if (s.length() != 0)
        {
            throw new TxnDataException(CommonInfo.JSP_INVALIDATE, s);
        }
    }

    /**
     * 检查所有JSP文件的有效性
     * @return String: 有效性的结果字符串,null为没有JSP文件
     * @throws TxnException
     */
    public String checkJspFile() throws TxnException
    {
        String path = Config.getRootPath();
        if (path == null)
            return null;

        // Backslashes become forward slashes so the "/" suffix handling and ".jsp" checks in
        // getJspFileList work on Windows paths too.
        path = path.replace('\\','/');

        StringArray fileList = new StringArray();
        getJspFileList(fileList, path);

        String[] jspFile = fileList.toArray();

       // Null means no JSP files were found; once files exist the returned text always starts with
       // the header line, even when no problems are found.
       if (jspFile == null || jspFile.length  == 0)
           return null;

       StringBuffer result = new StringBuffer(1024);
       result.append("检查目录：");
       result.append(path);
       result.append(" 下所有JSP文件的有效性：\n");
       DataBus jsp = null;
       for (int ii=0; ii < jspFile.length; ii++)
       {
           try{
               jsp = XmlParser.parserXmlFile(jspFile[ii]);
           }
           catch (TxnException e)
           {
               log.error("解析文件错误",e);
               result.append("解析文件[" + jspFile[ii] + "]时错误\n");
               // A file that fails to parse is noted in the report and skipped, so one bad file
               // does not stop the scan.
               continue;
           }
           JspData validator = new JspData(jsp);
           // Unlike the single-file checks, messages here use the full path without stripping the
           // project prefix.
           validator.validate(result, tldFile, jspFile[ii]);
       }
       return  result.toString();
    }

    /**
     * 读取目录下的所有JSP文件
     * @param fileList StringArray
     * @param path String 目录
     */
    private void getJspFileList(StringArray fileList, String path)
    {
        File fp = new File(path);
        if (!fp.exists())
            return;

        if (fp.isDirectory() )
        {
            // Adds a separator once so child names join into valid paths.
            if (!path.endsWith("/"))
                path = path +"/";
            String[] s = fp.list();
            for (int ii=0; ii < s.length; ii++)
            {
                getJspFileList(fileList, path + s[ii]);
            }
        }
        else
        {
            // The suffix match is case-sensitive, so files ending in ".JSP" are not collected.
            if (path.endsWith(".jsp"))
                fileList.add(path);
        }
    }
}
