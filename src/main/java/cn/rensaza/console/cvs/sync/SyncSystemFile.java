/*
 * Keeps the files under the configured sync paths the same as on a server by comparing CRC32
 * checksums. With no server URL configured, it walks each configured path, computes a CRC32 per
 * file and writes one "path#crc" line per file into the version file. With a server URL set, it
 * downloads that version file, then reads it line by line and downloads each file whose local
 * CRC32 differs from the listed one. Both branches share lastSyncSystemTime, so work runs only
 * when ten minutes have passed since the last run; the first call always runs because the
 * timestamp starts at 0.
 */
package cn.rensaza.console.cvs.sync;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.array.StringArray;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.httpclient.HttpClient;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * 系统目录下的文件只支持单向同步,从服务器同步到本地
 * 系统文件版本定义在$resource/sync/system.file.version文件中
 * 每一行文件信息由两个部分组成:文件名#CRC32
 */
public class SyncSystemFile {
    protected static Logger log = TxnLogger.getLogger(SyncSystemFile.class.getName());
    /**
     * 10*60*1000 = 600000 ms.
     */
    protected static final long CHECK_PERIOD = 10*60*1000; //10分钟
    protected static final String SYNC_FILE_ACTION = "/txndownload.do";
    protected static final String VERSION_FILENAME = "$resource/sync/system.file.version";

    
    //上次同步时间
    private long lastSyncSystemTime = 0;
    /**
     * Stays null when no sync path list is configured; createVersionFile then deletes the version
     * file instead of building one.
     */
    private String[] pathList = null;
    
    public SyncSystemFile()
    {
        // Split on commas without trimming, so "a, b" gives the entries "a" and " b".
        String syncPath = Config.getInstance().getSyncPathList();
        if(syncPath!=null)
            pathList = syncPath.split(",");
    }
    
    /**
     * 按检查周期同步系统文件:未配置服务器时生成版本文件,否则从服务器下载
     */
    public void syncFile(){
        long currTime = Calendar.getInstance().getTimeInMillis();
        String svr = Config.getInstance().getServerUrl();
        // A missing or empty server URL makes this side the source that generates the version file
        // instead of downloading one.
        if(svr==null || svr.length()==0){
        	//创建版本文件
            if(currTime - lastSyncSystemTime < CHECK_PERIOD)
    			return;
    		// The timestamp is set before the work, so a failed generation still waits a full
    		// period before it is retried.
    		lastSyncSystemTime = currTime;
        	this.createVersionFile();
        	return;
        }
        
        if(currTime - lastSyncSystemTime < CHECK_PERIOD)
			return;
		// Set before downloading, so a failed download also waits a full period.
		lastSyncSystemTime = currTime;
        
		downloadVersionFile(svr);
    }
    
    /**
     * 根据本地文件生成更新版本文件
     */
    private void createVersionFile(){
    	
    	// With no configured paths, any old version file is removed; a failure is only logged.
    	if(pathList==null){
    		try{
        		FileUtil.deleteFile(VERSION_FILENAME);
    		}catch(Exception e){
    			log.warn("生成版本文件时错误");
    		}
    		return;
    	}
    	
    	StringArray fileList = new StringArray();
    	for(int ii=0;ii<pathList.length;ii++){
        	// Only this exact path is scanned flat as a module directory; every other path is
        	// walked recursively.
        	if(pathList[ii].compareTo("/WEB-INF/classes/modules")==0)
        		this.getModuleVersion(pathList[ii], fileList);
        	else
        		this.getFileVersion(pathList[ii], fileList);
        }
        
    	// Every entry, including the last, ends with "\n".
    	StringBuffer result = new StringBuffer();
    	String[] list = fileList.toArray();
    	for(int ii=0;ii<list.length;ii++){
    		result.append(list[ii]);
    		result.append("\n");
    	}

        try{
    		FileUtil.saveFile(VERSION_FILENAME, result.toString());
    	}catch(TxnException e){
            log.error("生成版本文件["+VERSION_FILENAME+"]时错误");
    	}
    }
    
