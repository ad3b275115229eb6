package cn.rensaza.console.doc.project.func;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.config.StrutsConfigFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Func2Html.java
 * <p>Summary     : 业务类文档生成器</p>
 **/
public class Func2Html {
  protected static Logger log = TxnLogger.getLogger(Func2Html.class.getName());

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
      this.txnConfig = new StrutsConfigFile(fileName, 0L, is);
    }
    finally {
      FileUtil.closeInputStream(is);
    }

    // 准备缓冲器
    StringBuffer result = new StringBuffer();

    this.prepareHead(result);

    this.prepareDesription(result);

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
      this.txnConfig = new StrutsConfigFile(file.getFileName(), file.getLoadTime(), in);
    }
    finally {
      FileUtil.closeInputStream(in);
    }

    // 准备缓冲器
    StringBuffer result = new StringBuffer();

    this.prepareHead(result);

    this.prepareDesription(result);

    this.prepareAction(result);

    return result.toString();
  }

  /**
   * 文档的头部
   * @param result
   */
  protected void prepareHead(StringBuffer result) {
  }

  /**
   * 文档的描述部分
   * @param result
   */
  protected void prepareDesription(StringBuffer result) {
  }

  /**
   * 文档的处理器部分
   * @param result
   */
  protected void prepareAction(StringBuffer result) {
  }
}
