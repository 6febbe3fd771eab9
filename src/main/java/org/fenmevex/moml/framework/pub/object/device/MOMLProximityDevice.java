package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ProximitySensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * 近接センサのインターフェースを提供する MOM Object.<br>
 * <table border="1" width="50%" summary="">
 * <tr><th>method name</th><th>description</th></tr>
 * <tr><td>updateInterval()</td><td>センサ値を取得する時間間隔を返す。</td></tr>
 * <tr><td>setUpdateInterval()</td><td>センサ値を取得する時間間隔を指定する。</td></tr>
 * <tr><td>updateFunction()</td><td>コールバック関数を登録する。</td></tr>
 * <tr><td>distance()</td><td>センサ値を返す。</td></tr>
 * <tr><td>name()</td><td>センサ名を表す文字列を返す。</td></tr>
 * <tr><td>vendor()</td><td>ベンダー名を表す文字列を返す。</td></tr>
 * <tr><td>version()</td><td>バージョンを表す整数値を返す。</td></tr>
 * <tr><td>power()</td><td>消費電力をmAで返す。</td></tr>
 * <tr><td>maximumRange()</td><td>センサの最大レンジを返す。</td></tr>
 * <tr><td>resolution()</td><td>センサの分解能を返す。</td></tr>
 * </table>
 */
public class MOMLProximityDevice extends BaseObject {
	
	/** クラス名 */
	public final static String CLASS_NAME = MOMLProximityDevice.class.getName();

    @Override
    public String getDefaultName() {
        return "device.proximity";
    }

    /**
     * Built on the first call and then reused by every instance of this class.
     */
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.proximity",
            		"1.1.0.dev",
            		"1.1.0",
            		"",
            		MOMLProximityDevice.class.getSuperclass());
            
            objApiInfo.registerMethod("updateInterval",null,0,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("setUpdateInterval",null,1,"1.1.0.dev","1.1.0","");
            objApiInfo.registerMethod("distance",null,0,"1.1.0.dev","1.1.0","");
            // Takes the callback name; the CallContext is not counted (as in device.light).
            objApiInfo.registerMethod("updateFunction",null,true,1,"1.1.0.dev","1.1.0","");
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
	 * Assigned once in the constructor and used by every getter below.
	 */
	private ProximitySensor proximitySensor;

	/**
	 * コンストラクタ
     * @param momlContext                   MOMLContext
	 */
	public MOMLProximityDevice(MOMLContext momlContext) {
		// The base class is set up first, then a ProximitySensor is created from the same context
		// for this instance.
		super(momlContext);

		// 近接センサ機能クラスの生成
		proximitySensor = new ProximitySensor(momlContext);
	}

	/**
	 * センサ値を返す。
	 * @return センサ値
	 */
	public float distance() {
		// No unit is applied here; the value is whatever the sensor reports.
		return proximitySensor.getDistance();
	}

	/**
	 * センサ値を取得する時間間隔を返す。
	 * @return         時間間隔
	 */
	public int updateInterval() {
		return proximitySensor.getRate();
	}

	/**
	 * センサ値を取得する時間間隔を設定する。
	 * @param interval          時間間隔
	 */
	public void setUpdateInterval(int interval){
		// The interval is passed through without any range check.
		proximitySensor.setRate(interval);
	}

    /**
     * センサ値を更新（取得）したい時刻に呼ばれるコールバック関数を登録する。
     * @param callContext                   呼び出しコンテキスト
     * @param callbackFunction              コールバック関数
     */
    public void updateFunction(final CallContext callContext, final String callbackFunction) {
    	// The call context is stored together with the function name so the callback can run in
    	// the caller's script context.
    	proximitySensor.setCallback(callContext, callbackFunction);
	}

	/**
	 * センサ名を返す
	 * @return センサ名
	 */
	public String name() {
    	return proximitySensor.getName();
	}

	/**
	 * ベンダー名を返す
	 * @return ベンダー名
	 */
	public String vendor() {
    	return proximitySensor.getVendor();
	}

	/**
	 * バージョンを返す
	 * @return バージョン
	 */
	public int version() {
    	return proximitySensor.getVersion();
	}

	/**
	 * 消費電力を返す
	 * @return 消費電力[mA]
	 */
	public float power() {
    	return proximitySensor.getPower();
	}

	/**
	 * 最大レンジを返す
	 * @return 最大レンジ
	 */
	public float maximumRange() {
    	// The unit matches distance(); none is given in this class.
    	return proximitySensor.getMaxRange();
	}

	/**
	 * 分解能を返す
	 * @return 分解能
	 */
	public float resolution() {
    	return proximitySensor.getResolution();
	}

	/**
	 * Releases the sensor when the object is destroyed. The base cleanup runs first.
	 */
	@Override
	public void onDestroyObject()
	{
		super.onDestroyObject();
		proximitySensor.stop();
	}
}
