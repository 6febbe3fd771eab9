/*
 * Exposes an ambient light sensor to scripts as the object "device.light" by passing each public
 * call to a LightSensor built in the constructor. getObjectApiInfo builds the table of
 * script-callable names once, with their argument counts and version strings. The instance methods
 * answer those calls by reading or configuring the sensor. The sensor lives as long as this
 * object: updateFunction gives it a script callback, setUpdateInterval changes its rate, and
 * onDestroyObject stops it after the base cleanup.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.LightSensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * 環境光センサのインターフェースを提供する MOM Object.<br>
 * <table border="1" width="50%" summary="">
 * <tr><th>method name</th><th>description</th></tr>
 * <tr><td>updateInterval()</td><td>センサ値を取得する時間間隔を返す。</td></tr>
 * <tr><td>setUpdateInterval()</td><td>センサ値を取得する時間間隔を指定する。</td></tr>
 * <tr><td>updateFunction()</td><td>コールバック関数を登録する。</td></tr>
 * <tr><td>intensity()</td><td>センサ値をLuxで返す。</td></tr>
 * <tr><td>name()</td><td>センサ名を表す文字列を返す。</td></tr>
 * <tr><td>vendor()</td><td>ベンダー名を表す文字列を返す。</td></tr>
 * <tr><td>version()</td><td>バージョンを表す整数値を返す。</td></tr>
 * <tr><td>power()</td><td>消費電力をmAで返す。</td></tr>
 * <tr><td>maximumRange()</td><td>センサの最大レンジをLuxで返す。</td></tr>
 * <tr><td>resolution()</td><td>センサの分解能をLuxで返す。</td></tr>
 * </table>
 */
public class MOMLLightDevice extends BaseObject {
	
	/**
	 * クラス名
	 */
	public final static String CLASS_NAME = MOMLLightDevice.class.getName();

    @Override
    public String getDefaultName() {
        // Returns the same name that getObjectApiInfo registers the method table under.
        return "device.light";
    }

    /**
     * Method table shared by all instances; it stays null until the first getObjectApiInfo call
     * fills it.
     */
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        // Only the first call builds and registers; later calls return the cached table unchanged.
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.light",
            		"1.1.0.dev",
            		"1.1.0",
            		"",
            		MOMLLightDevice.class.getSuperclass());
            
            // Each entry pairs a script method name with its count of script arguments: the
            // getters take none and setUpdateInterval takes one, the interval.
            objApiInfo.registerMethod("updateInterval",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("setUpdateInterval",null,1,"1.1.0.dev","1.1.0","");
            // Counted as one script argument, the callback name, although the Java method also
            // receives a CallContext; the extra true flag appears only on this registration.
            objApiInfo.registerMethod("updateFunction",null,true,1,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("intensity",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("name",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("vendor",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("version",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("power",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("maximumRange",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("resolution",null,0,"1.1.0.dev","1.1.0","");
        }
        return objApiInfo;
    }

	/**
	 * Created once in the constructor and never replaced, so every method reads or configures the
	 * same sensor.
	 */
	private LightSensor lightSensor;

    /**
	 * コンストラクタ
     * @param momlContext                   MOMLContext
	 */
	public MOMLLightDevice(MOMLContext momlContext) {
		super(momlContext);

		// 環境光センサ機能クラスの生成
		lightSensor = new LightSensor(momlContext);
	}

	/**
	 * センサ値をLuxで返す。
	 * @return センサ値[Lux]
	 */
	public float intensity() {
		return lightSensor.getLux();
	}

	/**
	 * センサ値を取得する時間間隔を返す。
	 * @return         時間間隔
	 */
	public int updateInterval() {
		return lightSensor.getRate();
	}

	/**
	 * センサ値を取得する時間間隔を設定する。
	 * @param interval          時間間隔
	 */
	public void setUpdateInterval(int interval){
		// The interval goes to the sensor unchanged, and updateInterval reads it back through
		// getRate.
		lightSensor.setRate(interval);
	}

    /**
     * センサ値を更新（取得）したい時刻に呼ばれるコールバック関数を登録する。
     * @param callContext                   呼び出しコンテキスト
     * @param callbackFunction              コールバック関数
     */
    public void updateFunction(final CallContext callContext, final String callbackFunction) {
    	lightSensor.setCallback(callContext, callbackFunction);
	}

	/**
	 * センサ名を返す
	 * @return センサ名
	 */
	public String name() {
    	return lightSensor.getName();
	}

	/**
	 * ベンダー名を返す
	 * @return ベンダー名
	 */
	public String vendor() {
    	return lightSensor.getVendor();
	}

	/**
	 * バージョンを返す
	 * @return バージョン
	 */
	public int version() {
    	return lightSensor.getVersion();
	}

	/**
	 * 消費電力を返す
	 * @return 消費電力[mA]
	 */
	public float power() {
    	return lightSensor.getPower();
	}

	/**
	 * 最大レンジを返す
	 * @return 最大レンジ[Lux]
	 */
	public float maximumRange() {
    	return lightSensor.getMaxRange();
	}

	/**
	 * 分解能を返す
	 * @return 分解能[Lux]
	 */
	public float resolution() {
    	return lightSensor.getResolution();
	}

	/**
	 * Releases the sensor when the object is destroyed. The base cleanup runs first.
	 */
	@Override
	public void onDestroyObject()
	{
		super.onDestroyObject();
		// Stops the LightSensor that the constructor created, the only resource this class holds.
		lightSensor.stop();
	}
}
