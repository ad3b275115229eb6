/*
 * Gathers the resources named by a transaction configuration into one map per resource kind, then
 * turns those maps into menu rows and resource records. loadAllResource must run first. It reads
 * the resource-file list, then each action mapping with its pages, step beans and the DAO tables
 * and VO classes they lead to, then form beans, JSP files under the menu path, and finally menu
 * nodes. Each map is keyed by file or class name and holds display text, which may carry a
 * "#index:" prefix. createMenuList and createResourceList split that prefix into a file-index
 * field and emit one record per entry.
 */
package cn.rensaza.console.txn.util;

import cn.rensaza.common.component.Config;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.logger.TxnLogger;
import cn.rensaza.common.component.util.FileUtil;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.web.common.Util;
import cn.rensaza.console.CommonInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ActionResource {
	protected static Logger log=TxnLogger.getLogger(ActionResource.class.getName());
  /**
   * These constants are both the "type" values read from the resource file and the group ids and
   * keys written by createMenuList and createResourceList.
   */
  public static final String RS_MODEL="model";
  public static final String RS_MENU="menu";
  public static final String RS_JSP="jsp";
  public static final String RS_FORM="form";
  public static final String RS_ACTION="action";
  public static final String RS_TABLE="table";
  public static final String RS_WF="wf";
  public static final String RS_TXNBEAN="txn-bean";
  public static final String RS_DAOBEAN="dao-bean";
  public static final String RS_VOBEAN="vo-bean";
  public static final String RS_OTHERBEAN="other-bean";
  
  /**
   * Set only by a "model" resource entry; when non-empty, createMenuList adds the two extra model
   * items.
   */
  private String modelFileName=null;
  /**
   * Keyed by menu node id with the node name as value; filled only by getSubMenuNodeList.
   */
  private HashMap menuList=new HashMap();
  private HashMap actionList=new HashMap();
  private HashMap formList=new HashMap();
  private HashMap jspList=new HashMap();
  private HashMap tableList=new HashMap();
  private HashMap wfList=new HashMap();
  private HashMap txnBeanList=new HashMap();
  /**
   * Holds the dao-bean entries, both from the resource file and from classes named in DAO
   * definitions.
   */
  private HashMap tableBeanList=new HashMap();
  private HashMap voBeanList=new HashMap();
  private HashMap otherBeanList=new HashMap();

  /**
   * The order of steps matters. Resource-file entries go in first, and the later loaders only add
   * keys that are still absent, so the "#index:" values survive. Menu nodes are matched last
   * because they are checked against the finished actionList and jspList. Failures while reading
   * the resource or form-bean sections are ignored, while a failure reading action-mappings
   * propagates.
   */
  public void loadAllResource(DataBus config) throws TxnException{
    String menuPath=config.getValue("menu-path");
    
    try{
      DataBus pp=config.getRecordset("resource").get(0);
      Recordset rs=pp.getRecordset("resource-file");
      loadResourceFile(menuPath,rs);
    }catch(Exception e){
    }
    DataBus pp=config.getRecordset("action-mappings").get(0);
    Recordset rs=pp.getRecordset("action");
    if(rs!=null){
      for(int ii=0;ii<rs.size();ii++){
        DataBus t=rs.get(ii);
        String txnCode=t.getValue("txn-code");
        String description=t.getValue("description");
        actionList.put(txnCode,txnCode+"-"+description);
        loadInputPage(menuPath,t);
        loadForwardPage(menuPath,t);
        loadTxnBean(t);
      }
    }
    try{
      pp=config.getRecordset("form-beans").get(0);
      rs=pp.getRecordset("form-bean");
      if(rs!=null){
        for(int ii=0;ii<rs.size();ii++){
          DataBus t=rs.get(ii);
          String name=t.getValue("name");
          String description=t.getValue("description");
          // For example, name "userForm" with no description gives "userForm"; with "Users" it
          // gives "userForm-Users".
          if(description==null || description.length()==0)
            description=name;
          else
            description=name+"-"+description;
          formList.put(name,description);
        }
      }
    }catch(Exception e){
    }
    loadMenuPathJsp(menuPath);
    getMenuNodeList();
  }

  // entries from the resource file are stored as "#index:description"
  private void loadResourceFile(String menuPath,Recordset rs){
    // ii is the record's position in the resource-file recordset, so the stored index points back
    // to that record.
    for(int ii=0;ii<rs.size();ii++){
      DataBus t=rs.get(ii);
      String resourceType=t.getValue("type");
      String fileName=t.getValue("file-name");
      String description=t.getValue("description");
      if(fileName==null || fileName.length()==0)
        continue;
      
      // An entry without a type is treated as a txn-bean; types matching no branch below, such as
      // "menu", "form" or "action", are dropped.
      if(resourceType==null) resourceType=RS_TXNBEAN;
      if(description==null || description.length()==0) description=fileName;
      if(resourceType.compareTo(RS_MODEL)==0){
        modelFileName=fileName;
      }else if(resourceType.compareTo(RS_JSP)==0){
        // A relative name gets the menu path prefixed, e.g. "/menu/" + "a.jsp" gives
        // "/menu/a.jsp", so keys match those built by the page loaders.
        if(fileName.charAt(0)!='/'){
          fileName=menuPath+fileName;
        }
        jspList.put(fileName,"#"+ii+":"+fileName);
      }else if(resourceType.compareTo(RS_TABLE)==0){
        // The file name is prefixed only when the description was not already defaulted to it,
        // which avoids "x-x".
        if(description.compareTo(fileName)!=0)
          description=fileName+"-"+description;
        tableList.put(fileName,"#"+ii+":"+description);
      }else if(resourceType.compareTo(RS_WF)==0){
        if(description.compareTo(fileName)!=0)
          description=fileName+"-"+description;
        wfList.put(fileName,"#"+ii+":"+description);
      }else if(resourceType.compareTo(RS_TXNBEAN)==0){
        // For example, "com.x.TxnUser" is shown as "(TxnUser)com.x.TxnUser"; with no dot, ptr is
        // -1 and the whole name is used.
        int ptr=fileName.lastIndexOf('.');
        String clazzName="("+fileName.substring(ptr+1)+")"+fileName;
        txnBeanList.put(fileName,"#"+ii+":"+clazzName);
      }else if(resourceType.compareTo(RS_DAOBEAN)==0){
        int ptr=fileName.lastIndexOf('.');
        String clazzName="("+fileName.substring(ptr+1)+")"+fileName;
        tableBeanList.put(fileName,"#"+ii+":"+clazzName);
      }else if(resourceType.compareTo(RS_VOBEAN)==0){
        int ptr=fileName.lastIndexOf('.');
        String clazzName="("+fileName.substring(ptr+1)+")"+fileName;
        voBeanList.put(fileName,"#"+ii+":"+clazzName);
      }else if(resourceType.compareTo(RS_OTHERBEAN)==0){
        int ptr=fileName.lastIndexOf('.');
        String clazzName="("+fileName.substring(ptr+1)+")"+fileName;
        otherBeanList.put(fileName,"#"+ii+":"+clazzName);
      }
    }
  }
  
  private void loadInputPage(String menuPath,DataBus t){
    String inputPage=t.getValue("input");
    if(inputPage==null || inputPage.length()==0)
      return;
    String fullName=inputPage;
    if(fullName.charAt(0)!='/'){
      fullName=menuPath+fullName;
    }
    // An entry already present, such as one from the resource file, keeps its "#index:" value; new
    // entries carry no index.
    if(jspList.get(fullName)==null)
      jspList.put(fullName,inputPage);
  }
  
  private void loadForwardPage(String menuPath,DataBus t){
    // A mapping with no forward records throws TxnException, which is caught so the action is
    // still processed.
    try{
      Recordset rs=t.getRecordset("forward");
      for(int jj=0;jj<rs.size();jj++){
        DataBus tt=rs.get(jj);
        String pageName=tt.getValue("path");
        // Forward paths under "/script" are not listed as pages.
        if(pageName.startsWith("/script"))
          continue;
        String fullName=pageName;
        if(fullName.charAt(0)!='/'){
          fullName=menuPath+fullName;
        }
        if(jspList.get(fullName)==null)
          jspList.put(fullName,pageName);
      }
    }catch(TxnException e){
    }
  }
  
  /**
   * Missing step records end the scan quietly through the TxnException catch.
   */
  private void loadTxnBean(DataBus t){
    try{
      Recordset rs=t.getRecordset("step");
      for(int jj=0;jj<rs.size();jj++){
        DataBus tt=rs.get(jj);
        String beanName=tt.getValue("bean-name");
        if(beanName==null || beanName.length()==0) continue;
        // Framework classes under cn.rensaza.common are skipped, and a bean already listed is
        // skipped so its dependencies and table are resolved once.
        if(beanName.startsWith("cn.rensaza.common")) continue;
        if(txnBeanList.get(beanName)!=null) continue;
        int ptr=beanName.lastIndexOf('.');
        String shortName=beanName.substring(ptr+1);
        txnBeanList.put(beanName,"("+shortName+")"+beanName);
        loadDepandClazz(beanName);
        
        // The table is guessed from the simple class name without a "Txn" prefix, e.g.
        // "TxnUserInfo" gives "UserInfo".
        String tableName=shortName;
        if(tableName.startsWith("Txn"))
          tableName=tableName.substring(3);
        loadTableInfo(tableName);
      }
    }catch(TxnException e){
    }
  }
  
  private void loadTableInfo(String tableName){
    // convert the camel-case class name into the underscored table name
    StringBuffer t=new StringBuffer(tableName.length()+5);
    char[] cc=tableName.toCharArray();
    // The first character is lowered by adding 32, which assumes an upper-case ASCII letter;
    // "UserInfo" becomes "user_info".
    t.append((char)(cc[0]+32));
    for(int ii=1;ii<cc.length;ii++){
      char c=cc[ii];
      // 65 to 90 are the codes of 'A' to 'Z'; each capital starts a new underscored word.
      if(c>=65 && c<=90){
        t.append('_');
        t.append((char)(c+32));
      }else{
        t.append(c);
      }
    }
    tableName=t.toString();
    if(tableList.get(tableName)!=null) return;
    tableName=tableName.toLowerCase();
    try{
      DataBus table=CommonInfo.loadDaoFile(tableName,false);
      // Without a DAO definition nothing is recorded for this table.
      if(table==null) return;
      DataBus tt=table.getRecord("table-info");
      String description=tt.getValue("description");
      tableList.put(tableName,tableName+"-"+description);
      String clazzName=tt.getValue("class-name");
      if(tableBeanList.get(clazzName)==null){
        int ptr=clazzName.lastIndexOf('.');
        String shortName=clazzName.substring(ptr+1);
        tableBeanList.put(clazzName,"("+shortName+")"+clazzName);
      }
      
      // The VO class is derived from the DAO class, e.g. "com.x.dao.UserInfoDao" becomes
      // "com.x.vo.UserInfoDao", then its simple name is replaced to give "com.x.vo.VoUserInfo".
      // ptr must be above zero, so ".dao." may not start the name.
      int ptr=clazzName.indexOf(".dao.");
      if(ptr>0){
        String voName=clazzName.substring(0,ptr)+".vo."+clazzName.substring(ptr+5);
        ptr=voName.lastIndexOf('.');
        voName=voName.substring(0,ptr+1)+"Vo";
        // cc still holds the original camel-case name, not the underscored table name.
        voName=voName+new String(cc);
        if(voBeanList.get(voName)==null){
          int ptr1=voName.lastIndexOf('.');
          String shortName=voName.substring(ptr1+1);
          voBeanList.put(voName,"("+shortName+")"+voName);
        }
      }
    }catch(Exception e){
    }
  }
  
  /**
   * Asks the Compiler singleton for the classes a bean depends on. Each one in a ".vo." package
   * whose simple name starts with "Vo" is listed, and the rest of its name is used as a table
   * name, so "VoUserInfo" leads to loadTableInfo("UserInfo"). Tables reached only through VO use
   * are found this way.
   */
  private void loadDepandClazz(String beanName){
    try{
      String[] clazzList=cn.rensaza.common.component.classloader.Compiler.getInstance().getDepandClassFile(beanName);
      if(clazzList!=null){
        for(int ii=0;ii<clazzList.length;ii++){
          String clazzName=clazzList[ii];
          if(clazzName.indexOf(".vo.")>0){
            int ptr=clazzName.lastIndexOf('.');
            String shortName=clazzName.substring(ptr+1);
            if(shortName.startsWith("Vo")){
              if(voBeanList.get(clazzName)==null)
                voBeanList.put(clazzName,"("+shortName+")"+clazzName);
              String tableName=shortName.substring(2);
              loadTableInfo(tableName);
            }
          }
        }
      }
    }catch(Exception e){
    }
  }
  
  /**
   * Without a project path no directory scan is done.
   */
  private void loadMenuPathJsp(String menuPath){
    String projPath=Config.getInstance().getProjectPath();
    if(projPath==null || projPath.length()==0)
      return;
    // The leading character of the menu path is dropped before joining, e.g. "/proj/" and "/menu/"
    // give "/proj/menu/".
    String jspPath=projPath+menuPath.substring(1);
    String[] list=FileUtil.getFileList(jspPath,"jsp");
    if(list!=null){
      for(int ii=0;ii<list.length;ii++){
        // Keys use the menu path, not the disk path, so they match the keys built by the page
        // loaders.
        String pageFile=menuPath+list[ii];
        if(jspList.get(pageFile)==null)
          jspList.put(pageFile,list[ii]);
      }
    }
  }

  private void getMenuNodeList(){
    DataBus config=loadMenuFile();
    // A menu file that fails to parse has already been logged, and no menu entries are added.
    if(config==null) return;
    
    try{
      Recordset top=config.getRecordset("menu");
      for(int ii=0;ii<top.size();ii++){
        DataBus t=top.get(ii);
        // Each top-level node starts with an empty path; child paths accumulate in
        // getSubMenuNodeList.
        getSubMenuNodeList("",t);
      }
    }catch(Exception e){
    }
  }
  
  private void getSubMenuNodeList(String path,DataBus t){
    String subPath=t.getValue("path");
    // path accumulates the "path" value of every ancestor and of this node.
    if(subPath!=null && subPath.length()!=0)
      path=path+subPath;
    String href=t.getValue("href");
    if(href!=null && href.length()!=0){
      int ptr=href.indexOf('?');
      // The query string is removed; ptr > 0 keeps an href that starts with '?'.
      if(ptr>0) href=href.substring(0,ptr);
      boolean flag=false;
      // For example, "/txn100.do?x=1" becomes "/txn100", then "100", which is looked up among the
      // txn-code keys of actionList.
      if(href.endsWith(".do")){
        href=href.substring(0,href.length()-3);
        ptr=href.indexOf("/txn");
        if(ptr>=0){
          href=href.substring(ptr+4);
          log.info("href="+href);
          if(actionList.get(href)!=null)
            flag=true;
        }
      }else{
        // Any other href is resolved against the accumulated path, e.g. "/menu/" + "a.jsp", and
        // must be a known JSP key.
        href=path+href;
        if(jspList.get(href)!=null)
          flag=true;
      }
      // Only nodes that point at a known action or page are listed, keyed by id, and the name
      // falls back to the node's own path value.
      if(flag){
        String nodeName=t.getValue("name");
        if(nodeName==null || nodeName.length()==0) nodeName=subPath;
        String id=t.getValue("id");
        menuList.put(id,nodeName);
      }
    }
    // Children are visited whether or not this node matched.
    try{
      Recordset list=t.getRecordset("menu");
      for(int ii=0;ii<list.size();ii++){
        DataBus subNode=list.get(ii);
        getSubMenuNodeList(path,subNode);
      }
    }catch(TxnException e){
    }
  }
  
  private DataBus loadMenuFile(){
    String fileName=CommonInfo.getMenuFile();
    try{
      return Util.parserMenuFile(fileName);
    }catch(TxnException e){
      log.warn("解析文件["+fileName+"]时错误",e);
      return null;
    }
  }
  
  /**
   * The fixed "@" items come first, then one header row and its child rows for each non-empty map,
   * in the order below. Rows within a group follow HashMap iteration order, not insertion order.
   */
  public Recordset createMenuList(){
    Recordset rst=new Recordset();
    
    appendMenu(rst,"@wizard","功能切换");
    appendMenu(rst,"@filelist","文件列表维护");
    appendMenu(rst,"@config","功能配置信息");
    if(modelFileName!=null && modelFileName.length()!=0){
      appendMenu(rst,"@refactor-"+modelFileName,"功能重构");
      appendMenu(rst,"@model","模板文件-"+modelFileName);
    }
    
    appendMenuList(rst,RS_MENU,"菜单配置信息",menuList);
    appendMenuList(rst,RS_FORM,"Form配置信息",formList);
    appendMenuList(rst,RS_ACTION,"Action配置信息",actionList);
    appendMenuList(rst,RS_TABLE,"DAO配置信息",tableList);
    appendMenuList(rst,RS_WF,"流程配置信息",wfList);
    appendMenuList(rst,RS_JSP,"JSP文件",jspList);
    
    appendMenuList(rst,RS_TXNBEAN,"JAVA-业务类",txnBeanList);
    appendMenuList(rst,RS_DAOBEAN,"JAVA-DAO类",tableBeanList);
    appendMenuList(rst,RS_VOBEAN,"JAVA-VO对象",voBeanList);
    appendMenuList(rst,RS_OTHERBEAN,"其它JAVA文件",otherBeanList);

    return rst;
  }
  
  private void appendMenu(Recordset rst,String id,String text){
    DataBus t=new DataBus();
    t.setValue("id",id);
    t.setValue("text",text);
    rst.add(t);
  }
  
  /**
   * The header row's id equals type, and each child row's parentid is type, so callers can rebuild
   * the tree.
   */
  private void appendMenuList(Recordset rst,String type,String desc,HashMap list){
    if(list.isEmpty()) return;
    
    DataBus t=new DataBus();
    t.setValue("id",type);
    t.setValue("text",desc);
    rst.add(t);
    
    Iterator keys=list.keySet().iterator();
    while(keys.hasNext()){
      String name=(String)keys.next();
      String value=(String)list.get(name);
      String index="";
      // For example, "#12:user" gives index "12" and text "user"; values without '#' keep an empty
      // index.
      if(value.charAt(0)=='#'){
        value=value.substring(1);
        int ptr=value.indexOf(':');
        index=value.substring(0,ptr);
        value=value.substring(ptr+1);
      }
      
      DataBus r=new DataBus();
      r.setValue("parentid",type);
      r.setValue("id",name);
      r.setValue("text",value);
      r.setValue("file-index",index);
      rst.add(r);
    }
  }
  
  /**
   * Writes one recordset per non-empty kind into rst under the kind's name; menus and forms are
   * not included.
   */
  public void createResourceList(DataBus rst){
    appendResourceList(rst,RS_ACTION,actionList);
    appendResourceList(rst,RS_JSP,jspList);
    appendResourceList(rst,RS_TABLE,tableList);
    appendResourceList(rst,RS_WF,wfList);
    
    appendResourceList(rst,RS_TXNBEAN,txnBeanList);
    appendResourceList(rst,RS_DAOBEAN,tableBeanList);
    appendResourceList(rst,RS_VOBEAN,voBeanList);
    appendResourceList(rst,RS_OTHERBEAN,otherBeanList);
  }
  
  private void appendResourceList(DataBus rst,String type,HashMap list){
    // An empty map sets no value at all for its type.
    if(list.isEmpty()) return;
    Recordset rs=new Recordset();
    
    Iterator keys=list.keySet().iterator();
    while(keys.hasNext()){
      String name=(String)keys.next();
      String value=(String)list.get(name);
      String index="";
      if(value.charAt(0)=='#'){
        value=value.substring(1);
        int ptr=value.indexOf(':');
        index=value.substring(0,ptr);
        value=value.substring(ptr+1);
      }

      DataBus r=new DataBus();
      r.setValue("resource-type",type);
      r.setValue("file-name",name);
      r.setValue("description",value);
      r.setValue("file-index",index);
      rs.add(r);
    }
    
    rst.setValue(type,rs);
  }
}
