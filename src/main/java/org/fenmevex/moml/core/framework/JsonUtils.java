/*
 * Parses JSON object text into an insertion-ordered map and writes it back out as JSON text. The
 * tokenizer constructor reads each key and value in turn through JsonTokenizer.nextValue, which
 * builds nested JsonUtils and JsonArray values as it meets them. stringToValue turns unquoted
 * tokens into booleans, NULL or numbers, and wrap turns plain Java values into storable ones.
 * writeTo and writeValue recurse through nested objects and arrays, and toString uses them for
 * compact output.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: unordered name/value pairs parsed from text such as {"a":1}. Values are
 * Boolean, Number, String, JsonArray, JsonUtils or JsonUtils.NULL.
 */
public final class JsonUtils {

	public static final Object NULL = new NullValue((byte) 0);

	/**
	 * LinkedHashMap keeps first-insertion order, so writeTo emits keys in parsed order; a repeated
	 * key keeps its first position but takes the last value.
	 */
	private final Map map = new LinkedHashMap();

	public JsonUtils(JsonTokenizer x) {
		char c;
		String key;

		if (x.nextClean() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		for (;;) {
			c = x.nextClean();
			switch (c) {
				case 0:
					throw x.syntaxError("A JSONObject text must end with '}'");
				case '}':
					return;
				default:
					// Steps back so nextValue rereads the key's first character; an unquoted key
					// such as 12 becomes the string "12" through toString.
					x.back();
					key = x.nextValue().toString();
			}

			c = x.nextClean();
			if (c != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			Object value = x.nextValue();
			if (value != null) {
				this.map.put(key, value);
			}

			switch (x.nextClean()) {
				case ';':
				case ',':
					// A separator followed directly by '}' ends the object, so a trailing comma as
					// in {"a":1,} is accepted.
					if (x.nextClean() == '}') {
						return;
					}
					x.back();
					break;
				case '}':
					return;
				default:
					throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	public JsonUtils(String source) throws JsonException {
		this(new JsonTokenizer(source));
	}

	public final Iterator keys() {
		return this.map.keySet().iterator();
	}

	/**
	 * Returns the value stored under key, or null when there is none.
	 */
	public final Object get(String key) {
		// A JSON null comes back as NULL, while a missing or null key gives Java null.
		return key == null ? null : this.map.get(key);
	}

	/**
	 * Turns unquoted text into a Boolean, NULL, a number, or leaves it as the string.
	 */
	static Object stringToValue(String string) {
		if (string.equals("")) {
			return string;
		}
		if (string.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (string.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		if (string.equalsIgnoreCase("null")) {
			return NULL;
		}
		char b = string.charAt(0);
		if ((b >= '0' && b <= '9') || b == '-') {
			try {
				// A decimal point or exponent selects Double; an infinite or NaN result such as
				// "1e999" falls through and the text is returned unchanged.
				if (string.indexOf('.') > -1 || string.indexOf('e') > -1 || string.indexOf('E') > -1) {
					Double d = Double.valueOf(string);
					if (!d.isInfinite() && !d.isNaN()) {
						return d;
					}
				} else {
					Long l = Long.valueOf(string);
					// Values that fit in an int shrink to Integer: "42" gives Integer 42,
					// "3000000000" stays Long; text that fails to parse, such as "0x1F", is
					// returned as a string.
					if (l.longValue() == l.intValue()) {
						return Integer.valueOf(l.intValue());
					}
					return l;
				}
			} catch (Exception ignore) {
			}
		}
		return string;
	}

	/**
	 * Wraps a Java value so it can be stored: collections and arrays become JsonArray, null
	 * becomes NULL; anything else unknown becomes its string.
	 */
	public static Object wrap(Object object) {
		try {
			if (object == null) {
				return NULL;
			}
			if (object instanceof JsonUtils || object instanceof JsonArray || NULL.equals(object)
					|| object instanceof Byte || object instanceof Character || object instanceof Short
					|| object instanceof Integer || object instanceof Long || object instanceof Boolean
					|| object instanceof Float || object instanceof Double || object instanceof String) {
				return object;
			}
			if (object instanceof Collection) {
				return new JsonArray((Collection) object);
			}
			if (object.getClass().isArray()) {
				return new JsonArray(object);
			}
			return object.toString();
		} catch (Exception exception) {
			// Any exception thrown while converting makes wrap return null.
			return null;
		}
	}

	public static String quote(String string) {
		if (string == null || string.length() == 0) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder(string.length() + 4);
		char b;
		char c = 0;
		sb.append('"');
		for (int i = 0; i < string.length(); i += 1) {
			b = c;
			c = string.charAt(i);
			switch (c) {
				case '\\':
				case '"':
					sb.append('\\');
					sb.append(c);
					break;
				case '/':
					// Only a slash right after '<' is escaped, so "</" becomes "<\/".
					if (b == '<') {
						sb.append('\\');
					}
					sb.append(c);
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
						String hex = "000" + Integer.toHexString(c);
						sb.append("\\u").append(hex.substring(hex.length() - 4));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
		return sb.toString();
	}

	static final void indent(Writer writer, int indent) throws IOException {
		for (int i = 0; i < indent; i += 1) {
			writer.write(' ');
		}
	}

	static final Writer writeValue(Writer writer, Object value, int indentFactor, int indent)
			throws IOException {
		if (value == null || NULL.equals(value)) {
			writer.write("null");
		} else if (value instanceof JsonUtils) {
			((JsonUtils) value).writeTo(writer, indentFactor, indent);
		} else if (value instanceof JsonArray) {
			((JsonArray) value).writeTo(writer, indentFactor, indent);
		} else if (value instanceof Number || value instanceof Boolean) {
			writer.write(value.toString());
		} else if (value instanceof Collection) {
			new JsonArray((Collection) value).writeTo(writer, indentFactor, indent);
		} else if (value.getClass().isArray()) {
			new JsonArray(value).writeTo(writer, indentFactor, indent);
		} else {
			writer.write(quote(value.toString()));
		}
		return writer;
	}

	final Writer writeTo(Writer writer, int indentFactor, int indent) {
		try {
			boolean commanate = false;
			// Members are indented one level deeper than the closing brace, which uses indent.
			final int newindent = indent + indentFactor;
			writer.write('{');
			Iterator keys = keys();
			while (keys.hasNext()) {
				Object key = keys.next();
				if (commanate) {
					writer.write(',');
				}
				if (indentFactor > 0) {
					writer.write('\n');
				}
				indent(writer, newindent);
				writer.write(quote(key.toString()));
				writer.write(':');
				if (indentFactor > 0) {
					writer.write(' ');
				}
				writeValue(writer, this.map.get(key), indentFactor, newindent);
				commanate = true;
			}
			// The newline before '}' is written only after at least one member, so an empty object
			// stays "{}".
			if (indentFactor > 0 && commanate) {
				writer.write('\n');
				indent(writer, indent);
			}
			writer.write('}');
			return writer;
		} catch (IOException e) {
			// Writer failures are rethrown unchecked as JsonException.
			throw new JsonException(e);
		}
	}

	@Override
	public final String toString() {
		try {
			java.io.StringWriter w = new java.io.StringWriter();
			// An indent factor of 0 gives compact output with no newlines or spaces, e.g.
			// {"a":1,"b":[2]}; any exception while writing makes toString return null.
			return writeTo(w, 0, 0).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
