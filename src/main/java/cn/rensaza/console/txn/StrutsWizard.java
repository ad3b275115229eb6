/*
 * Builds module source code from "jsp frame" XML descriptions and serves the wizard pages around
 * that process. listFrameModel scans the template directory, copies the first `<model .../>` tag
 * of each file into one in-memory XML document, and adds one "model" record per tag found.
 * newModuleFromModel merges a chosen template into a new frame file, while reGenerateModule and
 * refactorModule load an existing one. All three parse the frame against the DTD and pass it to
 * generateModule, which stores it in the context as "jsp-frame" and hands control to a
 * ModuleWizard. The remaining methods list a frame's tables and regenerable files, refuse to
 * overwrite an existing struts file, and offer an empty JSP as a download.
 */
package cn.rensaza.console.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.classloader.TxnClassFactory;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.template.TemplateEngine;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.xml.XmlParser;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.console.CommonInfo;
import cn.rensaza.console.txn.wizard.ModuleWizard;
import cn.rensaza.console.txn.wizard.StrutsModuleWizard;

import java.io.File;

public class StrutsWizard extends TxnService {
    /**
     * Used by the three generation paths; viewModelFile and listRefactorFile parse frame files
     * without this DTD.
     */
    public static final String DTD_RENSAZA_JSP_FRAME = "/modules/resource/rensaza-jsp-frame.dtd";

    /**
     * Nothing to prepare here; each public method reads its own input record.
     */
    @Override
    protected void prepare(TxnContext context) throws TxnException {
    }

    /**
     * 功能框架模板的路径
     */
    private static final String JSP_FRAME_MODEL_PATH = "/WEB-INF/classes/modules/resource/wizard/jsp-frame-template/";

    /**
     * 列出功能框架模板<br>
     * 将xml文件添加到/resource/wizard/jsp-frame-template目录下，就可以将模板添加到框架当中
     * @param context
     * @throws TxnException
     */
    public void listFrameModel(TxnContext context) throws TxnException {
        // The root path is prefixed only when reading files; the directory listing below is given
        // the relative path.
        String rootPath=Config.getRootPath();

        String pathName = JSP_FRAME_MODEL_PATH;
        // A null listing ends the method without adding any "model" records.
        String[] fileList = FileUtil.getFileList(pathName, "xml");
        if (fileList == null) {
            return;
        }

        // All `<model>` tags are joined into one document, so a single parse yields every template
        // as a record of the "model" recordset.
        final StringBuffer models = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?><resource>\n");

        for (int i=0;i<fileList.length;i++) {
            String fileName = pathName+fileList[i];
            if (rootPath!=null) {
                fileName = rootPath+fileName;
            }
            String fileData = FileUtil.readFile(fileName);
            // The substring runs from "<model" up to but not including the first following "/>".
            // The file name is then appended as an attribute and the tag is closed again. For
            // example, `<model name="a" page="p"/>` in x.xml becomes `<model name="a" page="p"
            // file-name="x.xml"/>`. Files where either marker is not found contribute nothing.
            int start=fileData.indexOf("<model");
            if (start>0) {
                int end = fileData.indexOf("/>",start);
                if (end>0) {
                    fileData = fileData.substring(start, end);
                    models.append(fileData);
                    models.append(" file-name=\"");
                    models.append(fileList[i]);
                    models.append("\"/>\n");
                }
            }
        }
        models.append("</resource>");

        try {
        XmlParser parser = new XmlParser();
        parser.parser(models.toString());

        DataBus info = parser.getDataBus();
        Recordset modelList = info.getRecordset("model");
        for (int ii=0; ii<modelList.size(); ii++) {
            // Missing attributes become empty strings, so every output record carries all four
            // fields; file-name is always present because it was appended above.
            String modelName = modelList.get(ii).getValue("name");
            if (modelName == null) {
                modelName = "";
            }

            String manPage = modelList.get(ii).getValue("page");
            if (manPage == null) {
                manPage = "";
            }

            String demoImage = modelList.get(ii).getValue("demo-image");
            if (demoImage == null) {
                demoImage = "";
            }

            String fileName = modelList.get(ii).getValue("file-name");

            DataBus model = new DataBus();
            model.setValue("file-name", fileName);
            model.setValue("model-name", modelName);
            model.setValue("man-page", manPage);
            model.setValue("demo-image", demoImage);
            context.addRecord("model", model);
        }
        } catch (TxnDataException e) {
            // Adds a context message and rethrows the same exception.
            e.addMessage("解析模板文件时错误");
            throw e;
        } 
    
    }

