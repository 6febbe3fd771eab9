/*
 * Bridges cookies between the Android WebView cookie store and java.net HTTP connections, and
 * offers two small URL query helpers. The first getInstance call builds the single instance. That
 * instance installs a cookie manager as the process-wide CookieHandler, accepts every cookie and
 * starts WebView cookie syncing; later calls return the same instance and ignore their argument.
 * applyCookies reads the WebView cookie string for a URL and splits it into name/value pairs. It
 * drops the names listed in a filter collection and writes the rest as one Cookie request header.
 * stopCookieSync and syncCookies forward to CookieSyncManager, so they depend on the constructor
 * having run first.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class CookieHelper {
    private static CookieHelper instance = null;
    private CookieManager cookieManager = null;
    
    public static CookieHelper getInstance(MOMLContext momlContext) {
        if (instance == null) {
            instance = new CookieHelper(momlContext);
        }
        return instance;
    }
    
    private CookieHelper(MOMLContext momlContext) {
        cookieManager = new MOMLCookieManager(momlContext);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Sets the JVM-wide default handler, so HttpURLConnection requests anywhere in the process
        // use this manager, not only requests made through this class.
        CookieHandler.setDefault(cookieManager);
        // CookieSyncManager.getInstance throws unless createInstance has run, which is why
        // stopCookieSync and syncCookies need this constructor to have run.
        CookieSyncManager.createInstance(momlContext.getMomlView().getContext());
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);  
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Splits a header-style string on ';' into a name-to-value map and returns null for null or
     * empty input; a repeated name keeps its last value. Example: "a=1; b" gives {a=1, b=""}.
     */
    private static Map parseCookies(String cookies) {
        if ((cookies == null) || (cookies.length() == 0)) {
            return null;
        }
        
        HashMap mappedCookies = new HashMap();
        StringTokenizer tokens = new StringTokenizer(cookies, ";");
        
        while (tokens.hasMoreTokens()) {
            String keyVal = tokens.nextToken();
            mappedCookies.put(parseCookiePart(keyVal, CookieField.NAME),
                    parseCookiePart(keyVal, CookieField.VALUE));
        }

        return mappedCookies;
    }
    
    /**
     * For NAME returns the text before the first '=', for VALUE the text after it, trimmed in both
     * cases. With no '=' the whole part is the name and the value is empty. Only the first '='
     * splits, so "k=a=b" gives name "k" and value "a=b".
     */
    private static String parseCookiePart(String str, CookieField field) {
        String value = "";
        int size;
        
        if (field == CookieField.NAME) {
            if ((size = str.indexOf('=')) != -1) {
                value = str.substring(0, size);
            } else {
                value = str; //no value associated. cookie name only.
            }
        } else { // field == CookieField.VALUE
            if ((size = str.indexOf('=')) != -1) {
                value = str.substring(size + 1, str.length());
            }
        }
        
        return value.trim();
    }
    
    /**
     * Entries of filteredCookies are cast to Map.Entry and matched by key, so the collection must
     * hold Map.Entry elements or a ClassCastException follows. The header is rebuilt from a
     * HashMap, so pairs come out in map iteration order, not in the order of the stored string.
     */
    public static void applyCookies(HttpURLConnection conn, String url, Collection filteredCookies) {
        String cookieStr = android.webkit.CookieManager.getInstance().getCookie(url);

        Map cookies = parseCookies(cookieStr);
        
        if ((cookies == null) || (cookies.size() == 0)) {
            return;
        }
        
        if (filteredCookies != null) {
            for (Iterator it = filteredCookies.iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                cookies.remove(entry.getKey());
            }
        }
        
        StringBuffer formatedCookies = new StringBuffer();
        int count = 0;
        
        // The count check puts "; " only between pairs: {a=1, b=2} becomes "a=1; b=2", in whatever
        // order the map yields.
        for (Iterator it = cookies.entrySet().iterator(); it.hasNext(); ) {
            if (count != 0) {
                formatedCookies.append("; ");
            }
            count++;
            Map.Entry entry = (Map.Entry)it.next();
            formatedCookies.append(entry.getKey() + "=" + entry.getValue());
        }
        
        if ((cookieStr != null) && (cookieStr.length() != 0)) {
            conn.setRequestProperty("Cookie", formatedCookies.toString());
        }
    }

    
    /**
     * Returns everything before the first '?', or the url unchanged when it has none; a null url
     * throws NullPointerException.
     */
    public static String stripQuery(String url) {
        String ret = url;
        
        int pos;
        if ((pos = url.indexOf('?')) != -1) {
            ret = url.substring(0, pos);
        }
        
        return ret;
    }
    
    /**
     * Returns null for a null, empty or query-less url. Pairs are split on '&' and then on their
     * first '='. Pairs without '=' are skipped and values are not URL-decoded. Example:
     * "p?a=1&b&c=x=y" gives {a=1, c=x=y}.
     */
    public static HashMap parseQueryParams(String url) {
        if ((url == null) || (url.length() == 0)) {
            return null;
        }
    
        int pos;
        if ((pos = url.indexOf('?')) == -1) {
            return null;
        }
        
        HashMap mappedParams = new HashMap();
        String query = url.substring(pos + 1);
        StringTokenizer tokens = new StringTokenizer(query, "&");
        
        while (tokens.hasMoreTokens()) {
            String keyVal = tokens.nextToken();
            if ((pos = keyVal.indexOf('=')) != -1) {
                mappedParams.put(keyVal.substring(0, pos),
                                keyVal.substring(pos + 1));
            }
        }

        return mappedParams;
    }


    public static void stopCookieSync() {
        CookieSyncManager.getInstance().stopSync();
    }
    
    public static void syncCookies() {
        CookieSyncManager.getInstance().sync();
    }
    
}
