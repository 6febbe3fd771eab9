package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Folder and file names of the resource update and caches, all under the app's DATAPATH: the
 * version files in UpdateInfo/, downloaded resources in UpdateInfo/Res/, caches under Temp/ and
 * storage: files in Storage/. Paths are computed on each call, because the data path is known only
 * after the app info file has been read. Directory getters end in '/'.
 */
public final class ResVersionInfo {
	private static final String SERVER_INFO_FILE = "server_res_ver_info.xml";
	// The local (mobile) copy: "server_res_ver_info.xml" gives "server_res_ver_info_m.xml".
	private static final String MOBILE_INFO_FILE = SERVER_INFO_FILE.substring(0, SERVER_INFO_FILE.lastIndexOf('.')) + "_m.xml";

	private MOMLContext context;

	public ResVersionInfo(MOMLContext context) {
		this.context = context;
	}

	private String getDataPath() {
		String dataPath = context.getApplicationInfo().getDataPath();
		if (dataPath == null) {
			dataPath = "";
		}
		if (dataPath.length() > 0 && !dataPath.endsWith("/")) {
			dataPath = dataPath + "/";
		}
		return dataPath;
	}

	public String getUpdateInfoDir() {
		return getDataPath() + "UpdateInfo/";
	}

	/** Where downloaded resource files live; a listed path "/img/a.png" is stored as this + path. */
	public String getResourceDir() {
		return getUpdateInfoDir() + "Res/";
	}

	/** Root the resource downloads are written under; the same folder getResourceDir reads. */
	public String getDataRoot() {
		return getResourceDir();
	}

	/** The local version list (kept and rewritten after each comparison). */
	public String getVersionInfoPath() {
		return getUpdateInfoDir() + MOBILE_INFO_FILE;
	}

	public String getMobileVersionPath() {
		return getVersionInfoPath();
	}

	public String getMobileVersionSavePath() {
		return getVersionInfoPath();
	}

	/** The server's version list as last downloaded. */
	public String getDownloadedVersionInfoPath() {
		return getUpdateInfoDir() + SERVER_INFO_FILE;
	}

	public String getServerVersionPath() {
		return getDownloadedVersionInfoPath();
	}

	/**
	 * The server's version list: the UPDATEINFO url itself when it names an .xml file, otherwise
	 * server_res_ver_info.xml in that folder.
	 */
	public String getRemoteVersionInfoPath() {
		String url = context.getApplicationInfo().getUpdateInfoUrl();
		if (url == null) {
			url = "";
		}
		if (url.toLowerCase(java.util.Locale.US).endsWith(".xml")) {
			return url;
		}
		return MOMLMisc.joinPath(url, SERVER_INFO_FILE);
	}

	public String getTempPath() {
		return getDataPath() + "Temp/";
	}

	public String getTempDir() {
		return getTempPath();
	}

	/** Saved images (BitmapCache adds RealTime/ or Static/). */
	public String getCachePath() {
		return getTempPath() + "ImageCache/";
	}

	public String getTempCachePath() {
		return getCachePath();
	}

	/** Downloaded http(s) documents not tracked by the version list. */
	public String getCacheRoot() {
		return getTempPath() + "InternetCache/";
	}

	public String getStaticCachePath() {
		return getCacheRoot() + "Static/";
	}

	public String getRealTimeCachePath() {
		return getCacheRoot() + "RealTime/";
	}

	/** Root of relative storage: paths. */
	public String getStorageRoot() {
		return getDataPath() + "Storage/";
	}
}
