/*
 * Base for wizards that build a Struts application from the "jsp-frame" configuration in a
 * TxnContext. JSP files are produced by merging a template with the context. The save methods move
 * any existing file into a per-application backup folder before writing the new one, and tidy JSP
 * and Java text with formatTextFile. processTxnConfig fills each transaction's type and input
 * page, and processPageConfig links pages and buttons to transaction codes; both edit the context
 * records in place. An optional semicolon-delimited module string, set by setRefactorModules,
 * limits which JSP and Struts files are regenerated.
 */
package cn.rensaza.console.txn.wizard;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.Compiler;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.StringUtil;
import cn.rensaza.common.component.xml.XmlDriver;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.console.CommonInfo;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * 生成STRUTS应用的代码
 */ 
public abstract class StrutsModuleWizard implements ModuleWizard {
    private static Logger log = TxnLogger.getLogger(StrutsModuleWizard.class.getName());
    /**
     * Platform line separator written after every output line by formatTextFile.
     */
    protected static String lineEnd = System.getProperty("line.separator");
    public static final String JSP_TEMPLATE_PATH
        = "/WEB-INF/classes/modules/resource/wizard/jsp-template/";
    /**
     * Shared mapping between transaction codes, transaction types and page-name prefixes, used by
     * getTxnType and getPageType.
     */
    private static TxnMapping txnMapping = TxnMapping.getInstance();
    /**
     * Null means every file is generated; otherwise it holds the module names wrapped in
     * semicolons, as built by setRefactorModules.
     */
    protected String refactorModules = null;

    public void setRefactorModules(String modules) {
        if (modules==null || modules.length()==0) {
            this.refactorModules = null;
        } else {
            // Wrapping in semicolons lets isGenerate match whole names only: "a.jsp;b.jsp" becomes
            // ";a.jsp;b.jsp;", so "b.jsp" matches but "a" does not.
            this.refactorModules = ";"+modules+";";
        }
    }
    public boolean isGenerate(String fileName) {
        if (this.refactorModules==null) return true;

        // Searches for the name with a semicolon on each side, so a name that is only part of a
        // listed entry is rejected.
        if (this.refactorModules.indexOf(";"+fileName+";")>=0) return true;
        return false;
    }
    
    /**
     * 根据模版文件来产生一个JSP文件
     * @param context 配置数据
     * @param jspPath JSP文件所在的目录
     * @param fileName 文件名
     * @param template 模版文件的存放路径
     **/
    protected void generateJspFile(TxnContext context, String jspPath, String fileName, String template) throws TxnException {
        // The filter is checked against the bare file name, before the directory is prepended, so
        // the module string must list names without the JSP path.
        if (!isGenerate(fileName)) {
            log.info("不需要生成JSP文件:"+fileName);
            return;
        }
        fileName = jspPath+fileName;
        
        // The template name is resolved under JSP_TEMPLATE_PATH and merged with the whole context
        // to give the page text.
        String jspTemplateName = FileUtil.getFullName(JSP_TEMPLATE_PATH+template);
        TemplateEngine templateEngine = TemplateEngine.getInstance();
            
        String result = templateEngine.merge(context, jspTemplateName);
        saveJspFile(context, fileName, result);
    }
    
    /**
     * 根据交易码来确定交易类型
     * @param txnCode 交易码
     * @return 交易类型
     */
    protected String getTxnType(String txnCode) {
        return txnMapping.getTxnType(txnCode);
    }
    
    /**
     * 根据页面的名称确定交易类型
     * @param pageName 页面名称
     * @return 交易类型
     */
    protected String getPageType(String pageName) {
        // The part before the first '-' selects the type, e.g. "query-user.jsp" looks up "query";
        // a name without '-' gets the fixed value "6".
        int ptr = pageName.indexOf('-');
        if (ptr<0) {
            return "6";
        }
        
        String prefix = pageName.substring(0, ptr);
        return txnMapping.getTxnCode(prefix);
    }
    
    /**
     * 根据指定的PATH，获取对应的交易码
     * @param path 路径
     * @return 交易码
     */
    public static String getTxnCode(String path) {
        // Only Struts action paths under "/txn" carry a transaction code.
        if (path==null || !path.startsWith("/txn")) return null;
        
        // The query string is cut off before the ".do" check, so "/txn1001.do?id=1" becomes
        // "/txn1001.do".
        int ptr = path.indexOf("?");
        if (ptr>0) {
            path = path.substring(0, ptr);
        }
        if (path.endsWith(".do")) {
            // Strips the leading "/txn" and the trailing ".do": "/txn1001.do" yields "1001", and
            // "/txn.do" yields an empty string.
            return path.substring(4, path.length()-3);
        }
        return null;
    }
    
