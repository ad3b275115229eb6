package cn.rensaza.console.cvs;

/**
 * <p> 接近服务功能:控制台CVS常量</p>
 * 
 */
public class Constants {
	// 未发现JAR命令文件
	public static final String CVS_JAR_NOTFOUND = "CVS101:JAR命令文件不存在";
}
