/*
 * Serves every resource lookup for one MOMLContext and drives resource installation and updates.
 * At startup, initMOMLResFileManager checks whether the saved mobile version file exists: if it
 * does, it starts a version task; if not, it installs. installApplication and startApplication
 * clear the caches and run ResUpdateTask with task 0 or 1 against the remote version info path.
 * The renew and update methods pick paths through ResourceUpdater and start ResUpdateTask with
 * type 2 or 4, reporting to renewHandler. getResource chooses a source by scheme: http(s) goes to
 * the network or through caches, embed goes to assets with an expansion-archive fallback, storage
 * goes to local files, and inline "<?" text is returned as bytes. Cached downloads go through
 * downloadToCache, and on the main UI thread they go through runAndWait.
 */
package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.MOMLAndroid;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ResourceManager2 {
	ViewStarter listener;
	private FileUtils fileUtils;
	ResourceUpdater resVersionManager;
	
	private ResUpdateThread resUpdateThread;
	
	private MOMLContext context;
	
	private Context appContext;
	
	private boolean appInfoReady = false;
	
	ResVersionInfo resVersionInfo;
	
	private AssetFallback assetFallback = null;
	
	/**
	 * Set to true by startMOMLResFileManager and exposed through isUpdating and setIsUpdating.
	 */
	boolean updating = false;
	
	/**
	 * Each handler receives this manager: installHandler serves task 0, startHandler serves task 1
	 * and the version task, and renewHandler serves the batch downloads.
	 */
	Handler installHandler = new InstallHandler(this);
	Handler startHandler = new StartHandler(this);
	private Handler renewHandler = new RenewHandler(this);
	
	private DialogInterface.OnClickListener allUpdateListener = new AllUpdateClickListener(this);
	private DialogInterface.OnClickListener confirmAllUpdateListener = new ConfirmAllUpdateClickListener(this);
	
	/**
	 * This permit-all policy is applied only around closing a stream in isResourceExist.
	 */
	private StrictMode.ThreadPolicy permissiveThreadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	
	public ResourceManager2(MOMLContext cxt) {
		context = cxt;
		
		this.resVersionInfo = new ResVersionInfo(context);
		this.fileUtils = new FileUtils();
		
		resVersionManager = new ResourceUpdater(context);
		
		// The expansion archive is opened with the package version code for both version
		// arguments. Any failure leaves assetFallback null, so asset lookups then use only the
		// packaged assets.
		try {
			appContext = this.context.getMomlView().getContext();
			String packageName = appContext.getPackageName();
			int versionCode = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			this.assetFallback = MomlHelper.openExpansionArchive(appContext, versionCode, versionCode);
		} catch (Exception e) {
		}
	}
	
	public void setListener(ViewStarter listener){
		this.listener = listener;
	}
	
	/**
	 * Uses task 1 when the saved mobile version file exists and task 0 otherwise. The thread is a
	 * daemon, so it does not keep the process alive. The local variable shadows the
	 * resUpdateThread field, so that field is not set here.
	 */
	public void startMOMLResFileManager() { 
		setIsUpdating(true);
			if(FileUtils.fileExists(resVersionInfo.getMobileVersionSavePath())) {
				ResUpdateThread resUpdateThread = new ResUpdateThread(this, 1);
				resUpdateThread.setDaemon(true);
				resUpdateThread.start();
			} else {
				// 신규 설치.
				
				ResUpdateThread resUpdateThread = new ResUpdateThread(this, 0);
				resUpdateThread.setDaemon(true);
				resUpdateThread.start();
			}
	}
	
	/**
	 * Returns true when another context that is not destroyed uses the same data path;
	 * deleteTempFolder then deletes nothing, so that context keeps its caches.
	 */
	private static boolean isDataPathShared(MOMLContext context) {
		ArrayList contextList = MOMLContextManager.getInstance().getMomlContextList();
		int total = contextList.size();
		String dataPath = context.getApplicationInfo().getDataPath();
		for(int i=0; i<total; i++) {
			MOMLContext cxt = (MOMLContext)contextList.get(i);
			if(cxt == context)
				continue;
			if(MOMLContextManager.getInstance().isDestroyedContext(cxt))
				continue;
			String dp = cxt.getApplicationInfo().getDataPath();
			if(dp.equals(dataPath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tmp파일들을 삭제한다.
	 */
	public void deleteTempFolder() {
		if(isDataPathShared(this.context)) {
			return;
		}
		
		// 업데이트 과정에서 생성된 임시폴더 삭제
		FileUtils.deleteDirectory(resVersionInfo.getTempDir());
		
		// Fixed cache subfolders under the resource directory are removed, followed by the cache
		// paths reported by ResVersionInfo.
		FileUtils.deleteDirectory(resVersionInfo.getResourceDir() + "ImageCache/");
		FileUtils.deleteDirectory(resVersionInfo.getResourceDir() + "InternetCache/");
		FileUtils.deleteDirectory(resVersionInfo.getResourceDir() + "RealTime/");
		FileUtils.deleteDirectory(resVersionInfo.getResourceDir() + "Static/");
		FileUtils.deleteDirectory(resVersionInfo.getCachePath());


		FileUtils.deleteDirectory(resVersionInfo.getCacheRoot());

		FileUtils.deleteDirectory(resVersionInfo.getStaticCachePath());
		FileUtils.deleteDirectory(resVersionInfo.getRealTimeCachePath());
	}

	/**
	 * Stores the newest thread in the field, replacing any earlier one; the thread is not started
	 * here.
	 */
	public ResUpdateThread createResUpdateThread(int m_i_task) {
		resUpdateThread = new ResUpdateThread(this, m_i_task);
		return resUpdateThread;
	}

	public ResUpdateThread createResUpdateThread(int m_i_task, Handler p_h_handler,
			ArrayList<String> p_arr_paths) {
		resUpdateThread = new ResUpdateThread(this, m_i_task, p_h_handler, p_arr_paths);
		return resUpdateThread;
	}
	
	public void installApplication() {
		deleteTempFolder();
		runResUpdate(0, installHandler);
	}
	
	/**
	 * ResUpdateTask fetches the remote version info path with the given task type and reports to
	 * the given handler.
	 */
	private void runResUpdate(int m_i_task, Handler p_h_handler) {
		String resPath = this.resVersionInfo.getRemoteVersionInfoPath();

		ResUpdateTask resUpdateTask = new ResUpdateTask(context);
		resUpdateTask.setParams(m_i_task, resPath, p_h_handler);
		resUpdateTask.execute();
	}

	/**
	 * Application 초기화.
	 */
	public boolean initMOMLResFileManager() {		
		// Returns false on a fresh install, so the caller knows the application was not started on
		// this path.
		boolean b_appStart = true;
		if (FileUtils.fileExists(resVersionInfo.getMobileVersionSavePath())) {
			resVersionManager.startVersionTask(startHandler, 0);
		} else {
			// 신규 설치.
			installApplication();
			
			b_appStart = false;
		}
		return b_appStart;
	}	
	
	public void startApplication() {
		deleteTempFolder();
		runResUpdate(1, startHandler);
	}
	
	final void renewAllResources(){
		ArrayList<String> paths = new ArrayList<String>();
		resVersionManager.collectResourcePaths(paths);
		renewResource(renewHandler, paths);
	}
	
	public String getResourcePath(String p_str_path) {
		return getResourcePath(null, p_str_path);
	}

	/**
	 * 자원받기 요청.
	 *
	 * @return String
	 */
	public String getResourcePath(Handler handler, String p_str_path) {
		return resVersionManager.resolveResourcePath(handler, p_str_path);
	}

	public void allResourceUpdate(){
		ArrayList<String> paths = new ArrayList<String>();
		resVersionManager.collectResourcePaths(paths);

		// The progress maximum is set only when the progress activity exists. Type 4 covers every
		// collected path, without the isUpToDate filter used by renewResource.
		if((UpdateProgressActivity)UpdateProgressActivity.getActivityContext() != null){
			UpdateProgressActivity.setMax(paths.size());
		}
		
		ResUpdateTask resUpdateTask = new ResUpdateTask(context, 4, paths, renewHandler);
		resUpdateTask.execute();
	}
	
	/**
	 * Only paths for which isUpToDate returns true are downloaded with type 2, and completion
	 * reaches renewHandler. When no path qualifies, the progress screen gets 110 and the caller's
	 * handler gets 34 at once.
	 */
	public void renewResource(Handler p_h_handler, ArrayList<String> paths) {
		ArrayList<String> get_paths = new ArrayList<String>();

		for (int i = 0; i < paths.size(); i++) {
			if (this.resVersionManager.isUpToDate(paths.get(i))) {
				new StringBuilder("real get ----- paths.get(").append(i).append(") : ").append(paths.get(i));
				get_paths.add(paths.get(i));
			}
		}
		
		if(get_paths.size() > 0) {
			if((UpdateProgressActivity)UpdateProgressActivity.getActivityContext() != null){
				UpdateProgressActivity.setMax(get_paths.size());
			}
			
			new StringBuilder("get_paths.size : ").append(get_paths.size());
			ResUpdateTask resUpdateTask = new ResUpdateTask(context, 2, get_paths, renewHandler);
			resUpdateTask.execute();
		} else {
			if((UpdateProgressActivity)UpdateProgressActivity.getActivityContext() != null){
				UpdateProgressActivity.getHandler().sendEmptyMessage(110);
			}
			p_h_handler.sendEmptyMessage(34);
		}
	}
	
	/**
	 * Uses the same filter as renewResource, but shows no progress and sends nothing when no path
	 * qualifies.
	 */
	public void multiResourceUpdate(Handler p_h_handler, ArrayList<String> paths) {
		ArrayList<String> get_paths = new ArrayList<String>();

		for (int i = 0; i < paths.size(); i++) {
			if (this.resVersionManager.isUpToDate(paths.get(i))) {
				new StringBuilder("real get ----- paths.get(").append(i).append(") : ").append(paths.get(i));
				get_paths.add(paths.get(i));
			}
		}
		
		if(get_paths.size() > 0) {
			ResUpdateTask resUpdateTask = new ResUpdateTask(context, 2, get_paths, renewHandler);
			resUpdateTask.execute();
		}
	}

	public void getResources(Handler handler, ArrayList<String> paths) {
		multiResourceUpdate(handler, paths);
	}
	
	public void getResource(Handler handler, String path) {
		getResourcePath(handler, path);
	}
	
	public void allUpdateDialog(){
		Context ctx = context.getMomlView().getContext();
		showConfirmDialog(ctx,
						  MOMLAndroid.getStringResourceId(ctx, "title_all_update"),
						  MOMLAndroid.getStringResourceId(ctx, "notice_all_update"),
						  MOMLAndroid.getStringResourceId(ctx, "yes"), 
						  MOMLAndroid.getStringResourceId(ctx, "no"), 
						  allUpdateListener);		
	}
	
	public void confirmAllUpdateDialog(){
		Context ctx = context.getMomlView().getContext();
		showConfirmDialog(ctx,
						  MOMLAndroid.getStringResourceId(ctx, "title_confirm_all_update"),
						  MOMLAndroid.getStringResourceId(ctx, "notice_confirm_all_update"),
						  MOMLAndroid.getStringResourceId(ctx, "yes"), 
						  MOMLAndroid.getStringResourceId(ctx, "no"), 
						  confirmAllUpdateListener);
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by the button index passed to
	 * onClick.
	 */
	private static void showConfirmDialog(Context ctx, int resTitle, int msgTitle, int m1, int m2, DialogInterface.OnClickListener l) {				
		new AlertDialog.Builder(ctx)
		.setTitle(ctx.getResources().getString(resTitle))
		.setMessage(ctx.getResources().getString(msgTitle))
	    .setPositiveButton(ctx.getResources().getString(m1), l)
	    .setNegativeButton(ctx.getResources().getString(m2), l)
	    .show();
	}
    
	/**
	 * @param folderName
	 * @return boolean
	 */
	public boolean existsDir(String folderName) {
		
		return fileUtils.isDirectory(folderName);
	}
	
	/**
	 * @return Externel Media mount상태 유무 return
	 */
	public boolean existsMediaMounted() {
		return fileUtils.isExternalStorageMounted();
	}
	
	public boolean isRealTimeResouce(String path) {
		boolean b_res = false;
		
		// Returns true only for an http(s) address, after baseurl resolution, that ResourceUpdater
		// does not list and that matches the real-time type.
		if(MOMLMisc.matchesScheme(ResourceLocation.BASEURL, path)) {
			path = MOMLMisc.joinPath(this.context.getApplicationInfo().getBaseUrl(), path);
		}
		if(MOMLMisc.matchesScheme(ResourceLocation.HTTP, path) || MOMLMisc.matchesScheme(ResourceLocation.HTTPS, path)) {
			
			if(resVersionManager.hasResource(path) == false) {
				if(matchesRealTimeType(path)) {
					b_res = true;
				}
			}
		}
		
		return b_res;
	}
	
	/**
	 * "all" matches any path, "qMark" matches paths containing "?", and "xml" matches paths ending
	 * in ".xml"; other values match nothing. For example, under "xml", "a.xml?v=1" does not match.
	 */
	private boolean matchesRealTimeType(String path) {
		String realTimeType = context.getApplicationInfo().getRealTimeType();
		if("all".equals(realTimeType))
			return true;
		
		if("qMark".equals(realTimeType) && path.contains("?"))
			return true;
		
		if("xml".equals(realTimeType) && path.endsWith(".xml"))
			return true;
		
		return false;
	}
	
	/**
	 * Non-http paths return false. A listed resource needs a download when its resolved local file
	 * is missing. For an unlisted one, a real-time match always needs a download; otherwise it
	 * needs one only when the Static cache file named after the encoded URL is missing.
	 */
	public boolean isNetworkDownloadNeeded(String path) {
		boolean b_need_to_download = false;
		
		if(MOMLMisc.matchesScheme(ResourceLocation.BASEURL, path)) {
			path = MOMLMisc.joinPath(this.context.getApplicationInfo().getBaseUrl(), path);
		}
		if(MOMLMisc.matchesScheme(ResourceLocation.HTTP, path) || MOMLMisc.matchesScheme(ResourceLocation.HTTPS, path)) {
			
			if(resVersionManager.hasResource(path)) {
				String localPath = resVersionManager.resolveResourceFile(path);
				if(localPath != null && !FileUtils.fileExists(localPath)) {
					b_need_to_download = true;
				}
			} else {
				if(matchesRealTimeType(path)) {
					b_need_to_download = true;
				} else {
					String sub_dir = context.getResFileManager().getResVersionInfo().getCacheRoot() + "Static/";
					String sub_file = MOMLMisc.encodeForFileName(path);
					String localPath = sub_dir + sub_file;
					
					if(!FileUtils.fileExists(localPath)) {
						b_need_to_download = true;
					}
				}
			}
		}
		return b_need_to_download;
	}
	
	public boolean isResourceExist(String path) {
		InputStream is = this.getResource(path);
		if(is == null) {
			return false;
		}
		try {
			StrictMode.ThreadPolicy savedPolicy = StrictMode.getThreadPolicy();
			StrictMode.setThreadPolicy(permissiveThreadPolicy);
			is.close();
			StrictMode.setThreadPolicy(savedPolicy);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public InputStream getResource(String path) {
		InputStream result = null;
		if(MOMLMisc.matchesScheme(ResourceLocation.BASEURL, path)) {
			path = MOMLMisc.joinPath(this.context.getApplicationInfo().getBaseUrl(), path);
		}
		try {
			if(MOMLMisc.matchesScheme(ResourceLocation.HTTP, path) || MOMLMisc.matchesScheme(ResourceLocation.HTTPS, path)) {
				// Until setIsAppInfoReady(true), http(s) resources come straight from the network
				// with no caching. After that, the updater's stream is tried first, then the
				// real-time or static caches.
				if(this.appInfoReady == false) {
					ResourceFetcher resourceFetcher = new ResourceFetcher(this.context);
					result = resourceFetcher.openStream(path);
				} else {
					// A listed file not downloaded yet is fetched on its first use.
					if(this.isNetworkDownloadNeeded(path)) {
						this.getResourcePath(path);
					}
					result = this.resVersionManager.openResource(path);
					if(result == null) {
						result = this.openResourceStream(path);
					}
				}
			} else if(MOMLMisc.matchesScheme(ResourceLocation.EMBED, path)) {
				// Drops everything up to the first "/", or else up to the first ":". For example,
				// "embed:/a/b.xml" becomes "a/b.xml" and "embed:x.xml" becomes "x.xml".
				int idx = path.indexOf("/");
				if(-1 == idx) {
					idx = path.indexOf(':');
				}
				
				if(-1 != idx) {
					path = path.substring(idx + 1);
				}
				result = this.openAssetStream(path);
			} else if(MOMLMisc.matchesScheme(ResourceLocation.STORAGE, path)) {
				// The storage path is converted by the ResFileManager held by the context rather
				// than by this instance directly.
				path = context.getResFileManager().convertStoragePathToAbolutePath(path);
				result = openFileStream(path);
			} else if(path.startsWith("<?")) {
				result = new ByteArrayInputStream(path.getBytes("UTF-8"));
			}
		} catch(Exception e) {
			// Any failure is printed and yields null, as does a path matching no branch.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Tries the packaged assets first, then the expansion archive when opening throws an Exception
	 * or yields null.
	 */
	public AssetFileDescriptor getFDFromAssets(String path) {
		AssetFileDescriptor afd = null;
		try {
			AssetManager am = context.getMomlView().getContext().getResources().getAssets();
			afd = am.openFd(path);
		} catch (Exception e) {
			if(this.assetFallback != null) {
				afd = this.assetFallback.openFd(path);
			}
			return afd;
		} catch (Throwable t) {
			if(this.assetFallback != null) {
				this.assetFallback.openFd(path);
			}
			throw t;
		}
		if(afd != null) {
			return afd;
		}
		if(this.assetFallback != null) {
			afd = this.assetFallback.openFd(path);
		}
		return afd;
	}
	
	/**
	 * When the asset is missing, the expansion archive is tried, and errors from it are swallowed,
	 * so the result is null rather than an exception.
	 */
	private InputStream openAssetStream(String path) {
		InputStream result = null;
		try {
			AssetManager am = context.getMomlView().getContext().getResources().getAssets();
			result = am.open(path);
		} catch (Exception e) {
			try {
				if(this.assetFallback != null) {
					result = this.assetFallback.open(path);
				}
				return result;
			} catch (Exception e2) {
				return result;
			}
		} catch (Throwable t) {
			try {
				if(this.assetFallback != null) {
					this.assetFallback.open(path);
				}
			} catch (Exception e2) {
			}
			throw t;
		}
		if(result != null) {
			return result;
		}
		try {
			if(this.assetFallback != null) {
				result = this.assetFallback.open(path);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	private static InputStream openFileStream(String path) {
		InputStream result = null;
		try {
			result = new FileInputStream(path);
			// The stream is wrapped with its path; a missing file is printed and yields null.
			result = new NamedBufferedInputStream(path, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private InputStream openResourceStream(String path) {
		String storagePath;
		InputStream result = null;
		// A real-time file name is prefixed with the thread name, so concurrent threads write
		// separate files, and it is always downloaded again. A static file is reused by its
		// encoded name and downloaded only when it is absent or cannot be opened.
		if(matchesRealTimeType(path)) {
			storagePath = context.getResFileManager().getResVersionInfo().getRealTimeCachePath();
			String fileName = Thread.currentThread().getName() + MOMLMisc.encodeForFileName(path);
			result = this.loadResourceStream(path, storagePath, fileName);
		} else {
			storagePath = context.getResFileManager().getResVersionInfo().getStaticCachePath();
			String fileName = MOMLMisc.encodeForFileName(path);
			if(FileUtils.fileExists(storagePath + fileName)) {
				result = FileUtils.openReadStream(storagePath, fileName);
			}
			if(result == null) {
				result = loadResourceStream(path, storagePath, fileName);
			}
		}		
		return result;
	}
	
	/**
	 * Writes to a per-thread temporary name and then renames it into place, so readers never open
	 * a partly written file. For example, with thread id 12 "x.png12" becomes "x.png". If the
	 * download fails, null is returned. If the write fails, the temporary file is removed and a
	 * newly opened stream, possibly null, is returned.
	 */
	final InputStream downloadToCache(String path, String cacheDir, String fileName) {
		ResourceFetcher fetcher = new ResourceFetcher(this.context);
		InputStream downloaded = fetcher.openStream(path);
		long unique = Thread.currentThread().getId();
		String fullPath = cacheDir + fileName;
		String tempFile = cacheDir + fileName + unique;
		if(downloaded != null && FileUtils.writeStreamToFile(tempFile, downloaded)) {
			// Download into a per-thread temporary file, then move it into place.
			File file = new File(tempFile);
			// When renameTo fails, the temporary file is deleted, and the stream opened next reads
			// whatever already sits at fullPath, possibly nothing.
			file.renameTo(new File(fullPath));
			if(file.exists()) {
				file.delete();
			}
			InputStream result = FileUtils.openReadStream(cacheDir, fileName);
			if(downloaded != null) {
				try {
					downloaded.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(result == null) {
				return null;
			}
			return result;
		}
		if(downloaded != null) {
			try {
				downloaded.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			new File(tempFile).delete();
			downloaded = fetcher.openStream(path);
		}
		return downloaded;
	}
	
	private InputStream loadResourceStream(String path, String cacheDir, String fileName) {
		InputStream result = null;
		// On the main UI thread, the download runs through ResourceStreamTask and
		// MOMLMisc.runAndWait; other threads call downloadToCache directly.
		if(Thread.currentThread() == context.mainUIThread) {
			return (InputStream)MOMLMisc.runAndWait(new ResourceStreamTask(this, path, cacheDir, fileName));
		} else {
			result = downloadToCache(path, cacheDir, fileName);
		}
		return result;
	}

	public ResVersionInfo getResVersionInfo() {
		return resVersionInfo;
	}

	public ResourceUpdater getResVersionManager() {
		return resVersionManager;
	}

	/**
	 * Switches getResource from direct network reads to the updater-and-cache path.
	 */
	public void setIsAppInfoReady(boolean value) {
		this.appInfoReady = value;
	}

    public boolean isUpdating(){
		return updating;
	} 
	
    public void setIsUpdating(boolean updating){
		this.updating = updating;
	}
	
    /**
     * Only baseurl paths change: they are joined to the base URL and normalized only when they
     * contain "..".
     */
    public String calculateResPath(String path){
    	String str = path;
		if(MOMLMisc.matchesScheme(ResourceLocation.BASEURL, path)){
			str = MOMLMisc.joinPath(this.context.getApplicationInfo().getBaseUrl(), path);
			if(str.indexOf("..") >= 0) {
				str = MOMLMisc.normalizePath(str);
			}
		}
		return str;
	}
	
	/**
	 * MOML TW에서 사용할 절대 주소로 변화합니다.
	 */
	public String convertStoragePathToAbolutePath(String path) {
		String result = "";
		if(MOMLMisc.matchesScheme(ResourceLocation.STORAGE, path)) {
			String stripped = stripVariables(path);
			int idx = stripped.indexOf(':');
			if(idx != -1) {
				stripped = stripped.substring(idx + 1);
				if(stripped.startsWith("/")) {
					return stripped;
				}
			}
			result = this.context.getResFileManager().getResVersionInfo().getStorageRoot() + stripped;
		}
		return result;
	}
	
	public String convertAbsolutePathToStoragePath(String absolutePath) {
		if(absolutePath == null || absolutePath.length() == 0) {
			return absolutePath;
		}
		String result = absolutePath;
		if(absolutePath.toString().toLowerCase(Locale.US).startsWith("file://")) {
			result = new File(URI.create(absolutePath.toString())).getAbsolutePath();
		}
		if(result.indexOf(':') >= 0) {
			return result;
		}
		
		String resRoot = this.context.getResFileManager().getResVersionInfo().getStorageRoot();
		if(result.startsWith(resRoot)) {
			result = "storage:" + result.substring(resRoot.length());
		} else {
			result = "storage:" + result;
		}
		return result;
	}
	
	/**
	 * The reluctant ".*?" makes "$[a]$-$[b]$" produce two matches rather than one spanning both.
	 */
	private static Pattern variablePattern = Pattern.compile("\\$\\[.*?\\]\\$");
	
	// Replaces every $[...]$ variable with "XXX".
	private static String stripVariables(String str) {
		if(str == null || str.length() <= 0) {
			return str;
		}
		Matcher m = variablePattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = false;
		int last = 0;
		while(m.find()) {
			int s = m.start();
			int e = m.end();			
			String variableValue = "XXX";				
			sb.append(str.substring(last, s));
			sb.append(variableValue);
			last = e;
			result = true;
		}
		
		// The text after the last match is appended; when nothing matched, the input string itself
		// is returned.
		if(last > 0) {
			if(str.length() != last) {
				sb.append(str.substring(last));
			}
		}
		
		if(result == true) {
			return sb.toString();
		}
		
		return str;		
	}

}