    /**
     *  获取指定页面的配置数据
     *  @param context 配置数据
     *  @param pageName 页面名称
     *  @return 页面的配置数据，如果不存在，那么返回NULL
     */
    protected DataBus getPage(TxnContext context, String pageName) {
        DataBus jspFrame = context.getRecord("jsp-frame");
        Recordset t = null;
        try {
            // Without a "table" recordset there are no pages to search, so null is returned.
            t = jspFrame.getRecordset("table");
        } catch (Exception e) {
            return null;
        }
        
        // Searches every table's "jsp" list and returns the first page whose "page-name" equals
        // pageName exactly.
        for (int ii=0; ii<t.size(); ii++) {
            try {
                DataBus table = t.get(ii);
                Recordset pageList = table.getRecordset("jsp");
                for (int jj=0; jj<pageList.size(); jj++) {
                    DataBus page = pageList.get(jj);
                    String name = page.getValue("page-name");
                    
                    // A null pageName throws here; the catch below skips that table, so the method
                    // ends with null.
                    if (name!=null && pageName.compareTo(name)==0) {
                        return page;
                    }
                }
            } catch (Exception e){
                
            }
        }
        
        return null;
    }
    
    /**
     * 根据Context中Xml的数据，生成对应的数据文件
     * @param fileName 文件名称
     * @param data 要存储的文件的内容
     * @param dtdFile DTD文件
     */
    protected void saveXmlFile(String fileName, String data, String dtdFile) throws TxnException {
        XmlDriver config = new XmlDriver();
        try {
            // The text is parsed against the DTD and written through the driver; if it does not
            // parse, the raw text is saved unchanged so the generated content is kept.
            config.parserString(data, dtdFile);
        } catch (TxnException e) {
            log.warn("格式化数据时错误", e);
            FileUtil.saveFile(fileName, data);
            return;
        }
        config.saveFile(fileName);
    }

    /**
     * 存储一个Java源代码文件
     * @param context 配置数据
     * @param clazzName 完整的类名
     * @param sourceCode 源代码
     */
    protected void saveClazzFile(TxnContext context, String clazzName, String sourceCode) throws TxnException {
        // A null class name, or one the compiler cannot map to a source path, is skipped without
        // writing anything.
        if (clazzName==null) return;
            
        Compiler compiler = Compiler.getInstance();
        String fileName = compiler.getSourceFileName(clazzName);
        if (fileName==null) return;
        
        // The existing source is moved to the backup folder under the name "<class>.java" before
        // the new text is written.
        backupFile(context, fileName, clazzName+".java");
        
        try {
            // If formatting fails, the unformatted source is saved instead.
            sourceCode = formatTextFile(sourceCode);
        } catch (Exception e) {
            log.warn("格式化文件错误", e);
        }
        log.info("生成JAVA文件 fileName="+fileName);
        FileUtil.saveFile(fileName, sourceCode);
    }
        
    /**
     * 保存JSP文件，并且进行格式化
     * @param context Context环境
     * @param fileName 对应的JSP名称
     * @param data 数据的内容
     */
    protected void saveJspFile(TxnContext context, String fileName, String data) throws TxnException {
        if (fileName==null) return;

        // A leading slash is dropped so the name is resolved relative to the project path.
        if (fileName.startsWith("/")) {
           fileName = fileName.substring(1);
        }

        String projPath = Config.getInstance().getProjectPath();
        String fullName = projPath+fileName;
        
        log.info("创建JSP文件 ==> "+fullName);
        
        try {
            data = formatTextFile(data);
        } catch (Exception e) {
            log.warn("格式化文件错误", e);
        }
        // The backup name is the relative path with '/' turned into '.', e.g.
        // "user/query-user.jsp" is backed up as "user.query-user.jsp".
        backupFile(context, fullName, fileName.replace('/', '.'));
        FileUtil.saveFile(fullName, data);
    }
    
