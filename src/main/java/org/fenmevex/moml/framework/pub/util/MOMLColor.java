/*
 * Converts color strings into Android ARGB ints. Two forms are accepted: '#' followed by 3, 4, 6
 * or 8 hex digits, and case-insensitive names looked up in a static map. isColor applies the same
 * shape checks without converting, and parseColor returns INVALID for anything it does not
 * recognize.
 */
package org.fenmevex.moml.framework.pub.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * MOML형태의 색상을 Android 형태의 색상으로 변환한다.
 */
public class MOMLColor {
    /**
     * Returned by parseColor for null or unrecognized input; it is an ordinary int, so callers
     * cannot tell it apart from a real color with the same bits.
     */
    public static final int INVALID = 12246017;


    /**
     * 색상 문자열이 MOML색상값인지 확인한다.
     * @param color 색상 문자열
     * @return 색상 문자열 중에 하나라면 true, 아니면 false를 반환한다.
     */
    public static boolean isColor(String color) {
        // Accepts the same two shapes parseColor handles: a '#' form or a known name.
        if (color == null) return false;
        int len = color.length();
        // Only the '#' prefix and total length are checked, not that the remaining characters are
        // hex digits, so "#zzz" passes here although parseColor throws for it.
        if (len >= 4 && color.charAt(0) == '#' && (len == 4 || len == 5 || len == 7 || len == 9)) return true;
        // Names are tried only for lengths 3 to 20 without a '.', lowercased with Locale.US so the
        // lookup does not depend on the device locale, for example a Turkish dotted i.
        if (len >= 3 && len <= 20 && color.indexOf('.')<0 && namedColors.containsKey(color.toLowerCase(Locale.US))) return true;
        return false;
    }

    /**
     * 색상값 문자열을 Android의 Color (AARRGGBB)형태로 변환한다.
     * @param color 색상값 문자열
     * @return Android의 Color (AARRGGBB)형태의 숫자형태를 반환한다. 잘못된 색상이면 12246017를 반환한다.
     */
    public static int parseColor(String color) {
        // A null string skips both branches and yields INVALID.
        if (color != null) {
            int len = color.length();
            // Length counts the '#', so 4, 5, 7 and 9 mean 3, 4, 6 and 8 hex digits; non-hex
            // digits make Long.parseLong throw NumberFormatException, which is not caught here.
            if (len >= 4 && color.charAt(0) == '#' && (len == 4 || len == 5 || len == 7 || len == 9)) {
                // substring(1) drops the '#'; parsing into a long means eight-digit values above
                // 0x7fffffff do not overflow before the cast.
                long result = Long.parseLong(color.substring(1), 16);
                if (len == 4) {
                    // Three digits RGB: each digit is doubled and shifted into its byte, alpha
                    // forced to ff. Example: "#abc" gives 0xaa0000 | 0xbb00 | 0xcc with full
                    // alpha, that is 0xffaabbcc.
                    return (int) (0xffffffffff000000L | (result&0xf00)*0x11*0x100 | (result&0xf0)*0x11*0x10 | (result&0xf)*0x11);
                } else if (len == 5) {
                    // Four digits ARGB, each doubled the same way including alpha: "#8abc" gives
                    // 0x88aabbcc.
                    return (int) ((result&0xf000)*0x11*0x1000 | (result&0xf00)*0x11*0x100 | (result&0xf0)*0x11*0x10 | (result&0xf)*0x11);
                } else if (len == 7) {
                    // Six digits RGB get an opaque alpha: "#112233" gives 0xff112233.
                    return (int) (0xff000000 | result);
                } else if (len == 9) {
                    // Eight digits are already AARRGGBB; the cast keeps the low 32 bits, so
                    // "#80112233" becomes the negative int 0x80112233.
                    return (int) result;
                } else {
                    throw new IllegalArgumentException("Unknown color");
                }
            } else if (len >= 3 && len <= 20 && color.indexOf('.')<0) {
                // Names not in the map fall through to INVALID.
                Integer retval = namedColors.get(color.toLowerCase(Locale.US));
                if (retval != null) return retval;
            }
        }
        // Reached for null, for strings of neither shape, and for unknown names.
        return INVALID;
    }

