/*
 * Holds an ordered list of JSON values. The list is built empty, copied from a collection or Java
 * array with each element passed through JsonUtils.wrap, or parsed from a JsonTokenizer. writeTo
 * turns it back into JSON text, and toString gives the compact form.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class JsonArray {

	private final ArrayList values;

	public JsonArray() {
		this.values = new ArrayList();
	}

	public JsonArray(Collection copyFrom) {
		this();
		if (copyFrom != null) {
			Iterator iter = copyFrom.iterator();
			while (iter.hasNext()) {
				this.values.add(JsonUtils.wrap(iter.next()));
			}
		}
	}

	public JsonArray(Object array) {
		this();
		if (array.getClass().isArray()) {
			int length = Array.getLength(array);
			for (int i = 0; i < length; i += 1) {
				this.addValue(JsonUtils.wrap(Array.get(array, i)));
			}
		} else {
			throw new JsonException("JSONArray initial value should be a string or collection or array.");
		}
	}

	/**
	 * Parses one array. An empty slot before a comma becomes JsonUtils.NULL, and a comma right
	 * before ']' is accepted, so "[1,,2]" yields 1, NULL, 2 and "[1,]" yields just 1.
	 */
	public JsonArray(JsonTokenizer x) {
		this();
		char c = x.nextClean();

		if (c != '[') {
			throw x.syntaxError("A JSONArray text must start with '['");
		}

		// back() pushes the peeked character back so that the loop reads the first element itself.
		if (x.nextClean() != ']') {
			x.back();
			for (;;) {
				if (x.nextClean() == ',') {
					x.back();
					this.values.add(JsonUtils.NULL);
				} else {
					x.back();
					this.values.add(x.nextValue());
				}
				switch (x.nextClean()) {
					case ',':
						if (x.nextClean() == ']') {
							return;
						}
						x.back();
						break;
					case ']':
						return;
					default:
						throw x.syntaxError("Expected a ',' or ']'");
				}
			}
		}
	}

	public final Object getOrThrow(int index) {
		final Object object = this.opt(index);
		if (object == null) {
			throw new JsonException("JSONArray[" + index + "] not found.");
		}
		return object;
	}

	public final int length() {
		return this.values.size();
	}

	/**
	 * Out-of-range indexes, including negative ones, give null instead of throwing.
	 */
	public final Object opt(int index) {
		return (index < 0 || index >= this.length()) ? null : this.values.get(index);
	}

	private JsonArray addValue(Object value) {
		this.values.add(value);
		return this;
	}

	@Override
	public final String toString() {
		try {
			return this.buildString();
		} catch (Exception e) {
			// Any failure while writing, which writeTo wraps as a JsonException, makes toString
			// return null.
			return null;
		}
	}

	private String buildString() {

		StringWriter sw = new StringWriter();
		String str;

		synchronized (sw.getBuffer()) {
			str = this.writeTo(sw, 0, 0).toString();
		}

		return str;
	}

	final Writer writeTo(Writer writer, int indentFactor, int indent) {
		try {
			boolean commanate = false;
			final int length = this.length();
			writer.write('[');

			// A single element is written inline, with no newline or indentation, even when
			// indentFactor is positive.
			if (length == 1) {
				JsonUtils.writeValue(writer, this.values.get(0), indentFactor, indent);
			} else if (length != 0) {
				final int newindent = indent + indentFactor;

				for (int i = 0; i < length; i += 1) {
					if (commanate) {
						writer.write(',');
					}
					// With indentFactor 0, no newlines are written; this is the compact form that
					// toString uses.
					if (indentFactor > 0) {
						writer.write('\n');
					}
					JsonUtils.indent(writer, newindent);
					JsonUtils.writeValue(writer, this.values.get(i), indentFactor, newindent);
					commanate = true;
				}
				if (indentFactor > 0) {
					writer.write('\n');
				}
				JsonUtils.indent(writer, indent);
			}
			writer.write(']');
			return writer;
		} catch (IOException e) {
			throw new JsonException(e);
		}
	}
}
