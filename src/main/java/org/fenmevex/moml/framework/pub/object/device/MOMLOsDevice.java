/*
 * Answers script queries about the OS and device build as "device.os". It reads Android's Build
 * constants, the view's locale configuration and the os.name system property on each call, and
 * keeps no per-instance state. model, product and manufacturer still return their Build values,
 * but each first records a deprecation error naming its device.* replacement.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.os.Build;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * MOML デバイスの機種情報を取得するOSDevice
 * 例 device.os.platform(0); device.os.release(0);
 */
public class MOMLOsDevice extends BaseObject{

	/**
	 * クラス名
	 */
	public final static String CLASS_NAME = MOMLOsDevice.class.getName();

	@Override
	public String getDefaultName() {
	    return "device.os";
	}

	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
	    if (objApiInfo == null) {
	    	objApiInfo = ObjectApiInfo.createObjectApiInfo(
	        		"device.os",
	        		"1.1.8",
	        		"1.0.3",
	        		"",
	        		MOMLOsDevice.class.getSuperclass());
            // The last version string is non-empty only for release, model, product and
            // manufacturer, the methods this class marks deprecated.
            objApiInfo.registerMethod("language",null,0, "1.1.0","1.1.0","");
            objApiInfo.registerMethod("country",null,0, "1.1.8","1.1.8","");
            objApiInfo.registerMethod("version",null,0, "1.1.0","1.0.3","");
            objApiInfo.registerMethod("release",null,0, "1.0.3","1.0.3","1.1.0");
            objApiInfo.registerMethod("model",null,0, "1.1.0","1.1.0","1.1.0");
            objApiInfo.registerMethod("product",null,0, "1.0.3.dev","1.0.3","1.1.0");
            objApiInfo.registerMethod("manufacturer",null,0, "1.0.3.dev","1.0.3","1.1.0");
            objApiInfo.registerMethod("device",null,0, "1.1.0.dev", "1.1.0","");
            objApiInfo.registerMethod("hardware",null,0, "1.1.0.dev", "1.1.0","");
            objApiInfo.registerMethod("id",null,0, "1.1.0.dev", "1.1.0","");
            objApiInfo.registerMethod("serial",null,0, "1.1.0.dev", "1.1.0","");
            objApiInfo.registerMethod("type",null,0, "1.1.0.dev", "1.1.0","");
            objApiInfo.registerMethod("osName",null,0, "1.1.0", "1.1.0","");
            objApiInfo.registerMethod("platform",null,0, "1.0.6", "1.0.3","");
	    }
	    return objApiInfo;
	}

	/**
	 * コンストラクタ
	 * @param momlContext					MOMLContext
	 */
	public MOMLOsDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * OSの言語設定を文字列で返す
	 * @return lang				OSの言語設定
	 */
	public String language(){
		String language;
		// Reads the language code, such as "ja", of the locale in the MOML view's resource
		// configuration.
		language = getMomlContext().getMomlView().getResources().getConfiguration().locale.getLanguage();
		return language;
	}

	/**
	 * OSの国別設定を文字列で返す
	 * @return country		OSの国別設定
	 */
	public String country(){
		String country;
		// The country code, such as "JP", comes from the same locale and is empty when that locale
		// sets no country.
		country = getMomlContext().getMomlView().getResources().getConfiguration().locale.getCountry();
		return country;
	}
	/**
	 * Androidバージョンを文字列で返す
	 * @return version		Androidバージョン
	 */
	public String version() {
		// Returns the user-visible release string, not the numeric API level.
		return Build.VERSION.RELEASE;
	}

	/**
	 * Androidバージョンを文字列で返す<br>
	 * @return release		Androidバージョン
	 * @deprecated version(0)を使用
	 */
	@Deprecated
	public String release() {
		// Returns the same value as version(); unlike model, product and manufacturer, it records
		// no deprecation error.
		return Build.VERSION.RELEASE;
	}

	/**
	 * 機種名を文字列で返す
	 * @return model		機種名
	 * @deprecated device.model(0)を使用
	 */
	public String model() {
		// The error is recorded first and the value is still returned, so old scripts keep working
		// while the replacement call is reported.
		getMomlContext().setDeprecatedError("device.os.model(0)", "device.model(0)");
		return Build.MODEL;
	}

	/**
	 * 製品名を文字列で返す
	 * @return product		製品名
	 * @deprecated device.product(0)を使用
	 */
	public String product() {
		getMomlContext().setDeprecatedError("device.os.product(0)", "device.product(0)");
		return Build.PRODUCT;
	}

	/**
	 * 製造元を文字列で返す
	 * @return manufacturer	製造元
	 * @deprecated device.manufacturer(0)を使用
	 */
	public String manufacturer(){
		getMomlContext().setDeprecatedError("device.os.manufacturer(0)", "device.manufacturer(0)");
		return Build.MANUFACTURER;
	}

	/**
	 * ハードウェア名（デバイス）を文字列で返す
	 * @return device		ハードウェア名
	 */
	public String device(){
		return Build.DEVICE;
	}

	/**
	 * ハードウェア名を文字列で返す
	 * @return hardware		ハードウェア名
	 */
	public String hardware(){
		return Build.HARDWARE;
	}

	/**
	 * ビルドIDを文字列で返す
	 * @return id			ビルドID
	 */
	public String id(){
		return Build.ID;
	}

	/**
	 * シリアル番号を文字列で返す
	 * @return serial		シリアル番号
	 */
	public String serial(){
		return Build.SERIAL;
	}

	/**
	 * ビルドの種類を文字列で返す
	 * @return type			ビルドの種類
	 */
	public String type(){
		return Build.TYPE;
	}

	/**
	 * OSの名前を文字列で返す
	 * @return osName		OSの名前
	 */
	public String osName(){
		String osName;
		// The value comes from the Java runtime rather than Build, so it names the runtime's OS
		// (for example "Linux"); platform supplies the fixed "Android".
		osName = System.getProperty("os.name");
		return osName;
	}
	
	/**
	 * os名を返す
	 * @return "Android"
	 */
	public String platform() {
		return "Android";
	}
}
