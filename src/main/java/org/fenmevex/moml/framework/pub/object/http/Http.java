package org.fenmevex.moml.framework.pub.object.http;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.HttpCompletionTask;
import org.fenmevex.moml.core.framework.HttpGetTask;
import org.fenmevex.moml.core.framework.HttpPostTask;
import org.fenmevex.moml.core.framework.HttpResponse;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "http": get/post (an upload when files were added) on a background thread. Each
 * request returns its id; when it ends, the callback script gets (responseValue, reqId,
 * reqResult, responseCode, errMsg) and the "onComplete" event fires with the same fields.
 */
public class Http extends BaseObject {

	public enum REQMETHOD_TYPE {
		GET,
		POST
	}

	/**
	 * Indexed by REQMETHOD_TYPE ordinal.
	 */
	public static final String[] REQ_METHOS_TYPE_STR = { "GET", "POST" };

	public enum CONTENT_TYPE {
		XML
	}

	/**
	 * Indexed by CONTENT_TYPE ordinal: the names a script passes to setContentType.
	 */
	public static final String[] CONTENT_TYPE_STR = { "xml" };

	/**
	 * Indexed by HttpResultField ordinal.
	 */
	private static final String[] RESULT_FIELD_NAMES = { "reqId", "reqResult", "responseCode", "responseValue", "errMsg" };

	public static ObjectApiInfo objApiInfo;

	// Result of the request being reported; HttpCompletionTask sets them while the handlers run.
	private int reqId = -1;
	private boolean reqResult = false;
	private int responseCode = -1;
	private String responseValue = "";
	private String errMsg = "";

	private int lastReqId = 0;
	private int timeout = -1;
	private String contentType = "";
	// Headers and files wait here for the next request, which takes them.
	private ArrayList hederFields = new ArrayList();
	private ArrayList postFileInfos = new ArrayList();
	private HttpTransfer connector;

	@Override
	public String getDefaultName() {
		return "http";
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("http", "1.1.0", "1.1.0", "", Http.class.getSuperclass());
			objApiInfo.registerProperty("reqId", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("reqResult", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("responseCode", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("responseValue", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("errMsg", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("get", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("get", null, 2, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("get", null, 3, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("post", null, 2, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("post", null, 3, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("setContentType", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("setTimeout", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("addHeader", null, 2, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("addFile", null, 2, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}

	public Http(MOMLContext momlContext) {
		super(momlContext);
	}

	//=============================== SCRIPT ===============================

	public int get(CallContext callContext, String url) {
		return get(callContext, url, "", "");
	}

	public int get(CallContext callContext, String url, String parameters) {
		return get(callContext, url, parameters, "");
	}

	public int get(CallContext callContext, String url, String parameters, String callback) {
		int id = ++lastReqId;
		HttpGetTask task = new HttpGetTask(this, new ScriptObject(callContext, callback));
		new Thread(task.prepare(id, url, parameters)).start();
		return id;
	}

	public int post(CallContext callContext, String url, String parameters) {
		return post(callContext, url, parameters, "");
	}

	public int post(CallContext callContext, String url, String parameters, String callback) {
		int id = ++lastReqId;
		HttpPostTask task = new HttpPostTask(this, new ScriptObject(callContext, callback));
		new Thread(task.prepare(id, url, parameters)).start();
		return id;
	}

	/**
	 * "xml" sends text/xml; any other non-empty value is sent as the Content-Type itself.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Connect timeout in milliseconds; -1 keeps the system default.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String name, String value) {
		hederFields.add(new String[] { name, value });
	}

	/**
	 * Adds a file (storage path) to send under key; a post with files is sent as an upload.
	 */
	public void addFile(String key, String path) {
		HttpPostFileInfo info = new HttpPostFileInfo(getMomlContext(), key, path);
		if (info.getFileKey() != null && info.getFilePath() != null) {
			postFileInfos.add(info);
		}
	}

	public int getReqId() {
		return reqId;
	}

	public boolean getReqResult() {
		return reqResult;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseValue() {
		return responseValue;
	}

	public String getErrMsg() {
		return errMsg;
	}

	//=============================== TASKS ===============================

	/**
	 * A request with the current content type, taking the pending headers and files.
	 */
	public static HttpRequest createRequest(Http http, int mobjId) {
		HttpRequest request = new HttpRequest(mobjId);
		request.setContentType(http.contentType);
		for (int i = 0; i < http.hederFields.size(); i++) {
			String[] field = (String[]) http.hederFields.get(i);
			request.addHederField(field[0], field[1]);
		}
		for (int i = 0; i < http.postFileInfos.size(); i++) {
			request.addPostFileInfo((HttpPostFileInfo) http.postFileInfos.get(i));
		}
		http.hederFields = new ArrayList();
		http.postFileInfos = new ArrayList();
		return request;
	}

	public static synchronized HttpTransfer getConnector(Http http) {
		if (http.connector == null) {
			http.connector = new HttpTransfer(http.getMomlContext());
		}
		return http.connector;
	}

	public static int getConnectionOptions(Http http) {
		return http.timeout;
	}

	/**
	 * Called on the request thread; the result is reported on the main UI thread.
	 */
	public static void handleResponse(Http http, HttpResponse response, ScriptObject script) {
		http.getMomlContext().mainUIHandler.post(new HttpCompletionTask(http, response, script));
	}

	public static String[] getResultFieldNames(Http http) {
		return RESULT_FIELD_NAMES;
	}

	public static int getReqId(Http http) {
		return http.reqId;
	}

	public static void setReqId(Http http, int reqId) {
		http.reqId = reqId;
	}

	public static boolean getReqResult(Http http) {
		return http.reqResult;
	}

	public static void setReqResult(Http http, boolean reqResult) {
		http.reqResult = reqResult;
	}

	public static int getResponseCode(Http http) {
		return http.responseCode;
	}

	public static void setResponseCode(Http http, int responseCode) {
		http.responseCode = responseCode;
	}

	public static String getResponseValue(Http http) {
		return http.responseValue;
	}

	public static void setResponseValue(Http http, String responseValue) {
		http.responseValue = responseValue;
	}

	public static String getErrMsg(Http http) {
		return http.errMsg;
	}

	public static void setErrMsg(Http http, String errMsg) {
		http.errMsg = errMsg;
	}
}
