/*
 * Describes one file for an HTTP POST: its form key, a storage path, and derived name, content
 * type and bytes. Paths are made absolute through the context's resource file manager before use.
 */
package org.fenmevex.moml.framework.pub.object.http;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class HttpPostFileInfo { 

	private MOMLContext momlContext;
	private String fileKey;
	private String filePath;
	
	/**
	 * If the key or path is null or empty, the constructor returns before assigning anything, and
	 * all three fields stay null.
	 */
	public HttpPostFileInfo(MOMLContext momlContext, String fileKey, String filePath) {
		if (null == fileKey || fileKey.length() == 0) {
			return;
		}
		if (null == filePath || filePath.length() == 0){
			return;
		}
		
		this.momlContext = momlContext;
		this.fileKey = fileKey;
		this.filePath = filePath;
	};
	
	public String getFileKey() {
		return this.fileKey;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Cuts up to the first colon, then up to the last slash, so "res:/img/a.png" becomes
	 * "/img/a.png" and then "a.png".
	 */
	public String getFileName() {
		String fileName = filePath;
		int nIndex1 = fileName.indexOf(":");
		if (nIndex1 != -1) {
			fileName = fileName.substring(nIndex1 + 1);
		}
		int nIndex2 = fileName.lastIndexOf("/");
		if (nIndex2 != -1) {
			fileName = fileName.substring(nIndex2 + 1);
		}
		return fileName;
	}
	
	public String getContentType() {
		String absPath = momlContext.getResFileManager().convertStoragePathToAbolutePath(filePath); 
		return URLConnection.guessContentTypeFromName(absPath);
	}
	
	/**
	 * Reads in chunks sized by available() and capped at 1048576 bytes, stopping when read returns
	 * zero or -1. A null absolute path yields an empty array. After an exception, the bytes
	 * appended so far are returned.
	 */
	public byte[] getFileContents() {
		
		ByteArrayBuffer baf = new ByteArrayBuffer(0);
		byte[] fileContents;
		String absPath = momlContext.getResFileManager().convertStoragePathToAbolutePath(getFilePath());
		if (absPath == null) {
			return baf.toByteArray();
		}
		
		File fileQuery = new File(absPath);
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(fileQuery);
			int nLimitedBufLen = 1048576;
			int nBufLen = Math.min(fis.available(), nLimitedBufLen);
			fileContents = new byte[nBufLen];
			int nReadLen = fis.read(fileContents, 0, nBufLen);
			while (nReadLen > 0) {
				
			    baf.append(fileContents, 0, nReadLen);    
				nBufLen = Math.min(fis.available(), nLimitedBufLen);
				nReadLen = fis.read(fileContents, 0, nBufLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return baf.toByteArray();
	}
}
