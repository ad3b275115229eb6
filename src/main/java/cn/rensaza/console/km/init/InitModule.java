/*
 * Registers the knowledge-base serial generator under the key "km-id" at module start, loading its
 * class reflectively once and caching it statically; any registration failure is only printed.
 */
package cn.rensaza.console.km.init;

import cn.rensaza.common.dao.resource.PublicResource;

public class InitModule implements cn.rensaza.common.component.module.InitModule{
	static Class kmSerialClass = null;

	public void initModule(){
		//注册序列号
		try{
			PublicResource.registerSerial("km-id", 
				(kmSerialClass == null ?
				(kmSerialClass = loadClass("cn.rensaza.console.km.serial.KmSerial"))
					: kmSerialClass),
				true);
		}catch(Exception e){
			System.out.println("注册知识库的序列号时错误:" + e.toString());
		}
	}
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
