/*
 * Exposes one script call, json.toXml, mapped to convertJsonToXml, which turns a JSON string into
 * an XML document. Input may arrive wrapped in a single element; the wrapper is stripped, the text
 * is parsed by JsonUtils, and JsonXmlSerializer's output is placed inside a DATA root after an XML
 * declaration.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.JsonException;
import org.fenmevex.moml.core.framework.JsonUtils;
import org.fenmevex.moml.core.framework.JsonXmlSerializer;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLJson extends BaseObject {
	public static final String TAG = "MOMLJson";
	
	@Override
	public String getDefaultName() {
		return "json";
	}
	
	public static final String CLASS_NAME = MOMLJson.class.getName();
	
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("json", "1.1.0", "1.1.0", "", MOMLJson.class.getSuperclass());
			objApiInfo.registerMethod("toXml", "convertJsonToXml", 1, "1.1.0", "1.1.0", "");
			
		}
		return objApiInfo;
	}
		
	public MOMLJson(MOMLContext momlContext) {
		super(momlContext);
	}
	
	public String convertJsonToXml(String json) {
	
		// Unwraps text starting with '<' by keeping what lies between the first '>' and the next
		// '<', so "<r>{\"a\":1}</r>" becomes "{\"a\":1}". Input with no '>', such as "<abc",
		// reduces to an empty string and returns "".
		if(json != null && json.startsWith("<")){
			int idx1 = 0;
			int idx2 = 0;
			idx1 = json.indexOf(">");
			idx2 =  json.length();
	
			json = json.substring(idx1+1,idx2);
			idx1 = json.indexOf("<");
			json = json.substring(0, idx1 >= 0 ? idx1 : json.length());				
		}
		
		if(json==null || json.equals("")){
			return "";
		}
		
		StringBuffer xml=new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<DATA>");
		
		JsonUtils jsonUtils = null;
		try {
			jsonUtils = new JsonUtils(json);
		} catch (JsonException e) {
			e.printStackTrace();
			// Text that is not JSON converts to nothing, as an empty string does.
			return "";
		}
		
		// When serialization throws, the declaration and an empty DATA element are still returned.
		try {
			xml.append(JsonXmlSerializer.toXml(jsonUtils));
		} catch (Exception e) {
			e.printStackTrace();
		}
		xml.append("</DATA>");
		return xml.toString();
	}
}
