/*
 * Reports the device's network state to scripts as "device.network", combining Android's
 * ConnectivityManager and WifiManager with a scan of Java network interfaces. Wi-Fi queries go
 * through getWifiInfo, which caches the WifiManager on first use. It turns a SecurityException
 * into a recorded permission error and a null result, and callers then fall back to an empty
 * string, -1 or an interface scan. The static helpers getIPAddress and getMACAddress walk
 * NetworkInterface entries directly and return an empty string on any exception. type and
 * isRoaming read the active network afresh on each call.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * デバイスのネットワークへの接続の状態を取得するMOMLオブジェクト
 */
public class MOMLNetwork extends BaseObject {
	
    @Override
    public String getDefaultName() {
        return "device.network";
    }
	
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.network",
            		"1.1.0",
            		"1.1.0",
            		"",
            		MOMLNetwork.class.getSuperclass());
            
            // The script name "type" is served by the Java method getType, named in the second
            // argument; the other entries pass null and share their Java method's name.
            objApiInfo.registerMethod("type","getType",0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("ipV4Address",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("ipV6Address",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("macAddress",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("SSID",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("BSSID",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("linkSpeed",null,0,"1.1.0","1.1.0","");
            objApiInfo.registerMethod("isRoaming",null,0,"1.1.0","1.1.0","");
        }
        return objApiInfo;
    }

	// WIFIマネージャ
	private WifiManager wifiManager = null;
	
	/**
	 * コンストラクタ
	 * @param momlContext
	 */
	public MOMLNetwork(MOMLContext momlContext) {
		super(momlContext);
	}
	
	/**
	 * WifiManagerを取得する
	 * @return WifiManager
	 */
	private WifiManager getWifiManager() {
		if(wifiManager == null) {
			// Looked up from the view's Context on first use and kept in the field for later
			// calls.
			wifiManager = (WifiManager)getMomlContext().getMomlView().getContext().getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager;
	}

	/**
	 * WifiInfoを取得する
	 * @return WifiInfo(エラー時はnull)
	 */
	private WifiInfo getWifiInfo() {
		try {
			// A SecurityException here is recorded on the MOML context as a permission error and
			// yields null, which each Wi-Fi getter treats as no Wi-Fi information.
			return getWifiManager().getConnectionInfo();
		}
		catch(SecurityException e) {
			e.printStackTrace();
	    	getMomlContext().setError("device.network.permission", "Permission error", "\"android.permission.ACCESS_NETWORK_STATE\"");
		}
		return null;
	}

	/**
	 * デバイスのネットワーク種別を取得<br>
	 *  接続状態が不明な場合はunknown<br>
	 *  パーミッションが無い場合は"android.permission.ACCESS_NETWORK_STATE"
	 * @return 	接続状態<br>
	 * offline：オフライン<br>
	 * wifi：WiFiでインターネット接続<br>
	 * cell3g：移動体通信3Gでインターネット接続<br>
	 * cell4g：移動体通信4Gでインターネット接続<br>
	 * unknown:接続状態不明(接続はできてる)
	 */
	public String getType() {
    	// 接続状態の取得
    	ConnectivityManager cm = (ConnectivityManager)getMomlContext().getMomlView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNet = null;
    	try {
    		activeNet = cm.getActiveNetworkInfo();                
    	}
    	catch(SecurityException e) {
    		e.printStackTrace();
	    	getMomlContext().setError("device.network.permission", "permission error", "\"android.permission.ACCESS_NETWORK_STATE\"");
	    	// A permission failure answers "unknown" rather than "offline", after recording the
	    	// error.
	    	return "unknown";
    	}
    	// 接続無
        if (activeNet == null || !activeNet.isConnectedOrConnecting()) {
            // A null active network and one that is neither connected nor connecting both count as
            // offline.
            return "offline";
        }
        
        if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE) {
        	// Among mobile networks only the LTE subtype maps to "cell4g"; every other subtype is
        	// reported as "cell3g".
        	if(activeNet.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
        		return "cell4g";
        	}
        	return "cell3g";
        }
        if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
        	return "wifi";
        }
        return "unknown";
    }
	
	/**
	 * Gets the IP address from WIFI or cellular network.
	 * @return IP address
	 */
	public static String getIPAddress(boolean useIPv4) {
	    try {
	        // Interfaces and their addresses are walked in enumeration order, and the first
	        // non-loopback address of the requested family wins.
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
	                    // for getting IPV4 format
	                    if (useIPv4) {
	                        if (isIPv4) 
	                            return sAddr;
	                    } else {
	                        if (!isIPv4) {
	                            int delim = sAddr.indexOf('%');
	                            // drop ip6 zone suffix
	                            return delim<0 ? sAddr : sAddr.substring(0, delim);
	                        }
	                    }
	                }
	            }
	        }
	    } catch (Exception ex) { }
	    // Reached when no address matches or when an exception was swallowed above.
	    return "";
	}

	/**
	 * IPアドレスintの文字列表現に変換します。
	 * @param addr  IPアドレス
	 * @return IPアドレス文字列
	 */
	private static String formatIpAddress(int addr){
	    return (addr & 0xFF) + "." +
	    	((addr >> 8) & 0xFF) + "." +
	    	((addr >> 16) & 0xFF) + "." +
	    	(addr >>> 24);
	}

	/**
	 * IPV4アドレスを返す
	 * @return IPV4アドレス
	 */
	public String ipV4Address() {
		//WIFI接続時はそちらから取得
		try {
			if (getWifiManager().isWifiEnabled()) {
				int wifiAddrInt = getWifiManager().getConnectionInfo().getIpAddress();
				return formatIpAddress(wifiAddrInt);
			}
		}
		catch (Exception e) {
			// NOP
		}
		return getIPAddress(true);
	}
	
	/**
	 * IPV6アドレスを返す
	 * @return IPV6アドレス
	 */
	public String ipV6Address() {
		// There is no Wi-Fi path for IPv6, so the interface scan is the only source.
		return getIPAddress(false);
	}
	
	/**
	 * Mac address from device 
	 * @param interfaceName "wlan0" 
	 * @return MAC address
	 */
	public static String getMACAddress(String interfaceName) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            // With a null name the first enumerated interface is used; otherwise names are
	            // compared ignoring case.
	            if (interfaceName != null) {
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            byte[] mac = intf.getHardwareAddress();
	            // Only the first matching interface is tried, so a missing hardware address there
	            // gives "" without looking further.
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            // Each byte becomes two upper-case hex digits and a colon, so byte -1 gives "FF".
	            // The trailing colon is dropped below, so {0x00,0x1A,0xFF} becomes "00:1A:FF".
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
	        }
	    } catch (Exception ex) { }
	    return "";
	}
	
	/**
	 * MACアドレスを返す
	 * @return MACアドレス
	 */
	public String macAddress() {
		WifiInfo info;
		
		// WiFiの情報を取得
		info = getWifiInfo();
		
		if(info != null) {
			// The interface scan runs only when getWifiInfo returned null.
			return info.getMacAddress();
		}
		else {
			// WiFi情報が取得出来ない場合、自前で取得
			return getMACAddress(null);
		}
	}

	/**
	 * SSIDを返す
	 * @return SSID
	 */
	public String SSID() {
		WifiInfo info;
		
		// WiFiの情報を取得
		info = getWifiInfo();
		
		if(info != null) {
			return info.getSSID();
		}
		else {
			return "";
		}
	}
	
	/**
	 * BSSIDを返す
	 * @return BSSID
	 */
	public String BSSID() {
		WifiInfo info;
		
		// WiFiの情報を取得
		info = getWifiInfo();
		
		if(info != null) {
			return info.getBSSID();
		}
		else {
			return "";
		}
	}

	/**
	 * リンクスピードを返す
	 * @return リンクスピード[Mbps]
	 */
	public double linkSpeed() {
		WifiInfo info;
		
		// WiFiの情報を取得
		info = getWifiInfo();
		
		if(info != null) {
			return info.getLinkSpeed();
		}
		else {
			// -1 signals that no Wi-Fi information was available.
			return -1;
		}
	}

	/**
	 * ローミング状態を返す
	 * @return ローミング状態
	 */
	public boolean isRoaming() {
		ConnectivityManager cm;
		NetworkInfo info;
		
		cm = (ConnectivityManager)getMomlContext().getMomlView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// 接続状態の取得
		info = cm.getActiveNetworkInfo();
		
		// With no active network the device is reported as not roaming.
		if(info != null) {
			return info.isRoaming();
		}
		else {
			return false;
		}
	}
}
