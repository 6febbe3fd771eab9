/*
 * Builds a view background as a StateListDrawable with a normal and a pressed layer stack, from
 * text specs for up to five overlays, a border, corner radii, a shape type and a circle flag. Each
 * setter stores its spec and at once rebuilds the matching entry in drawableMap at the last known
 * size, so overlay setters called before the first createDrawable store null drawables.
 * createDrawable rebuilds every entry when the size changes. It then stacks default, overlays,
 * circle and border in that order, and applies border and per-overlay insets by layer index.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class BackgroundDrawableManager {
	
	/**
	 * Supplies the parent size ratios that scale insets and border width, and the context and
	 * relative path used to load images.
	 */
	private MOMLUIFrameLayout frameLayout;
	/**
	 * Raw overlay spec texts, kept so createDrawable can rebuild each overlay at a new size.
	 */
	private String overlay1, overlay2, overlay3, overlay4, overlay5;
	private String border;
	private String cornerRadiusText;
	/**
	 * defaultDrawable and pressedDrawable keep the unscaled source drawables for rebuilding;
	 * circleDrawable is the finished layer built from circleFlag.
	 */
	private Drawable defaultDrawable, pressedDrawable, circleDrawable;
	/**
	 * Eight radius values; setCornerRadiusText fills all of them, already multiplied by scale.
	 */
	private float[] cornerRadii;
	private String shapeType;
	private String circleFlag;
	/**
	 * Built drawables keyed by "default", "pressed", "overlay1" to "overlay5" and "border"; a key
	 * may map to null.
	 */
	private HashMap drawableMap;
	/**
	 * Raw inset parameter text per overlay name, read only by updateLayerInsets.
	 */
	private HashMap paramMap;
	/**
	 * Size and scale from the last createDrawable call that changed the size; zero until then.
	 */
	private int width, height;
	private float scale;
	/**
	 * One entry per overlay, in overlayNames order, holding its insets and its index in the
	 * current layer stack, or -1.
	 */
	private LayerInsets[] layerInsets;
	private final static String[] overlayNames = new String[] {"overlay1","overlay2","overlay3","overlay4","overlay5"};
	
	public BackgroundDrawableManager(MOMLUIFrameLayout frameLayout) {
		this.frameLayout = frameLayout;
		cornerRadii = new float[8];
		drawableMap = new HashMap();
		paramMap = new HashMap();
		layerInsets = new LayerInsets[] {new LayerInsets(), new LayerInsets(), new LayerInsets(), new LayerInsets(), new LayerInsets()};
		shapeType = "rect";
	}
	
	public final String getOverlay1() {
		return overlay1;
	}

	public final void setOverlay1(String overlay1) {
		// Overlay sizes shrink by their insets: width 200 with left 10 and right 10 gives a
		// 180-wide drawable. A result of zero or less, including any call before the first
		// createDrawable, stores null.
		LayerInsets overlay1Insets = layerInsets[0];
		int overlay1HorizontalInset = overlay1Insets.left + overlay1Insets.right;
		int overlay1VerticalInset = overlay1Insets.top + overlay1Insets.bottom;
		this.overlay1 = overlay1;
		
		drawableMap.put("overlay1", createDrawableFromSpec(overlay1, width - overlay1HorizontalInset, height - overlay1VerticalInset));
	}

	public final String getOverlay2() {
		return overlay2;
	}

	public final void setOverlay2(String overlay2) {
		LayerInsets overlay2Insets = layerInsets[1];
		int overlay2HorizontalInset = overlay2Insets.left + overlay2Insets.right;
		int overlay2VerticalInset = overlay2Insets.top + overlay2Insets.bottom;
		this.overlay2 = overlay2;

		drawableMap.put("overlay2", createDrawableFromSpec(overlay2, width - overlay2HorizontalInset, height - overlay2VerticalInset));
	}

	public final String getOverlay3() {
		return overlay3;
	}

	public final void setOverlay3(String overlay3) {
		LayerInsets overlay3Insets = layerInsets[2];
		int overlay3HorizontalInset = overlay3Insets.left + overlay3Insets.right;
		int overlay3VerticalInset = overlay3Insets.top + overlay3Insets.bottom;
		this.overlay3 = overlay3;
		drawableMap.put("overlay3", createDrawableFromSpec(overlay3, width - overlay3HorizontalInset, height - overlay3VerticalInset));
	}

	public final String getOverlay4() {
		return overlay4;
	}

	public final void setOverlay4(String overlay4) {
		LayerInsets overlay4Insets = layerInsets[3];
		int overlay4HorizontalInset = overlay4Insets.left + overlay4Insets.right;
		int overlay4VerticalInset = overlay4Insets.top + overlay4Insets.bottom;
		this.overlay4 = overlay4;
		drawableMap.put("overlay4", createDrawableFromSpec(overlay4, width - overlay4HorizontalInset, height - overlay4VerticalInset));
	}

	public final String getOverlay5() {
		return overlay5;
	}

	public final void setOverlay5(String overlay5) {
		LayerInsets overlay5Insets = layerInsets[4];
		int overlay5HorizontalInset = overlay5Insets.left + overlay5Insets.right;
		int overlay5VerticalInset = overlay5Insets.top + overlay5Insets.bottom;
		this.overlay5 = overlay5;

		drawableMap.put("overlay5", createDrawableFromSpec(overlay5, width - overlay5HorizontalInset, height - overlay5VerticalInset));
	}
	
	/**
	 * Only stores the text; it takes effect at the next createDrawable that changes the size,
	 * through updateLayerInsets.
	 */
	public final void setOverlay1Params(String string) {
		paramMap.put("overlay1", string);
	}

	public final void setOverlay2Params(String string) {
		paramMap.put("overlay2", string);
	}

	public final void setOverlay3Params(String string) {
		paramMap.put("overlay3", string);
	}

	public final void setOverlay4Params(String string) {
		paramMap.put("overlay4", string);
	}

	public final void setOverlay5Params(String string) {
		paramMap.put("overlay5", string);
	}

	public final String getBorder() {
		return border;
	}

	public final void setBorder(String border) {
		this.border = border;
		applyBorder(border);
	}
	
	/**
	 * A border starting with "solid" becomes a stroke drawable stored under "border". Any other
	 * border, including null, stores null there and is instead passed as a mask filter to the
	 * default drawable (or overlay1 when there is no default) and to the pressed drawable.
	 */
	private void applyBorder(final String border) {
		Drawable borderDrawable = null;
		
		int[] solidStyle = parseSolidStyle(border);
		if (solidStyle != null) {
			borderDrawable = MomlHelper.createStrokeDrawable(solidStyle, shapeType, cornerRadii, width, height, scale);
		} else {
			Drawable defaultDrawable = (Drawable)drawableMap.get("default");
			if (defaultDrawable == null) {
				MomlHelper.applyMaskFilter(border, (Drawable)drawableMap.get("overlay1"));
			} else {
				MomlHelper.applyMaskFilter(border, defaultDrawable);
			}
			MomlHelper.applyMaskFilter(border, (Drawable)drawableMap.get("pressed"));
		}
		
		drawableMap.put("border", borderDrawable);
	}

	public final String getCornerRadiusText() {
		return cornerRadiusText;
	}

	/**
	 * Accepts 1, 2, 4 or 8 comma-separated values, each multiplied by scale; any other count, or
	 * text that MOMLMisc.isNotEmpty rejects, leaves the radii and the stored text unchanged.
	 */
	public final void setCornerRadiusText(String cornerRadius) {
		if (MOMLMisc.isNotEmpty(cornerRadius)==false) {
			return;
		}
		String[] strArr = cornerRadius.trim().split(",");
		if (strArr.length == 1) {
			// One value fills all eight slots; "4" with scale 2 gives 8 everywhere.
			float f = MOMLMisc.parseLenientFloat(strArr[0]) * scale;
			for (int i = 0; i < 8; i++) {
				cornerRadii[i] = f;
			}
		} else if (strArr.length == 2) {
			// Two values alternate: "3,5" gives 3,5,3,5,3,5,3,5 before scaling.
			float[] tmp = { 
				MOMLMisc.parseLenientFloat(strArr[0]) * scale,
				MOMLMisc.parseLenientFloat(strArr[1]) * scale 
			};
			for (int i = 0; i < 8; i++) {
				cornerRadii[i] = tmp[i % 2];
			}
		} else if (strArr.length == 4) {
			// Four values each fill two adjacent slots: "1,2,3,4" gives 1,1,2,2,3,3,4,4 before
			// scaling.
			float[] tmp = { 
				MOMLMisc.parseLenientFloat(strArr[0]) * scale, 
				MOMLMisc.parseLenientFloat(strArr[1]) * scale,
				MOMLMisc.parseLenientFloat(strArr[2]) * scale, 
				MOMLMisc.parseLenientFloat(strArr[3]) * scale 
			};
			for (int i = 0; i < 8; i++) {
				cornerRadii[i] = tmp[i / 2];
			}
		} else if (strArr.length == 8) {
			for (int i = 0; i < strArr.length; i++) {
				cornerRadii[i] = MOMLMisc.parseLenientFloat(strArr[i]) * scale;
			}
		} else {
			return;
		}
		// The text is kept only once parsing succeeded. Every stored drawable then gets the new
		// radii, and the circle layer is rebuilt from the current flag.
		this.cornerRadiusText = cornerRadius;
		applyCornerRadii();
        setCircleFlag(circleFlag);
	}

	public final String getShapeType() {
		return shapeType;
	}

	public final void setShapeType(String shapeType) {
		this.shapeType = shapeType;
		// Reshapes every stored drawable in place with the current size and scale.
		applyShapeType();
	}

	public final void setDefaultDrawable(Drawable defaultDrawable) {
		// The scaled copy goes into the map before setBorder runs, so a non-solid border's mask
		// filter reaches the new drawable; the source is kept for rebuilding at another size.
		drawableMap.put("default", MomlHelper.createScaledDrawable(defaultDrawable, cornerRadii, shapeType, width, height, scale));
        setBorder(border);
		this.defaultDrawable = defaultDrawable;
	}

	public final void setPressedDrawable(Drawable pressedDrawable) {
		drawableMap.put("pressed", MomlHelper.createScaledDrawable(pressedDrawable, cornerRadii, shapeType, width, height, scale));
        setBorder(border);
		this.pressedDrawable = pressedDrawable;
	}

	private void applyCornerRadii() {
		Iterator iterator = drawableMap.values().iterator();
		while (iterator.hasNext()) {
			Drawable drawable = (Drawable)iterator.next();
			MomlHelper.applyCornerRadii(drawable, cornerRadii);
		}
	}

	private void applyShapeType() {
		Iterator iterator = drawableMap.values().iterator();
		while (iterator.hasNext()) {
			Drawable drawable = (Drawable)iterator.next();
			MomlHelper.applyShape(drawable, shapeType, width, height, scale);
		}
	}

	/**
	 * Rebuilds only when width or height differ from the last call; a change of scale alone reuses
	 * the existing drawables at their old scale.
	 */
	public final Drawable createDrawable(int width, int height, float scale, Rect padding) {
		if (width!=this.width ||
				height!=this.height) {
			// Order matters here. Insets are parsed first because the overlay setters subtract
			// them, and size and scale are stored before any setter reads them. Radii are rescaled
			// before the drawables that use them are built, and the border is set after default,
			// pressed and overlay1 exist so applyBorder finds them.
			updateLayerInsets();
			this.width = width;
			this.height = height;
			this.scale = scale;
			setCornerRadiusText(cornerRadiusText);
			setDefaultDrawable(defaultDrawable);
			setPressedDrawable(pressedDrawable);
			
			setOverlay1(overlay1);
			setOverlay2(overlay2);
			setOverlay3(overlay3);
			setOverlay4(overlay4);
			setOverlay5(overlay5);
			setBorder(border);
			setCircleFlag(circleFlag);
		}
		
		ArrayList layers = collectLayers();
		
		return buildStateDrawable(layers, width, height, padding);
	}
	
	private ArrayList collectLayers() {
		ArrayList layers = new ArrayList();
		
		Drawable defaultDrawable = (Drawable)drawableMap.get("default");
		if (defaultDrawable!=null) {
			layers.add(defaultDrawable);
		}
		
		// Each overlay's position in the stack is saved so its insets land on the right layer;
		// with a default and only overlay3, overlay3 gets index 1 and the others -1.
		for (int i = 0; i < overlayNames.length; i++) {
			String overlayName = overlayNames[i];
			Drawable overlayDrawable = (Drawable)drawableMap.get(overlayName);
			
			if (overlayDrawable == null) {
				layerInsets[i].layerIndex = -1;
				continue;
			}
			layerInsets[i].layerIndex = layers.size();
			layers.add(overlayDrawable);
		}
		
		// ボーダーは一番上に重ねる
		if (circleDrawable != null) {
            layers.add(circleDrawable);
        }

        Drawable borderDrawable = (Drawable)drawableMap.get("border");
		if (borderDrawable!=null) {
			layers.add(borderDrawable);
		}
		
		return layers;
	}

	/**
	 * Resets an overlay without parameters to no insets; otherwise its insets are parsed, and the
	 * layerIndex that parseInsets sets is overwritten later by collectLayers.
	 */
	private void updateLayerInsets() {

		for (int i = 0; i < overlayNames.length; i++) {
			String overlayName = overlayNames[i];
			String overlayParam = (String)paramMap.get(overlayName); 
			if (overlayParam == null) {
				layerInsets[i].layerIndex = -1;
				layerInsets[i].left = 0;
				layerInsets[i].top = 0;
				layerInsets[i].bottom = 0;
				layerInsets[i].right = 0;
				continue;
			}
			
			layerInsets[i].parseInsets(i, overlayParam, frameLayout);
		}
	}

	private Drawable buildStateDrawable(ArrayList layers, int width, int height, Rect padding) {
		int size = layers.size();
		int[] solidStyle = parseSolidStyle(border);
			
		Drawable[] defaultLayers = new Drawable[size];
		for (int i = 0; i < size; i++) {
			defaultLayers[i] = (Drawable) layers.get(i);
		}
		LayerDrawable defaultLayerDrawable = new LayerDrawable(defaultLayers);
		applyInsets(solidStyle, defaultLayerDrawable);
		
		// The pressed stack depends on which of default and pressed exist. Without pressed, a copy
		// of the normal stack gets an extra top layer from createRoundedBackground. With pressed
		// but no default, pressed goes underneath at index 0 and every other layer moves up one.
		// With both, pressed takes the default's slot 0.
		LayerDrawable pressedLayerDrawable;
		Drawable pressedLayer = (Drawable)drawableMap.get("pressed");
		if (pressedLayer==null) {
			Drawable[] touchLayers = new Drawable[size + 1];
			for (int i = 0; i < size; i++) {
				touchLayers[i] = defaultLayers[i];
			}
			touchLayers[size] = MomlHelper.createRoundedBackground(cornerRadii, shapeType, width, height, scale);
			pressedLayerDrawable = new LayerDrawable(touchLayers);
		} else {
			Drawable defaultLayer = (Drawable)drawableMap.get("default");
			if (defaultLayer==null) {
				Drawable[] touchLayers = new Drawable[size + 1];
				for (int i = 0; i < size; i++) {
					touchLayers[i+1] = defaultLayers[i];
				}
				touchLayers[0] = pressedLayer;
				pressedLayerDrawable = new LayerDrawable(touchLayers);
			} else {
				defaultLayers[0] = pressedLayer;
				pressedLayerDrawable = new LayerDrawable(defaultLayers);
			}
		}
		applyPressedInsets(solidStyle, pressedLayerDrawable);
		
		// The not-pressed state is added first, so it matches whenever state_pressed is absent;
		// the same padding Rect is reported for both states.
		StateListDrawable stateDrawable = new PaddedStateListDrawable(padding);
		stateDrawable.addState(new int[] { -android.R.attr.state_pressed }, defaultLayerDrawable);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedLayerDrawable);
		
		return stateDrawable;
	}

	/**
	 * A solid border of width w insets the first and last layers by w/2 rounded half up: width 3
	 * gives 2, while width 1 gives 0.5, which is below 1, so nothing is inset. Overlay insets are
	 * applied afterwards and replace this for an overlay sitting at index 0.
	 */
	private void applyInsets(int[] solidStyle, LayerDrawable layerDrawable) {
		if (solidStyle != null) {
			float inset = solidStyle[1] / 2.0f;
			if (inset >= 1.0f) {
				int intInset = (int)(inset + 0.5f);
				layerDrawable.setLayerInset(0, intInset, intInset, intInset, intInset);
				layerDrawable.setLayerInset(layerDrawable.getNumberOfLayers() - 1, intInset, intInset, intInset, intInset);
			}
		}
		applyLayerInsets(layerDrawable);
	}

	/**
	 * Works like applyInsets, but when no pressed source drawable was set, the stack has the extra
	 * top layer, so the border sits second from the top and is inset too. Overlay indexes shift by
	 * one when pressed was placed under a stack without a default.
	 */
	private void applyPressedInsets(int[] solidStyle, LayerDrawable layerDrawable) {
		if (solidStyle != null) {
			float inset = solidStyle[1] / 2.0f;
			if (inset >= 1.0f) {
				int intInset = (int)(inset + 0.5f);
				layerDrawable.setLayerInset(0, intInset, intInset, intInset, intInset);
				if (pressedDrawable == null) {
					layerDrawable.setLayerInset(layerDrawable.getNumberOfLayers() - 2, intInset, intInset, intInset, intInset);
				}
				layerDrawable.setLayerInset(layerDrawable.getNumberOfLayers() - 1, intInset, intInset, intInset, intInset);
			}
		}
		int offset = (drawableMap.get("pressed") != null && drawableMap.get("default") == null) ? 1 : 0;
		applyLayerInsets(layerDrawable, offset);
	}

	private void applyLayerInsets(LayerDrawable layerDrawable) {
		applyLayerInsets(layerDrawable, 0);
	}

	private void applyLayerInsets(LayerDrawable layerDrawable, int offset) {
		LayerInsets[] insetsArray = layerInsets;
		int count = insetsArray.length;
		
		for (int i = 0; i < count; i++) {
			LayerInsets inset = insetsArray[i];
			if (inset.layerIndex >= 0) {
				layerDrawable.setLayerInset(inset.layerIndex + offset, inset.left, inset.top, inset.right, inset.bottom);
			}
		}
	}

	/**
	 * Reads "solid" or "solid:" followed by "|"-separated parts. Parts that MOMLColor.isColor
	 * accepts set the color, any other part sets the width, and later parts win. Returns null for
	 * a null or non-solid border.
	 */
	private int[] parseSolidStyle(String border) {
		if (border == null || !border.startsWith("solid")) {
			return null;
		}
		String borderColor = "#80000000";
		String borderWidth = "1";
		int[] intStyle = new int[2];
		int paramsIdx = border.indexOf(":");
		if (paramsIdx > 0 && paramsIdx + 1 < border.length()) {
			String solidstr = border.substring(paramsIdx + 1, border.length());
			String[] strArr2 = solidstr.split("\\|");
			for (int i = 0; i < strArr2.length; i++) {
				if (MOMLColor.isColor(strArr2[i])) {
					borderColor = strArr2[i];
				} else {
					borderWidth = strArr2[i];
				}
			}
		}
		// The width is scaled by the smaller parent ratio and truncated: "3" with ratios 1.5 and 2
		// gives 4. A width part that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		float wScale = Math.min(frameLayout.getParentWidthRatio(), frameLayout.getParentHeightRatio());
		intStyle[0] = MOMLColor.parseColor(borderColor);
		intStyle[1] = (int)(wScale * Integer.parseInt(borderWidth));
		return intStyle;
	}

	/**
	 * The prefix picks the kind: "gradation" passes only the text after the first ':', while
	 * "color" and "image" pass the whole spec. An unknown prefix, a null spec or a non-positive
	 * size gives null.
	 */
	private Drawable createDrawableFromSpec(String spec, int width, int height) {
		if (spec == null || width <= 0 || height <= 0) {
			return null;
		}
		String params = "";
		
		int paramsIdx = spec.indexOf(':');
		if (paramsIdx > 0) {
			params = spec.substring(paramsIdx + 1);
		}
		if (spec.startsWith("gradation")) {
			return MomlHelper.createLinearGradientDrawable(params, shapeType, cornerRadii, width, height, scale);
		} else if (spec.startsWith("color")) {
			return MomlHelper.createColorDrawable(spec, shapeType, cornerRadii, width, height, scale);
		} else if (spec.startsWith("image")) {
			return MomlHelper.createImageDrawable(frameLayout.getMomlContext(), spec, frameLayout.uiElement.getRelativePath(), shapeType, cornerRadii, width, height, scale);
		} else {
			return null;
		}
	}

	public final String getCircleFlag() {
		return circleFlag;
	}

	/**
	 * A null flag keeps the previous one. "true" builds the circle from the current height,
	 * "false" removes it, and any other text is stored while the circle layer stays as it was.
	 */
	public final void setCircleFlag(String circleFlag) {
		if (circleFlag == null) {
			return;
		}
		this.circleFlag = circleFlag;

		if (this.circleFlag.equalsIgnoreCase("true")) {
			circleDrawable = MomlHelper.createCircleDrawable(height, shapeType, scale);
			return;
		}
		if (this.circleFlag.equalsIgnoreCase("false")) {
			circleDrawable = null;
		}
	}

}
