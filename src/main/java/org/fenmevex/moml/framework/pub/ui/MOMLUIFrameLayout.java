/*
 * Gives layout elements a script-facing API: getObjectApiInfo maps script names such as width,
 * setLeft and close to Java methods. Most overrides only delegate to MomlLayoutFrame, so the real
 * behaviour lives there. The setters take script strings, store any numeric value, and keep the
 * raw string in an indexed layout slot; they re-run layout only when that slot's string actually
 * changes. getLayoutValue turns a possibly braced expression into pixels through the script
 * evaluator.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.MomlLayoutFrame;
import org.fenmevex.moml.core.framework.LayoutStrategy;
import org.fenmevex.moml.core.framework.LayoutType;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIFrameLayout extends MomlLayoutFrame {

	public MOMLUIFrameLayout(MOMLContext momlContext) {
		super(momlContext);
	}

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built lazily once and cached in the static field; the empty first argument gives this base
	 * entry no script type name of its own.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"",
					"1.0.0",
					"1.0.0",
					"",
					MOMLUIFrameLayout.class.getSuperclass()
);

			objApiInfo.registerMethod("width", "getMOMLWidth", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("height", "getMOMLHeight", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("left", "getMOMLLeft", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("top", "getMOMLTop", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("right", "getMOMLRight", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("bottom", "getMOMLBottom", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("visible", "MomlVisibility", "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setWidth", "setMomlLayoutWidth", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setHeight", "setMomlLayoutHeight", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setLeft", "setMomlLayoutLeft", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setTop", "setMomlLayoutTop", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setMargin", "setMomlLayoutMargin", true, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("close", "momlClose", 0, "1.0.0", "1.0.0", "");
		}

		return objApiInfo;
	}

	public MOMLUIFrameLayout(MOMLContext mc, MOMLUIFrameLayout parent, ElementBuilder child) {
		super(mc, parent, child);
	}

	/**
	 * This override and those below add no behaviour and return exactly what the superclass
	 * returns.
	 */
	@Override
	public MOMLContext getMomlContext() {
		return super.getMomlContext();
	}

	@Override
	public Context getWindowContext() {
		return super.getWindowContext();
	}

	@Override
	public MOMLUIFrameLayout getParentView() {
		return super.getParentView();
	}

	@Override
	public MOMLUIFrameLayout getPrevView() {
		return super.getPrevView();
	}

	@Override
	public MOMLUIFrameLayout getNextView() {
		return super.getNextView();
	}

	@Override
	public void setMomlVisibility(String visibility) {
		super.setMomlVisibility(visibility);
	}

	@Override
	public String getMomlVisibility() {
		return super.getMomlVisibility();
	}

	@Override
	public void addView(MOMLUIFrameLayout child) {
		super.addView(child);
	}

	@Override
	public boolean momlClose() {
		return super.momlClose();
	}

	@Override
	public float getMOMLWidth(CallContext context) {
		return super.getMOMLWidth(context);
	}

	@Override
	public float getMOMLHeight(CallContext context) {
		return super.getMOMLHeight(context);
	}

	@Override
	public float getMOMLLeft(CallContext context) {
		return super.getMOMLLeft(context);
	}

	@Override
	public float getMOMLTop(CallContext context) {
		return super.getMOMLTop(context);
	}

	@Override
	public float getMOMLRight(CallContext context) {
		return super.getMOMLRight(context);
	}

	@Override
	public float getMOMLBottom(CallContext context) {
		return super.getMOMLBottom(context);
	}

	@Override
	public void setMOMLWidth(float width) {
		super.setMOMLWidth(width);
	}

	@Override
	public void setMOMLHeight(float height) {
		super.setMOMLHeight(height);
	}

	@Override
	public void setMOMLLeft(float left) {
		super.setMOMLLeft(left);
	}

	@Override
	public void setMOMLTop(float top) {
		super.setMOMLTop(top);
	}

	@Override
	public String getFullId() {
		return super.getFullId();
	}

	/**
	 * Text that is not a plain number, such as an expression, skips the numeric update but is
	 * still stored in slot 2 as a string. Layout is invalidated only when the stored string
	 * differs, so repeating the same value costs nothing.
	 */
	public void setMomlLayoutWidth(String layoutWidth) {
		try {
			float tempWidth = Float.parseFloat(layoutWidth);
			super.setMOMLWidth(tempWidth);
		} catch (NumberFormatException nfe) {
		}
		if (!getLayoutValueStr(2).equals(layoutWidth)) {
			setLayoutValueStr(2, layoutWidth);
			invalidateMomlLayout();
		}
	}

	/**
	 * Same pattern as setMomlLayoutWidth, using slot 3 for the height.
	 */
	public void setMomlLayoutHeight(String layoutHeght) {
		try {
			float tempHeight = Float.parseFloat(layoutHeght);
			super.setMOMLHeight(tempHeight);
		} catch (NumberFormatException nfe) {
		}

		if (!getLayoutValueStr(3).equals(layoutHeght)) {
			setLayoutValueStr(3, layoutHeght);
			invalidateMomlLayout();
		}
	}

	/**
	 * Ignored unless the real layout type is the relative layout's type name, because a left
	 * offset only applies there; the value goes to slot 0.
	 */
	public void setMomlLayoutLeft(String layoutLeft) {
		if (LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType()) == false) {
			return;
		}

		try {
			float tempLeft = Float.parseFloat(layoutLeft);
			super.setMOMLLeft(tempLeft);
		} catch (NumberFormatException nfe) {
		}

		if (!getLayoutValueStr(0).equals(layoutLeft)) {
			setLayoutValueStr(0, layoutLeft);
			invalidateMomlLayout();
		}
	}

	/**
	 * Same relative-layout check as setMomlLayoutLeft, storing into slot 1.
	 */
	public void setMomlLayoutTop(String layoutTop) {
		if (LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType()) == false) {
			return;
		}

		try {
			float tempTop = Float.parseFloat(layoutTop);
			super.setMOMLTop(tempTop);
		} catch (NumberFormatException nfe) {
		}

		if (!getLayoutValueStr(1).equals(layoutTop)) {
			setLayoutValueStr(1, layoutTop);
			invalidateMomlLayout();
		}
	}

	/**
	 * Unlike the other setters, this always invalidates layout, even when the margin is unchanged;
	 * the call context is not used.
	 */
	public void setMomlLayoutMargin(CallContext context, String margin) {
		super.setLayoutMargin(margin);
		invalidateMomlLayout();
	}

	@Override
	public MOMLUIContainer getParentContainer() {
		return super.getParentContainer();
	}

	@Override
	public float getTypeRatio(int type) {

		return super.getTypeRatio(type);
	}

	/**
	 * An empty hook, so a ratio change does nothing here.
	 */
	public void onRatioChanged() {
	}


	/**
	 * Takes the text between the first "{" and the first "}", for example "{50%}" gives "50%". A
	 * missing "}" takes the rest of the text, and a value with no "{" is used whole. Units are
	 * converted to pixels against length before the result is evaluated as a number.
	 */
	public static float getLayoutValue(CallContext context, MOMLUIFrameLayout momlUI, String value, int length) {
		String layoutStr;
		int startIndex = value.indexOf("{");

		if (startIndex >= 0) {
			int endIndex = value.indexOf("}");
			if (endIndex >= 0) {
				layoutStr = value.substring(startIndex + 1, endIndex);
			} else {
				layoutStr = value.substring(startIndex + 1);
			}
		} else {
			layoutStr = value;
		}

		ScriptEvaluator evaluator = new ScriptEvaluator(momlUI.getMomlContext(), context, null);
		float layout = (float) evaluator.evaluateDouble(MomlHelper.convertUnitsToPixels(layoutStr, momlUI, length));

		// Resets the evaluator's static script state after each evaluation, so it does not carry
		// into the next one.
		ScriptEvaluator.clearScriptState();
		return layout;
	}
}
