/*
 * Generates knowledge ids as the current date, a dash and an eight-digit counter, resuming from
 * the largest id in the index file with today's date prefix and restarting the counter when the
 * date changes.
 */
package cn.rensaza.console.km.serial;

import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.util.DateUtil;
import cn.rensaza.common.component.xml.XmlTreeDriver;
import cn.rensaza.common.dao.resource.serial.SerialCode;
import cn.rensaza.common.dao.resource.serial.SerialResource;
import cn.rensaza.console.km.txn.Kmanager;

public class KmSerial extends SerialCode{

	public String getNextSerialNo() throws TxnException{
		//所有的编码都是唯一的，与意义无关
		if(curDate != null &&
			curDate.compareTo(DateUtil.currentDate()) != 0){

			serialNo = null;
			curDate = DateUtil.currentDate();
		}
		if(serialNo == null ||
			serialNo.length() == 0){
			//当前的序列号不存在
			//取出当前最大编号
			curDate = DateUtil.currentDate();
			serialNo = getMaxId(curDate + "-");
		}
		try{
			// A non-numeric or null maximum makes parseLong throw, so the counter falls back to 1.
			serialNo = String.valueOf(Long.parseLong(serialNo) + 1);
		}catch(Exception e){
			serialNo = "1";
		}
		int len = serialNo.length();
		String ino = null;
		// Shorter counters are left-padded with zeros, e.g. 42 becomes 00000042; longer ones keep
		// only their first eight digits.
		if(len < 8){
			ino = SerialResource.zeroString.substring(0, 8 - len) +
				serialNo;
		}else if(serialNo.length() == 8){
			ino = serialNo;
		}else{
			ino = serialNo.substring(0, 8);
		}
		//取八位数
		return curDate + "-" + ino;
	}
	
	public String getMaxId(String prefix){
		String serialNo = null;
		try{
			XmlTreeDriver xd = Kmanager.loadFile();
			serialNo = xd.getMaxValue("id", prefix);
		}catch(Exception e){
			serialNo = "0";
		}
		return serialNo;
	}
}
