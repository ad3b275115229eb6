/*
 * Writes the Eclipse project files for a web application: .classpath, .project, build.xml and a
 * .settings folder copied from the project template. Both createProject entry points work out a
 * source path and a web root, then call the four writers in the same order; the first takes values
 * a user entered, the second reads them from the running system's configuration. Each writer
 * places its output beside the src folder when the source path ends in /src, otherwise inside the
 * source path itself, and the three file writers leave an existing file untouched.
 */
package cn.rensaza.console.app.txn;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.web.WebConfig;

import java.io.File;

import org.apache.log4j.Logger;

public class Eclipse
{
    /**
     * 日志管理对象
     */
   protected static Logger log = TxnLogger.getLogger(Eclipse.class.getName()); 
   
    private static final String CLASSPATH_FILE = ".classpath";
    private static final String PROJECT_FILE = ".project";
    
    /**
     * 从模板复制.settings目录
     * @param srcPath 源代码路径
     * @throws TxnException
     */
    private static void createSetting(String srcPath) throws TxnException
    {
    	String settingPath = null;
    	// Example: /work/demo/src gives /work/demo/.settings and /work/demo/java gives
    	// /work/demo/java/.settings; only the trailing "src" is cut, so the slash stays.
    	if(srcPath.endsWith("/src"))  
    		settingPath = new StringBuffer().append(srcPath.substring(0,srcPath.length() - 3)).append(".settings").toString();
    	else
    		settingPath = new StringBuffer().append(srcPath).append("/.settings").toString();
    	
    	// 复制模板目录
    	String modelPath = new StringBuffer().append(Config.getRootPath()).append(AppFile.MODELPATH)
    		.append("eclipse/.settings").toString();
        FileUtil.xcopy(modelPath, settingPath, false);
    }

    /**
     * 添加一个lib类型的classpathentry
     * @param buffer
     * @param libPath
     * @param libFile
     */
    private static void addLibFile(StringBuffer buffer,String libPath,String libFile)
    {
    	// Each call writes one complete classpathentry line, so the caller must already have
    	// opened the classpath element.
    	buffer.append("\t<classpathentry kind=\"lib\" path=\"");
        // With a folder given, the entry is that folder followed by the file name, so libPath must
        // end with a slash.
        if(libPath != null && libPath.length() > 0) {
        	buffer.append(libPath);
        	buffer.append(libFile);
        } else {
        	// 没有指定路径时，从系统的classpath中查找
        	String fullFile = libFile;
        	// Matching is case-insensitive on the end of each class path element, so weblogic.jar
        	// matches /opt/wl/lib/WebLogic.jar; the first match is written with its original
        	// spelling, and no match leaves the bare file name.
        	libFile = libFile.toLowerCase();
        	String classPath = System.getProperty("java.class.path");
			if(classPath != null && classPath.length() != 0) {
		    	String[] libs = classPath.split(File.pathSeparator);
		    	for(int ii = 0; ii < libs.length; ii++) {
		    		String lib = libs[ii].trim().toLowerCase();
		    		if(lib.endsWith(libFile)) {
		    			fullFile = libs[ii];
		    			break;
		    		}
		    	}
			}

			buffer.append(fullFile);
        }
        buffer.append("\"/>\n");
    }

    /**
     * 生成.classpath文件到当前的的目录下
     * @param svrType
     * @param srcPath
     * @param webPath
     * @throws TxnException
     */
    private static void createClassPathFile(String svrType, String srcPath, String webPath)
    	throws TxnException
    {
        String fileName = null;
        if(srcPath.endsWith("/src"))  
            fileName = new StringBuffer().append(srcPath.substring(0,srcPath.length() - 3)).append(CLASSPATH_FILE).toString();
        else
            fileName = new StringBuffer().append(srcPath).append("/").append(CLASSPATH_FILE).toString();
        File fp = new File(fileName);
        // An existing .classpath is kept, so running project creation again does not overwrite it.
        if(fp.exists()) return;
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buffer.append("<classpath>\n");
        // The src entry is relative to the folder holding .classpath, so it is src when the file
        // sits above src and . when it sits inside the source path.
        if(srcPath.endsWith("/src"))  
        	buffer.append("\t<classpathentry kind=\"src\" path=\"src\"/>\n");
        else
        	buffer.append("\t<classpathentry kind=\"src\" path=\".\"/>\n");
        buffer.append("\t<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER/");
        buffer.append("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/jdk141_03\"/>\n");

        webPath = webPath.replace('\\', '/');
		if(!webPath.endsWith("/")) webPath = new StringBuffer().append(webPath).append("/").toString();
        // Example: web path C:\app becomes C:/app/ and the library folder C:/app/WEB-INF/lib/, and
        // each file listed there becomes a lib entry with that folder as prefix.
        String libPath = new StringBuffer().append(webPath).append("WEB-INF/lib/").toString();
        File lib = new File(libPath);
        String[] libList = lib.list();
        for(int ii = 0; ii < libList.length; ii++) {
        	addLibFile(buffer,libPath,libList[ii]);
        }
        
        /* 添加服务器的类文件到系统中 */
        if(svrType.compareTo("weblogic") == 0) {
        	addLibFile(buffer,null,"weblogic.jar");
        } else if(svrType.compareTo("websphere") == 0) {
        	addLibFile(buffer,null,"j2ee.jar");
        }
        
        buffer.append("\t<classpathentry kind=\"output\" path=\"classes\"/>\n");
        buffer.append("</classpath>\n");
        
        // 写入文件
        FileUtil.saveFile(fileName, buffer.toString(), "UTF8");
    }

