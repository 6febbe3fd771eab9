/*
 * Stateless string helpers exposed to scripts, each returning a new value computed from its
 * arguments. getObjectApiInfo registers the callable names with their argument counts, with -1
 * marking the variadic add and format. toText is shared by add and format so that whole-number
 * Double and Float values print without a fractional part. Encoding and decoding dispatch on a
 * type name and return an empty string for names they do not handle.
 */
package org.fenmevex.moml.framework.pub.object;

import android.net.Uri;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLString extends BaseObject {

	public static final String CLASS_NAME = MOMLString.class.getName();

	public static final String TYPE_PRICE = "comma";

	@Override
	public String getDefaultName() {
		return "string";
	}

	public static ObjectApiInfo objApiInfo;
	/**
	 * Built once and cached in the static field. Overloads such as sub, find and reverseFind are
	 * registered once per argument count.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("string", "1.1.8", "1.0.2", "", MOMLString.class.getSuperclass());

			objApiInfo.registerMethod("add", null, -1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("sub", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("sub", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("len", null, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("cmp", null, 2, "1.1.1", "1.0.2", "");
			objApiInfo.registerMethod("comma", null, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("decode", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("encoding", null, 2, "1.0.2", "1.0.2", "1.1.8");
			objApiInfo.registerMethod("encode", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("ends", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("equals", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("equalsIgnoreCase", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("format", null, -1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("find", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("find", null, 3, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("getSplitString",null,3, "1.0.2", "1.0.2", "1.1.6");
			objApiInfo.registerMethod("lower", null, 1, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("replace", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("reverseFind", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("reverseFind", null, 3, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("split", null, 3, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("splitCount", null, 2, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("starts", null, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("toInt", null, 1, "1.0.2", "1.0.2", "1.1.6");
			objApiInfo.registerMethod("toDouble", null, 1, "1.0.2", "1.0.2", "1.1.6");
			objApiInfo.registerMethod("upper", null, 1, "1.1.6", "1.1.6", "");
		}
		return objApiInfo;
	}

	public MOMLString(MOMLContext context) {
		super(context);
	}

	/**
	 * Whole numbers inside int range drop the fraction, so 3.0 gives "3" while 3.5 stays "3.5".
	 * For 1e10, intValue saturates to 2147483647, the equality fails, and the value prints as
	 * "1.0E10".
	 */
	private static String toText(Object obj) {
		if (obj instanceof Double) {
			Double d = (Double)obj;
			int n = d.intValue();

			if (d == n) return Integer.toString(n);
		} else if (obj instanceof Float) {
			Float f = (Float)obj;
			int n = f.intValue();

			if (f == n) return Integer.toString(n);
		}

		return obj.toString();
	}

	/**
	 * Concatenates every argument through toText, so add("x", 2.0) gives "x2".
	 */
	public String add(Object... args) {
		int length = args.length;
		StringBuilder sb;

		if (length == 0) return "";

		sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(toText(args[i]));
		}

		return sb.toString();
	}

	public String sub(String str1, int start) {
		return sub(str1, start, -1);
	}

	/**
	 * Out-of-range arguments are clamped rather than rejected. A negative start becomes 0, a start
	 * at or past the end gives "", and a negative or too long length runs to the end, so
	 * sub("hello", 1, 10) gives "ello".
	 */
	public String sub(String str1, int start, int length) {
		int len = str1.length();

		if (start < 0) start = 0;
		if (start >= len) return "";
		if (length < 0 || len < start + length) length = len - start;

		return str1.substring(start, start + length);
	}

	/**
	 * String.replace swaps every literal occurrence; str2 is not treated as a pattern.
	 */
	public String replace(String str1, String str2, String str3) {
		return str1.replace(str2, str3);
	}

	public int len(String str1) {
		return str1.length();
	}

	/**
	 * Reduces compareTo, which compares UTF-16 code units, to exactly -1, 0 or 1.
	 */
	public int cmp(String str1, String str2) {
		int r = str1.compareTo(str2);

		if (r < 0) return -1;
		else if (r > 0) return 1;
		else return 0;
	}

	/**
	 * Parses as a double and truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. Text
	 * that is not a number throws NumberFormatException, and values beyond int range saturate.
	 */
	public int toInt(String str) {
		double f = Double.parseDouble(str);
		return (int) f;
	}

	public double toDouble(String str) {
		return Double.parseDouble(str);
	}

	/**
	 * printf-like formatting. args[0] is the format, and each conversion other than %% takes the
	 * next argument in order. %s goes through toText, d/x/X/c are turned into an int by a lenient
	 * parse, and f into a double.
	 */
	public String format(Object... args) {
		StringBuffer sb = new StringBuffer(1024);
		int lengthFormat = 0;
		// ii indexes the next argument to consume; it starts at 1 because args[0] is the format.
		int length = args.length, ii = 1;
		String format;

		if (length == 0) return "";

		format = args[0].toString();

		lengthFormat = format.length();
		for (int i = 0; i < lengthFormat; i++) {
			char ch = format.charAt(i);

			if (ch == '%') {
				// A '%' at the very end of the format also emits a single '%'.
				if (i + 1 == lengthFormat || format.charAt(i + 1) == '%') {
					sb.append("%");
					// the second '%' of "%%" is consumed as well
					i++;
				} else {
					// Each conversion reads its argument here, so a format with more conversions
					// than arguments throws ArrayIndexOutOfBoundsException.
					Object arg = args[ii];
					char ch2;
					int j = i + 1;

					// 숫자나 . 이 붙은 것들을 지난다.
					while (j < lengthFormat) {
						ch2 = format.charAt(j);
						if ((ch2 >= '0' && ch2 <= '9') || ch2 == '.') {
							j++;
							continue;
						} else break;
					}

					// k marks the end of width and precision, so C-style u and l modifiers are
					// skipped and left out of the token: "%5.2lf" reaches String.format as
					// "%5.2f".
					int k = j;
					if (j < lengthFormat && format.charAt(j) == 'u') j++;
					if (j < lengthFormat && format.charAt(j) == 'l') j++;

					// When the format ends right after the width or modifiers, nothing is emitted,
					// but an argument is still consumed.
					if (j < lengthFormat) {
						char type = format.charAt(j);

						j++;
						if (type == 's') {
							arg = toText(arg);
						} else if (type == 'd' || type == 'x' || type == 'X' || type == 'c') {
							// Truncating to int keeps Java's formatter from rejecting a double for
							// these conversions. "12.7" under %d gives 12, and under %c the int is
							// taken as a code point.
							arg = Double.valueOf(MOMLMisc.parseLenientDouble(arg.toString())).intValue();
						} else if (type == 'f') {
							arg = MOMLMisc.parseLenientDouble(arg.toString());
						}

						// Other type letters pass the argument unchanged, and Locale.US keeps '.'
						// as the decimal separator. For format("%03d-%s", "7", 2.0), "%03d" with 7
						// gives "007", "-" is copied, and "%s" with toText(2.0) gives "2", for
						// "007-2".
						String tok = format.substring(i, k) + type;
						sb.append(String.format(Locale.US, tok, arg));
					}

					ii++;
					// The loop's increment then lands on the character after the conversion
					// letter.
					i = j - 1;
				}
			} else {
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	/**
	 * Parses leniently, then applies US grouping, so "1234567" gives "1,234,567"; the default
	 * instance keeps at most three fraction digits.
	 */
	public String comma(String str) {
		NumberFormat df = NumberFormat.getInstance(Locale.US);
		return df.format(MOMLMisc.parseLenientDouble(str));
	}

	/**
	 * Counts fields, which is one more than the number of non-overlapping separator occurrences.
	 * "a,b,,c" with "," gives 4, and an empty string or an empty separator gives 1.
	 */
	public int splitCount(String str, String seperator) {
		int count = 0;
		int index;

		if (seperator.length() == 0) return 1;

		do {
			count++;
			index = str.indexOf(seperator);
			if (index != -1) str = str.substring(index + seperator.length());
		} while (index != -1);

		return count;
	}

	/**
	 * Records a deprecation that points at split(3), then delegates to it.
	 */
	public String getSplitString(String str, String seperator, int index) {
		this.getMomlContext().setDeprecatedError("string.getSplitString(3)", "string.split(3)");
		return split(str,seperator,index);
	}

	/**
	 * Returns the zero-based field at index, or "" when index is negative or past the last field.
	 * Trace split("a,b,c", ",", 2): "a" and "b" are dropped as currIndex rises to 2, no separator
	 * remains, and "c" is returned.
	 */
	public String split(String str, String seperator, int index) {
		int currIndex = 0;
		String output = null;

		// With an empty separator the whole string is the only field.
		if (seperator.length() == 0) {
			if (index == 0) return str;
			return "";
		}

		while (true) {
			int pos = str.indexOf(seperator);
			if (pos == -1) {
				if (currIndex == index) return str;
				break;
			}

			if (currIndex == index) {
				output = str.substring(0, pos);
				break;
			}

			currIndex++;

			str = str.substring(pos + seperator.length());
		}
		if (output != null)
			return output;
		else
			return "";
	}

	/**
	 * percent is form encoding, so a space becomes '+'. base64 encodes the bytes in the platform
	 * default charset, and Base64.DEFAULT wraps lines and ends with a newline. url leaves the
	 * listed characters, '%' included, unescaped, so existing escapes pass through.
	 */
	public String encode(String str, String encodingType) {
		String enc = "";

		if (MOMLMisc.isSameString(encodingType, "percent")) {
			try {
				enc = URLEncoder.encode(str, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.isSameString(encodingType, "base64")) {
			enc = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
		} else if (MOMLMisc.isSameString(encodingType, "script")) {
			enc = MOMLMisc.escapeString(str);
		} else if (MOMLMisc.isSameString(encodingType, "url")) {			
			enc = Uri.encode(str, "@#&=*+-_.,:!?()/~'%");
		}

		return enc;
	}

	/**
	 * percent and url both go through URLDecoder, so '+' becomes a space in either; malformed
	 * input is logged and yields "". base64 bytes are turned back into text with the platform
	 * default charset.
	 */
	public String decode(String str, String decodingType) {
		String dec = "";

		if (MOMLMisc.isSameString(decodingType, "percent")) {
			try {
				dec = URLDecoder.decode(str, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.isSameString(decodingType, "base64")) {
			try {
				byte[] decb = Base64.decode(str, Base64.DEFAULT);
				dec = new String(decb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (MOMLMisc.isSameString(decodingType, "script")) {
			dec = MOMLMisc.unescapeString(str);
		} else if (MOMLMisc.isSameString(decodingType, "url")) {
			try {
				dec = URLDecoder.decode(str, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dec;
	}

	/**
	 * encType is a charset name for URLEncoder; a charset it does not know silently yields "".
	 */
	public String encoding(String src, String encType) {
		String enc = "";

		try {
			enc = URLEncoder.encode(src, encType);
		} catch (Exception e) {}

		return enc;
	}
	
	/**
	 * index is the position where the search starts; the result is -1 when the text is not found.
	 */
	public int find(String src, String seperator, int index) {
		return src.indexOf(seperator, index);
	}
	
	public int find(String src, String seperator) {
		return src.indexOf(seperator);
	}
	
	public int reverseFind(String src, String seperator) {
		return src.lastIndexOf(seperator);
	}
	
	/**
	 * Searches backward, starting at index.
	 */
	public int reverseFind(String src, String seperator, int index) {
		return src.lastIndexOf(seperator, index);
	}
	
	/**
	 * A two-argument overload, not an override of Object.equals; the comparison is case-sensitive.
	 */
	public boolean equals(String src1, String src2) {
		return src1.equals(src2);
	}
	
	public boolean equalsIgnoreCase(String src1, String src2) {
		return src1.equalsIgnoreCase(src2);
	}
	
	/**
	 * Locale.US keeps casing independent of the device locale, so 'I' lowers to 'i' even under a
	 * Turkish locale.
	 */
	public String lower(String str) {
		return str.toLowerCase(Locale.US);
	}
	
	public String upper(String str) {
		return str.toUpperCase(Locale.US);
	}
	
	public boolean starts(String src, String str) {
		return src.startsWith(str);
	}
	
	public boolean ends(String src, String str) {
		return src.endsWith(str);
	}
}
