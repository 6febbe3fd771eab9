/*
 * Describes one file part of a multipart upload: a form field key and a storage path. From these
 * it derives the file name, a guessed content type and the raw file bytes. The path is turned into
 * an absolute path through the context's resource file manager before the type is guessed or the
 * file is read.
 */
package org.fenmevex.moml.framework.pub.object.http;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class HttpPostFileInfo {
	private MOMLContext context;
	private String fileKey = null;
	private String filePath = null;
	
	/**
	 * A null or empty key returns early and leaves both key and path null.
	 */
	public HttpPostFileInfo(MOMLContext context, String fileKey, String filePath) {
		this.context = context;
		if(fileKey == null || fileKey.length() == 0) {
			return;
		}
		this.fileKey = fileKey;
		if(filePath != null) {
			this.filePath = filePath;
		}
	}
	
	public String getFileKey() {
		return fileKey;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Example: "C:/data/img/photo.png" becomes "/data/img/photo.png" after cutting at the first
	 * colon, then "photo.png" after the last slash.
	 */
	public String getFileName(){
		String retName = filePath;
		
		int idx = retName.indexOf(":"); // 드라이브 명을 제거한다.
		if(idx != -1) {
			retName = retName.substring(idx+1);
		}
		idx = retName.lastIndexOf("/"); // path를 제거한다.
		if(idx != -1) {
			retName = retName.substring(idx+1);
		}
		
		return retName;
	}
	
	public String getContentType() {
		String path = context.getResFileManager().convertStoragePathToAbolutePath(filePath);
		return URLConnection.guessContentTypeFromName(path);
	}
	
	/**
	 * Reads in chunks of at most 1048576 bytes, each sized by available(). The loop ends when a
	 * read returns 0 or -1. A null resolved path yields an empty array, and read errors are
	 * rethrown as RuntimeException after the stream is closed.
	 */
	public byte[] getFileContents() {
		ByteArrayBuffer fileContent = new ByteArrayBuffer(0);
		String path = context.getResFileManager().convertStoragePathToAbolutePath(getFilePath());
		
		if(path == null) {
			return fileContent.toByteArray();
		}
		File file = new File(path);
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(file);
			int fileSize = is.available();
			int bufferSize = Math.min(fileSize, 1048576);
			
			byte[] buffer = new byte[bufferSize];
			int count = is.read(buffer, 0, bufferSize);
			
			while (count > 0) {
				fileContent.append(buffer, 0, count);
				fileSize = is.available();
				bufferSize = Math.min(fileSize, 1048576);
				count = is.read(buffer, 0, bufferSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if(is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileContent.toByteArray();
	}

	/**
	 * Unlike the constructor, this sets the path even when the key is null.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