    /**
     * 由模板生成新的功能框架
     * @param context
     * @throws TxnException
     */
    public void newModuleFromModel(TxnContext context) throws TxnException {
        DataBus inputData = context.getRecord(inputNode);

        String modelFile = inputData.getValue("template-file-name");
        // The template name from the request is resolved under the template directory and then
        // checked against that directory before it is merged.
        String fileName = FileUtil.getFullName(JSP_FRAME_MODEL_PATH+modelFile);
        CommonInfo.checkFilePath(JSP_FRAME_MODEL_PATH, fileName);

        TemplateEngine engine = TemplateEngine.getInstance();
        // The whole transaction context is the data for the template, so any value in the request
        // can appear in the generated frame.
        String result = engine.merge(context, fileName);

        String appName = inputData.getValue("app-name");

        // The target frame file is named from app-name, and any existing file at that path is
        // overwritten by saveFile.
        fileName = CommonInfo.getFrameFile(appName);
        // 功能框架文件必须在功能框架文件的目录之内
        CommonInfo.checkFilePath(new File(CommonInfo.getFrameFile("")).getParent(), fileName);

        FileUtil.saveFile(fileName, result);
        // The frame is read back from disk with the DTD, so a freshly generated frame goes through
        // the same parse as an existing one.
        DataBus jspFrame = XmlParser.parserXmlFile(fileName, DTD_RENSAZA_JSP_FRAME);
        if (jspFrame == null) {
            throw new TxnDataException(CommonInfo.JSP_FRAME_NO_EXIST, "功能框架文件不存在");
        }
        // A null refactor list means the wizard generates the full module.
        generateModule(context, jspFrame, null);
    }

    /**
     * 根据功能框架文件，重新生成模块的代码
     * @param context
     * @throws TxnException
     */
    public void reGenerateModule(TxnContext context) throws TxnException {
        final DataBus inputData = context.getRecord(inputNode);

        String fileName = inputData.getValue("filename");
        // Filenames for regeneration are relative to the project path, not the web root.
        String projPath = Config.getInstance().getProjectPath();
        if (projPath!=null) {
            fileName = projPath+fileName;
        }
        CommonInfo.checkFilePath(projPath, fileName);

        DataBus jspFrame = XmlParser.parserXmlFile(fileName, DTD_RENSAZA_JSP_FRAME);
        if (jspFrame == null) {
            throw new TxnDataException(CommonInfo.JSP_FRAME_NO_EXIST, "功能框架文件不存在");
        }
        generateModule(context, jspFrame, null);
        // Exposes the frame's tables so the result page can show them after generation.
        context.setValue("table", jspFrame.getRecordset("table"));
    }

    public void refactorModule(TxnContext context) throws TxnException {
        final DataBus inputData = context.getRecord(inputNode);

        String modelFile = inputData.getValue("filename");
        String fileName = FileUtil.getFullName(modelFile);

        String modules = inputData.getValue("refactor-files");

        // With no modules selected, the method returns before any path check or parse, and nothing
        // is generated.
        if (modules==null||modules.length()==0) {
            return;
        }
        CommonInfo.checkFilePath(Config.getRootPath(), fileName);

        DataBus jspFrame = XmlParser.parserXmlFile(fileName, DTD_RENSAZA_JSP_FRAME);
        if (jspFrame == null) {
            throw new TxnDataException(CommonInfo.JSP_FRAME_NO_EXIST, "功能框架文件不存在");
        }
        generateModule(context, jspFrame, modules);
    }

