/*
 * Gives scripts the device's display metrics as "device.screen" and can save a screenshot of the
 * view. A DisplayInfo built from the window context in the constructor answers every size and
 * density query. capture renders the root view through its drawing cache and writes it as a PNG to
 * external storage, in a file named by the current time in milliseconds. It returns the absolute
 * path, or an empty string when any step fails.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DisplayInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * ディバイスのディスプレイ情報を取得するデバイススクリーンMOMLオブジェクト<br>
 */
public class MOMLScreenDevice extends BaseObject{

	/**
	 * クラス名
	 */
	public final static String CLASS_NAME = MOMLScreenDevice.class.getName();

    @Override
    public String getDefaultName() {
        return "device.screen";
    }

    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.screen",
            		"1.1.0",
            		"1.1.0",
            		"",
            		MOMLScreenDevice.class.getSuperclass());
            // The old names heightPixels and widthPixels are served by the Java methods height and
            // width. Their last version string, "1.1.6", is the first version given to height and
            // width.
            objApiInfo.registerMethod("heightPixels", "height", 0 ,"1.1.0","1.1.0", "1.1.6");
            objApiInfo.registerMethod("widthPixels", "width", 0 ,"1.1.0","1.1.0", "1.1.6");
            objApiInfo.registerMethod("height", null, 0 ,"1.1.6","1.1.6", "");
            objApiInfo.registerMethod("width", null, 0 ,"1.1.6","1.1.6", "");
            objApiInfo.registerMethod("density",null,0,"1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("scaledDensity",null,0,"1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("densityDpi",null,0,"1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("xdpi",null,0,"1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("ydpi",null,0,"1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("capture",null,0,"1.1.0", "1.1.0", "");
            // horzResoluation and vertResoluation are further script names for xdpi and ydpi.
            objApiInfo.registerMethod("horzResoluation","xdpi",0,"1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("vertResoluation","ydpi",0,"1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("vertResoluation","ydpi",0,"1.1.0.dev", "1.1.0", "");
        }
        return objApiInfo;
    }
    
	/**
	 * Built once in the constructor and never replaced.
	 */
	private DisplayInfo screenMetrics;
	
	/**
	 * コンストラクタ
	 * @param momlContext               MOMLContext
	 */
	public MOMLScreenDevice(MOMLContext momlContext) {
		super(momlContext);

		Context windowContext = getWindowContext();
		getMomlContext();
		screenMetrics = new DisplayInfo(windowContext);
	}

	/**
	 * 画面の高さを返す。
     * @return 画面の高さ[px]
	 */
	public int height(){
		return screenMetrics.getHeight();
	}

	/**
	 * 画面の幅を返す。
     * @return 画面の幅[px]
	 */
	public int width(){
		return screenMetrics.getWidth();
	}

	/**
	 * 論理密度を返す。<br>
	 * 「ディスプレイ密度を基準」=160dpi=1。
	 * px=dp×density
     * @return 論理密度
	 */
	public float density(){
		// For example, a 320 dpi screen against the 160 dpi baseline gives 2.0, so 10 dp spans 20
		// px.
		return screenMetrics.getDensity();
	}
	
	/**
	 * 文字サイズ、フォントサイズの補正率を返す。<br>
     * @return 補正率
	 */
	public float scaledDensity(){
		return screenMetrics.getScaledDensity();
	}

	/**
	 * 1インチあたりのdotの数を返す。
     * @return 密度
	 */
	public int densityDpi(){
		return screenMetrics.getDensityDpi();
	}

	/**
	 * 水平方向の物理的画像密度を返す。
     * @return 画像密度
	 */
	public float xdpi(){
		return screenMetrics.getXdpi();
	}

	/**
	 * 垂直方向の物理的画像密度を返す。
     * @return 画像密度
	 */
	public float ydpi(){
		return screenMetrics.getYdpi();
	}
	
	/**
	 * スクリーンショットを取得し外部ストレージ上に保存、ファイル名（パス込み）を返す<br>
	 * @return 保存したファイル名
	 */
	public String capture() {
		// rootViewを取得
		View rootView = getMomlContext().getMomlView().getRootView();
		// Enabling the cache lets getDrawingCache return a bitmap of the root view; the cache is
		// left enabled after this method returns.
		rootView.setDrawingCacheEnabled(true);
		Bitmap imageScreenshot = rootView.getDrawingCache();
		// 外部ストレージのフォルダを取得します。
		File path = Environment.getExternalStorageDirectory();
		// ファイル名を現在時刻から生成します。
		String name = path.getAbsolutePath();
		// Milliseconds since the epoch, so two captures within the same millisecond write to the
		// same file.
		String fileName = Long.toString(System.currentTimeMillis());
		try {
			// ファイルに指定したパスと名前を与えます。同じ名前のファイルが存在する場合は上書きされます。
			File file = new File(name + "/" + fileName + ".png");
			// Opening fails if external storage cannot be written; the catch below then sets the
			// result to "".
			FileOutputStream out = new FileOutputStream(file);
			try {
				// bitmapを圧縮して保存します。
				imageScreenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The finally block closes the stream even when compress throws, before the outer
				// catch handles the error.
				out.close();
			}
			// Only reached after the bitmap has been written. On any exception, including a null
			// drawing cache, an empty string is returned instead of a file path.
			name = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}
		return name;
	}
	
	
}
