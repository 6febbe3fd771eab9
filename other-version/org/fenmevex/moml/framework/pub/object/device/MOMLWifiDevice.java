package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.core.framework.WifiDelegate;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing Wi-Fi object, marked deprecated. All values come from a WifiDelegate.
 */
@Deprecated
public class MOMLWifiDevice extends MOMLObject2 {

	public static final String CLASS_NAME = MOMLWifiDevice.class.getName();
	private WifiDelegate wifiDelegate = null;

	@Override
	public String getName() {
		return "device.wifi";
	}

	public static ObjectApiInfo objApiInfo = null;
	
	/**
	 * Built once and cached in the static field. Unlike the other device objects, the fourth
	 * argument here is "1.1.0" rather than empty.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.wifi","1.1.0","1.1.0","1.1.0",MOMLWifiDevice.class.getSuperclass());

			objApiInfo.registerMethod("saveFuncName",null , true , 1,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("networkEnabled",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("ipAddress",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("macAddress",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("SSID",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("BSSID",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("linkSpeed",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("apList",null , 0,"1.1.0","1.1.0","");
			objApiInfo.registerMethod("apCount",null , 0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("findApList",null , 0,"1.1.0","1.1.0","");

		}
		return objApiInfo;
	}

	
	public MOMLWifiDevice(MOMLContext momlContext) {
		
		super(momlContext);
		wifiDelegate = new WifiDelegate(momlContext );
	}

	/**
	 * Registers the callback with its call context. It fills the role that updateFunction has in
	 * the other device objects.
	 */
	public void saveFuncName(CallContext callContext, String func) {
		wifiDelegate.setCallback(callContext,func);
	}
	
	
	/**
	 * Wi-Fi가 켜져있는지 여부를 반환한다. 
	 * 
	 * @return boolean 반환, 문자열로 반환 
	 */
	public String networkEnabled() {
		return wifiDelegate.getNetworkEnabled();
	}
	
	/**
	 * Wi-Fi 네트워크에서 할당된 IP 주소를 문자열로 반환한다.
	 *  
	 * @return 단말의 IP 주소 
	 */
	public String ipAddress() {
		return wifiDelegate.getIpAddress();
	}
	
	/**
	 * 단말의 Wi-Fi 맥주소를 반환한다.  
	 * 
	 * @return 맥 주소  
	 */
	public String macAddress() {
		return wifiDelegate.getMacAddress();
	}
	
	/**
	 * 접속된 Wi-Fi 에 대한 SSID를 반환한다.
	 * 
	 * @return SSID 문자열 
	 */
	public String SSID() {
		return wifiDelegate.getSsid();
	}
	
	/**
	 * 접속된 Wi-Fi 에 대한 BSSID를 반환한다.
	 *  
	 * @return BSSID 문자열을 반환
	 */
	public String BSSID() {
		return wifiDelegate.getBssid();
	}
	
	/**
	 * 접속된 Wi-Fi의 속도를 Mbps 단위로 반환한다.
	 * 
	 * @return 속도 값을 문자열로 반환  
	 */
	public String linkSpeed() { 
		return wifiDelegate.getLinkSpeed();
	}
	
	/**
	 * 사용 가능한 AP(Access Point)의 개수를 반환한다.
	 *  
	 * @return AP의 개수  
	 */
	public int apCount() {
		return wifiDelegate.getApCount();
	}
	
	/**
	 * 사용 가능한 AP 목록을 얻기 위한 함수 
	 */
	public void findApList() {
		wifiDelegate.findApList();
	}
	
	/**
	 * 스캔된 AP 정보(BSSID, SSID, 보안, 신호강도 등)를 JSON형식으로 반환한다.
	 * 
	 * @return JSON형식의 스캔된 AP 목록을 반환
	 */
	public String apList() {
		return wifiDelegate.getApList(); 
	}
	
}
