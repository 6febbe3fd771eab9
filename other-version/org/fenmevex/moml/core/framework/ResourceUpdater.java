/*
 * Keeps two resource version lists, a local one in mobileInfo and a server one in serverInfo. It
 * uses them to decide which resource files must be downloaded, to map request paths to local files
 * and to save the local list. startParsing fills a list from a version file. syncAndSave then
 * merges the server list into the local one through compareVersionInfo, deletes local files the
 * server no longer lists, and writes the result to the update file path. The lookup methods all
 * read mobileInfo, and compareVersionInfo replaces that object, so they see merged data only after
 * a sync.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * ResourceUpdater class.
 *
 */
public final class ResourceUpdater {

	private ResourceVersionInfo mobileInfo;
	ResourceVersionInfo serverInfo;
	
	private VersionInfoParser serverParser;
	private VersionInfoParser mobileParser;
	MOMLContext context;
	
	public ResourceUpdater(MOMLContext context) {
		new UpdateStateTracker();
		new UpdateStateListener(this);
		
		this.context = context;
		this.mobileInfo = new ResourceVersionInfo();
		this.serverInfo = new ResourceVersionInfo();
		this.serverParser = null;
		this.mobileParser = null;
	}
	
	/**
	 * The type code picks both the file and the list it fills: 0 reads the update file into
	 * mobileInfo, 5 reads the server info file into mobileInfo, 1 reads the server info file into
	 * serverInfo, and any other value does nothing.
	 */
	protected final void startParsing(Handler callback, int type) {
		if (type == 0) {
			new StringBuilder("parseVersionInfo() ::: ").append(context.getResFileManager().getResVersionInfo().getUpdateFileName());
			this.serverParser = new VersionInfoParser(context, callback, context.getResFileManager().getResVersionInfo().getUpdateFileName(), this.mobileInfo);
			this.serverParser.parseVersionFile();
		}
		else
		if (type == 5) {
			this.serverParser = new VersionInfoParser(context, callback, context.getResFileManager().getResVersionInfo().getServerInfoFileName(), this.mobileInfo);
			this.serverParser.parseVersionFile();
		}
		else
		if (type == 1) {
			this.mobileParser = new VersionInfoParser(context, callback, context.getResFileManager().getResVersionInfo().getServerInfoFileName(), this.serverInfo);
			this.mobileParser.parseVersionFile();
		}
	}
	
	/**
	 * True when the base URL from the application info occurs anywhere in path; a null or empty
	 * base URL gives false.
	 */
	private boolean isBaseUrlPath(String path) {
		String baseUrl = this.context.getApplicationInfo().getBaseUrl();
		if (baseUrl == null || baseUrl.length() == 0) return false;
		
		String regex = ".*" + baseUrl + ".*";
		if (path.matches(regex)) return true;
		else return false;
	}
	
	private String stripBaseUrl(String path) {
		String strippedPath = path;
		String baseUrl = this.context.getApplicationInfo().getBaseUrl();
		String regex = ".*" + baseUrl + ".*";
		if (path.matches(regex)) strippedPath = path.substring(path.indexOf(baseUrl) + baseUrl.length());
		return strippedPath;
	}

	/**
	 * True only when entry entryNo has this path, with or without a leading slash, and its file is
	 * either missing from the resource directory or flagged for update.
	 */
	private boolean isUpdateRequired(String path, int entryNo) {
		String versionPath = this.mobileInfo.getEntry(entryNo).getPath();
		if (!path.equals(versionPath) && !path.equals("/" + versionPath)) return false;
		
		boolean needsUpdate = this.mobileInfo.getEntry(entryNo).getNeedsUpdate();
		// The resource directory and the entry path are joined by plain concatenation.
		String filePath = this.context.getResFileManager().getResVersionInfo().getResDirectory() + versionPath;
		if (!FileStreamUtil.fileExists(filePath) || needsUpdate) return true;
		
		return false;
	}
	
	/**
	 * Returns the local file path for a request path or URL, downloading the file first when it is
	 * absent or flagged. Returns null when no entry lists the path or when the download reports
	 * failure.
	 */
	protected final String loadResource(Handler handler, String path) {
		String tempPath = path;
		if (this.isBaseUrlPath(tempPath))
			tempPath = stripBaseUrl(tempPath);
		
		for (int j = 0; j < this.mobileInfo.getEntryCount(); j++) {
			String versionPath = this.mobileInfo.getEntry(j).getPath();
			// Stored paths may lack a leading slash, so "img/a.png" in the list must match a
			// request for "/img/a.png".
			if (!versionPath.startsWith("/")) versionPath = "/" + versionPath;
			if (tempPath.equals(versionPath)) {
				// Stays true when no download is needed, so an existing, current file is returned
				// without a request.
				boolean firstDownload = true;
				
				//Does or Does not Download
				if (this.isUpdateRequired(tempPath, j)) {
					firstDownload = new ResourceDownloader(this.context).runSingleRequest(tempPath, handler);
				}
				
				String resource = null;
				if (firstDownload)
					resource = MOMLMisc.combinePath(this.context.getResFileManager().getResVersionInfo().getResDirectory(), tempPath);
				
				return resource;
			}
		}
		return null;
	}
	
