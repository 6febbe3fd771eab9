package org.fenmevex.moml.core.framework;

/**
 * Reads JSON text one character or value at a time for JsonUtils and JsonArray.
 */
public final class JsonTokenizer {

	private final String source;
	private int index;

	public JsonTokenizer(String s) {
		this.source = s;
		this.index = 0;
	}

	/**
	 * Steps back one character, so the last character read is read again.
	 */
	public final void back() {
		if (this.index > 0) {
			this.index -= 1;
		}
	}

	public final boolean more() {
		return this.index < this.source.length();
	}

	/**
	 * Returns the next character, or 0 at the end of the text.
	 */
	public final char next() {
		if (more()) {
			return this.source.charAt(this.index++);
		}
		// counted so that back() after the end stays at the end
		this.index++;
		return 0;
	}

	private String next(int n) {
		if (this.index + n > this.source.length()) {
			throw syntaxError("Substring bounds error");
		}
		String s = this.source.substring(this.index, this.index + n);
		this.index += n;
		return s;
	}

	/**
	 * Returns the next character that is not whitespace, or 0 at the end of the text.
	 */
	public final char nextClean() {
		for (;;) {
			char c = next();
			if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	/**
	 * Reads a quoted string whose opening quote has been read; quote is the closing character.
	 */
	public final String nextString(char quote) {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = next();
			switch (c) {
				case 0:
				case '\n':
				case '\r':
					throw syntaxError("Unterminated string");
				case '\\':
					c = next();
					switch (c) {
						case 'b':
							sb.append('\b');
							break;
						case 't':
							sb.append('\t');
							break;
						case 'n':
							sb.append('\n');
							break;
						case 'f':
							sb.append('\f');
							break;
						case 'r':
							sb.append('\r');
							break;
						case 'u':
							try {
								sb.append((char) Integer.parseInt(next(4), 16));
							} catch (NumberFormatException e) {
								throw syntaxError("Illegal escape.");
							}
							break;
						case '"':
						case '\'':
						case '\\':
						case '/':
							sb.append(c);
							break;
						default:
							throw syntaxError("Illegal escape.");
					}
					break;
				default:
					if (c == quote) {
						return sb.toString();
					}
					sb.append(c);
			}
		}
	}

	/**
	 * Reads the next value: a string, number, true/false/null, a JsonUtils object or a JsonArray.
	 */
	public final Object nextValue() {
		char c = nextClean();
		switch (c) {
			case '"':
			case '\'':
				return nextString(c);
			case '{':
				back();
				return new JsonUtils(this);
			case '[':
				back();
				return new JsonArray(this);
			default:
				break;
		}

		// unquoted text up to the next delimiter
		StringBuilder sb = new StringBuilder();
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		back();

		String string = sb.toString().trim();
		if ("".equals(string)) {
			throw syntaxError("Missing value");
		}
		return JsonUtils.stringToValue(string);
	}

	public final JsonException syntaxError(String message) {
		return new JsonException(message + " at " + this.index);
	}
}
