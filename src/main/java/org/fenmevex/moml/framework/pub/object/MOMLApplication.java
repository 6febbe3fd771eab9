/*
 * Backs the script object named "application": it reads an application config document into
 * fields, fills gaps from the Android package and the cache directory, and keeps a user-chosen
 * theme in a small setting file under the data path. It also runs a reference-counted lock screen
 * over the MOMLView: each show call raises counters and each hide call lowers them, the first lock
 * attaches a touch-blocking FrameLayout, and the first progress lock posts a delayed message to
 * lockHandler. Show and hide calls made off the main UI thread are posted to the context's main UI
 * handler. Script log calls pass through the logFilter rules in isEnabledLog.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.fenmevex.moml.core.framework.AppCloseTask;
import org.fenmevex.moml.core.framework.AppDisableTask;
import org.fenmevex.moml.core.framework.AppEnableTask;
import org.fenmevex.moml.core.framework.AppHandler;
import org.fenmevex.moml.core.framework.AppLaunchTask;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.NoTouchListener;
import org.fenmevex.moml.core.framework.ResourceLocation;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLApplication extends BaseObject {
	
	public static final String OBJ_NAME = "application";
	public static final String CLASS_NAME = MOMLApplication.class.getName();
	/**
	 * Root element from the last loadAppInfos call, or an empty element when no URL was given;
	 * getRelativePath reads its relative path.
	 */
	private MOMLElement configElement;
	
	private String appName = "";
	private String folderName = "";
	private String baseUrl = "";
	private String dataPath = "";
	private String startUrl = "";
	private String backgroundSound = "";
	private String updateInfoUrl = "";
	private String realTimeType = "none";
	/**
	 * resetDefaults does not touch this field, so after a reload it keeps the previous RESOLUTION
	 * value when the new config has none; the NETWORK fields and suppressErrorFilter behave the
	 * same way.
	 */
	private String uiDefaultResolution;
	private String themeName = "";
	private String themeSrc = "";
	private String embedSrcCopy = "false";
	private String orientationChangeEffect = "none";
	
	private String requiredMomlVersion = "";
	private String versionCode = "";
	private String versionName = "";
	private String device = "";
	/**
	 * Counts held locks of both kinds; progressCount counts only progress locks, and
	 * progressLocked records the kind of the latest addLockScreen call.
	 */
	private int lockCount = 0;
	private int progressCount = 0;
	private boolean progressLocked;
	
	/**
	 * Delay before message 0 reaches lockHandler once the first progress lock is taken.
	 */
	private long lockScreenDelay = 100; // ms
	private ProgressBar progressBar;
	
	private float autoFitToleranceRatio = 1.0f;
	private String autoFitBackgroundImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
	private String networkRequestMethod;
	private String networkTimeout;
	private String suppressErrorFilter = "";
	private String logFilter = "";
	
	private String orientation = "default";
	
	private Handler lockHandler = new AppHandler(this);
	
	/**
	 * Static and built lazily, so all instances share the one API description.
	 */
	public static ObjectApiInfo objApiInfo;
	
	private FrameLayout lockScreenView;
	
	/**
	 * Maps script names to Java method names with argument counts and version strings; "runScript"
	 * is registered twice, for one and two arguments, matching the two overloads below.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.1.6", "1.0.2", "", MOMLApplication.class.getSuperclass());
			objApiInfo.registerProperty("logFilter", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("orientation", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("suppressErrorFilter", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("name", "getAppName", 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("terminate", "terminate", 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("runScript", "runScript", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("runScript", "runScript", true, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("version", "getVersion", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("versionName", "getVersionName", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("loadTheme", "loadTheme", 1, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("themeSrc", "getThemeSrc", 0, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("log", "log", 2, "1.1.6", "1.1.6", "");

			objApiInfo.registerMethod("width", null, 0, "1.1.6", "1.1.6", ""); 
			objApiInfo.registerMethod("height", null, 0, "1.1.6", "1.1.6", ""); 
			objApiInfo.registerMethod("isObject", null, 1, "1.1.6", "1.1.6", ""); 
		}
		
		return objApiInfo;
	}
	
	/**
	 * If the package lookup fails, versionCode and versionName stay "". The loadAppInfos(null)
	 * call then fills in defaults without reading any config document or user theme.
	 */
	public MOMLApplication(MOMLContext momlContext) {
		super(momlContext);
		try {
			Context context = momlContext.getMomlView().getContext();
			// android:versionCode="1" android:versionName="1.0"
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The int version code becomes a string, e.g. 3 gives "3".
			versionCode = info.versionCode + "";
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
		}
		loadAppInfos(null);
	}

	/**
	 * Above API 7 it prefers the external cache dir and falls back to the internal one when that
	 * is missing or not a directory; older releases build the external path by hand and fall back
	 * to the data directory's "cache".
	 */
	private static File resolveCacheDir(Context context) {
		File cacheDir = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			cacheDir = context.getExternalCacheDir();
			if (cacheDir == null || !cacheDir.isDirectory()) {
				cacheDir = context.getCacheDir();
			}
		} else {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
			if (!cacheDir.isDirectory()) {
				cacheDir=new File(Environment.getDataDirectory(), "cache");
			}
		}
		return cacheDir;
	}


	/**
	 * Runs before each parse so that tags missing from a new config do not keep values from the
	 * previous one.
	 */
	private void resetDefaults() {
		autoFitToleranceRatio = 1.0f;
		autoFitBackgroundImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
		appName = "";
		folderName = "";
		baseUrl = "";
		dataPath = "";
		startUrl = "";
		backgroundSound = "";
		updateInfoUrl = "";
		realTimeType = "none";
		themeName = "";
		themeSrc = "";
		embedSrcCopy = "false";
		orientationChangeEffect = "none";
		requiredMomlVersion = "";
		device = "";
		logFilter = "";
		orientation = "default";
	}

	/**
	 * Parses the config when a URL is given, copies each known child tag into fields, then derives
	 * baseUrl, dataPath and folderName where they are empty, and finally applies a saved user
	 * theme.
	 */
	public void loadAppInfos(String appInfoUrl) {
		String relativePath = appInfoUrl;

		resetDefaults();

		MOMLElement applicationElement;
		if (MOMLMisc.isNotEmpty(appInfoUrl)) {
			CallContext callContext = new CallContext(getMomlContext().getMomlView().getRootContainer());
			ScriptEvaluator momlParser = new ScriptEvaluator(getMomlContext(), callContext);

			// This local shadows the field only inside this block; the fallback further down
			// writes the field.
			String baseUrl = ""; 
			// 파일 uri로 부터 baseUrl을 재구성 한다.
			if (MOMLMisc.matchesScheme(ResourceLocation.NONE, appInfoUrl)) {
				baseUrl += "embed:";
				if (!appInfoUrl.startsWith("/")) {
					baseUrl += "/";
				}
				relativePath = baseUrl + appInfoUrl;
			}

			// Only the first loaded element is used as the application element.
			applicationElement = (MOMLElement) momlParser.loadElements(baseUrl, appInfoUrl).get(0);
			ScriptEvaluator.clearScriptState();
		} else {
			// An empty element makes the loop below run zero times, so every value comes from the
			// defaults and fallbacks.
			applicationElement = new MOMLElement();
		}

		this.configElement = applicationElement;
		int size = applicationElement.getItemSize();

		// Tags match by exact, case-sensitive name, unknown tags are skipped, and a repeated tag
		// overwrites the earlier one.
		for (int i = 0; i < size; ++i) {
			MOMLElement obj = applicationElement.getItem(i);			

			if (obj.getName().equals("NAME")) {
				this.appName = obj.getAttrValue("name");
				this.folderName = obj.getAttrValue("appFolder");
			} else if (obj.getName().equals("BASE")) {
				this.baseUrl = obj.getAttrValue("url");
			} else if (obj.getName().equals("DATAPATH")) {
				this.dataPath = obj.getAttrValue("path");
			} else if (obj.getName().equals("START")) {
				this.startUrl = obj.getAttrValue("url");
				this.backgroundSound = obj.getAttrValue("backgroundSound");
				parentPath(startUrl);
			} else if (obj.getName().equals("UPDATEINFO")) {
				this.updateInfoUrl = obj.getAttrValue("url");
				String realTimeType = obj.getAttrValue("realTimeType");
				// An empty realTimeType keeps the "none" set by resetDefaults.
				if (MOMLMisc.isNotEmpty(realTimeType)) {
					this.realTimeType = realTimeType;
				}
			} else if (obj.getName().equals("RESOLUTION")) {
				this.uiDefaultResolution = obj.getAttrValue("resolution");
			} else if (obj.getName().equals("THEME")) {
				// Only null falls through the chain "default", then "android", then the literal
				// "default"; an empty attribute is kept as is.
				this.themeName = obj.getAttrValue("default");
				if(this.themeName == null) this.themeName = obj.getAttrValue("android");
				if(this.themeName == null) this.themeName = "default";
				this.themeSrc = obj.getAttrValue("src");
			} else if (obj.getName().equals("REQUIRED")) {
				this.requiredMomlVersion = obj.getAttrValue("moml");
				this.device = obj.getAttrValue("device");
			} else if (obj.getName().equals("ORIENTATION")) {
				// The orientation is applied to the activity right away, during parsing.
				setOrientationChangeEffect(obj.getAttrValue("effect"));
				setOrientation(obj.getAttrValue("type"));
			} else if (obj.getName().equals("AUTOFIT")) {
				try {
					// The ratio is given as a percentage, e.g. "80" gives 0.8; a missing or
					// non-numeric value throws and falls back to 1.0.
					autoFitToleranceRatio = Float.parseFloat(obj.getAttrValue("toleranceRatio")) / 100f;
				} catch (Exception e) {
					autoFitToleranceRatio = 1.0f;
				}
				
				String imgUrl = obj.getAttrValue("backgroundImg");
				if (MOMLMisc.isNotEmpty(imgUrl)) {
					autoFitBackgroundImg = imgUrl;
				} else {
					autoFitBackgroundImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
				}

			} else if (obj.getName().equals("NETWORK")) {
				networkRequestMethod = obj.getAttrValue("requestMethod");
				networkTimeout = obj.getAttrValue("timeout");
			} else if (obj.getName().equals("DEBUG")) {
				// These reads pass defaults, so absent attributes give "false" and "".
				embedSrcCopy = obj.getAttrValue("embedSrcCopy", "false");
				suppressErrorFilter = obj.getAttrValue("suppressError", "");
				logFilter = obj.getAttrValue("log", "");
			}
		}
		

		// Without a BASE tag the field takes the parent of relativePath, which is the rebased URL
		// when it had no scheme.
		if (!MOMLMisc.isNotEmpty(baseUrl)) {
			baseUrl = MOMLMisc.getParentPath(relativePath);
		}

		// "[default]" is a placeholder expanded below, and a DATAPATH value may contain it too.
		if (!MOMLMisc.isNotEmpty(dataPath)) {
			dataPath = "[default]";
		}

		// Falls back to the application label, then to "UnknownPackageName".
		if (!MOMLMisc.isNotEmpty(folderName)) {
			try {
				PackageInfo packageInfo = getWindowContext().getPackageManager().getPackageInfo(getWindowContext().getPackageName(), 0);
				folderName =  (String) getWindowContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo);	
			} catch (NameNotFoundException e) {
			}			
		}

		if (!MOMLMisc.isNotEmpty(folderName)) {
			folderName = "UnknownPackageName";
		}

		String externalPath = null;
		File externalPathFile = resolveCacheDir(getWindowContext());
		if (externalPathFile != null) {
			externalPath = externalPathFile.getAbsolutePath();
		}

		// Only the placeholder is replaced, e.g. cache dir "/x/cache" and folder "Viewer" turn
		// "[default]" into "/x/cache/Viewer/MOML/"; a path without it is left unchanged.
		if (externalPath != null) {
			dataPath = dataPath.replace("[default]", externalPath + "/" + folderName + "/MOML/");
		} else {	
			externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			dataPath = dataPath.replace("[default]", externalPath + folderName +"/MOML/");
		}

		String userTheme;
		// This needs dataPath finished above, because readSetting builds its file path from it; a
		// null URL, as in the constructor, skips the user theme.
		if (appInfoUrl != null && MOMLMisc.isNotEmpty(userTheme = readSetting("userTheme"))) {
			// getRelativePath reads configElement, which was set above, so the theme resolves
			// against the new config.
			String userThemeUrl = MOMLMisc.resolveUrl(getRelativePath(), userTheme);
			if(getMomlContext().getResFileManager().isResourceExist(userThemeUrl)) {
				themeSrc = userTheme;
			}else {
				// A saved theme whose file no longer exists is cleared, so later loads do not
				// check it again.
				writeSetting("userTheme", "");
				MomlLog.logDebug("MOMLApplication","userTheme ('" + userTheme + "') file not found.");	
			}
		}
	}

	private void setOrientationChangeEffect(String effect) {
		if (effect == null) {
			orientationChangeEffect = "none";
			return;
		}
		orientationChangeEffect = effect;
	}
	
	@Override
	public String getDefaultName() {
		return OBJ_NAME;
	}
	
	/**
	 * Order of sources: the NAME tag, then the application label, then the last dot-separated part
	 * of the package name, e.g. "com.example.viewer" gives "viewer".
	 */
	public String getAppName() {
	
		if (MOMLMisc.isNotEmpty(appName)) {
			return appName;
		}

		// This local shadows the field, so the fallback is returned but never stored.
		String appName;		
		String packageName = getWindowContext().getPackageName();
		String appLabel = "";
		try {
			PackageInfo packageInfo = getWindowContext().getPackageManager().getPackageInfo(packageName, 0);
			appLabel =  (String) getWindowContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
		} catch (NameNotFoundException e) {
		}
		
		if (MOMLMisc.isNotEmpty(appLabel)) {
			appName = appLabel;
		} else {		
			// 만일 앱 이름 정보가 없으면 패키지 이름의 마지막 부분을 반환
			if (MOMLMisc.isNotEmpty(packageName)) {
				String[] str = packageName.split("\\.");
				if (str != null && str.length > 0) { 
					appName = str[str.length - 1];
				} else {
					appName = "";	
				}
			} else {			
				appName = "";
			}
		}
		
		return appName;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	public String getDataPath() {
		return this.dataPath;
	}

	public String getStartUrl() {
		return this.startUrl;
	}

	public String getBackgroundSound() {
		return this.backgroundSound;
	}

	public String getUpdateInfoUrl() {
		return this.updateInfoUrl;
	}

	public String getRealTimeType() {
		return this.realTimeType;
	}

	public String getUiDefaultResolution() {
		return this.uiDefaultResolution;
	}

	public String getThemeName() {
		return this.themeName;
	}

	public float[] getScreenSize() {

		return null;
	}

	public String getRequiredMomlVersion() {
		return requiredMomlVersion;
	}
	
	public String getVersion() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * 현재 테마 소스에 대한 파일명이 있는 스크립트 Url을 반환한다.
	 * user 설정까지 적용된 최종 결과가 반환된다. <br>
	 * 현재 적용 된 테마 소스 문자열을 반환한다.
	 * @return currentThemeSrc;
	 */
	public String getThemeUrl() {
		return themeSrc;
	}
	
	public String getEmbedSrcCopy() {
		return embedSrcCopy;
	}
	
	public String getOrientationChangeEffect() {
		return orientationChangeEffect;
	}
	
	public float getAutoFitToleranceRatio() {
		return autoFitToleranceRatio;
	}
	
	public String getAutoFitBackgroundImg() {
		return autoFitBackgroundImg;
	}

	/**
	 * Precondition: the window context must be an Activity for this cast.
	 */
	public void terminate() {
		((Activity) getWindowContext()).finish();
    }
	
	/**
	 * Cuts at the last slash, e.g. "a/b/c.xml" gives "a/b"; returns null for null input or input
	 * with no slash.
	 */
	private static String parentPath(String urlStr) {
		if(urlStr == null) {
			return null;
		}
		if(urlStr.contains("/") == false) {
			return null;
		}
		
		return urlStr.substring(0, urlStr.lastIndexOf("/"));
	}
	
	
	/**
	 * Compares the current thread's ID with the main UI thread recorded on the context.
	 */
	private boolean isMainUIThread() {
		if(Thread.currentThread().getId() == getMomlContext().mainUIThread.getId())
			return true;
		
		return false;
	}
	
	/**
	 * On the main thread focusedView is not used; other threads post an AppLaunchTask with it to
	 * the main UI handler.
	 */
	public void showProgressLockScreen(final String focusedView) {
		if(isMainUIThread()) {
			this.addLockScreen(true);
		}
		else {
			getMomlContext().mainUIHandler.post(new AppLaunchTask(this, focusedView));
		}
	}
	
	/**
	 * Same thread split as above, with a transparent lock and an AppCloseTask.
	 */
	public void showTransparentLockScreen(final String focusedView) {
		if(isMainUIThread()) {
			this.addLockScreen(false);
		}
		else {
			getMomlContext().mainUIHandler.post(new AppCloseTask(this, focusedView));
		}
	}

	/**
	 * Locks nest: two progress locks and one transparent lock leave lockCount 3 and progressCount
	 * 2, and the overlay stays until lockCount returns to 0.
	 */
	private void addLockScreen(boolean showProgress) {
		progressLocked = showProgress;
		lockCount++;
		if (showProgress) {
			progressCount++;
		}

		// The overlay view is created once and reused across lock cycles.
		if (lockScreenView == null) {
			lockScreenView = new FrameLayout(getWindowContext());
		} 
		
		// Only the first lock attaches the overlay; nested locks only raise the counters.
		if (lockCount == 1) {
			MOMLView momlView = getMomlContext().getMomlView();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT);
			
			lockScreenView.setOnTouchListener(new NoTouchListener());
			momlView.addView(lockScreenView, layoutParams);
			lockScreenView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}

		// Sent only when the first progress lock arrives; removeLockScreen drops the pending
		// message once lockCount reaches 0, so a lock released within the delay never delivers it.
		if (progressCount == 1) {
			lockHandler.sendEmptyMessageDelayed(0, lockScreenDelay);
		}
		
		new StringBuilder("showLockScreen.. ")
		.append("lockCount:").append(lockCount).append(", ")
		.append("progressCount: ").append(progressCount).append(showProgress);
	}
	

	public void hideProgressLockScreen(final String focusedView) {
		if(isMainUIThread()) {
			this.removeLockScreen(true);
		}
		else {
			getMomlContext().mainUIHandler.post(new AppEnableTask(this, focusedView));
		}
	}
	

	public void hideTransparentLockScreen(final String focusedView) {
		if(isMainUIThread()) {
			this.removeLockScreen(false);
		}
		else {
			getMomlContext().mainUIHandler.post(new AppDisableTask(this, focusedView));
		}
	}
	
	
	/**
	 * Precondition: each call must match an earlier addLockScreen of the same kind, because the
	 * counters are not clamped at zero.
	 */
	private void removeLockScreen(boolean progress) {
		lockCount--;
		if (progress) {
			progressCount--;
		}

		// When the last progress lock goes, the spinner is removed even if transparent locks keep
		// the overlay in place.
		if (progressCount == 0) {
			progressLocked = false;
			lockScreenView.removeView(progressBar);
		}

		// The last release cancels the delayed message, detaches the overlay and empties it, so
		// the next first lock starts clean.
		if (lockCount == 0) {
			lockHandler.removeMessages(0);

			progressLocked = false;
			getMomlContext().getMomlView().removeView(lockScreenView);
			lockScreenView.removeAllViews();
		} 
		
		new StringBuilder("dismissLockScreen.. ")
		.append("lockCount:").append(lockCount).append(", ")
		.append("progressCount: ").append(progressCount).append(progress);
	}

	/**
	 * Adds the spinner only while a lock is held, the latest lock was a progress lock, and the
	 * overlay has no children; the 100x100 centered bar is built once and reused.
	 */
	private void ensureProgressBar() {
		if (lockCount <= 0 || !progressLocked) {
			return;
		}

		if (lockScreenView.getChildCount() <= 0) {
			if (progressBar == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
				params.gravity = Gravity.CENTER;
				progressBar = new ProgressBar(getWindowContext());
				progressBar.setLayoutParams(params);
			}
			lockScreenView.addView(progressBar);
		}
	}

	/**
	 * Falls back to "embed:/" when there is no config element or its relative path is empty.
	 */
	public String getRelativePath() {

		String relativePath = null;
		if (getConfigElement() != null) {

			relativePath = getConfigElement().getRelativePath();
		}

		if (!MOMLMisc.isNotEmpty(relativePath)) {
			relativePath = "embed:/";
		}

		return relativePath;
	}	

	private MOMLElement getConfigElement() {
		return configElement;
	}
	
	public int getLockCount() {
		return lockCount;
	}
	
	public String getNetworkRequestMethod() {
		return networkRequestMethod;
	}
	
	public String getThemeSrc() {
		return themeSrc;
	}

	/**
	 * Assumes dataPath ends with "/", as the default does, giving
	 * ".../MOML/org.fenmevex.moml.framework.application/".
	 */
	private String getSettingsDirectory() {
		String settingsPath = getDataPath() + "org.fenmevex.moml.framework.application/";
		return settingsPath;
	}

	/**
	 * Reads the whole file into a string; it returns null when the file is missing or unreadable,
	 * or when reading throws.
	 */
	private String readSetting(String key) {
		String path = getSettingsDirectory() + key + ".setting";

		File settingFile = new File(path);
		String value = null;
		try {
			if (settingFile.canRead()) {
				FileReader fr = new FileReader(settingFile);
				StringBuffer sb = new StringBuffer();
				char[] buf = new char[1024];
				int count = 0;
				while (-1 != (count = fr.read(buf))) {
					sb.append(String.valueOf(buf, 0, count));
				}
				value = sb.toString();
				fr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Creates the parent folders and the file, then overwrites the content; any failure is
	 * reported through setError with the file path.
	 */
	private void writeSetting(String key, String setting) {
		String path = getSettingsDirectory() + key + ".setting";

		File settingFile = new File(path);
		boolean success = false;
		try {
			settingFile.getParentFile().mkdirs();
			settingFile.createNewFile();
			if (settingFile.canWrite()) {
				FileWriter fw = new FileWriter(settingFile);
				fw.write(setting);
				fw.flush();
				fw.close();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!success) {
			getMomlContext().setError("application.setting.fileWrite", "Can't write setting to file", "" + path);
		}
	}
	
	/**
	 * 테마를 변경한다.
	 * @param themeFile
	 */
	public void loadTheme(String themeFile) {
		// Theme state is cleared before the new choice is saved and the app is reloaded.
		getMomlContext().getThemeManager().reset();
		writeSetting("userTheme", themeFile);
		// reloads the app: its info takes the saved theme, and loadApp loads the themes before the page
		themeFile = getMomlContext().getMomlViewInternal().getAppPath();
		getMomlContext().getMomlViewInternal().loadApp(themeFile);
	}
	

	/**
	 * Evaluates the script in the caller's own context.
	 */
	public String runScript(CallContext callContext, String script)
	{
		return ScriptEvaluator.evaluateScript(callContext, script);
	}
	
	/**
	 * target으로 frameLayout을 찾아서 그 객체안에서 스크립트를 실행한다.
	 */
	public String runScript(CallContext callContext, String target, String script) {
		getMomlContext().getUIManager();
		
		// When no frame matches the target, nothing runs and null is returned.
		MOMLUIFrameLayout callTarget = UIFrameManager.resolveCallTarget(callContext, target, false);
		if (callTarget != null) {
			return ScriptEvaluator.evaluateScript(new CallContext(callTarget, callTarget, true), script);
		}
		return null;
	}
	
	/**
	 * Returns -1 when no timeout is set; a non-numeric value throws NumberFormatException.
	 */
	public int getNetworkTimeout() {
		if (networkTimeout == null || networkTimeout.length() == 0) {
			return -1;
		}
		return Integer.parseInt(networkTimeout);
	}
	
	public String getSuppressErrorFilter() {
		return suppressErrorFilter;
	}
	
	public void setSuppressErrorFilter(String errorCodeString) {
		suppressErrorFilter = errorCodeString;
	}
	
	public String getLogFilter() {
		return logFilter;
	}
	
	public void setLogFilter(String logFilter) {
		this.logFilter = logFilter;
	}
	
	/**
	 * Empty names are never logged. Exclusions ("!" entries) are checked before inclusions, so
	 * filter "!net*|*" turns off "netx" and turns on "page". An empty filter matches nothing.
	 */
	public boolean isEnabledLog(String objName) {
	
		if (MOMLMisc.isNotEmpty(objName) == false) {
			return false;
		}
		
		if(logFilter.equals("all"))	
			return true;
		
		String cmpArr[] = logFilter.split("\\|");
		int len = cmpArr.length;
		
		// '!'로 시작하는 제외 항목을 먼저 검사한다.
		for(int i =0; i<len; i++) {
			String cmp =  cmpArr[i];
			// "!all", "!" and "!*" turn off logging for every object.
			if (cmp.equals("!all") || cmp.equals("!") || cmp.equals("!*") ){
				return false;
				
			}
			int orgLen = cmp.length();
			if(cmp.startsWith("!")) {
				cmp= cmp.substring(1);
				if(cmp.endsWith("*") ){
					// For "!net*" orgLen is 5 and cmp is "net*", so substring(0, 3) compares the
					// prefix "net".
					if(objName.startsWith(cmp.substring(0, orgLen-2))) {
						return false;
					}	
				}
				
				if(cmp.equals(objName))
					return false;
			}
		}
		
			
		for(int i =0; i<len; i++) {
			String cmp =  cmpArr[i];
			if (cmp.equals("all") || cmp.equals("*")){
				return true;
			}
			
			int orgLen = cmp.length();
			
			if(cmp.endsWith("*") ){
				// For "net*" orgLen is 4, so substring(0, 3) compares the prefix "net".
				if(objName.startsWith(cmp.substring(0, orgLen-1))) {
					return true;
				}	
			}
			
			if(cmp.equals(objName))
				return true;
		}

		return false;
	}
	
	/**
	 * The message gets the prefix "[objName] " and goes both to the log handler listeners and to
	 * the debug log.
	 */
	public void log(String objName, String msg) {
		if (isEnabledLog(objName)) {
			String tag = "MOMLLOG";
			msg = "[" + objName + "] " + msg;
			MOMLLogHandler.notifyLog(OBJ_NAME, tag, msg);
			MomlLog.logDebug(tag, msg);
		}
	}
	
	/**
	 * The view size in pixels; it is 0 until the view has been laid out.
	 */
	public int width() {
		return getMomlContext().getMomlView().getWidth();
	}
	
	public int height() {
		return getMomlContext().getMomlView().getHeight();
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * Null types, a missing activity and unknown types leave both the activity and the field
	 * unchanged. "default" restores the screenOrientation declared for the activity, and the other
	 * types match by suffix.
	 */
	public void setOrientation(String orientationType) {
		if (orientationType == null) {
			return;
		}
		
		Activity activity = MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView());
		if (activity == null) {
			return;
		}
		activity.getRequestedOrientation();
		int orientation = -1;
		
		if (orientationType.equals("default")) {
			try {
				orientation = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_ACTIVITIES).screenOrientation;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
		} else if (orientationType.endsWith("defaultLandscape")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (orientationType.endsWith("defaultPortrait")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (orientationType.endsWith("landscape")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else if (orientationType.endsWith("portrait")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else if (orientationType.endsWith("all")) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		} else {
			return;
		}
		
		// The field changes only after a recognized type has been mapped.
		this.orientation = orientationType;
		activity.setRequestedOrientation(orientation);
	}
	
	/**
	 * 주어진 customObject 이름 또는 frameLayout 이름이 실재하는지 확인한다.
	 */
	public boolean isObject(CallContext callContext, String name) {
		if(getMomlContext().getObjectManager().findObject(name) != null) {
			return true;
		}
		
		getMomlContext().getUIManager();
		if(UIFrameManager.resolveCallTarget(callContext, name, false) != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * These static wrappers let code outside this class call the private lock-screen methods.
	 */
	public static void ensureProgressBar(MOMLApplication obj) {
		obj.ensureProgressBar();
	}
	
	public static void addLockScreen(MOMLApplication obj, boolean showProgress) {
		obj.addLockScreen(showProgress);
	}
	
	
	public static void removeLockScreen(MOMLApplication obj ,boolean progress) {
		obj.removeLockScreen(progress);
	}
}