    /**
     * 保存Struts应用的XML文件
     * @param context Context环境
     * @param fileName 文件的名字
     * @param data XML文件的内容
     */
    protected void saveStrutsFile(TxnContext context, String fileName, String data) throws TxnException {
        if (fileName==null) {
            log.warn("没有指定STRUTS文件的名称");
            return;
        }
        // The filter is checked before ".xml" is appended, so the module string must list the name
        // in the form passed in.
        if (!isGenerate(fileName)) {
            log.info("不需要生成STRUTS文件:"+fileName);
            return;
        }

        if (!fileName.endsWith(".xml")) {
            fileName += ".xml";
        }
        
        // E.g. "user" is written as "user.xml" in the Struts folder, and any old copy is backed up
        // as "struts.user.xml".
        String fullName = CommonInfo.getStrutsPath()+fileName;
        backupFile(context, fullName, "struts."+fileName);
        saveXmlFile(fullName, data, "/cn/rensaza/common/resource/rensaza-struts.dtd");
    }
    
    /**
     * 备份旧文件
     * @param context Context环境
     * @param oldName 文件名
     * @param fileName 备份后的文件名
     */
    protected void backupFile(TxnContext context, String oldName, String fileName) {
        File oldFile = new File(oldName);
        // Only an existing file is backed up; a new file needs no backup.
        if (!oldFile.exists()) return;
        
        // Backups go to "<temp>/wizard/<app-name>/", with app-name taken from the "struts" record
        // of "jsp-frame".
        String backupPath = Config.getTempPath()+"wizard/";
        try {
            DataBus jspFrame = context.getRecord("jsp-frame");
            DataBus struts = jspFrame.getRecord("struts");
            String appName = struts.getValue("app-name");
    
            new File(backupPath).mkdir();
            backupPath = backupPath+appName+"/";
            new File(backupPath).mkdir();
        } catch (Exception e) {
            // If the application name cannot be read, the file is not backed up, and the caller
            // still overwrites it afterwards.
            log.error("生成备份目录时错误");
            return;
        }
        
        String newName = backupPath+fileName;
        try {
            File newFile = new File(newName);
            // Any earlier backup with the same name is deleted first, so only the latest backup is
            // kept.
            newFile.delete();
            // The old file is moved, not copied, so the original path stays empty until the caller
            // writes the new content.
            oldFile.renameTo(newFile);
            log.info("备份文件["+oldName+"] ==> ["+newName+"]");
        } catch (Exception e) {
            log.info("备份文件["+newName+"]错误", e);
        }
    }
    
    /**
     * 规整一个文本文件的内容
     * @param data 原文件的内容
     * @return 整理后的文件内容
     */
    protected String formatTextFile(String data) throws IOException {
        // Each line is right-trimmed; runs of blank lines shrink to one; and lines ending in '\'
        // are joined to the next line with one space.
        LineNumberReader reader = new LineNumberReader(new StringReader(data));
        StringWriter writer = new StringWriter();
        
        String line;
        // Set after a blank line is written, so further blank lines in a row are dropped; it
        // starts false, so one leading blank line is kept.
        boolean spaceLine = false;
        // Set while a joined statement is still open and its line end has not been written yet.
        boolean continueFlag = false;
        while ((line=reader.readLine())!=null) {
            String trimmed = StringUtil.rtrim(line);
            
            
            if (trimmed.length()==0) {
                // 对于空行，则把连续的空行只保留一个
                continueFlag = false;
                if (!spaceLine) {
                    // The original line is written, not the trimmed one, so a kept blank line
                    // keeps any whitespace it had.
                    writer.write(line);
                    writer.write(lineEnd);
                    spaceLine = true;
                }
                continue;
            }
            // 对于续行的语句，去掉续行符，并添加到上一语句的末尾
            if (trimmed.endsWith("\\")) {
                // E.g. "a \" then "   b" gives "a" here, then " b" on the next line, so the output
                // is "a b".
                trimmed = trimmed.substring(0, trimmed.length()-1);
                if (continueFlag) {
                    writer.write(" ");
			        // Follow-on parts are fully trimmed and separated by one space.
			        writer.write(trimmed.trim());
                } else {
                    writer.write(StringUtil.rtrim(trimmed));
                    continueFlag = true;
                }
                spaceLine = false;
                continue;
            }
            
            // 对于不是续行语句，则单独成为一行
            if (continueFlag) {
                // 如果是续行的最后一行
                writer.write(" ");
                // The last part of a joined statement is trimmed, appended after a space, and
                // closed with a line end.
                writer.write(trimmed.trim());
                continueFlag = false;
            } else {
                writer.write(trimmed);
            }
            writer.write(lineEnd);
            spaceLine = false;
        }
        
        // Every line written ends with lineEnd, except text still open from a trailing '\' line.
        return writer.toString();
    }
    
