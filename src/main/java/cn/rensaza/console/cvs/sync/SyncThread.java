/*
 * Runs the periodic configuration check and file sync in a SingleThread subclass. init reads the
 * check period and creates one SyncSystemFile that is kept for the thread's lifetime, so its
 * ten-minute throttle persists between passes. Each start call sleeps the period, tracks the pass
 * under the "sync" monitor and, only when Config reports ready, reloads configurations in
 * checkFile before syncing system files.
 */
package cn.rensaza.console.cvs.sync;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.module.ModuleConfig;
import cn.rensaza.common.component.thread.SingleThread;
import cn.rensaza.common.component.trace.ThreadMonitor;
import cn.rensaza.common.dao.impl.TableFactory;
import cn.rensaza.common.web.config.StrutsConfig;
import cn.rensaza.common.web.tag.util.ListData;

/**
 * 同步线程类
 */
public class SyncThread extends SingleThread{

	private static final long serialVersionUID = 200611110101002012L;
	
	private long millis=0;
	private SyncSystemFile syncSystemFile = null;
    
	protected void init(){
		this.millis = Config.getCheckModifyPeriod();
		
		log.info("开始启动同步配置文件的线程,间隔时间(milliscend)："+millis);
		// Created once so its last-sync timestamp carries over from pass to pass.
		syncSystemFile = new SyncSystemFile();
	}
	
	protected void start() throws InterruptedException {
		// The sleep comes before the work, so every pass, including the first, is delayed by
		// millis.
		Thread.sleep(millis);
		
		ThreadMonitor.startMonitor("sync");
		ThreadMonitor.getData().setAction("检测版本信息");
		
		if(Config.isReady()){
			//检测并重新装入配置文件
			this.checkFile();
			
			//检查同步文件
			syncSystemFile.syncFile();
		}
		
		ThreadMonitor.stopMonitor();
	}
	
	/*
	 * 检测是否需要重新装入配置文件
	 * 包括struts/table/module/listdata
	 */
	protected boolean checkFile(){
    	
        //同步项目配置文件
        new SyncProject().syncFile();
        
        //重新装入Struts/Table/ListData配置
        StrutsConfig.getInstance().reload();
        TableFactory.getInstance().reloadTable();
        ListData.getInstance().reloadData();
        
        boolean rc = false;
        try{
        	// Throwable is caught so any failure here leaves rc false and skips the
        	// module-specific reloads.
        	rc = ModuleConfig.getInstance().reloadModule();
        }
        catch(Throwable e){
            log.warn("加载模块时错误",e);
        }
        
        // Module-specific Struts, table and list data are reloaded only when reloadModule reports
        // true.
        if(rc){
        	try{
	        	StrutsConfig.getInstance().reloadModuleFile();
	            TableFactory.getInstance().reloadModuleTable();
	            ListData.getInstance().reloadModuleList();
	        }
	        catch(Exception e){
	            log.warn("加载模块中的配置文件时错误",e);
	        }
        }
            
        return rc;
    }

}