	/**
	 * Unlike loadResource, this compares paths exactly, so a difference of a leading slash means
	 * no match and false. Only the first matching entry is checked.
	 */
	protected final boolean needsUpdate(String path) {
		
		boolean needsUpdate = false;
		
		for (int i = 0; i < this.mobileInfo.getEntryCount(); i++) {
			String versionPath = this.mobileInfo.getEntry(i).getPath();
			
			//If not same Path, continue.
			if (!path.equals(versionPath))
				continue;

			boolean lNeedsUpdate = this.mobileInfo.getEntry(i).getNeedsUpdate();
			if (!FileStreamUtil.fileExists(this.context.getResFileManager().getResVersionInfo().getResDirectory() + versionPath) || lNeedsUpdate) {
				needsUpdate = true;
			}
			
			break;
		}
		
		return needsUpdate;
	}
	
	/**
	 * Appends the stored paths after whatever paths already holds, since the list is not cleared.
	 */
	protected final void collectResourcePaths(ArrayList paths) {
		
		int size = this.mobileInfo.getEntryCount();
		new StringBuilder("getAllResourcePaths() --- m_mobile.getSize : ").append(this.mobileInfo.getEntryCount());
		if (size <= 0) return;
		
		for (int i = 0; i < size; i++) {
			paths.add(this.mobileInfo.getEntry(i).getPath());
		}
	}

	/**
	 * Returns 0 both for a match at index 0 and when no entry matches.
	 */
	private int indexOfPath(String path) {
		int id = 0;
		for (int i = 0; i < this.mobileInfo.getEntryCount(); i++) {
			if (path.equals(this.mobileInfo.getEntry(i).getPath())) {
				id = i;
				break;
			}
		}
		
		return id;
	}

	/**
	 * Each server entry takes the first local entry with the same path that is not yet matched, so
	 * a duplicate server path pairs with a later local entry or counts as new. For server [a v2, b
	 * v1] and local [a v1, c v1], the result is a (local v1, flagged), then b (server v1,
	 * flagged), and c's file is deleted. Matched entries keep their local version and date. This
	 * method always returns true.
	 */
	private boolean compareVersionInfo() {
		boolean needsUpdate = false;
		
		int serverSize = this.serverInfo.getEntryCount();
		int mobileSize = this.mobileInfo.getEntryCount();
		
		new StringBuilder("compare() : servierSize : ").append(serverSize).append(", mobileSize : ").append(mobileSize);
		
		ResourceVersionInfo m_info = new ResourceVersionInfo();
		m_info.setVersionInfo(this.mobileInfo.getVersion(), this.mobileInfo.getDate(), this.mobileInfo.getNeedsUpdate());
		m_info.setUpdateInfo(this.mobileInfo.getUpdateVersion(), this.mobileInfo.getUpdateDate(), this.mobileInfo.getUpdateNeedsUpdate());
		
		ArrayList pathesDeleted = new ArrayList();
		for (int i = 0; i < serverSize; i++) {
			
			int count = 0;
			int j;
			for (j = 0; j < mobileSize; j++) {
				if (this.mobileInfo.getEntry(j).getMatched()) continue;
				
				if (this.serverInfo.getEntry(i).getPath().equals(this.mobileInfo.getEntry(j).getPath())) {
					String serverVersion = this.serverInfo.getEntry(i).getVersion();
					String mobileVersion = this.mobileInfo.getEntry(j).getVersion();
					
					if (!serverVersion.equals(mobileVersion)) {
						needsUpdate = true;
						this.mobileInfo.getEntry(j).setNeedsUpdate(true);
					}
					else {
						this.mobileInfo.getEntry(j).setNeedsUpdate(false);
					}
					this.mobileInfo.getEntry(j).setMatched(true);
					count++;
					break;
				}
			}
			
			if (count == 0) {
				m_info.addEntry(this.serverInfo.getEntry(i).getPath(), this.serverInfo.getEntry(i).getVersion(), this.serverInfo.getEntry(i).getDate(), true);
				needsUpdate = true;
			}
			else if (this.mobileInfo.getEntry(j).getMatched())
				m_info.addEntry(this.mobileInfo.getEntry(j).getPath(), this.mobileInfo.getEntry(j).getVersion(), this.mobileInfo.getEntry(j).getDate(), this.mobileInfo.getEntry(j).getNeedsUpdate());
		}

		// Local entries that were never matched are not on the server, so their files are deleted.
		for (int i = 0; i < mobileSize; i++) {
			if (!this.mobileInfo.getEntry(i).getMatched()) {
				pathesDeleted.add(this.context.getResFileManager().getResVersionInfo().getResDirectory() + this.mobileInfo.getEntry(i).getPath());
			}
		}
		
		FileStreamUtil.deleteFiles(pathesDeleted);
		
		m_info.setUpdateNeedsUpdate(needsUpdate);
		
		this.mobileInfo = m_info;
		
		return true;
	}
	
