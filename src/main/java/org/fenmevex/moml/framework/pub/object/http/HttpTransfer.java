/*
 * Sends HTTP requests for the framework. getInputStream sends a GET or POST carrying name=value
 * parameters joined with "&", and uploadFile sends a multipart/form-data POST built from the
 * request's parameters and its HttpPostFileInfo entries. Both apply cookies through CookieHelper,
 * add the request's header fields, and return an HttpResponse holding the request id, success
 * flag, status code and the body text, which both store through setErrorMessage. For https URLs,
 * both first call trustAllSsl and then set the shared hostname verifier on the connection.
 */
package org.fenmevex.moml.framework.pub.object.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.fenmevex.moml.core.framework.CookieHelper;
import org.fenmevex.moml.core.framework.TrustAllHostnameVerifier;
import org.fenmevex.moml.core.framework.TrustAllCertificateManager;
import org.fenmevex.moml.core.framework.HttpResponse;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;

public class HttpTransfer {
	private MOMLContext context;
	private static String crlf = "\r\n";
	private static String twoDashes = "--";
	/**
	 * Each part starts with "--" + boundary + CRLF, and the closing line adds a trailing "--". The
	 * Content-Type header sends the same value, so these must stay in step.
	 */
	private static String boundary = "--aB03xasdSfaDsfF43ad5ffa6sAd";	
	private final static HostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier();
	
	public HttpTransfer(MOMLContext c){
		this.context = c;
	}
	
