package org.fenmevex.moml.framework.util;

import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.fenmevex.moml.core.framework.ResourceLocation;
import org.fenmevex.moml.core.framework.ProviderRunnable;
import org.fenmevex.moml.core.framework.ResultProvider;
import org.fenmevex.moml.framework.gl.MOMLTransitionNative;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

@SuppressWarnings({"unused"})
public class MOMLMisc {
    static {
        new HashMap<>();
        new HashMap<>();
    }

    static final Pattern valueRegex = Pattern.compile(("[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*"));

    // Turns a URL or path into one file name: letters, digits, '.', '-' and '_' stay, every other
    // UTF-8 byte becomes "%XX", so "http://a/b.png" gives "http%3A%2F%2Fa%2Fb.png".
    public static String encodeForFileName(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_') {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return sb.toString();
    }

    public static String appendString(String str, String str2) {
        return String.valueOf(str) + str2;
    }

    public static String appendStringNum(String str, int i) {
        return String.valueOf(str) + i;
    }

    private static boolean matchesAnyScheme(String url) {
        boolean ret = false;
        for (int i = ResourceLocation.NONE.ordinal() + 1; i != ResourceLocation.END.ordinal(); i++) {
            if (matchesScheme(ResourceLocation.values()[i], url)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private static boolean isXmlDeclaration(String url) {
        return url.startsWith("<?");
    }

    private static boolean hasUrlScheme(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }
        int i = value.indexOf(':');
        if (i < 0) {
            return false;
        }
        int k = value.indexOf('/');
        if (k < 0) {
            if (i > 0) {
                return true;
            }
            return false;
        } else if (i < k) {
            return true;
        } else {
            return false;
        }
    }

    public static String resolveUrl(String base, String url) {
        if (base == null || base.length() == 0) {
            return url;
        }
        if (url == null || url.length() == 0) {
            return "";
        }
        if (isXmlDeclaration(url)) {
            return url;
        }
        if (matchesAnyScheme(url)) {
            return url;
        }
        if (hasUrlScheme(url)) {
            return url;
        }
        String prefix = "";
        if (base.startsWith("http://")) {
            prefix = "http://";
            base = base.substring(7);
        } else if (base.startsWith("embed:/")) {
            prefix = "embed:/";
            base = base.substring(7);
        } else if (base.startsWith("/")) {
            prefix = "/";
            base = base.substring(1);
        }
        if (base.length() > 0 && !base.endsWith("/")) {
            base = String.valueOf(base) + "/";
        }
        return String.valueOf(prefix) + normalizePath(String.valueOf(base) + url);
    }

    // Removes "." segments and resolves ".." segments against the preceding directory.
    public static String normalizePath(String path) {
        int k = 0;
        int depth = 0;
        int i = 0;
        while (i <= path.length()) {
            int j;
            if (i == path.length()) {
                j = i;
            } else if (path.charAt(i) == '/') {
                j = i + 1;
            } else {
                i++;
                continue;
            }
            if (i == k + 1 && path.regionMatches(k, ".", 0, 1)) {
                path = String.valueOf(path.substring(0, k)) + path.substring(j);
                i = k;
            } else if (i != k + 2 || !path.regionMatches(k, "..", 0, 2)) {
                if (i > 0) {
                    depth++;
                }
                i++;
                k = i;
            } else if (depth > 0) {
                depth--;
                i = path.lastIndexOf('/', k - 2) + 1;
                path = String.valueOf(path.substring(0, i)) + path.substring(j);
                k = i;
            } else {
                i++;
                k = i;
            }
        }
        return path;
    }

    public static boolean matchesScheme(ResourceLocation scheme, String url) {
        boolean ret = false;
        if (url == null) {
            return false;
        }
        if (scheme == ResourceLocation.NONE) {
            if (!(matchesScheme(ResourceLocation.BASEURL, url) || matchesScheme(ResourceLocation.HTTP, url) || matchesScheme(ResourceLocation.HTTPS, url) || matchesScheme(ResourceLocation.STORAGE, url) || matchesScheme(ResourceLocation.EMBED, url))) {
                ret = true;
            }
            return ret;
        } else if (scheme == ResourceLocation.BASEURL) {
            if (url.startsWith("/")) {
                ret = true;
            }
            return ret;
        } else {
            int j = url.indexOf(':');
            if (j != -1) {
                String foundScheme = url.substring(0, j + 1);
                if (scheme == ResourceLocation.HTTP && foundScheme.equals("http:")) {
                    return true;
                } else if (scheme == ResourceLocation.EMBED && foundScheme.equals("embed:")) {
                    return true;
                } else if (scheme == ResourceLocation.STORAGE && foundScheme.equals("storage:")) {
                    return true;
                } else if (scheme != ResourceLocation.HTTPS || !foundScheme.equals("https:")) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isOptionTrue(String options, String key) {
        if (options == null) {
            return false;
        }
        int j = -1;
        int ie = options.length();
        int ke = key.length();
        while (true) {
            j = options.indexOf(key, j + 1);
            if (j < 0) {
                return false;
            }
            if (j == 0 || options.charAt(j - 1) == '|') {
                if (j + ke == ie || options.charAt(j + ke) == '|') {
                    return true;
                }
                if (options.charAt(j + ke) == '=' || options.charAt(j + ke) == ':') {
                    int l = j + ke + 1;
                    if ((l + 4) + 0 <= ie && ((l + 4) + 0 == ie || options.charAt((l + 4) + 0) == '|')) {
                        char x = options.charAt(l);
                        char r = options.charAt(l + 1);
                        char u = options.charAt(l + 2);
                        char e = options.charAt(l + 3);
                        if (x == 't' && r == 'r' && u == 'u' && e == 'e') {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
    }

    public static String getOptionValue(String options, String key, String defaultValue) {
        if (options == null) {
            return defaultValue;
        }
        int j = -1;
        int ie = options.length();
        int ke = key.length();
        while (true) {
            j = options.indexOf(key, j + 1);
            if (j < 0) {
                return defaultValue;
            }
            if (j == 0 || options.charAt(j - 1) == '|') {
                if (j + ke == ie || options.charAt(j + ke) == '|') {
                    return "true";
                }
                if (options.charAt(j + ke) == '=' || options.charAt(j + ke) == ':') {
                    int start = j + ke + 1;
                    int bk = options.indexOf('|', j + ke);
                    if (bk < 0) {
                        bk = ie;
                    }
                    return options.substring(start, bk);
                }
            }
        }
    }

    public static String[] splitList(String list) {
        String separator = ",";
        if (list.indexOf(124) >= 0) {
            separator = "\\|";
        }
        String[] values = list.split(separator);
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    public static double parseLenientDouble(String text) {
        if (text == null) {
            return 0.0d;
        }
        int it = 0;
        int et = text.length();
        while (it < et) {
            char c = text.charAt(it);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                it++;
            } else {
                break;
            }
        }
        if (it < text.length()) {
            char sign = text.charAt(it);
            if (sign == '+' || sign == '-') {
                it++;
            }
        }
        boolean dot = false;
        boolean exp = false;
        boolean mul = false;
        int expAt = -1;
        for (; it < et; it++) {
            char kc = text.charAt(it);
            if (kc < '0' || kc > '9') {
                if (!dot && kc == '.') {
                    dot = true;
                } else if (!exp && (kc == 'E' || kc == 'e')) {
                    exp = true;
                    expAt = it;
                } else {
                    if (mul || !exp || kc != '-') {
                        text = text.substring(0, it);
                        break;
                    }
                    mul = true;
                }
            }
        }
        if (exp && text.length() <= expAt + (mul ? 2 : 1)) {
            text = text.substring(0, expAt);
        }
        double result = 0.0d;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return result;
        }
    }

    public static int parseLenientInt(String value) {
        return (int) parseLenientDouble(value);
    }

    public static float parseLenientFloat(String value) {
        return (float) parseLenientDouble(value);
    }

    public static boolean parseBoolean(String value, boolean defaultVal) {
        if (value != null) {
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
            if (value.equalsIgnoreCase("false")) {
                return false;
            }
            if (value.equalsIgnoreCase("1")) {
                return true;
            }
            if (value.equalsIgnoreCase("0")) {
                return false;
            }
        }
        return defaultVal;
    }

    public static boolean parseBooleanOrFalse(String value) {
        return parseBoolean(value, false);
    }

    public static String normalizeBooleanString(String value) {
        if (value != null) {
            if (value.equalsIgnoreCase("true")) {
                return "true";
            }
            if (value.equalsIgnoreCase("false")) {
                return "false";
            }
            if (value.equalsIgnoreCase("1")) {
                return "true";
            }
            if (value.equalsIgnoreCase("0")) {
                return "false";
            }
        }
        return "auto";
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isTruthy(String value) {
        if (value == null || value.length() == 0 || value.equals("false") || value.equals("0") || value.equals("0.0")) {
            return false;
        }
        char k = value.charAt(0);
        if (k >= 'a' && k <= 'z') {
            return true;
        }
        if (k < 'A' || k > 'Z') {
            try {
                if (Double.parseDouble(value) != 0.0d) {
                    return true;
                }
                return false;
            } catch (NumberFormatException e) {
                return true;
            }
        } else {
            return true;
        }
    }

    public static String escapeString(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n").replace("'", "\\'");
    }

    public static String unescapeString(String value) {
        if (value.indexOf('\\') < 0 || (!value.contains("\\\\") && !value.contains("\\'") && !value.contains("\\r") && !value.contains("\\n") && !value.contains("\\t"))) {
            return value;
        }
        return value.replace("\\\\", "\u0001").replace("\\'", "'").replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t").replace("\u0001", "\\");
    }

    public static String getBaseName(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        String str = filename;
        int slashIndex = filename.lastIndexOf("/");
        if (slashIndex != -1) {
            str = filename.substring(slashIndex + 1);
        }
        int dotIndex = str.lastIndexOf(".");
        if (dotIndex != -1) {
            str = str.substring(0, dotIndex);
        }
        return str;
    }

    public static String getExtension(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        String str = filename;
        int slashIndex = filename.lastIndexOf("/");
        if (slashIndex != -1) {
            str = filename.substring(slashIndex + 1);
        }
        int dotIndex = str.lastIndexOf(".");
        if (dotIndex != -1) {
            str = str.substring(dotIndex + 1);
        } else {
            str = "";
        }
        return str;
    }

    public static String getFileName(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        int i = filename.lastIndexOf("/");
        if (i != -1) {
            return filename.substring(i + 1);
        }
        return filename;
    }

    public static String getParentPath(String filename) {
        if (filename == null || filename.length() == 0) {
            return "";
        }
        int i = filename.lastIndexOf("/");
        if (i != -1) {
            return filename.substring(0, i);
        }
        return "";
    }

    public static String joinPath(String parent, String child) {
        if (parent == null) {
            return child;
        }
        if (!parent.endsWith("/")) {
            parent = String.valueOf(parent) + "/";
        }
        if (child.startsWith("/")) {
            child = child.substring(1);
        }
        return String.valueOf(parent) + child;
    }

    public static String getDirectoryPath(String filePath) {
        if (filePath.indexOf(47) < 0) {
            return "embed:/";
        }
        return filePath.substring(0, filePath.lastIndexOf("/") + 1);
    }

    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        b[3] = (byte) value;
        b[2] = (byte) (value >> 8);
        b[1] = (byte) (value >> 16);
        b[0] = (byte) (value >> 24);
        return b;
    }

    public static int bytesToInt(byte[] b) {
        return (b[3] & 255) + ((b[2] & 255) << 8) + ((b[1] & 255) << 16) + ((b[0] & 255) << 24);
    }

    public static boolean isSameString(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null && s2 != null) {
            return s2.equals("");
        }
        if (s1 == null || s2 != null) {
            return s1.equals(s2);
        }
        return s1.equals("");
    }

    public static boolean isSameIgnoreCase(String s1, String s2) {
        if (s1 == null) {
            return s2 == null || s2.equals("");
        }
        s1.equals("");
        return s1.equalsIgnoreCase(s2);
    }

    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        View current = view;
        while (current != null) {
            if (current.getVisibility() != 0) {
                return false;
            }
            Object obj = current.getParent();
            if (obj == null && (current instanceof MOMLUIFrameLayout)) {
                obj = ((MOMLUIFrameLayout) current).superView;
                if (obj == null) {
                    return false;
                }
            }
            if (!(obj instanceof View)) {
                break;
            }
            current = (View) obj;
        }
        return true;
    }

    public static Object runAndWait(ResultProvider task) {
        Object monitor = new Object();
        final Object[] result = new Object[1];
        synchronized (monitor) {
            new Thread(new ProviderRunnable(result).bind(task, monitor)).start();
            try {
                monitor.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    public static String capitalize(String str) {
        return changeFirstLetterCase(true, str);
    }

    public static String decapitalize(String str) {
        return changeFirstLetterCase(false, str);
    }

    private static String changeFirstLetterCase(boolean capitalize, String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        char[] arr = str.toCharArray();
        int len = arr.length;
        if (len <= 0) {
            return str;
        }
        for (int i = 0; i <= 0; i++) {
            if (Character.isLetter(arr[0])) {
                if (capitalize) {
                    arr[0] = Character.toUpperCase(arr[0]);
                } else {
                    arr[0] = Character.toLowerCase(arr[0]);
                }
            }
        }
        return String.valueOf(arr);
    }

    public static Rect computeAspectFitRect(int sizeX, int sizeY, int rectLeft, int rectTop, int rectRight, int rectBottom) {
        int innerHeight = rectBottom - rectTop;
        int innerWidth = rectRight - rectLeft;
        if (sizeX == innerWidth && sizeY == innerHeight) {
            return new Rect(rectLeft, rectTop, rectRight, rectBottom);
        }
        if (sizeX * innerHeight > innerWidth * sizeY) {
            int offsetY = (innerHeight - ((innerWidth * sizeY) / sizeX)) / 2;
            return new Rect(rectLeft, rectTop + offsetY, rectRight, rectBottom - offsetY);
        }
        int offsetX = (innerWidth - ((innerHeight * sizeX) / sizeY)) / 2;
        return new Rect(rectLeft + offsetX, rectTop, rectRight - offsetX, rectBottom);
    }

    public static Rect computeTopAlignedRect(int sizeX, int sizeY, int rectLeft, int rectTop, int rectRight, int rectBottom) {
        Rect bound = computeAspectFitRect(sizeX, sizeY, rectLeft, rectTop, rectRight, rectBottom);
        int dy = bound.top - rectTop;
        int top = bound.top;
        bound.top = top - dy;
        int bottom = bound.bottom;
        bound.bottom = bottom - dy;
        return bound;
    }

    public static float computeTransitionValue(float time, String transitionString) {
        return MOMLTransitionNative.evaluate(time, transitionString);
    }

    public static final String[] parseBoxValues(String cssString) {
        String[] result = null;
        if (isNotEmpty(cssString)) {
            String[] values = cssString.trim().split(",");
            if (values.length == 1) {
                String value = values[0];
                return new String[]{value, value, value, value};
            } else if (values.length == 2) {
                String vertical = values[0];
                String horizontal = values[1];
                result = new String[]{vertical, horizontal, vertical, horizontal};
            } else if (values.length == 4) {
                result = values;
            }
        }
        return result;
    }

    public static final String[] parseBorderValues(String cssString) {
        return parseBoxValues(cssString);
    }

    // The names below are the ones callers use for the helpers above.
    public static boolean isLocationPath(ResourceLocation scheme, String url) {
        return matchesScheme(scheme, url);
    }

    public static boolean containsToken(String options, String key) {
        return isOptionTrue(options, key);
    }

    public static boolean containsOption(String options, String key) {
        return isOptionTrue(options, key);
    }

    public static String normalizeBooleanValue(String value) {
        return normalizeBooleanString(value);
    }

    public static int parseIntValue(String value) {
        return parseLenientInt(value);
    }

    public static String[] splitValues(String list) {
        return splitList(list);
    }

    public static String combinePath(String parent, String child) {
        return joinPath(parent, child);
    }

    public static String escapeQuote(String value) {
        return escapeString(value);
    }

    public static String resolvePath(String base, String url) {
        return resolveUrl(base, url);
    }

    public static String getBasePath(String filePath) {
        return getDirectoryPath(filePath);
    }

    public static boolean isValidString(String value) {
        return isNotEmpty(value);
    }

    public static boolean isEqual(String s1, String s2) {
        return isSameString(s1, s2);
    }

    public static String[] splitMarginValues(String cssString) {
        return parseBoxValues(cssString);
    }

    public static String[] splitPaddingValues(String cssString) {
        return parseBoxValues(cssString);
    }
}