    /**
     * Keys are stored lowercase, which is why both lookups lowercase the input first; values are
     * full ARGB ints.
     */
    private static final HashMap<String, Integer> namedColors = new HashMap<String, Integer>();
    static {
        // The only entry with zero alpha; every other entry has alpha ff.
        namedColors.put("transparent", 0x00000000);
        namedColors.put("aliceblue", 0xffF0F8FF);
        namedColors.put("antiquewhite", 0xffFAEBD7);
        // aqua and cyan map to the same value, as do fuchsia and magenta.
        namedColors.put("aqua", 0xff00FFFF);
        namedColors.put("aquamarine", 0xff7FFFD4);
        namedColors.put("azure", 0xffF0FFFF);
        namedColors.put("beige", 0xffF5F5DC);
        namedColors.put("bisque", 0xffFFE4C4);
        namedColors.put("black", 0xff000000);
        namedColors.put("blanchedalmond", 0xffFFEBCD);
        namedColors.put("blue", 0xff0000FF);
        namedColors.put("blueviolet", 0xff8A2BE2);
        namedColors.put("brown", 0xffA52A2A);
        namedColors.put("burlywood", 0xffDEB887);
        namedColors.put("cadetblue", 0xff5F9EA0);
        namedColors.put("chartreuse", 0xff7FFF00);
        namedColors.put("chocolate", 0xffD2691E);
        namedColors.put("coral", 0xffFF7F50);
        namedColors.put("cornflowerblue", 0xff6495ED);
        namedColors.put("cornsilk", 0xffFFF8DC);
        namedColors.put("crimson", 0xffDC143C);
        namedColors.put("cyan", 0xff00FFFF);
        namedColors.put("darkblue", 0xff00008B);
        namedColors.put("darkcyan", 0xff008B8B);
        namedColors.put("darkgoldenrod", 0xffB8860B);
        // Each gray name also appears with the grey spelling, mapped to the same value.
        namedColors.put("darkgray", 0xffA9A9A9);
        namedColors.put("darkgrey", 0xffA9A9A9);
        namedColors.put("darkgreen", 0xff006400);
        namedColors.put("darkkhaki", 0xffBDB76B);
        namedColors.put("darkmagenta", 0xff8B008B);
        namedColors.put("darkolivegreen", 0xff556B2F);
        namedColors.put("darkorange", 0xffFF8C00);
        namedColors.put("darkorchid", 0xff9932CC);
        namedColors.put("darkred", 0xff8B0000);
        namedColors.put("darksalmon", 0xffE9967A);
        namedColors.put("darkseagreen", 0xff8FBC8F);
        namedColors.put("darkslateblue", 0xff483D8B);
        namedColors.put("darkslategray", 0xff2F4F4F);
        namedColors.put("darkslategrey", 0xff2F4F4F);
        namedColors.put("darkturquoise", 0xff00CED1);
        namedColors.put("darkviolet", 0xff9400D3);
        namedColors.put("deeppink", 0xffFF1493);
        namedColors.put("deepskyblue", 0xff00BFFF);
        namedColors.put("dimgray", 0xff696969);
        namedColors.put("dimgrey", 0xff696969);
        namedColors.put("dodgerblue", 0xff1E90FF);
        namedColors.put("firebrick", 0xffB22222);
        namedColors.put("floralwhite", 0xffFFFAF0);
        namedColors.put("forestgreen", 0xff228B22);
        namedColors.put("fuchsia", 0xffFF00FF);
        namedColors.put("gainsboro", 0xffDCDCDC);
        namedColors.put("ghostwhite", 0xffF8F8FF);
        namedColors.put("gold", 0xffFFD700);
        namedColors.put("goldenrod", 0xffDAA520);
        namedColors.put("gray", 0xff808080);
        namedColors.put("grey", 0xff808080);
        namedColors.put("green", 0xff008000);
        namedColors.put("greenyellow", 0xffADFF2F);
        namedColors.put("honeydew", 0xffF0FFF0);
        namedColors.put("hotpink", 0xffFF69B4);
        namedColors.put("indianred", 0xffCD5C5C);
        namedColors.put("indigo", 0xff4B0082);
        namedColors.put("ivory", 0xffFFFFF0);
        namedColors.put("khaki", 0xffF0E68C);
        namedColors.put("lavender", 0xffE6E6FA);
        namedColors.put("lavenderblush", 0xffFFF0F5);
        namedColors.put("lawngreen", 0xff7CFC00);
        namedColors.put("lemonchiffon", 0xffFFFACD);
        namedColors.put("lightblue", 0xffADD8E6);
        namedColors.put("lightcoral", 0xffF08080);
        namedColors.put("lightcyan", 0xffE0FFFF);
        namedColors.put("lightgoldenrodyellow", 0xffFAFAD2);
        namedColors.put("lightgray", 0xffD3D3D3);
        namedColors.put("lightgrey", 0xffD3D3D3);
        namedColors.put("lightgreen", 0xff90EE90);
        namedColors.put("lightpink", 0xffFFB6C1);
        namedColors.put("lightsalmon", 0xffFFA07A);
        namedColors.put("lightseagreen", 0xff20B2AA);
        namedColors.put("lightskyblue", 0xff87CEFA);
        namedColors.put("lightslategray", 0xff778899);
        namedColors.put("lightslategrey", 0xff778899);
        namedColors.put("lightsteelblue", 0xffB0C4DE);
        namedColors.put("lightyellow", 0xffFFFFE0);
        namedColors.put("lime", 0xff00FF00);
        namedColors.put("limegreen", 0xff32CD32);
        namedColors.put("linen", 0xffFAF0E6);
        namedColors.put("magenta", 0xffFF00FF);
        namedColors.put("maroon", 0xff800000);
        namedColors.put("mediumaquamarine", 0xff66CDAA);
        namedColors.put("mediumblue", 0xff0000CD);
        namedColors.put("mediumorchid", 0xffBA55D3);
        namedColors.put("mediumpurple", 0xff9370DB);
        namedColors.put("mediumseagreen", 0xff3CB371);
        namedColors.put("mediumslateblue", 0xff7B68EE);
        namedColors.put("mediumspringgreen", 0xff00FA9A);
        namedColors.put("mediumturquoise", 0xff48D1CC);
        namedColors.put("mediumvioletred", 0xffC71585);
        namedColors.put("midnightblue", 0xff191970);
        namedColors.put("mintcream", 0xffF5FFFA);
        namedColors.put("mistyrose", 0xffFFE4E1);
        namedColors.put("moccasin", 0xffFFE4B5);
        namedColors.put("navajowhite", 0xffFFDEAD);
        namedColors.put("navy", 0xff000080);
        namedColors.put("oldlace", 0xffFDF5E6);
        namedColors.put("olive", 0xff808000);
        namedColors.put("olivedrab", 0xff6B8E23);
        namedColors.put("orange", 0xffFFA500);
        namedColors.put("orangered", 0xffFF4500);
        namedColors.put("orchid", 0xffDA70D6);
        namedColors.put("palegoldenrod", 0xffEEE8AA);
        namedColors.put("palegreen", 0xff98FB98);
        namedColors.put("paleturquoise", 0xffAFEEEE);
        namedColors.put("palevioletred", 0xffDB7093);
        namedColors.put("papayawhip", 0xffFFEFD5);
        namedColors.put("peachpuff", 0xffFFDAB9);
        namedColors.put("peru", 0xffCD853F);
        namedColors.put("pink", 0xffFFC0CB);
        namedColors.put("plum", 0xffDDA0DD);
        namedColors.put("powderblue", 0xffB0E0E6);
        namedColors.put("purple", 0xff800080);
        namedColors.put("red", 0xffFF0000);
        namedColors.put("rosybrown", 0xffBC8F8F);
        namedColors.put("royalblue", 0xff4169E1);
        namedColors.put("saddlebrown", 0xff8B4513);
        namedColors.put("salmon", 0xffFA8072);
        namedColors.put("sandybrown", 0xffF4A460);
        namedColors.put("seagreen", 0xff2E8B57);
        namedColors.put("seashell", 0xffFFF5EE);
        namedColors.put("sienna", 0xffA0522D);
        namedColors.put("silver", 0xffC0C0C0);
        namedColors.put("skyblue", 0xff87CEEB);
        namedColors.put("slateblue", 0xff6A5ACD);
        namedColors.put("slategray", 0xff708090);
        namedColors.put("slategrey", 0xff708090);
        namedColors.put("snow", 0xffFFFAFA);
        namedColors.put("springgreen", 0xff00FF7F);
        namedColors.put("steelblue", 0xff4682B4);
        namedColors.put("tan", 0xffD2B48C);
        namedColors.put("teal", 0xff008080);
        namedColors.put("thistle", 0xffD8BFD8);
        namedColors.put("tomato", 0xffFF6347);
        namedColors.put("turquoise", 0xff40E0D0);
        namedColors.put("violet", 0xffEE82EE);
        namedColors.put("wheat", 0xffF5DEB3);
        namedColors.put("white", 0xffFFFFFF);
        namedColors.put("whitesmoke", 0xffF5F5F5);
        namedColors.put("yellow", 0xffFFFF00);
        namedColors.put("yellowgreen", 0xff9ACD32);
    }
}
