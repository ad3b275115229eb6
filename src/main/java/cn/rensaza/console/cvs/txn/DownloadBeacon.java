/*
 * Builds downloadable archives of the running application and registers each one in the
 * transaction's control data. downloadBeacon zips fixed release paths, optional documents and, on
 * request, WEB-INF xml files into freeze.zip under the configured download path. downloadWar runs
 * the JDK jar tool over the web root instead.
 */
package cn.rensaza.console.cvs.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnErrorException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.Command;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.component.util.zip.ZipOutputItem;
import cn.rensaza.common.component.util.zip.ZipOutputStream;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.TxnService;
import cn.rensaza.console.cvs.Constants;

import java.io.File;

public class DownloadBeacon extends TxnService {
  /**
   * Fixed release entries, each shaped like the later addPath call: source, optional extension,
   * flag and destination folder under freeze.
   */
  private static ZipOutputItem releaseFiles[] = new ZipOutputItem[] {
      new ZipOutputItem("$HOME/script", null, true, "freeze/script"),
      new ZipOutputItem("$HOME/WEB-INF/lib", null, true, "freeze/WEB-INF/lib"),
      new ZipOutputItem("$HOME/WEB-INF/classes/modules", "jar", false,
          "freeze/WEB-INF/classes/modules"),
      new ZipOutputItem("$HOME/WEB-INF/classes/modules", "sar", false,
          "freeze/WEB-INF/classes/modules"),
      new ZipOutputItem("$HOME/WEB-INF/classes/beacon.lic", null, false,
          "freeze/WEB-INF/classes"),
      new ZipOutputItem("$HOME/WEB-INF/freeze.tld", null, false,
          "freeze/WEB-INF") };

  /**
   * Left empty, so no setup runs before either download method.
   */
  protected void prepare(TxnContext context) throws TxnException {
  }

  
  public void downloadBeacon(TxnContext context) throws TxnException {
    // The download path is joined without a separator, so it must already end with one.
    String fileName = new StringBuffer().append(Config.getInstance().getDownloadFilePath())
        .append("freeze.zip").toString();
    ZipOutputStream zip = ZipOutputStream.getInstance(fileName);
    try {
      zip.addPaths(releaseFiles);
      if (FileUtil.exists("$HOME/document"))
        zip.addFile("$HOME/document", "freeze/document");
      String haveConfig = context.getValue("have-config");
      // Only the exact value "1" adds the xml files; null or any other value skips them.
      if (haveConfig != null && haveConfig.compareTo("1") == 0)
        zip.addPath("$HOME/WEB-INF", "xml", false, "freeze/WEB-INF");
      zip.close();
    } catch (TxnException e) {
      zip.close();
      FileUtil.deleteFile(fileName);
      throw e;
    }

    VoCtrl ctrl = context.getConttrolData();
    ctrl.addDownloadFile("freeze.zip", fileName, "bin");
  }

  public void downloadWar(TxnContext context) throws TxnException {
    String javaHome = System.getProperty("java.home");
    String jarCommand;
    // Unix uses jar and anything else uses jar.exe, both in the bin folder one level above
    // java.home.
    if (Config.getOsType().compareTo("unix") == 0) {
      jarCommand = new StringBuffer().append(javaHome).append("/../bin/jar")
          .toString();
    } else {
      jarCommand = new StringBuffer().append(javaHome).append("/../bin/jar.exe")
          .toString();
    }
    if (!FileUtil.exists(jarCommand))
      throw new TxnErrorException(Constants.CVS_JAR_NOTFOUND,
          "JAR命令文件不存在，请安装JDK");
    String rootPath = Config.getRootPath();
    if (rootPath == null)
      throw new TxnErrorException("WEB001:作为WAR包发布的应用,不能获取根目录",
          "不能定位WEB应用的目录，不能生成WAR包");
    if (rootPath.endsWith("/"))
      rootPath = rootPath.substring(0, rootPath.length() - 1);
    // the war is named after the last path segment
    int ptr = rootPath.lastIndexOf('/');
    // For rootPath "/srv/app/" the trailing slash is stripped and the name becomes "app.war"; with
    // no slash, ptr is -1 and the whole path is used.
    String fileName = new StringBuffer().append(rootPath.substring(ptr + 1))
        .append(".war").toString();
    String downPath = Config.getInstance().getDownloadFilePath();
    StringBuffer cmd = new StringBuffer(300);
    cmd.append(jarCommand);
    cmd.append(" -cvf ");
    cmd.append(downPath);
    cmd.append(fileName);
    cmd.append(" .");
    log.info(new StringBuffer().append("war command = ").append(cmd.toString())
        .toString());
    File path = new File(rootPath);
    // Running in rootPath makes "." pack the whole web root.
    Command.execCommand(cmd.toString(), path);

    VoCtrl ctrl = context.getConttrolData();
    ctrl.addDownloadFile(fileName, new StringBuffer().append(downPath)
        .append(fileName).toString(), "bin");
  }
}
