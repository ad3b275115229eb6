/*
 * Writes DAO design documents to files using DaoClass2Html. The two-argument createDocument saves
 * one table as a full page with headFlag on. The one-argument form wraps its own page head and
 * tail around fragments for every DAO XML file in the project and every DAO file listed by
 * ModuleConfig, then saves the whole page.
 */
package cn.rensaza.console.doc.project.dao;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;

import java.util.ArrayList;

/**
 * DaoClass2Htmls.java
 * <p>Summary     : 实体类文档生成器，生成并保存文档文件</p>
 **/
public class DaoClass2Htmls
{
  public DaoClass2Htmls() {
  }

  /**
   * 生成指定表的文档并保存
   * @param htmlFile 文档文件
   * @param tableName 表名
   */
  public void createDocument(String htmlFile, String tableName) throws TxnException {
    DaoClass2Html doc = new DaoClass2Html();
    doc.setHeadFlag(true);

    String content = doc.getDocument(tableName);

    // 保存文档
    FileUtil.saveFile(htmlFile, content);
  }

  /**
   * 生成工程中所有表的文档并保存
   * @param htmlFile 文档文件
   */
  public void createDocument(String htmlFile) throws TxnException {
    String projPath = Config.getInstance().getProjectPath();
    if(projPath == null)
    {
      // Without a project path nothing is generated and no file is written.
      return;
    }

    // 定义DaoClass2Html对象
    DaoClass2Html doc = new DaoClass2Html();
    // One buffer collects the page head, every table fragment and the tail; the single
    // DaoClass2Html is reused, each getDocument call replacing its table.
    StringBuffer result = new StringBuffer();

    this.prepareFileHead(result);

    // 构建DAO路径
    String daoPath = new StringBuffer().append(projPath).append("/WEB-INF/classes/config/dao/").toString();

    // 读取DAO文件
    String[] fileList = FileUtil.getFileList(daoPath, "xml");
    String content = null;
    if(fileList != null)
    {
      for(int ii = 0; ii < fileList.length; ii++)
      {
        // Each listed entry is passed as the table name; tables with no functions add an empty
        // string, so they simply drop out of the page.
        content = doc.getDocument(fileList[ii]);
        result.append(content);
      }
    }

    // 读取组件DAO
    ArrayList moduleFileList = ModuleConfig.getInstance().getDaoList();
    if(moduleFileList != null)
    {
      for(int ii = 0; ii < moduleFileList.size(); ii++)
      {
        ModuleDataFile file = (ModuleDataFile)moduleFileList.get(ii);
        content = doc.getDocument(file.getFileName());
        result.append(content);
      }
    }

    this.prepareFileTail(result);

    // 保存文档
    FileUtil.saveFile(htmlFile, result.toString());
  }


  /**
   * 文档的头部
   */
  protected void prepareFileHead(StringBuffer result)
  {
    result.append("<html>\n");
    result.append("<head>\n");
    result.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");

    result.append("<title>实体类的设计文档</title>\n");

    result.append("</head>\n");

    result.append("<body>\n");
  }

  /**
   * 文档的尾部
   */
  protected void prepareFileTail(StringBuffer result)
  {
    result.append("</body>\n");
    result.append("</html>\n");
  }
}
