/*
 * Parses effect strings shaped like name:duration,direction and maps the name to an EffectPlayer.
 * Each parse method splits on the first colon on its own, so they can be called in any order, and
 * missing or malformed parts fall back to defaults.
 */
package org.fenmevex.moml.core.framework;

/**
 * 효과 속성 파서  
 *
 */
public final class EffectParser {

	/**
	 * Read by EffectType ordinal, so the order must match the enum.
	 */
	private static String[] effectNames = new String[] {
		
		"fade", 
		"slide"		
		
	};

	/** Indexes into effectNames. */
	private enum EffectType { fade, slide }

	/** Indexes of an effect string's parameters. */
	private enum EffectParam { duration, direction }
		
	/**
	 * 효과 인스턴스를 생성한다.  
	 * @param effectName
	 * @return
	 */
	public static EffectPlayer createEffect(String effectName) {
		
		// Stays null for names other than fade or slide.
		EffectPlayer effect = null;
		
		if (effectNames[EffectType.fade.ordinal()].equals(effectName)) 
			effect = new FadeEffect();
		else if (effectNames[EffectType.slide.ordinal()].equals(effectName)) 
			effect = new SlideEffect();
			
		
		return effect;
	}
	
	/**
	 * 효과 이름 부분을 가져온다. 
	 * @param effectString
	 * @return
	 */
	public static String parseEffectName(String effectString) {
		
		// Without a colon, only exactly slide survives; zoom becomes fade.
		String type = effectNames[EffectType.slide.ordinal()].equals(effectString) ? effectString : effectNames[EffectType.fade.ordinal()];
		
		int fi = effectString.indexOf(':');
		
		if (fi != -1) {
			// Taken verbatim: zoom:500 gives zoom, which createEffect would not recognise.
			type = effectString.substring(0, fi);
			return type;
		} 
		
		
		return type;
	}
	
	/**
	 * 효과 지속 시간을 가져온다. 
	 * @param effectString
	 * @return
	 */
	public static int parseDuration(String effectString) {
		
		
		int defaultDuration = 1000;
		int duration = defaultDuration;

		
		int fi = effectString.indexOf(':');
		
		if (fi == -1)
			return duration;

		
		String params = effectString.substring(fi + 1);
		if (params == null || params.length() == 0)
			return duration;
		
		
		String[] paramArray = params.split(",");
		
		if (paramArray == null || EffectParam.duration.ordinal() >= paramArray.length)
			return duration;
		
		
		try {
			
			// fade:500,left yields 500; a non-numeric value like fast is swallowed and 1000 ms
			// remains.
			duration = Integer.parseInt(paramArray[EffectParam.duration.ordinal()]);
			
		} catch (Exception e) {}
		
		return duration;
				

	}
	
	
	/**
	 * 방향 인덱스를 가져온다. 
	 * @param effectString
	 * @return
	 */
	public static int parseDirectionIndex(String effectString) {

		int defaultDirection = 0;
		int direction = defaultDirection;

		String type = "";
		
		int fi = effectString.indexOf(':');
		
		if (fi == -1)
			return direction;
		
		type = effectString.substring(0, fi);

		
		// Keeps the colon, so slide:500,left splits into :500 and left; only the second field is
		// used.
		String params = effectString.substring(fi);
		if (params == null || params.length() == 0)
			return direction;
		
		
		String[] paramArray = params.split(",");
		
		if (paramArray == null || EffectParam.direction.ordinal() >= paramArray.length)
			return direction;
		
		
		String directionString = paramArray[EffectParam.direction.ordinal()];
		
		
		// Only slide parses a direction; other effects get 0.
		if (effectNames[EffectType.slide.ordinal()].equals(type)) 
			direction = SlideEffect.parseDirection(directionString);
			
		
		return direction;
	}	
	
	
	
}