    /**
     * 生成.project文件到当前的的目录下
     * @param appName
     * @param srcPath
     * @param description
     * @throws TxnException
     */
    private static void createProjectFile(String appName,String srcPath,String description) 
    	throws TxnException
    {
        String fileName = null;
        if(srcPath.endsWith("/src"))  
            fileName = new StringBuffer().append(srcPath.substring(0,srcPath.length() - 3)).append(PROJECT_FILE).toString();
        else
            fileName = new StringBuffer().append(srcPath).append("/").append(PROJECT_FILE).toString();
        File fp = new File(fileName);
        if(fp.exists()) return;
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buffer.append("<projectDescription>\n");
        buffer.append("\t<name>");
        // Name and comment are escaped for &, < and > to stay valid XML text; & is replaced first
        // so the entities added afterwards are not escaped again.
        buffer.append(appName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        buffer.append("</name>\n");
        buffer.append("\t<comment>");
        // A null description, as the configuration-based createProject passes, leaves the comment
        // element empty.
        if(description != null)  buffer.append(description.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        buffer.append("</comment>\n");
        buffer.append("\t<projects>\n" );
        buffer.append("\t</projects>\n" );
        buffer.append("\t<buildSpec>\n" );
        buffer.append("\t\t<buildCommand>\n" );
        buffer.append("\t\t\t<name>org.eclipse.jdt.core.javabuilder</name>\n" );
        buffer.append("\t\t\t<arguments>\n" );
        buffer.append("\t\t\t</arguments>\n" );
        buffer.append("\t\t</buildCommand>\n" );
        buffer.append("\t</buildSpec>\n" );
        buffer.append("\t<natures>\n" );
        buffer.append("\t\t<nature>org.eclipse.jdt.core.javanature</nature>\n" );
        buffer.append("\t</natures>\n" );
        buffer.append("</projectDescription>\n");
        
        // 写入文件
        FileUtil.saveFile(fileName, buffer.toString(), "UTF8");
    }
    
    /**
     * 生成build脚本文件
     * @param appName
     * @param srcPath
     * @param webPath
     * @throws TxnException
     */
    private static void createBuildFile(String appName,String srcPath,String webPath) 
    	throws TxnException
    {
        String fileName = null;
        if(srcPath.endsWith("/src"))  
            fileName = new StringBuffer().append(srcPath.substring(0,srcPath.length() - 3)).append("build.xml").toString();
        else
            fileName = new StringBuffer().append(srcPath).append("/build.xml").toString();
        File fp = new File(fileName);
        if(fp.exists()) return;
        
        // 读入模板文件
    	String modelName = new StringBuffer().append(Config.getRootPath()).append(AppFile.MODELPATH)
    		.append("eclipse/build.xml").toString();
        // The template is read and saved as gb2312, and its `app-name` and `web-path` markers are
        // replaced verbatim with the given values, without escaping.
        String buffer = FileUtil.readFile(modelName, "gb2312");

        buffer = buffer.replace("`app-name`", appName);
        buffer = buffer.replace("`web-path`", webPath);
        
		// 写入文件
		FileUtil.saveFile(fileName, buffer, "gb2312");
    }
    
    /**
     * 生成Eclipse工程文件
     * @param appName
     * @param webPath
     * @param svrType
     * @param description
     * @throws TxnException
     */
    public static void createProject(String appName,String webPath, String svrType, String description) 
    	throws TxnException
    {
		// Example: web path D:\ws\demo gives project path D:/ws/demo/ and source path
		// D:/ws/demo/src, so the generated files land in D:/ws/demo/.
		String projectPath = webPath.replace('\\', '/');
		if(!projectPath.endsWith("/")) projectPath = new StringBuffer().append(projectPath).append("/").toString();
		
		String srcPath = new StringBuffer().append(projectPath).append("src").toString();		
		// The raw webPath is passed on; createClassPathFile normalises it again, while
		// createBuildFile inserts it as given.
		createClassPathFile(svrType,srcPath, webPath);
		createProjectFile(appName, srcPath, description);
		createBuildFile(appName, srcPath, webPath);
		createSetting(srcPath);
    }
    
    /**
     * 按当前系统的配置生成Eclipse工程文件
     * @throws TxnException
     */
    public static void createProject() throws TxnException
    {
		// The project folder is only used when no source path is configured.
		String projectPath = Config.getInstance().getProjectPath();
		projectPath = projectPath.replace('\\', '/');
		if(!projectPath.endsWith("/")) projectPath = new StringBuffer().append(projectPath).append("/").toString();
		
		String srcPath = Config.getInstance().getSourcePath();
		if(srcPath != null && srcPath.length() != 0) {
			// A configured source path loses one trailing slash so the /src test in the writers
			// can match it.
			if(srcPath.endsWith("/")) srcPath = srcPath.substring(0,srcPath.length() - 1);
		} else
			srcPath = new StringBuffer().append(projectPath).append("src").toString();		
		
		// The web root is the running application's root path and the project is named after the
		// web context.
		String webPath = Config.getRootPath(); 
		if(!webPath.endsWith("/")) webPath = new StringBuffer().append(webPath).append("/").toString();
		String appName = WebConfig.getInstance().getContextName();
		String svrType = "tomcat";
		
        // Server type code 1 maps to websphere and 2 to weblogic; anything else stays tomcat,
        // which adds no server library.
        int appType =  Config.getAppServerType();
        if(appType == 1)
        	svrType = "websphere";
        else if(appType == 2)
        	svrType = "weblogic";
        
		createClassPathFile(svrType, srcPath, webPath);
		createProjectFile(appName, srcPath, null);
		createBuildFile(appName, srcPath, webPath);
		createSetting(srcPath);
    }
}
