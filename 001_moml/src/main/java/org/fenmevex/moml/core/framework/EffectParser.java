package org.fenmevex.moml.core.framework;

/**
 * Parses a show/hide effect attribute, "name:duration,direction", e.g. "slide:500,left".
 */
public final class EffectParser {

	private static final String[] effectNames = { "fade", "slide" };

	/** Direction names by index, as EffectRegistry's players read them. */
	private static final String[] directionNames = { "left", "right", "up", "down" };

	private static final int DURATION_PARAM = 0;
	private static final int DIRECTION_PARAM = 1;

	/**
	 * The text before ':', or "fade" when there is none.
	 */
	public static String parseEffectName(String effectString) {
		String type = effectNames[0];

		int fi = effectString.indexOf(':');

		if (fi != -1) {
			type = effectString.substring(0, fi);
		}

		return type;
	}

	/**
	 * The first parameter in milliseconds; 1000 when missing or not a number.
	 */
	public static int parseDuration(String effectString) {
		int duration = 1000;

		int fi = effectString.indexOf(':');
		if (fi == -1)
			return duration;

		String params = effectString.substring(fi + 1);
		if (params.length() == 0)
			return duration;

		String[] paramArray = params.split(",");
		if (DURATION_PARAM >= paramArray.length)
			return duration;

		try {
			duration = Integer.parseInt(paramArray[DURATION_PARAM].trim());
		} catch (Exception e) {
		}

		return duration;
	}

	/**
	 * The second parameter as a direction index (0 left, 1 right, 2 up, 3 down). Only the slide
	 * effect has one; anything else gives 0.
	 */
	public static int parseDirectionIndex(String effectString) {
		int direction = 0;

		int fi = effectString.indexOf(':');
		if (fi == -1)
			return direction;

		String type = effectString.substring(0, fi);

		String[] paramArray = effectString.substring(fi + 1).split(",");
		if (DIRECTION_PARAM >= paramArray.length)
			return direction;

		if (effectNames[1].equals(type)) {
			String directionString = paramArray[DIRECTION_PARAM].trim();
			for (int i = 0; i < directionNames.length; i++) {
				if (directionNames[i].equals(directionString)) {
					direction = i;
				}
			}
		}

		return direction;
	}
}