    private void generateModule(TxnContext context, DataBus jspFrame, String refactorModules) throws TxnException {
        // The wizard reads the frame from the context under "jsp-frame", so this must be set
        // before generateSourceCode.
        context.setValue("jsp-frame", jspFrame);

        final DataBus m = jspFrame.getRecord("model");
        String wizardClass = m.getValue("wizard-class");
        if (wizardClass==null) {
            // Frames without a wizard-class attribute use the table wizard.
            wizardClass="cn.rensaza.console.txn.wizard.TableModuleWizard";
        }
        // The named class must implement ModuleWizard, or the cast throws ClassCastException.
        ModuleWizard wizard = (ModuleWizard) TxnClassFactory.getInstance().getObject(this, wizardClass);
        // Only a non-empty list restricts generation; otherwise the wizard's own default applies.
        if (refactorModules!=null&&refactorModules.length()!=0) {
            wizard.setRefactorModules(refactorModules);
        }
        wizard.generateSourceCode(context);
    }

    /**
     * 检查交易配置文件是否已经存在
     */
    protected void checkStrutsFileExist(TxnContext context) throws TxnException {
        DataBus inputData = context.getRecord(inputNode);
        String fileName = inputData.getString("filename");
        // Maps the entered name to its struts configuration path before the existence test.
        fileName = CommonInfo.getStrutsFile(fileName);

        File file = new File(fileName);
        // An existing file is logged and rejected, so a new configuration never overwrites an old
        // one.
        if (file.exists()) {
            log.error("文件["+fileName+"]已经存在");
            throw new TxnErrorException("FILE10:文件已经存在", "文件[" + fileName+"]已经存在");
        }
    }

    /**
     * 列出指定模板文件中的表
     */
    public void viewModelFile(TxnContext context) throws TxnException {
        DataBus inputData = context.getRecord(inputNode);
        String fileName = inputData.getString("filename");
        String rootPath=Config.getRootPath();
        // An empty root path is treated like null, and the filename is then used as given.
        if (rootPath!=null&&rootPath.length()!=0) {
            fileName = rootPath+fileName;
        }
        CommonInfo.checkFilePath(rootPath, fileName);
        DataBus data = XmlParser.parserXmlFile(fileName);
        if (data == null) {
            throw new TxnDataException(CommonInfo.JSP_FRAME_NO_EXIST, "功能框架文件不存在");
        }
        context.setValue("table", data.getRecordset("table"));
    }

