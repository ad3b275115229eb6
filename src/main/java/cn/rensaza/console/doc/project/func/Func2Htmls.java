/*
 * Builds one HTML document from the struts configuration files. createDocument writes the head
 * first. Then, for each file from StrutsConfig whose menu path passes the filter, it appends a
 * spacer paragraph and that file's document from Func2Html. Finally it appends the tail and saves
 * the whole text with FileUtil. A file whose name matches an entry of ModuleConfig's txn list is
 * rendered from that module entry instead of by its file name.
 */
package cn.rensaza.console.doc.project.func;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.module.ModuleDataFile;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.config.StrutsFileInfo;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 业务功能（交易配置文件）的HTML文档类，生成并保存文档文件。<br>
 */
public class Func2Htmls
{
	protected static Logger log = TxnLogger.getLogger(Func2Htmls.class.getName());

	/**
	 * 将菜单路径以menuPath开头的交易配置文件（工程的和组件的）生成一个HTML文档。<br>
	 *
	 * @param htmlFile		文档文件的名字。
	 * @param menuPath		菜单路径，为空时生成全部文件。
	 */
	public void createDocument(String htmlFile, String menuPath) throws TxnException
	{
		StringBuffer result = new StringBuffer();

		// 准备文件头部
		prepareFileHead(result);

		Func2Html doc = new Func2Html();
		ArrayList moduleFileList = ModuleConfig.getInstance().getTxnList();
		StrutsFileInfo[] fileList = StrutsConfig.getInstance().getStrutsFileList();
		for (int ii = 0; ii < fileList.length; ii++) {
			// 菜单路径中的"-"按"_"比较，同菜单树
			String path = fileList[ii].getMenuPath();
			// A null menuPath keeps every file. Otherwise a file without a menu path is skipped,
			// and its dashes are read as underscores, so the filter "/hr_base" keeps
			// "/hr-base/dept".
			if (menuPath != null && (path == null || !path.replace('-', '_').startsWith(menuPath))) {
				continue;
			}

			// 组件中的文件从组件读取，其他从工程读取
			String fileName = fileList[ii].getFileName();
			ModuleDataFile moduleFile = null;
			for (int jj = 0; moduleFileList != null && jj < moduleFileList.size(); jj++) {
				ModuleDataFile file = (ModuleDataFile) moduleFileList.get(jj);
				// There is no break, so if several module entries share the name, the last one
				// wins.
				if (file.getFileName().equals(fileName)) moduleFile = file;
			}
			result.append("<p>&nbsp;</p>\n");
			result.append(moduleFile == null ? doc.getDocument(fileName) : doc.getDocument(moduleFile));
		}

		// 准备文件尾部
		prepareFileTail(result);

		FileUtil.saveFile(htmlFile, result.toString());
	}

	/**
	 * 插入文件的头部节点。<br>
	 */
	protected void prepareFileHead(StringBuffer result)
	{
		result.append("<html>\n");
		result.append("<head>\n");
		result.append("<meta http-equiv='Content-Type' content='text/html; charset=GBK'>\n");
		result.append("<title>业务功能的设计文档</title>\n");
		result.append("</head>\n");
		result.append("<body>\n");
	}

	/**
	 * 插入文件的尾部节点。<br>
	 */
	protected void prepareFileTail(StringBuffer result)
	{
		result.append("</body>\n");
		result.append("</html>\n");
	}
}
