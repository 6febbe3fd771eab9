package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLMath extends BaseObject {
	
	@Override
	public String getDefaultName() {
		return "math";
	}
	
	public static final String CLASS_NAME = MOMLMath.class.getName();
	
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"math", "1.1.2", "1.0.6", "", MOMLMath.class.getSuperclass());
			objApiInfo.registerMethod("abs", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("num", null, 1, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("floor", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("ceil", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("nearInt", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("add", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("sub", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("mul", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("div", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("rem", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("mod", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("sin", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("cos", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("tan", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("asin", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("acos", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan2", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("pi", null, 0, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("toRadian", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("toDegree", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("sind", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("cosd", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("tand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("asind", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("acosd", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan2d", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("rand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("min", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("max", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("pow", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("sqrt", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("log", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("log10", null, 1, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLMath(MOMLContext momlContext) {
		super(momlContext);
	}
	
	/**
	 * Double, Float and Integer unbox directly; String goes to MOMLMisc.parseLenientDouble, and
	 * any other type, such as Long, goes there via toString().
	 */
	private static double toDouble(Object object) {
		double value = 0;
		
		if (object == null) {
            value = 0;
        } else if (object instanceof String) {
            value = MOMLMisc.parseLenientDouble((String)object);
        } else if (object instanceof Double) {
            value = ((Double)object).doubleValue();
        } else if (object instanceof Float) {
            value = ((Float)object).doubleValue();
        } else if (object instanceof Integer) {
            value = ((Integer)object).doubleValue();
        } else {
            value = MOMLMisc.parseLenientDouble(object.toString());
        }
		return value;
	}
	
	public double add(Object aObj, Object bObj) { // aObj + bObj
		return toDouble(aObj) + toDouble(bObj);
	}
	
	public double sub(Object aObj, Object bObj) { // aObj - bObj
		return toDouble(aObj) - toDouble(bObj);
	}
	
	public double mul(Object aObj, Object bObj) { // aObj * bObj
		return toDouble(aObj) * toDouble(bObj);
	}

	/**
	 * Division by zero does not throw: div(1, 0) is Infinity, div(0, 0) is NaN, and since null
	 * counts as 0, div(1, null) is Infinity too.
	 */
	public double div(Object aObj, Object bObj) { // aObj / bObj
		return toDouble(aObj) / toDouble(bObj);
	}
	
	public double num(Object num) {
		return toDouble(num);
	}
	
	public double abs(Object num) { // absolute
		return Math.abs(toDouble(num));
	}

	public double neg(Object num) { // -num
		return -toDouble(num);
	}

	public double floor(Object num) {
		return Math.floor(toDouble(num));
	}
	
	public double ceil(Object num) {
		return Math.ceil(toDouble(num));
	}
	
	/**
	 * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; the long result is then
	 * narrowed to int, keeping only its low 32 bits.
	 */
	public int nearInt(Object num) {
		return (int)Math.round(toDouble(num));
	}
	
	public double rem(Object aObj, Object bObj) { // aObj % bObj
		return mod(aObj, bObj);
	}
	
	/**
	 * Java's % on doubles keeps the dividend's sign, so mod(-7, 3) is -1 and mod(7, -3) is 1; a
	 * zero divisor gives NaN.
	 */
	public double mod(Object aObj, Object bObj) { // aObj % bObj
		return toDouble(aObj) % toDouble(bObj);
	}

	public double sin(Object radian) {
		return Math.sin(toDouble(radian));
	}
	
	public double cos(Object radian) {
		return Math.cos(toDouble(radian));
	}
	
	public double tan(Object radian) {
		return Math.tan(toDouble(radian));
	}
	
	public double asin(Object num) {
		return Math.asin(toDouble(num));
	}
	
	public double acos(Object num) {
		return Math.acos(toDouble(num));
	}
	
	public double atan(Object num) {
		return Math.atan(toDouble(num));
	}
	
	/**
	 * The first argument is y and the second x, as in Math.atan2, so atan2(1, 0) is π/2.
	 */
	public double atan2(Object aObj, Object bObj) { // aObj / bObj
		return Math.atan2(toDouble(aObj), toDouble(bObj));
	}
	
	public double toRadian(Object degree) {
		return toDouble(degree) * (Math.PI / 180);
	}
	
	/**
	 * Adds 1e-10, scales by 1e6, truncates to int and returns the scaled result when it divides by
	 * 10000, otherwise value unchanged. sin(30°) = 0.49999999999999994 scales to 500000,
	 * divisible, so 0.5 comes back; 0.123456 scales to 123456 and stays. Positive values snap when
	 * up to 1e-6 above or 1e-10 below a hundredth; truncation toward zero flips that window for
	 * negatives. Past about 2147 the cast saturates to a non-multiple, so such values pass
	 * through, while NaN casts to 0 and returns 0.0.
	 */
	private static double snapToHundredth(double value) {
		double rounding = 0.0000000001;
		int value1 = 1000000;
		int value2 = 10000;

		int result;
		result = (int)((value + rounding) * (double)value1);
		if (result == (result / value2) * value2) {
			return (double)result / (double)value1;
		} else {
			return value;
		}
	}
	
	/**
	 * toDegree(pi()) comes back as exactly 180.0.
	 */
	public double toDegree(Object radian) {
		double result = toDouble(radian) * (180.0 / Math.PI);
		return snapToHundredth(result);
	}
	
	public double pi() {
		return Math.PI;
	}
	
	/**
	 * sind(30) yields exactly 0.5 because snapping absorbs the rounding error.
	 */
	public double sind(Object degree) {
		double value = Math.sin(toRadian(degree));
		return snapToHundredth(value);
	}
	
	public double cosd(Object degree) {
		double value = Math.cos(toRadian(degree));
		return snapToHundredth(value);
	}
	
	/**
	 * tand(45) snaps to 1.0, while tand(90) returns about 1.6e16 unchanged because the scaled
	 * value overflows int.
	 */
	public double tand(Object degree) {
		double value = Math.tan(toRadian(degree));
		return snapToHundredth(value);
	}
	
	/**
	 * The result snaps twice, inside toDegree and here; for input outside [-1, 1], such as
	 * asind(2), the NaN from Math.asin becomes 0.0.
	 */
	public double asind(Object num) {
		return snapToHundredth(toDegree(Math.asin(toDouble(num))));
	}
	
	public double acosd(Object num) {
		return snapToHundredth(toDegree(Math.acos(toDouble(num))));
	}
	
	public double atand(Object num) {
		return snapToHundredth(toDegree(Math.atan(toDouble(num))));
	}
	
	public double atan2d(Object aObj, Object bObj) { // aObj / bObj
		return snapToHundredth(toDegree(Math.atan2(toDouble(aObj), toDouble(bObj))));
	}

	/**
	 * Truncates a uniform value in [0, bound), so rand(6) yields 0 to 5 and rand(0) always yields
	 * 0.
	 */
	public long rand(long bound) {
		return (long)(Math.random() * bound);
	}
	
	public double min(Object aObj, Object bObj) {
		return Math.min(toDouble(aObj), toDouble(bObj));
	}

	public double max(Object aObj, Object bObj) {
		return Math.max(toDouble(aObj), toDouble(bObj));
	}
	
	public double pow(Object aObj, Object bObj) {
		return Math.pow(toDouble(aObj), toDouble(bObj));
	}
	
	public double sqrt(Object obj) {
		return Math.sqrt(toDouble(obj));
	}
	
	/**
	 * Since null counts as 0, log(null) is negative infinity.
	 */
	public double log(Object obj) {
		return Math.log(toDouble(obj));
	}
	
	public double log10(Object obj) {
		return Math.log10(toDouble(obj));
	}
}