	/**
	 * The merge runs before the write so that the saved file holds the compared list; returns the
	 * write result.
	 */
	protected final boolean syncAndSave() {

		this.compareVersionInfo();
		return VersionInfoParser.writeVersionFile2(this.mobileInfo, this.context.getResFileManager().getResVersionInfo().getUpdateFilePath());
	}

	protected final boolean saveVersionInfo() {

		return VersionInfoParser.writeVersionFile2(this.mobileInfo, this.context.getResFileManager().getResVersionInfo().getUpdateFilePath());
	}
	
	/**
	 * An unknown path clears entry 0's flag, because indexOfPath falls back to 0. The whole local
	 * version file is rewritten each time.
	 */
	protected final boolean markResourceUpdated(String path) {
		
		int id = indexOfPath(path);
		((ResourceEntry) this.mobileInfo.getEntries().get(id)).setNeedsUpdate(false);

		new StringBuilder("updateVersionInfo() : id : ").append(id).append(", update : false");
		
		return VersionInfoParser.writeVersionFile2(this.mobileInfo, this.context.getResFileManager().getResVersionInfo().getUpdateFilePath()); 
	}

	/**
	 * Leaves entry unchanged when no server entry has the same path.
	 */
	private void updateEntryFromServer(ResourceEntry entry) {
		
		for (int i = 0; i < this.serverInfo.getEntryCount(); i++) {
			if (entry.getPath().equals(this.serverInfo.getEntry(i).getPath())) {
				entry.setVersion(this.serverInfo.getEntry(i).getVersion());
				entry.setDate(this.serverInfo.getEntry(i).getDate());
				break;
			}
		}
	}
	
	/**
	 * An existing file takes the server version and date and clears its flag; a missing file gets
	 * its flag set. needsUpdate holds only the last entry's check when the loop ends, so the
	 * list-level flag becomes false when the last file exists, and true when it is missing or the
	 * list is empty. Returns true whatever the write gives.
	 */
	public final boolean updateAllEntries() {
		boolean needsUpdate = false;
		
		new StringBuilder("updateVersionInfoAll() : m_mobile.getSize() : ").append(this.mobileInfo.getEntryCount());
		for (int i = 0; i < this.mobileInfo.getEntryCount(); i++) {
			needsUpdate = FileStreamUtil.fileExists(this.context.getResFileManager().getResVersionInfo().getResDirectory() + this.mobileInfo.getEntry(i).getPath());
			if (needsUpdate) {
				ResourceEntry entry = this.mobileInfo.getEntry(i);
				this.updateEntryFromServer(entry);
				this.mobileInfo.getEntry(i).setVersion(entry.getVersion());
				this.mobileInfo.getEntry(i).setDate(entry.getDate());
				this.mobileInfo.getEntry(i).setNeedsUpdate(false);
			}
			else {
				this.mobileInfo.getEntry(i).setNeedsUpdate(true);
			}
		}

		if (!needsUpdate) {
			this.mobileInfo.setUpdateNeedsUpdate(true);
		}
		else {
			this.mobileInfo.setUpdateNeedsUpdate(false);
		}

		VersionInfoParser.writeVersionFile2(this.mobileInfo, this.context.getResFileManager().getResVersionInfo().getUpdateFilePath());
		
		return true;
	}
	
	/**
	 * Returns null rather than throwing when the path is not listed.
	 */
	public final FileInputStream openResourceStream(String path) throws FileNotFoundException {
    	FileInputStream is = null;
    	
    	String fullPath = getLocalResourcePath(path);
    	if (fullPath != null)
    		is = new ResourceFileStream(fullPath);
    	
    	return is;
    }

    /**
     * Answers from the list alone, so a listed path yields a full path even before its file is
     * downloaded.
     */
    public final String getLocalResourcePath(String path) {
    	String fullPath = null;
    	
    	path = stripBaseUrl(path);
    	if (path != null && path.length() != 0) {
    		if (this.mobileInfo.containsPath(path))
    		fullPath = this.context.getResFileManager().getResVersionInfo().getResDirectory() + path;		
    	}
    	
    	return fullPath;
    }
    
    public final boolean hasResource(String path) {
    	path = stripBaseUrl(path);
    	if (path != null && path.length() != 0) {
    		return this.mobileInfo.containsPath(path);
    	}
    	else
    		return false;
    }
}
