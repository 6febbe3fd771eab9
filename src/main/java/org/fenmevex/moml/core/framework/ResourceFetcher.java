/*
 * Fetches a remote resource on its own thread. fetch builds the URL from the configured base URL
 * and the path, or takes the path as given when it is already http or https. It then does a
 * request with fixed timeouts, stores the body according to the request type and reports the
 * outcome to a Handler as a Message. openStream is a separate synchronous path that applies the
 * configured timeout, request method and cookies. Called on the main UI thread, it hands that work
 * to MOMLMisc.runAndWait through FetchStreamTask. setParams, or the four-argument constructor,
 * must supply the type, path and handler before start.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceFetcher  extends Thread {
	
	private String path = null;
	private Handler handler = null;
	
	private int requestType;
	 
	private MOMLContext context;
	
	public ResourceFetcher(MOMLContext context) {
		this.context = context;
	}
	
	public ResourceFetcher(MOMLContext context, int request_type, String path, Handler handler) {
		this.context = context;
		setParams(request_type, path, handler);
	}
	
	/**
	 * With a null handler, every result message is dropped by dispatchMessage.
	 */
	protected final void setParams(int request_type, String path, Handler handler) {
		requestType = request_type;
		this.path = path;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		fetch();
	}
	
	private static void disconnectQuietly(HttpURLConnection connection) {
		if(connection != null) {
			connection.disconnect();
		}
	}
	
	/**
	 * Concatenates base and relativePath, then compares canonical forms, so a relative path whose
	 * ".." segments leave base throws IOException. For example, "Temp/" with "../x" canonicalizes
	 * to the parent folder, which lacks the Temp prefix. The returned value is the uncanonicalized
	 * concatenation.
	 */
	private static String resolveInside(String base, String relativePath) throws IOException {
		String target = base + relativePath;
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		// The trailing separator keeps a sibling such as "Temp2" from passing the prefix test for
		// "Temp".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("Resource path outside of base folder: " + relativePath);
		}
		return target;
	}
	
	private void dispatchMessage(Message message) {
		if(handler != null) {
			handler.sendMessage(message);
		}
	}
	
	protected final boolean fetch() {
		HttpURLConnection conn = null;
		int responseCode = 0;
		String url = MOMLMisc.joinPath(context.getApplicationInfo().getBaseUrl(), path);
		// The version list may be given as a full URL (UPDATEINFO url); it is used as it is.
		if (MOMLMisc.matchesScheme(ResourceLocation.HTTP, path) || MOMLMisc.matchesScheme(ResourceLocation.HTTPS, path)) {
			url = path;
		}

		new StringBuilder("m_i_object : ").append(requestType).append(" , Utils.B_REAL_SERVER : true");
		new StringBuilder("this.m_str_path : ").append(path);
		
		try {
			InputStream inputStream = null;
			
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();

			if (conn != null) {
				// These fixed 10 second limits apply only here; openConnectionStream uses the
				// timeout from the application info instead.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
				}
			}
			
			// A missing connection or a non-200 code sends message 31, and the stream in it is
			// still null at this point.
			if (conn == null || responseCode != HttpURLConnection.HTTP_OK) {
				dispatchMessage(Message.obtain(handler, 31, inputStream));
			} else if(requestType == 2 || requestType == 3 || requestType == 4) {
				if (requestType == 3) { // Temp경로로.
					FileUtils.writeStreamToFile(resolveInside("Temp/", path), inputStream);
				} else {
					FileUtils.writeStreamToFile(resolveInside(context.getResFileManager().getResVersionInfo().getResourceDir(), path), inputStream);
				}

				if(requestType == 2) {
					context.getResFileManager().getResVersionManager().clearUpdateFlag(path);
				}
				
				dispatchMessage(Message.obtain(handler, 33, path));
				
			} else {
				// Type 0 copies the downloaded version info over the mobile version file only when
				// the write succeeds, and type 1 only writes it. Any other type sends the stream
				// without writing it.
				if (inputStream != null) {
					if(requestType == 0) {
						// Save the downloaded version info, then copy it over the current one.
						if (FileUtils.writeStreamToFile(context.getResFileManager().getResVersionInfo().getDownloadedVersionInfoPath(), inputStream)) {
							FileUtils.copyFile(context.getResFileManager().getResVersionInfo().getDownloadedVersionInfoPath(), context.getResFileManager().getResVersionInfo().getMobileVersionSavePath());
						}
					} else if(requestType == 1) {
						FileUtils.writeStreamToFile(context.getResFileManager().getResVersionInfo().getDownloadedVersionInfoPath(), inputStream);
					}
					
					dispatchMessage(Message.obtain(handler, 1, inputStream));
				}
			}
			
			disconnectQuietly(conn);
		} catch (Exception e) {
			new StringBuilder("Exception : ").append(e);
			disconnectQuietly(conn);
			// Every exception, including a path rejected by resolveInside, ends with message -1
			// carrying no object.
			dispatchMessage(Message.obtain(handler, -1, null));
		}
		
		// The return value is always true; the real outcome reaches the caller only through the
		// handler message.
		return true;
	}
	
	public final InputStream openStream(String url) {
		InputStream result = null;
		// On the main UI thread, the work goes to MOMLMisc.runAndWait through FetchStreamTask,
		// which calls openConnectionStream, and this method returns what that yields.
		if(Thread.currentThread() == context.mainUIThread) {
			return (InputStream)MOMLMisc.runAndWait(new FetchStreamTask(this, url));
		}
		result = openConnectionStream(url);
		return result;
	}
	
	final InputStream openConnectionStream(String url) {
		InputStream result = null;
		// A null or empty URL returns null without recording an error.
		if (url != null && url.length() != 0) {
			try {
				URL urlObject = new URL(url);
				URLConnection conn = null;
				
				conn = urlObject.openConnection();
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				int timeout = context.getApplicationInfo().getNetworkTimeout();
				// A timeout of -1 leaves the connection's default connect timeout in place.
				if (timeout != -1) {
					httpConn.setConnectTimeout(timeout);
				}
				
				// set request method
				String requestMethod = context.getApplicationInfo().getNetworkRequestMethod();				
				
				// A query part in the URL decides between GET and POST.
				String query = "";
				// The query is the text after the first "?"; for example, "a?x=1&y=2" gives
				// "x=1&y=2".
				if (url.indexOf("?") != -1) {
					query = url.substring(url.indexOf("?") + 1);
				}
				
				// POST is chosen only when a query exists and the configured method is exactly
				// "post". In that case the query text is written as the request body after
				// connect, while the URL passed to the connection still contains it.
				if (query.length() > 0 && "post".equals(requestMethod)) {
					httpConn.setRequestMethod("post".toUpperCase(Locale.US));
					httpConn.setDoOutput(true);
				}
				
				// Cookies are applied using the URL without its query and the parsed parameters;
				// when parsing yields null, a null entry set is passed on.
				String urlWithoutQueryPart = CookieHelper.stripQuery(url);
				HashMap parms = CookieHelper.parseQueryParams(url);
				Set queryGetParams = null;
				if (parms != null) {
					queryGetParams = parms.entrySet();
				}				
				
				CookieHelper.getInstance(context).applyCookies(httpConn, urlWithoutQueryPart, queryGetParams);
				
				
				conn.connect();
				if (query.length() > 0 && "post".equals(requestMethod)) {					
					// HTTP POST data execute
					if (query.length() > 0) {
						OutputStreamWriter wr = new OutputStreamWriter (conn.getOutputStream());
						wr.write(query);
						wr.flush();
						wr.close();
					}
				}
				result = conn.getInputStream();
			} catch (FileNotFoundException e) {
				MomlError error = new MomlError("res.fileNotFound", url);
				this.context.getErrorManager().addError(error);
			} catch (Exception e) {
				StringBuffer b = new StringBuffer(url);
				b.append(" (");
				b.append(e.toString());
				b.append(")");
				MomlError error = new MomlError("network", b.toString());
				this.context.getErrorManager().addError(error);
			}
			return result;
		}
		return null;
	}
}