    /**
     * Sets a default service class when none is given, then for each table sorts its transactions
     * by code, stores each one's type and fills any missing input page.
     */
    protected void processTxnConfig(TxnContext context) throws TxnException {
        DataBus inputData = context.getRecord("input-node");
        String txnClassName = inputData.getValue("class-name");
        if (txnClassName==null || txnClassName.length()==0) {
            inputData.setValue("class-name", "cn.rensaza.common.txn.DaoService");
        }
        
        DataBus jspFrame = context.getRecord("jsp-frame");
        Recordset t = jspFrame.getRecordset("table");
        for (int ii=0; ii<t.size(); ii++) {
            DataBus table = t.get(ii);
            Recordset txnList = table.getRecordset("txn");
            // The sort reorders the recordset inside the context, so later passes see transactions
            // in code order.
            txnList.sort("txn-code");
            Recordset pageList = table.getRecordset("jsp");
            
            for (int jj=0; jj<txnList.size(); jj++) {
                DataBus txn = txnList.get(jj);
                String txnCode = txn.getValue("txn-code");
                String txnType = getTxnType(txnCode);
                txn.setValue("txn-type", txnType);
                
                String inputPage = txn.getValue("input");
                if (inputPage==null || inputPage.length()==0) {
                    try {
                        // Any failure, including a null transaction type, leaves the placeholder
                        // "unknow.jsp" as the input page.
                        inputPage = getInputPage(context, txnCode, txnType, pageList);
                        txn.setValue("input", inputPage);
                    } catch (Exception e) {
                        txn.setValue("input", "unknow.jsp");
                    }
                }
            }
        } 
    }
    
