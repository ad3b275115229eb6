/*
 * Builds an HTML fragment describing one transaction configuration file. Either getDocument
 * overload parses the file into the shared txnConfig field, from a resource stream or from a
 * module's in-memory bytes, and then calls prepareHead, prepareDescription and prepareAction in
 * that order, all of which read txnConfig. The output has a heading with menu name and file name,
 * the menu path, a description paragraph and a table with one row per action listing its steps. No
 * html or body tags are written.
 */
package cn.rensaza.console.doc.project.func;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.proxy.config.StepDefine;
import cn.rensaza.common.web.config.ActionDefine;
import cn.rensaza.common.web.config.StrutsConfigFile;
import cn.rensaza.common.web.config.StrutsFileInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Func2Html.java
 * <p>Summary     : 业务类文档生成器</p>
 **/
public class Func2Html {
  protected static Logger log = TxnLogger.getLogger(Func2Html.class.getName());

  /**
   * Replaced by each getDocument call; the prepare methods read it, so they must run after
   * parsing.
   */
  protected StrutsConfigFile txnConfig = null; /** 对应交易配置文件 **/

  /**
   * 构造函数
   */
  public Func2Html() {

  }

  /**
   * 获得指定交易类的文档
   * @param fileName 配置文件名
   * @return 文档
   */
  public String getDocument(String fileName) throws TxnException {
    // 报告信息
    log.info("生成业务类的文档：" + fileName);

    // 读取交易的配置信息
    InputStream is = FileUtil.getResourceAsStream(fileName);
    try {
      // The stream is closed in finally, so it is released even when parsing throws; a
      // resource-based file is parsed with a load time of 0.
      this.txnConfig = new StrutsConfigFile(fileName, 0L, is);
    }
    finally {
      FileUtil.closeInputStream(is);
    }

    // 准备缓冲器
    StringBuffer result = new StringBuffer();

    this.prepareHead(result);

    this.prepareDescription(result);

    this.prepareAction(result);

    return result.toString();
  }

  /**
   * 获得指定交易类的文档
   * @param file 组件中的配置文件
   * @return 文档
   */
  public String getDocument(ModuleDataFile file) throws TxnException {
    // 报告信息
    log.info("生成业务类的文档：" + file.getFileName());

    // 读取交易的配置信息
    ByteArrayInputStream in = new ByteArrayInputStream(file.getData());

    try {
      // Parses the same way as the name-based overload, but from the bytes held in the module file
      // and with that file's own load time.
      this.txnConfig = new StrutsConfigFile(file.getFileName(), file.getLoadTime(), in);
    }
    finally {
      FileUtil.closeInputStream(in);
    }

    // 准备缓冲器
    StringBuffer result = new StringBuffer();

    this.prepareHead(result);

    this.prepareDescription(result);

    this.prepareAction(result);

    return result.toString();
  }

  /**
   * 文档的头部
   * @param result
   */
  protected void prepareHead(StringBuffer result) {
    // 功能名称和菜单路径
    StrutsFileInfo info = txnConfig.getFileInfo();
    // The heading shows the menu name followed by the file name in full-width brackets.
    result.append("<h2>");
    result.append(info.getMenuName());
    result.append("（");
    result.append(info.getFileName());
    result.append("）</h2>\n");
    result.append("<p>菜单路径：");
    result.append(info.getMenuPath());
    result.append("</p>\n");
  }

  /**
   * 文档的描述部分
   * @param result
   */
  protected void prepareDescription(StringBuffer result) {
    // 功能描述
    result.append("<p>");
    result.append(txnConfig.getFileInfo().getMenuDescription());
    result.append("</p>\n");
  }

  /**
   * 文档的处理器部分
   * @param result
   */
  protected void prepareAction(StringBuffer result) {
    // 交易列表的表头
    result.append("<table border='1' width='100%' cellpadding='0' cellspacing='0' " +
        "style='border-collapse:collapse;font-family: 宋体; font-size:10.5pt'>\n");
    result.append("<tr bgcolor=#FFFFCC>\n");
    result.append("<td width='10%'>交易码</td>\n");
    result.append("<td width='25%'>描述</td>\n");
    result.append("<td width='20%'>输入页面</td>\n");
    result.append("<td width='45%'>处理步骤</td>\n");
    result.append("</tr>\n");

    // 每个交易一行
    List actionList = txnConfig.getActionList();
    for (int ii = 0; ii < actionList.size(); ii++) {
      ActionDefine action = (ActionDefine) actionList.get(ii);
      result.append("<tr>\n");
      result.append("<td>");
      result.append(action.getTxnCode());
      result.append("</td>\n");
      result.append("<td>");
      result.append(action.getDescription());
      result.append("</td>\n");
      result.append("<td>");
      result.append(action.getInputPage());
      result.append("</td>\n");

      // 交易的处理步骤
      result.append("<td>");
      StepDefine[] stepList = action.getStepList();
      // Each step becomes index、description：bean.function and a line break, so index 1,
      // description 查询, bean userBean and function query give "1、查询：userBean.query<br>".
      for (int jj = 0; jj < stepList.length; jj++) {
        result.append(stepList[jj].getIndex());
        result.append("、");
        result.append(stepList[jj].getDescription());
        result.append("：");
        result.append(stepList[jj].getBeanName());
        result.append(".");
        result.append(stepList[jj].getFuncName());
        result.append("<br>\n");
      }
      result.append("</td>\n");
      result.append("</tr>\n");
    }
    result.append("</table>\n");
  }
}
