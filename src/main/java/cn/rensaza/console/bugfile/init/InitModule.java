/*
 * Registers the BugSerial generator as the "bug-id" serial when the module starts. The class is
 * loaded by name once and kept in a static field for later calls. A failure during registration is
 * printed, not rethrown.
 */
package cn.rensaza.console.bugfile.init;

import cn.rensaza.common.dao.resource.PublicResource;

public class InitModule implements cn.rensaza.common.component.module.InitModule {
    static Class bugSerialClass;
    public void initModule() {
    	try {    	    
    	    PublicResource.registerSerial("bug-id",bugSerialClass==null?
                bugSerialClass=loadClass("cn.rensaza.console.bugfile.serial.BugSerial"):bugSerialClass,true);            
        }
        catch(Exception e) {
            System.out.println("注册知识库的序列号时错误:"+e.toString());
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
