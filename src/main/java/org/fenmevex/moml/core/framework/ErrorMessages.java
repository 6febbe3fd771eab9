/*
 * Holds a fixed table from error codes to short English descriptions. It is built on the first
 * getInstance call, and that same map is returned every time after. ErrorManager reads it to fill
 * in an error's description when none was given. Codes are dot-separated: general codes such as
 * "script" sit beside specific ones such as "script.syntax.missingRightBrace". Lookups are exact,
 * so a specific code with no entry does not fall back to its group's text.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

/**
 * Extending HashMap directly means any holder of the instance can add, change or remove entries,
 * and every later lookup sees those changes.
 */
public final class ErrorMessages extends HashMap {
    private static ErrorMessages instance = null;
    
    public static ErrorMessages getInstance() {
        // The table is filled inside this check, so the entries are put only on the first access.
        if (instance == null) {
            instance = new ErrorMessages();
            instance.put("unknown", "Unknown error");
            instance.put("deprecated", "Deprecated API");
            instance.put("invalidValue", "invalid value");
            
            instance.put("script", "script analyze error");
            instance.put("script.syntax", "script syntax error");
            instance.put("xml.parse", "XML parsing error");
            instance.put("script.unknownObject", "unregistered script object");
            instance.put("script.syntax.missingRightBrace", "missing right brace");
            instance.put("script.syntax.missingRightParenthesis", "missing right parenthesis");
            instance.put("script.invalidCompareType", "invalid compare type");
            instance.put("script.invalidValueType", "invalid value type");
            instance.put("script.invalidArray", "not a array or wrong array dimension");
            instance.put("script.invalidArrayIndex", "invalid array index");
            instance.put("script.missingParameter", "missing parameter");
            instance.put("script.functionNotFound", "can't find function");
            instance.put("script.methodNotFound", "can't find method");
            instance.put("script.exceptionInFunction", "error in function call");
            instance.put("xml.validation", "xml validation error");
            instance.put("xpath.notFound", "can't find XPATH element or attribute");
            instance.put("ui.layout.invalidFormat", "invalid layout format");
            instance.put("xml.fileNotFound", "can't find XML file");
            instance.put("ui.invalidTarget", "invalid target");
            instance.put("moml.unsupportedVersion", "unsupported MOML version");
            instance.put("xml.invalidURL", "invalid url");
            instance.put("res.fileNotFound", "can't find resource file. check if network is available or resource exists");
            instance.put("network", "network error");
            instance.put("datasource", "dataSource error");
            
        }
        return instance;
    }

}