	/**
	 * A null or empty URL returns a response holding only the request id, with no connection and
	 * no error set. A timeout of -1 keeps the default connect timeout.
	 */
	public HttpResponse getInputStream(Http.REQMETHOD_TYPE type, HttpRequest request, int timeout){
		HttpURLConnection urlConnection = null;
		HttpResponse response = new HttpResponse(request.getRequestId());
		
		if(request.getUrl() == null || request.getUrl().length() == 0) {
			return response;
		}
		
		try
		{
			StringBuffer sb = new StringBuffer(request.getUrl());
			StringBuffer mbParameters = new StringBuffer();
			int cntParam = 0;
			ArrayList params = request.getParameters();

			// Example: entries (a,1),(b,2) give "a=1&b=2". An entry with an empty key appends its
			// value as is and ends the loop, so later entries are not added. Values are not
			// encoded.
			if(params != null && params.size() > 0)
			{
				Iterator param = params.iterator();
				while(param.hasNext())
				{
					if(cntParam++ != 0)
						mbParameters.append("&");
					Map.Entry p = (Map.Entry) param.next();
					String pv = (String) p.getKey();
					if("".equals(pv))
					{
						mbParameters.append((String)p.getValue());
						break;
					}
					mbParameters.append(pv + "=" + (String) p.getValue());
				}
			}
			// Only GET puts the parameter string after "?" in the URL; POST writes the same string
			// as the body after connect.
			if(type == Http.REQMETHOD_TYPE.GET && params != null && params.size() > 0)
			{
				sb.append("?");
				sb.append(mbParameters);
			}

			if(sb.toString().startsWith("https:"))
			{
				trustAllSsl();
				urlConnection = (HttpURLConnection)(new URL(sb.toString())).openConnection();
				((HttpsURLConnection)urlConnection).setHostnameVerifier(hostnameVerifier);
			}
			else
				urlConnection = (HttpURLConnection)(new URL(sb.toString())).openConnection();

			if(timeout != -1)
				urlConnection.setConnectTimeout(timeout);
			if(type == Http.REQMETHOD_TYPE.POST)
			{
				urlConnection.setRequestMethod("post".toUpperCase(Locale.US));
				urlConnection.setDoOutput(true);
			}
			// The XML type from Http becomes the fixed header text/xml; any other non-empty type
			// is sent as given.
			if (Http.CONTENT_TYPE_STR[Http.CONTENT_TYPE.XML.ordinal()].equals(request.getContentType()))
			{
				urlConnection.setRequestProperty("Content-Type", "text/xml");
			}
			else if (request.getContentType() != null && request.getContentType().length() > 0)
			{							
				urlConnection.setRequestProperty("Content-Type", request.getContentType());
			}
			// Each header field is a two-element String array of name and value; a repeated name
			// replaces the earlier value, since setRequestProperty overwrites.
			for (int index = 0; index < request.getHederFields().size(); index++)
			{
				String fields[] = (String[]) request.getHederFields().get(index);
				urlConnection.setRequestProperty(fields[0],fields[1]);
			}
			
			// Cookies and headers must be set before connect(), because request properties can no
			// longer be changed once connected.
			CookieHelper ch = CookieHelper.getInstance(context);
			ch.applyCookies(urlConnection, request.getUrl(), params);

			urlConnection.connect();
			if(type == Http.REQMETHOD_TYPE.POST)
			{
				OutputStreamWriter _outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
				_outputStreamWriter.write(mbParameters.toString());
				_outputStreamWriter.flush();
				_outputStreamWriter.close();
			}
			
			// Success is set before the body is read. If getInputStream throws, as
			// HttpURLConnection does for 4xx and 5xx statuses, the catch sets success back to
			// false.
			response.setSuccess(true);
			response.setResponseCode(urlConnection.getResponseCode());
			
			InputStream _is = urlConnection.getInputStream();
			if ( _is != null ){
				response.setErrorMessage(File.getStringFromStream(_is));
			}

		}catch(Exception e)
		{
			// The reported message has the form "<url> (<exception text>)" and goes to the context
			// under "network"; the response value gets the exception text alone.
			StringBuffer sb = new StringBuffer(request.getUrl());
			sb.append(" (");
			sb.append(e.toString());
			sb.append(")");
			context.setError("network", null, sb.toString());
			response.setSuccess(false);
			response.setResponseValue(e.toString());
		}
		finally
		{
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return response;
	}
	
    /**
     * Builds a TLS SSLContext whose only trust manager is a TrustAllCertificateManager and makes
     * its socket factory the default for every HttpsURLConnection opened later in the process. It
     * runs again on each https request, and failures are only printed.
     */
    private static void trustAllSsl() {
     TrustManager[] trustAllCerts = { new TrustAllCertificateManager() };
     SSLContext sc;
     
     try {
      sc = SSLContext.getInstance("TLS");
      sc.init(null, trustAllCerts, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
     } catch (Exception e) {
      e.printStackTrace();
     }
	}
    
    /**
     * Writes parameter parts, then file parts, then the closing delimiter; the closing line must
     * come last. No connect timeout is set here. Unlike getInputStream, this method disconnects
     * after its try block rather than in a finally.
     */
    public HttpResponse uploadFile(HttpRequest request) {
		URL url;
		HttpResponse response = new HttpResponse(request.getRequestId());
		HttpURLConnection conn = null;
		
		try {
			url = new URL(request.getUrl());
			
			if (url.getProtocol().equals("https")) {
				trustAllSsl();
				conn = (HttpsURLConnection)url.openConnection();
				((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);	
			} else {
				conn = (HttpURLConnection)url.openConnection();
			}
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			CookieHelper ch = CookieHelper.getInstance(context);
			ch.applyCookies(conn, request.getUrl(), request.getParameters());
			
			// POST is chosen by indexing the method-name table with the POST ordinal.
			conn.setRequestMethod(Http.REQ_METHOS_TYPE_STR[Http.REQMETHOD_TYPE.POST.ordinal()]);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Referer", request.getUrl());						
			
			for (int index = 0; index < request.getHederFields().size(); index++) {
				String fields[] = (String[]) request.getHederFields().get(index);
				conn.setRequestProperty(fields[0],fields[1]);
			}
			
			DataOutputStream oStream = new DataOutputStream(conn.getOutputStream());
			
			writeParameters(oStream, request.getParameters());
			writePostFiles(oStream, request);
			
			oStream.writeBytes(twoDashes + boundary + twoDashes + crlf);			
			oStream.flush();
			
			oStream.close();
			
			StringBuffer buffer = new StringBuffer();
			
			// If reading the body fails, success is false, but the finally still records whatever
			// body was read, the status code and the status message.
			try {
				DataInputStream po = new DataInputStream(conn.getInputStream());
				buffer.append(File.getStringFromStream(po));
				po.close();				
				response.setSuccess(true);
			} catch (IOException ioe) {
				ioe.getMessage();
				response.setSuccess(false);
			} finally {
				response.setErrorMessage(buffer.toString());
				response.setResponseCode(conn.getResponseCode());
				response.setResponseValue(conn.getResponseMessage());
			}						
			
		} catch (MalformedURLException mue) {
			response.setResponseValue(mue.getMessage());
			mue.printStackTrace();
		} catch (IllegalStateException ise) {
			response.setResponseValue(ise.getMessage());
			ise.printStackTrace();
		} catch (IOException ioe) {
			response.setResponseValue(ioe.getMessage());
			ioe.printStackTrace();
		}		
		
		if (conn != null)
			conn.disconnect();
		
		return response;
	}
    
    /**
     * The first pass only looks for a "_charset_" key; when it is present, no per-part
     * Content-Type line is written. Parameters with empty values produce no part. Values are
     * encoded as UTF-8, while header lines go through writeBytes, which keeps only the low byte of
     * each char.
     */
    private static void writeParameters(DataOutputStream oStream, ArrayList parameters) {
		Iterator param = parameters.iterator();
		Map.Entry entry;
		boolean bSetCharset = false;
		
		
		try {
			while (param.hasNext()) {
				entry = (Map.Entry) param.next();
				if (((String)entry.getKey()).equals("_charset_")) {
					bSetCharset = true;
					break;
				}
			}
			
			for (int index = 0; index < parameters.size(); index++) {
				entry = (Map.Entry)parameters.get(index);
				if (((String)entry.getValue()).length() > 0) {
					oStream.writeBytes(twoDashes + boundary + crlf);
					oStream.writeBytes("Content-Disposition: form-data; name=\"" + (String)entry.getKey() + "\"" + crlf);
					if (bSetCharset == false)
						oStream.writeBytes("Content-Type: text/html; charset=UTF-8" + crlf);
					oStream.writeBytes(crlf);					
					oStream.write(((String)entry.getValue()).getBytes("utf-8"));
					oStream.writeBytes(crlf);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
    
    /**
     * Each file becomes one part: its key and derived file name go in Content-Disposition, the
     * guessed type in Content-Type, then the bytes and a CRLF. Any exception, including a read
     * failure in getFileContents, is rethrown as IllegalStateException, which uploadFile catches.
     */
    private static void writePostFiles(DataOutputStream oStream, HttpRequest request) {
		try {
			if (request != null) {
				Iterator it = request.getPostFileInfos().iterator();
				
				while (it.hasNext()) {
					oStream.writeBytes(twoDashes + boundary + crlf);
					HttpPostFileInfo postFileInfo = (HttpPostFileInfo)it.next();
					
					oStream.writeBytes("Content-Disposition: form-data; name=\"" + postFileInfo.getFileKey() + "\"; " +
							"filename=\"" + postFileInfo.getFileName() + "\"" + crlf);
					oStream.writeBytes("Content-Type: " + postFileInfo.getContentType() + crlf + crlf);
					
					byte[] buffer = postFileInfo.getFileContents();
					if (buffer != null)
						oStream.write(buffer);
					
					oStream.writeBytes(crlf);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}		
	}

}
