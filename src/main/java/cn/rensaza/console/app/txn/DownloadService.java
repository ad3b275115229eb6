/*
 * Serves file downloads for the system console, allowing only the sync version file or names that
 * start with one of the configured comma-separated sync paths and contain no "..". An allowed name
 * is turned into a full server path and handed to the control data as a binary download, and
 * anything else raises a data exception.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.TxnContext;
import cn.rensaza.common.context.vo.VoCtrl;
import cn.rensaza.common.txn.TxnService;

/**
 * 系统控制台的下载文件服务
 */
public class DownloadService extends TxnService
{
    /**
     * @param data 会话控制信息
     * @exception TxnException
     */
    protected void prepare(TxnContext data)	throws TxnException
    {
        // 不需要准备
    }

    /**
     * 下载文件，文件的名字应该符合下面的规则：
     * 1) 指向版本信息文件（$resource/sync/system.file.version），或者
     * 2) 以同步路径列表中的某个路径开始
     * 
     * @param data 会话控制信息
     */
    public void download(TxnContext data) throws TxnException 
    {
        String fileName = data.getValue("file-name");       
        
        // 检查一下文件是否可以被下载
        boolean isValid = false;
        String syncPath = Config.getInstance().getSyncPathList();
        
        // A missing file name or a missing sync path list refuses the download.
        if(fileName == null || syncPath == null)
        	isValid = false;
        else {
        	// 版本信息文件作为特例处理
        	if(fileName.compareTo("$resource/sync/system.file.version") != 0) {
        		// Example: with sync list module/,lib/ the name module/a.jar passes and becomes
        		// the root path followed by module/a.jar, while module/../x fails the ".." check.
        		String[] pathList = syncPath.split(",");
        		for(int ii = 0; ii < pathList.length; ii++) {
        			// 不允许通过..跳出同步路径
        			if(fileName.indexOf("..") < 0 && fileName.startsWith(pathList[ii])) {
        				fileName = new StringBuffer().append(Config.getRootPath()).append(fileName).toString();
        				isValid = true;
        				break;
        			}
        		}
        	} else {
        		// The version file name starts with $resource, so it goes through
        		// FileUtil.getFullName instead of being joined to the root path.
        		fileName = FileUtil.getFullName(fileName);
        		isValid = true;
        	}
        }
        	        
        // 对于不符合要求的文件不予下载
        if(!isValid) {
            throw new TxnDataException("FILE05:下载文件错误", 
            	new StringBuffer().append("没有下载文件[").append(fileName).append("]的权限").toString());
        }

        // 向客户端返回服务器上的文件，类型bin代表二进制文件
        VoCtrl ctrl = data.getConttrolData();
        ctrl.addDownloadFile(null, fileName, "bin");
    }
}
