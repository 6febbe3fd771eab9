package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * UpdatePaths class.
 * @exclude
 */
public final class UpdatePaths {
	private String updateFileName;
	private String serverInfoFileName;
	private MOMLContext context;
	
	/**
	 * The server info file name is fixed, and the update file name is derived from it. For
	 * example, "server_res_ver_info.xml" gives "server_res_ver_info_m.xml".
	 */
	public UpdatePaths(MOMLContext context) {
		this.serverInfoFileName = "server_res_ver_info.xml"; 
		
		this.context = context;
		deriveUpdateFileName(this.serverInfoFileName);
	}
	
	/**
	 * Each directory getter returns the data path plus a subfolder ending in a slash, so callers
	 * can append file names directly.
	 */
	public final String getResDirectory() {
		return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/Res/";
	}
	
	  ///////////////////// for version info
	  
	  public final String getUpdateInfoDirectory() {
		  return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/";
	  }
	  
	  /**
	   * The name must contain a dot. The part before the last dot is kept, and "_m.xml" replaces
	   * the extension.
	   */
	  private void deriveUpdateFileName(String serverResVerInfoFileName) {
			int extIndex = serverResVerInfoFileName.lastIndexOf('.');
			
			this.updateFileName = serverResVerInfoFileName.substring(0, extIndex) + "_m.xml";
		}
	
	  public final String getUpdateFileName() {
		  return this.updateFileName;
	  }
	  
	  public final String getUpdateFilePath() {
		  return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/" + this.updateFileName;
	  }
	  
	  public final String getServerInfoFileName() {
		  return this.serverInfoFileName;
	  }
	  
	public final String getServerInfoFilePath() {
		return this.context.getApplicationInfo().getDataPath() + "UpdateInfo/" + this.serverInfoFileName;
	}
	
	protected final String getTempDirectory() {
		return this.context.getApplicationInfo().getDataPath() + "Temp/";
	}
	
	/**
	 * The image and internet caches live under Temp/. RealTime and Static live under
	 * InternetCache/.
	 */
	public final String getImageCacheDirectory() {
		return getTempDirectory() + "ImageCache/";
	}
	
	  //////////////////// For Web Cache
	public final String getInternetCacheDirectory() {
		return getTempDirectory() + "InternetCache/";
	}
	
	public final String getRealTimeCacheDirectory() {
		return getInternetCacheDirectory() + "RealTime/";
	}
	
	public final String getStaticCacheDirectory() {
		return getInternetCacheDirectory() + "Static/";
	}
	
	///////////////////// for Storage
	public final String getStorageDirectory() {
		return this.context.getApplicationInfo().getDataPath() + "Storage/";
	}
}
