/*
 * Builds the file names and directory paths used for resource updates, caching and storage, all
 * under the application's data path. The local version file name is derived once, in the
 * constructor, from the fixed server info file name.
 */
package org.fenmevex.moml.core.framework;

import java.util.Locale;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * ResVersionInfo class.
 * @exclude
 */
public final class ResVersionInfo {
	private String updateFileName;
	private String serverInfoFileName;
	private MOMLContext context;
	
	public ResVersionInfo(MOMLContext context) {
		this.serverInfoFileName = "server_res_ver_info.xml"; 
		
		this.context = context;
		deriveUpdateFileName(this.serverInfoFileName);
	}
	
	public final String getResourceDir() {
		// Folders are joined by plain concatenation, so each result is a subfolder only when the
		// data path ends with a separator.
		return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/Res/";
	}
	
	  ///////////////////// for version info
	  
	  public final String getUpdateInfoDirectory() {
		  return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/";
	  }
	  
	  /**
	   * Replaces the extension. In "server_res_ver_info.xml" the last dot is at index 19, which
	   * gives "server_res_ver_info_m.xml". A name with no dot would make substring(0, -1) throw.
	   */
	  private void deriveUpdateFileName(String serverResVerInfoFileName) {
			int extIndex = serverResVerInfoFileName.lastIndexOf('.');
			
			this.updateFileName = serverResVerInfoFileName.substring(0, extIndex) + "_m.xml";
		}
	
	  public final String getMobileVersionPath() {
		  return this.updateFileName;
	  }
	  
	  public final String getMobileVersionSavePath() {
		  return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/" + this.updateFileName;
	  }
	  
	  public final String getServerVersionPath() {
		  return this.serverInfoFileName;
	  }
	  
	public final String getDownloadedVersionInfoPath() {
		return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/" + this.serverInfoFileName;
	}

	/**
	 * The server's version list: the UPDATEINFO url itself when it names an .xml file, otherwise
	 * the server info file in that folder.
	 */
	public final String getRemoteVersionInfoPath() {
		// A null URL counts as empty. The .xml test ignores case, and Locale.US keeps the lowering
		// independent of the device locale.
		String url = this.context.getApplicationInfo().getUpdateInfoUrl();
		if (url == null) url = "";
		if (url.toLowerCase(Locale.US).endsWith(".xml")) return url;
		return MOMLMisc.joinPath(url, this.serverInfoFileName);
	}
	
	public final String getTempDir() {
		return this.context.getApplicationInfo().getDataPath() + "Temp/";
	}
	
	public final String getCachePath() {
		return getTempDir() + "ImageCache/";
	}
	
	  //////////////////// For Web Cache
	public final String getCacheRoot() {
		return getTempDir() + "InternetCache/";
	}
	
	public final String getRealTimeCachePath() {
		return getCacheRoot() + "RealTime/";
	}
	
	public final String getStaticCachePath() {
		return getCacheRoot() + "Static/";
	}
	
	///////////////////// for Storage
	public final String getStorageRoot() {
		return this.context.getApplicationInfo().getDataPath() + "Storage/";
	}
}