    /**
     * First looks for a page that has a submit-like button whose action path carries this
     * transaction code. Otherwise it picks the first page whose name starts with a prefix chosen
     * by the transaction type, and if none matches, it builds a name from that prefix and the
     * application name.
     */
    protected String getInputPage(TxnContext context, String txnCode
            , String txnType, Recordset pageList) throws TxnException {
        
        // 按照页面上的按钮，来确定交易的输入页面
        for (int ii=0; ii<pageList.size(); ii++) {
            DataBus page = pageList.get(ii);
            
            // A page without a readable button list is skipped instead of stopping the search.
            try {
                Recordset buttonList = page.getRecordset("button");
                for (int jj=0; jj<buttonList.size(); jj++) {
                    DataBus button = buttonList.get(jj);
                    String funcName = button.getValue("func-name");
                    if (funcName==null) continue;
                    
                    // Only submit*, saveRecord and saveAndContinue buttons count, since those are
                    // the buttons that send a transaction from their page.
                    if (funcName.startsWith("submit")
                            || funcName.compareTo("saveRecord")==0
                            || funcName.compareTo("saveAndContinue")==0) {
                        String path = button.getValue("path");
                        String pathCode = getTxnCode(path);
                        if (pathCode!=null && pathCode.compareTo(txnCode)==0) {
                            return page.getValue("page-name");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        
        String prefix = null;
        // A null txnType throws here; processTxnConfig catches this and stores "unknow.jsp".
        if (txnType.compareTo("rowset")==0) {
            prefix = "query-";
        } else if (txnType.compareTo("insert")==0) {
            prefix = "insert-";
        } else if (txnType.compareTo("update")==0) {
            prefix = "update-";
        } else if (txnType.compareTo("select")==0) {
            prefix = "query-";
        } else if (txnType.compareTo("delete")==0) {
            prefix = "query-";
        } else if (txnType.compareTo("historylog")==0) {
            prefix = "historylog-";
        } else if (txnType.compareTo("view")==0) {
            prefix = "view-";
        } else if (txnType.compareTo("listall")==0) {
            prefix = "catalog-";
        } else if (txnType.compareTo("movenode")==0) {
            prefix = "catalog-";
        } else if (txnType.compareTo("status")==0) {
            prefix = "status-";
        } else {
            prefix = "query-";
        }
        
        for (int ii=0; ii<pageList.size(); ii++) {
            DataBus page = pageList.get(ii);
            String pageName = page.getValue("page-name");
            if (pageName==null) continue;
    
            if (pageName.startsWith(prefix)) {
                return pageName;
            }
        }
        DataBus inputData = context.getRecord("input-data");
        String appName = inputData.getValue("app-name");
        // E.g. type "insert" with no button match, no "insert-" page and app-name "user" gives
        // "insert-user.jsp".
        return prefix+appName+".jsp";
    }
    
    /**
     * Runs two passes over every table. The first gives each page a transaction code, and the
     * second copies codes onto the buttons. The second pass reads the codes the first one set when
     * a button points at a page, so the order of the passes matters.
     */
    protected void processPageConfig(TxnContext context) throws TxnException {
        DataBus jspFrame = context.getRecord("jsp-frame");
        Recordset t = jspFrame.getRecordset("table");

        // 为所有页面确定一个主要的交易，如果没有对应的主要交易，那么则自动确定一个
        for (int ii=0; ii<t.size(); ii++) {
            DataBus table = t.get(ii);
            Recordset txnList = table.getRecordset("txn");
            Recordset pageList = table.getRecordset("jsp");
            
            for (int jj=0; jj<pageList.size(); jj++) {
                DataBus page = pageList.get(jj);
                // 为页面自动确定一个主要的TXN
                String txnCode = page.getValue("txn-code");
                // A code already set on the page is kept.
                if (txnCode==null || txnCode.length()==0) {
                    Recordset buttonList = page.getRecordset("button");
                    for (int kk=0; kk<buttonList.size(); kk++) {
                        DataBus button = buttonList.get(kk);
                        String funcName = button.getValue("func-name");
                        if (funcName==null) continue;
        
                        if (funcName.startsWith("submit")
                                || funcName.compareTo("saveRecord")==0
                                || funcName.compareTo("saveAndContinue")==0) {
                            // The first submit-like button with a usable "/txn...do" path decides;
                            // a button whose path yields nothing lets the loop try the next one.
                            txnCode = getTxnCode(button.getValue("path"));
                            if (txnCode==null || txnCode.length()==0) continue;
                            break;
                        }
                    }

                    if (txnCode==null || txnCode.length()==0) {
                        // 如果有没有发现某个按钮的交易码，那么就依据页面的名字来确定
                        String pageName = page.getValue("page-name");
                        // This may return "UNKNOW", which is stored on the page and later ignored
                        // by the button pass.
                        txnCode = getPageTxnCode(context, pageName, txnList);
                    }
                    page.setValue("txn-code", txnCode);
                }
            }
        }

        // 为每一按钮去找对应的TXN-CODE，
        for (int ii=0; ii<t.size(); ii++) {
            DataBus table = t.get(ii);
            Recordset pageList = table.getRecordset("jsp");

            for (int jj=0; jj<pageList.size(); jj++) {
                DataBus page = pageList.get(jj);
                Recordset buttonList = page.getRecordset("button");
                for (int kk=0; kk<buttonList.size(); kk++) {
                    DataBus button = buttonList.get(kk);
                    String funcName = button.getValue("func-name");
                    if (funcName==null) continue;

                    // Submit, save and go buttons are skipped in this pass.
                    if (funcName.startsWith("submit")
                            || funcName.startsWith("save")
                            || funcName.startsWith("go")) continue;
                    
                    String path = button.getValue("path");
                    String txnCode = getTxnCode(path);
                    
                    // A path that is not a transaction path is taken as a page name, and that
                    // page's code is used, e.g. a button pointing at "query-user.jsp" gets that
                    // page's code.
                    if (txnCode==null) {
                        DataBus p = getPage(context, path);
                        if (p!=null) {
                            txnCode = p.getValue("txn-code");
                        }
                    }
                    // Buttons with no code, or only the "UNKNOW" placeholder, are left as they
                    // are.
                    if (txnCode==null || txnCode.compareTo("UNKNOW")==0) continue;
                    button.setValue("txn-code", txnCode);
                }
            }
        }  
    }
    
    protected String getPageTxnCode(TxnContext context, String pageName, Recordset txnList) throws TxnException {
        // The value comes from the page-name prefix, e.g. "query-user.jsp" maps "query", and a
        // name without '-' gives "6", so "main.jsp" would match a code such as "1006".
        String txnType = getPageType(pageName);
        for (int ii=0; ii<txnList.size(); ii++) {
            DataBus txn = txnList.get(ii);
            String txnCode = txn.getValue("txn-code");
            
            // Returns the first transaction in list order whose code ends with that value.
            if (txnCode.endsWith(txnType)) {
                return txnCode;
            }
        }
        
        return "UNKNOW";
    }
}
