package org.fenmevex.moml.core.framework;

import java.util.Iterator;

public final class JsonXmlSerializer
{
	static
	{
		Character.valueOf('&');
		Character.valueOf('\'');
		Character.valueOf('!');
		Character.valueOf('=');
		Character.valueOf('>');
		Character.valueOf('<');
		Character.valueOf('?');
		Character.valueOf('"');
		Character.valueOf('/');
	}

	/**
	 * Escape &amp;, &lt;, &gt;, " and ' in a String value.
	 *
	 * @param string
	 *           The string to escape.
	 * @return The escaped string.
	 */
	private static String escapeXml(String string)
	{
		// Only these five characters change; all others pass through, so "a&b" becomes "a&amp;b".
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0, length = string.length(); i < length; i += 1)
		{
			char c = string.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String toXml(Object object)
	{
		return toXmlElement(object, null);
	}

	private static String toXmlElement(Object object, String name)
	{
		StringBuilder sb = new StringBuilder();
		String key;
		Object value;

		// Each key of a JSON object becomes a child element. A null name emits no wrapper tag, as
		// at the top level.
		if (object instanceof JsonUtils)
		{

			// Emit <tagName>

			if (name != null)
			{
				sb.append('<');
				sb.append(name);
				sb.append('>');
			}

			// Loop thru the keys.

			JsonUtils jo = (JsonUtils) object;
			for (Iterator keys = jo.keys(); keys.hasNext();)
			{
				key = (String) keys.next();
				value = jo.get(key);
				// A null value is treated as empty, which later gives a self-closing <key/> tag.
				if (value == null)
				{
					value = "";
				}

				// Emit content in body
				if ("content".equals(key))
				{
					if (value instanceof JsonArray)
					{
						JsonArray ja = (JsonArray) value;
						int i = 0;
						for (int length = ja.length(); i < length; i++)
						{
							if (i > 0)
							{
								sb.append('\n');
							}
							sb.append(escapeXml(ja.getOrThrow(i).toString()));
						}
					}
					else
					{
						sb.append(escapeXml(value.toString()));
					}

				}
				else if (value instanceof JsonArray)
				{
					JsonArray ja = (JsonArray) value;
					int i = 0;
					for (int length = ja.length(); i < length; i++)
					{
						Object val = ja.getOrThrow(i);
						// A nested array has no name of its own, so toXml writes its items as
						// <array> elements inside one <key> wrapper.
						if (val instanceof JsonArray)
						{
							sb.append('<');
							sb.append(key);
							sb.append('>');
							sb.append(toXml(val));
							sb.append("</");
							sb.append(key);
							sb.append('>');
						}
						else
						{
							sb.append(toXmlElement(val, key));
						}
					}
				}
				else if ("".equals(value))
				{
					sb.append('<');
					sb.append(key);
					sb.append("/>");

				}
				else
				{
					// Emit a new tag <k>
					sb.append(toXmlElement(value, key));
				}
			}

			// Emit the </tagname> close tag
			if (name != null)
			{
				sb.append("</");
				sb.append(name);
				sb.append('>');
			}
			return sb.toString();
		}

		// Plain Java arrays are wrapped so they take the JsonArray path below.
		if (object != null && object.getClass().isArray())
		{
			object = new JsonArray(object);
		}

		if (object instanceof JsonArray)
		{
			JsonArray ja = (JsonArray) object;
			for (int i = 0, length = ja.length(); i < length; i += 1)
			{
				// Items of an unnamed array are tagged "array".
				sb.append(toXmlElement(ja.opt(i), name == null ? "array" : name));
			}
			return sb.toString();
		}

		// Without a name a scalar is returned quoted. With one, "a<b" under "k" gives
		// "<k>a&lt;b</k>", and an empty string gives "<k/>".
		String string = object == null ? "null" : escapeXml(object.toString());
		return name == null ? "\"" + string + "\""
				: string.length() == 0 ? "<" + name + "/>" : "<" + name + ">" + string
						+ "</" + name + ">";
	}
}
