/*
 * Deprecated script object "device.NetworkStatus" that maps the active network to a numeric code.
 * value3G, valueWIFI and value4G return the codes 0, 1 and 2 so scripts can compare against them.
 * getActiveNetworkType records a deprecation notice pointing to device.network.type on every call,
 * then classifies the network reported by ConnectivityManager.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * MOML Object: device.NetworkStatus<br>
 * アクティブネットワーク情報を提供するオブジェクト。<br>
 * 使い方：<br>
 *  getActiveNetworkType() ・・・アクティブネットワーク種別取得<br>
 *  value3G() ・・・3G<br>
 *  valueWIFI() ・・・WIFI<br>
 *  value4G() ・・・4G<br>
 */
public class MOMLNetworkStatus  extends BaseObject
{
    @Override
    public String getDefaultName() {
        return "device.NetworkStatus";
    }
    
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo =  ObjectApiInfo.createObjectApiInfo(
            		"device.NetworkStatus",
            		"1.1.1.dev",
            		"1.1.0",
            		"1.1.4",
            		MOMLNetworkStatus.class.getSuperclass());
	        objApiInfo.registerMethod("getActiveNetworkType",null,0,"1.1.0.dev","1.1.0","1.1.1");
	        objApiInfo.registerMethod("value3G",null,0,"1.1.0.dev","1.1.0","1.1.4");
	        objApiInfo.registerMethod("valueWIFI",null,0,"1.1.0.dev","1.1.0","1.1.4");
	        objApiInfo.registerMethod("value4G",null,0,"1.1.0.dev","1.1.0","1.1.4");
        }
        return objApiInfo;
    }

    /**
     * コンストラクタ
     * @param momlContext
     */
    public MOMLNetworkStatus(MOMLContext momlContext) {
        super(momlContext);
    }

    /**
     * アクティブネットワーク種別の取得
     * @return 3G->0;WiFi->1;4G->2
     * @deprecated device.network.type(0)を使用
     */
    public int getActiveNetworkType() {
    	// The notice is set before the lookup, so it is recorded even when no network is active.
    	getMomlContext().setError("deprecated", null, "\"device.NetworkStatus.getActiveNetworkType(0)\" is deprecated, use \"device.network.type(0)\".");
        int retcode = -1;
        NetworkInfo info = ((ConnectivityManager)getWindowContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // 接続無
        if (info == null) {
            // -1 means no active network. It is also returned for connected types other than
            // mobile and Wi-Fi, because only those two branches change retcode.
            return retcode;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        	switch (info.getSubtype()) {
			// LTE yields 2, the 4G code; every other mobile subtype yields 0, the 3G code.
			case TelephonyManager.NETWORK_TYPE_LTE:
				retcode = 2;
				break;
			default:
				retcode = 0;
				break;
			}
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            retcode = 1;
        }
        return retcode;
    }
    
    /**
     * 定数の3Gを返す
     * @return 3G:0
     */
    public int value3G() { return 0; }
    
    /**
     * 定数のWiFiを返す
     * @return WiFi:1
     */
    public int valueWIFI() { return 1; }
    
    /**
     * 定数の4Gを返す
     * @return 4G:2
     */
    public int value4G() { return 2; }
}