    //生成文件的版本.递归子目录
    private void getFileVersion(String path,StringArray fileList){
    	String rootPath = Config.getRootPath();
    	// Entries keep the path relative to the root, e.g. "/WEB-INF/classes/x" and file "a.xml"
    	// give "/WEB-INF/classes/x/a.xml#<crc>".
    	String fullName = rootPath + path;
		File fp = new File(fullName);
		
		//如果是目录则递归
		if(fp.isDirectory()){
			path += "/";
			String[] files = fp.list();
			for(int ii=0;ii<files.length;ii++){
				//排除源代码管理目录和Thumbs.db
				if(files[ii].compareTo("CVS")==0 || files[ii].compareTo("Thumbs.db")==0)
					continue;
				this.getFileVersion(path + files[ii], fileList);
			}
			return;
		}
		
		//如果是文件则计算CRC
		if(fp.isFile()){
	    	try{
	    		String crc32 = FileUtil.getFileCRC32(fullName);
				fileList.add(path+"#"+crc32);
			}
	    	catch(TxnException e){
				// A file whose CRC cannot be computed is left out of the list, so the download
				// side never fetches it.
				log.error(e.getMessage());
			}
		}
    }
    
    //生成模块的版本.不递归
    private void getModuleVersion(String path,StringArray fileList){
    	String rootPath = Config.getRootPath();
    	String fullName = rootPath + path;
		File fp = new File(fullName);
		
		if(!fp.isDirectory())
			return;
		path += "/";
		String[] files = fp.list();
		for(int ii=0;ii<files.length;ii++){
			// module.xml is excluded; subdirectories are dropped by the isFile check below.
			if(files[ii].compareTo("module.xml")==0 || files[ii].compareTo("Thumbs.db")==0)
				continue;
			String fileName = path+files[ii];
			File ff = new File(rootPath+fileName);
			if(ff.isFile()){
		    	try{
		    		String crc32 = FileUtil.getFileCRC32(rootPath+fileName);
					fileList.add(fileName+"#"+crc32);
				}
		    	catch(TxnException e){
					log.error(e.getMessage());
				}
			}
		}
    }
    
    
    /**
     * 比较版本文件中的本地文件与服务器端的版本区别，如果不同则登录服务器下载文件
     */
    private void downloadVersionFile(String svr){
        //下载客户端版本文件
    	String localFile = FileUtil.getFullName(VERSION_FILENAME);
    	// The server's version file overwrites the local copy first; if that download fails, no
    	// file is checked.
    	boolean isDownload = this.download(VERSION_FILENAME, localFile);
    	if(!isDownload)
    		return;
    	
    	BufferedReader r = null;
    	
    	//获取版本文件的每行字串
    	InputStream is = null;
    	try{
    		is = FileUtil.getResourceAsStream(localFile);
    	}
    	catch(Exception e){
    		log.warn("打开版本控制文件时错误");
    		return;
    	}
    	
    	try{
            r = new BufferedReader(new InputStreamReader(is));
            String fileInfo = r.readLine();
            // The catch is outside the loop, so an exception on one line stops processing of all
            // remaining lines.
            while(fileInfo!=null){
    			//下载文件
    			this.downloadSystemFile(fileInfo);
    			fileInfo = r.readLine();
            }
    	}
    	catch(Exception e){
    		log.warn("下载系统文件时错误",e);
    	}
    	finally{
    		FileUtil.closeInputStream(is);
    	}
    }
    
    /**
     * Reads the server URL again, logs in, puts the requested name into the request document and
     * saves the response to localFile; returns true only if no exception was thrown.
     */
    protected boolean download(String fileName,String localFile){
        String domainServer = Config.getInstance().getServerUrl();
        if(domainServer==null || domainServer.length()==0)
        	return false;
        
		try{
			HttpClient client = HttpClient.getInstance(domainServer);
			client.login("/txn999997.do");
			client.getDocument().addElement("file-name",fileName);
			client.download(SYNC_FILE_ACTION,localFile);
			System.out.println("从服务器下载文件 ==> "+fileName);
			return true;
			}
		catch(Exception e){
			log.error("下载文件时错误",e);
			return false;
		}
    }
    
    /**
     * 按版本文件中的一行记录下载文件
     */
    protected void downloadSystemFile(String fileInfo) throws TxnException {
		// A line without '#' or with '#' first (empty name) is ignored; "/a/b.xml#123" gives name
		// "/a/b.xml" and version "123".
		int ptr = fileInfo.indexOf('#');
		if(ptr <= 0)
			return;
		
		String fileName = fileInfo.substring(0,ptr);
		String version = fileInfo.substring(ptr+1);
		
		String fullName = Config.getRootPath()+fileName;
		String lv = FileUtil.getFileCRC32(fullName);
		// Versions are compared as exact strings; equal means the file is current.
		if(lv.compareTo(version)==0)
			return;
		
		//下载文件
		this.download(fileName, fullName);
    }
    
}