    public void listRefactorFile(TxnContext context) throws TxnException {
        final DataBus inputData = context.getRecord(inputNode);

        String fileName = inputData.getString("filename");
        String rootPath=Config.getRootPath();
        if (rootPath!=null&&rootPath.length()!=0) {
            fileName = rootPath+fileName;
        }
        CommonInfo.checkFilePath(rootPath, fileName);
        DataBus data = XmlParser.parserXmlFile(fileName);
        if (data == null) {
            throw new TxnDataException(CommonInfo.JSP_FRAME_NO_EXIST, "功能框架文件不存在");
        }
        // Four header rows come first, one per category; their "filename" holds the category key
        // and they carry no "type" field.
        final Recordset fileList = new Recordset();
        addRefactorFile(fileList, "struts", "交易配置文件");
        addRefactorFile(fileList, "txn", "业务类");
        addRefactorFile(fileList, "vo", "VO对象");
        addRefactorFile(fileList, "jsp", "JSP页面");

        DataBus struts = data.getRecord("struts");
        String name = struts.getValue("name");
        String template = struts.getValue("template");
        String description = struts.getValue("description");
        // The struts entry is listed only when the frame names both a template and a struts name.
        addRefactorFile(fileList, template, "struts", name, description);

        Recordset tables = data.getRecordset("table");
        for (int ii = 0; ii < tables.size(); ii++) {
            DataBus table = tables.get(ii);
            template = table.getValue("template");
            String clazzName = table.getValue("class-name");
            description = table.getValue("description");
            addRefactorFile(fileList, template, "txn", clazzName, description);
            // Tables without a vo or jsp list, or whose lists fail to read, are skipped silently,
            // and the loop moves on to the next table.
            try {
                Recordset voList = table.getRecordset("vo");
                for (int jj=0;jj<voList.size(); jj++) {
                    DataBus vo = voList.get(jj);
                    template = vo.getValue("template");
                    clazzName = vo.getValue("clazz-name");
                    description = vo.getValue("description");
                    addRefactorFile(fileList, template, "vo", clazzName, description);
                }
            } catch (Exception e) {
            }

            try {
                Recordset jspList = table.getRecordset("jsp");
                for (int jj=0;jj<jspList.size(); jj++) {
                    DataBus jsp = jspList.get(jj);
                    template = jsp.getValue("template");
                    String jspName = jsp.getValue("page-name");
                    description = jsp.getValue("description");
                    addRefactorFile(fileList, template, "jsp", jspName, description);
                }
            } catch (Exception e) {
            }
        }

        // The list goes to the output node in order: headers, then the struts entry, then each
        // table's class, VOs and JSPs.
        context.setValue(outputNode, fileList);
        
    }

    private void addRefactorFile(Recordset fileList, String fileType, String description) {
        DataBus fileInfo = new DataBus();
        fileInfo.setValue("filename", fileType);
        fileInfo.setValue("description", description);
        fileList.add(fileInfo);
    }

    /**
     * Items without a template or a name are left out, so only entries the wizard can regenerate
     * from a template are offered.
     */
    private void addRefactorFile(Recordset fileList, String template, String fileType, String fileName, String description) {
        if (template==null||template.length()==0) {
            return;
        }
        if (fileName==null||fileName.length()==0) {
            return;
        }
        DataBus fileInfo = new DataBus();
        fileInfo.setValue("type", fileType);
        fileInfo.setValue("filename", fileName);
        fileInfo.setValue("description", description);
        fileList.add(fileInfo);
    }
    
    public void createEmptyJspFile(TxnContext context) throws TxnException {
        // Reads the "input-data" record by name instead of inputNode.
        final DataBus data = context.getRecord("input-data");
        String txnCode = data.getValue("txn-code");
        if (txnCode==null) {
            throw new TxnDataException(CommonInfo.ACTION_NO_EXIST, "没有输入交易码");
        }

        final ActionDefine action = StrutsConfig.getInstance().getActionDefine(txnCode);
        if (action==null) {
            throw new TxnDataException(CommonInfo.ACTION_NO_EXIST, "没有找到交易码"+"["+txnCode+"]的配置信息");
        }
        String title = data.getValue("title");
        // A blank title falls back to the action's description and is written back into the input
        // record, so the template merge sees it.
        if (title==null||title.length()==0) {
            data.setValue("title", action.getDescription());
        }

        String template="other/empty-file.jsp";
        // Records which template is used, in the context that the merge below reads.
        context.setValue("template-file", template);
        String jspTemplateName=FileUtil.getFullName(StrutsModuleWizard.JSP_TEMPLATE_PATH+template);

        TemplateEngine engine = TemplateEngine.getInstance();
        String result = engine.merge(context, jspTemplateName);

        // The merged text is stored in the context, and the download entry refers to it as
        // "@source-code" and sends it as empty-jsp.html with type text/html.
        context.setValue("source-code", result);

        VoCtrl ctrl = context.getConttrolData();
        ctrl.addDownloadFile("empty-jsp.html", "@source-code", "text/html");
    }
}
