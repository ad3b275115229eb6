/* Stand-in for the rensaza framework's PublicResource: the shared serial factory. */
package cn.rensaza.common.dao.resource;

import cn.rensaza.common.dao.resource.serial.SerialResource;

public class PublicResource {
	private static final SerialResource serialFactory = new SerialResource();

	/** Registers a SerialCode class under a name (see SerialResource.registerSerial) */
	public static void registerSerial(String name, Class<?> serialClass, boolean replace) {
		serialFactory.registerSerial(name, serialClass, replace);
	}

	public static SerialResource getSerialFactory() {
		return serialFactory;
	}
}
