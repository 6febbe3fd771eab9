/*
 * Base class for markup-built UI controls. It resolves each attribute through layers: values set
 * at run time, results of evaluated attribute scripts, an optional cache, the layout's own values,
 * the document theme, and finally a subclass default. It applies those values to the view, and it
 * loads per-state background images through an ImageManager while a loading overlay is shown. Show
 * and hide effects and onShow/onHide events are driven down the child tree. Clicks, touches and
 * named events are routed to scripts. setLayoutAttrs installs the maps that attribute lookups
 * read, and the functionCallType bits decide whether a write is kept and which attributes a reuse
 * pass refreshes.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.EventObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public abstract class MOMLUIElement extends MOMLUIFrameLayout {

	private static String controlTag = "MOMLUIElement";

	/**
	 * Set to true only by setScrollView.
	 */
	public boolean scrollable = false;
	/**
	 * Created only by the three-argument constructor; the context-only constructor leaves it null.
	 */
	GestureHandler gestureHandler;
	/**
	 * Becomes true when setTouchListener installs a click listener.
	 */
	boolean clickHandlerSet = false;

	/**
	 * Each call type is a separate bit, so they combine with OR; for example LAYOUT|LAYOUT_REUSE
	 * is 2|4 = 6.
	 */
	public final static int FUNCTION_CALLTYPE_SCRIPT = 1;
	public final static int FUNCTION_CALLTYPE_LAYOUT = 1 << 1;
	public final static int FUNCTION_CALLTYPE_LAYOUT_REUSE = 1 << 2;
	public final static int FUNCTION_CALLTYPE_LAYOUT_REUSE_RELOADING = 1 << 3;
	/**
	 * Bit set read by setAttrValue, to drop writes made during a layout pass, and by
	 * isUpdateNeedAttr and loadImage, to narrow work during reuse.
	 */
	private int functionCallType;
	/**
	 * Key under which this element's data source is registered with DataSourceManager, or null
	 * when none is registered.
	 */
	public String dataSourceId = null;

	/**
	 * Values written through setAttrValue; getAttrValue consults them before any other layer.
	 */
	private HashMap userAttrs = new HashMap();
	/**
	 * Markup attributes installed by setLayoutAttrs; it is null until that call.
	 */
	private HashMap layoutAttrs;
	/**
	 * Maps each layout attribute map to its own map of evaluated script results. HashMap keys
	 * compare by content, so equal layout maps share one result map.
	 */
	private HashMap layoutAttrMaps = new HashMap();
	/**
	 * Resolved values, with misses stored as "_n_ull"; the map is created only when
	 * DebugFlags.cacheEnabled is set.
	 */
	private HashMap cachedAttrs;

	/**
	 * Evaluated results of layout attribute scripts for the current layout map; taken from
	 * layoutAttrMaps.
	 */
	private HashMap scriptAttrs;

	/**
	 * Shared by every element and used only for data source keys.
	 */
	private static int idCounter = 0;

	/**
	 * Returns the current value and then increments, so the first key handed out is 0, then 1.
	 */
	private static int nextId() {
		return idCounter++;
	}

	/**
	 * Receives callbacks from imgCache and hands them back to this element.
	 */
	private ImageUpdater imgCacheListener = new ImageUpdater(this);
	public ImageManager imgCache = new ImageManager().setUpdater(imgCacheListener);

	/**
	 * Drawables for each button state, stored by preUpdateImage as images arrive.
	 */
	public Drawable defaultDw;
	public Drawable pressedDw;
	public Drawable checkedDw;
	public Drawable pressedCheckedDw;

	/**
	 * URLs last applied per state. They let loadImage skip a restart of loading when the path is
	 * unchanged, and hideAllImages uses them to release images.
	 */
	private String loadingImgPath;
	private String defaultImgPath;
	private String pressedImgPath;
	private String checkedImgPath;
	private String pressedCheckedImgPath;

	private boolean showPending = true; // true until first shown; then registered as a popup effect target
	/**
	 * Static list shared across all elements; addPopupEffectTarget appends visible elements that
	 * have a showEffect.
	 */
	static public ArrayList popupEffectTargets = new ArrayList();

	/**
	 * Listener registry bound to this element's id; created in the three-argument constructor
	 * after the id is fixed.
	 */
	private EventObject eventObject;

	/** Held while an event script runs; ScriptClickListener drops clicks meanwhile. */
	public final EventLock eventLock = new EventLock();

	/**
	 * Counts nested holds, so a click arriving in a nested message loop during a script is not run
	 * on top of it.
	 */
	public static final class EventLock {
		/**
		 * Incremented by lock and decremented by unlock; fireEventWithScript pairs the two in a
		 * finally block, so depth returns to its earlier value even when a script throws.
		 */
		private int depth;

		public boolean isLocked() {
			return depth > 0;
		}

		void lock() {
			depth++;
		}

		void unlock() {
			depth--;
		}
	}

	/**
	 * Created lazily by getImgView and inserted at child index 0, so it draws beneath every other
	 * child.
	 */
	private View imgView;
	public View ctrlView;

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built on the first call and kept in the static field, so later calls return the same
	 * registry of script-visible methods and properties. Both "fullPathId" and "fullId" map to
	 * getFullId.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WINDOW", "1.1.2", "1.0.0", "", MOMLUIElement.class.getSuperclass());

			// add base methods
			objApiInfo.registerMethod("fullPathId", "getFullId", 0, "1.0.7", "1.0.7", "1.1.2");
			objApiInfo.registerMethod("fullId", "getFullId", 0, "1.0.7", "1.0.7", "");

			// add base properties
			objApiInfo.registerProperty("defaultImg", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("pressedImg", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("checkedImg", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("pressedCheckedImg", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("dataList", null, "1.0.0", "1.0.0", "");

			objApiInfo.registerMethod("addEventListener", null, true, 2, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("removeEventListener", null, true, 2, "1.0.7", "1.0.7", "");

			objApiInfo.registerProperty("enabled", "MomlEnabled", "1.1.0", "1.1.0", "");

			objApiInfo.registerMethod("documentUrl", "getDocumentUrl", 0, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}

	public MOMLUIElement(MOMLContext context) {
		super(context);
	}

	/**
	 * Takes the id from the "id" attribute or generates one from the element name. eventObject is
	 * created last so that it is keyed by the final id.
	 */
	public MOMLUIElement(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder uiElement) {
		super(context, parent, uiElement);

		gestureHandler = new GestureHandler(this);
		String attr = uiElement.getAttrValue("id");
		if (attr != null) {
			setId(attr);
		} else {
			setId(context.getGeneratedId(uiElement.getName()));
		}

		eventObject = new EventObject(context, id);
	}

	/**
	 * Last fallback in getAttrValue; subclasses override it to supply per-attribute defaults.
	 */
	protected String getDefaultAttrValue(String name) {
		return null;
	}

	/**
	 * Adds the LAYOUT bit only for the duration of setMOMLAttribute and then restores the previous
	 * value. For example, 0 becomes 2 during the pass and goes back to 0 afterwards, so setters
	 * that call setAttrValue do not record layout values as user values.
	 */
	public void updateLayoutMOMLAttribute() {
		int previousFunctionCallType = getFunctionCallType();
		setFunctionCallType(previousFunctionCallType | FUNCTION_CALLTYPE_LAYOUT);
		setMOMLAttribute();
		setFunctionCallType(previousFunctionCallType);
	}

	/**
	 * Adds the REUSE bit, so setMOMLAttribute refreshes only the attributes whose layout value
	 * contains a script. REUSE alone leaves the LAYOUT bit clear, so setAttrValue still stores
	 * writes.
	 */
	public void updateLayoutMOMLAttributeForReuse() {
		int previousFunctionCallType = getFunctionCallType();
		setFunctionCallType(previousFunctionCallType | FUNCTION_CALLTYPE_LAYOUT_REUSE);
		setMOMLAttribute();
		setFunctionCallType(previousFunctionCallType);
	}

	/**
	 * Outside reuse every attribute is refreshed. In reuse, only an attribute whose layout value
	 * contains a script is refreshed: a plain "10,10" is skipped and a scripted value is
	 * re-evaluated. Reuse mode expects layoutAttrs to be installed.
	 */
	public boolean isUpdateNeedAttr(String attrName) {
		int functionCallType = getFunctionCallType();
		if ((functionCallType & FUNCTION_CALLTYPE_LAYOUT_REUSE) == 0) {
			return true;
		} else {
			if (layoutAttrs.containsKey(attrName)) {
				String strAttrValue = (String) layoutAttrs.get(attrName);
				if (ScriptEvaluator.containsScript(strAttrValue)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Image, visibility, target and enabled values go through parseLayoutAttrScript so their
	 * scripts are evaluated; layout, padding, align, resize, resolution and margin pass the raw
	 * attribute string to their setters.
	 */
	protected void setMOMLAttribute() {
		String strAttr;

		if (isUpdateNeedAttr("layout")) {
			strAttr = getAttrValue("layout");
			setDefaultLayout(strAttr);
		}

		if (isUpdateNeedAttr("padding")) {
			strAttr = getAttrValue("padding");
			setMomlPadding(strAttr);
		}

		if (isUpdateNeedAttr("defaultImg")) {
			String defaultImgValue = parseLayoutAttrScript("defaultImg");
			setDefaultImg(defaultImgValue);
		}

		if (isUpdateNeedAttr("pressedImg")) {
			String defaultImgValue = parseLayoutAttrScript("pressedImg");
			setPressedImg(defaultImgValue);
		}

		if (isUpdateNeedAttr("checkedImg")) {
			String defaultImgValue = parseLayoutAttrScript("checkedImg");
			setCheckedImg(defaultImgValue);
		}
		if (isUpdateNeedAttr("pressedCheckedImg")) {
			String defaultImgValue = parseLayoutAttrScript("pressedCheckedImg");
			setPressedCheckedImg(defaultImgValue);
		}

		if (isUpdateNeedAttr("align")) {
			strAttr = getAttrValue("align");
			setAlign(strAttr);
		}

		if (isUpdateNeedAttr("resize")) {
			strAttr = getAttrValue("resize");
			setResize(strAttr);
		}

		if (isUpdateNeedAttr("visible")) {
			String visibleValue = parseLayoutAttrScript("visible");
			setMomlVisibility(visibleValue);
		}

		if (isUpdateNeedAttr("target")) {
			String target = parseLayoutAttrScript("target");
			setTargetId(target);
		}
		if (isUpdateNeedAttr("resolution")) {
			strAttr = getAttrValue("resolution");
			setResolution(strAttr);
		}

		if (isUpdateNeedAttr("margin")) {
			strAttr = getAttrValue("margin");
			setLayoutMargin(strAttr);
		}

		// Applied only when the attribute is non-empty; a value that does not parse as a boolean
		// counts as true.
		if (isUpdateNeedAttr("enabled") && MOMLMisc.isNotEmpty(strAttr = getAttrValue("enabled"))) {
			String targetValue = parseLayoutAttrScript("enabled");
			setMomlEnabled(MOMLMisc.parseBoolean(targetValue, true));
		}

		// make sure the background image view exists
		getImgView();
	}

	/**
	 * loadImage needs positive layout sizes and decodes at that size, so when the bounds change
	 * the image setters run again and reload at the new size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// when layout changed, calculate image's size again
		if (changed) {
			if (isUpdateNeedAttr("defaultImg")) {
				String defaultImgValue = parseLayoutAttrScript("defaultImg");
				setDefaultImg(defaultImgValue);
			}
	
			if (isUpdateNeedAttr("pressedImg")) {
				String defaultImgValue = parseLayoutAttrScript("pressedImg");
				setPressedImg(defaultImgValue);
			}
	
			if (isUpdateNeedAttr("checkedImg")) {
				String defaultImgValue = parseLayoutAttrScript("checkedImg");
				setCheckedImg(defaultImgValue);
			}
			if (isUpdateNeedAttr("pressedCheckedImg")) {
				String defaultImgValue = parseLayoutAttrScript("pressedCheckedImg");
				setPressedCheckedImg(defaultImgValue);
			}
		}

	}

	/**
	 * The superclass updates layoutValues, and updateLayoutAttr then rewrites the "layout"
	 * attribute to match; the other three setters work the same way.
	 */
	public void setMomlLayoutLeft(String value) {
		super.setMomlLayoutLeft(value);
		updateLayoutAttr();
	}

	public void setMomlLayoutTop(String value) {
		super.setMomlLayoutTop(value);
		updateLayoutAttr();
	}

	public void setMomlLayoutWidth(String value) {
		super.setMomlLayoutWidth(value);
		updateLayoutAttr();
	}

	public void setMomlLayoutHeight(String value) {
		super.setMomlLayoutHeight(value);
		updateLayoutAttr();
	}

	// update layout attr after update layout values
	private void updateLayoutAttr() {
		// A relative layout keeps four values and every other layout keeps two. For example,
		// relative {"0","0","100","auto"} becomes "0,0,100,auto". The write goes through
		// setAttrValue, so it is dropped during a layout pass.
		String layoutValue;
		String realLayoutType = getRealLayoutType();
		if (realLayoutType.equals(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()])) {
			layoutValue = String.format("%s,%s,%s,%s", layoutValues[0], layoutValues[1], layoutValues[2],
					layoutValues[3]);
		} else {
			layoutValue = String.format("%s,%s", layoutValues[0], layoutValues[1]);
		}
		setAttrValue("layout", layoutValue);
	}

	public static void setDrawableImg(String path, View view) {

		if (path == null || view == null)
			return;

	}

	/**
	 * Returns a new ScrollView that is not yet attached to anything, and marks the element
	 * scrollable; a null argument returns null and changes nothing.
	 */
	public ScrollView setScrollView(String s) {

		if (s == null)
			return null;

		ScrollView scrollView;

		scrollable = true;
		scrollView = new ScrollView(getWindowContext());

		return scrollView;
	}

	/**
	 * The previous registration is removed first, so each element holds at most one data source at
	 * a time. An empty script only clears. A non-empty one registers under a fresh key such as
	 * "0", together with the evaluated dataList attribute.
	 */
	protected void _setDataSourceInternal(CallContext callContext, String attrValue) {
		String script = attrValue;
		if (dataSourceId != null) {
			DataSourceManager.removeDataSource(getMomlContext().getId(), dataSourceId);
			dataSourceId = null;
		}

		if (MOMLMisc.isNotEmpty(script)) {
			dataSourceId = "" + nextId();
			DataSourceManager.addDataSource(getMomlContext(), callContext, dataSourceId, uiElement.getRelativePath(), script, getAttrScriptResult("dataList"));
		}
	}

	/**
	 * A null value is ignored. An empty value with nothing registered is also ignored, and an
	 * empty value while a source is registered clears it. Templates are expanded before
	 * registration, and the evaluator state is cleared right after.
	 */
	public void setDataSource(CallContext callContext, String attrValue) {

		if (attrValue == null) {
			return;
		}

		// nothing to set and nothing to clear
		if (!MOMLMisc.isNotEmpty(attrValue) && !MOMLMisc.isNotEmpty(dataSourceId)) {
			return;
		}

		ScriptEvaluator loader = new ScriptEvaluator(getMomlContext(), callContext, getAttrValue("target"));
		String value = loader.expandTemplate(attrValue);
		ScriptEvaluator.clearScriptState();
			
		_setDataSourceInternal(callContext, value);
	}

	public void setDataList(String attrValue) {
		setAttrValue("dataList", attrValue);
	}

	public String getDataList() {
		return getAttrValue("dataList");
	}

	public String getDataSource() {
		return getAttrValue("dataSource");
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	/**
	 * A null id leaves the current id in place.
	 */
	public void setId(String value) {
		if (value == null) {
			return;
		}
		this.id = value;

	}

	/**
	 * Walks up through parent containers until it reaches the element with id "root", prefixing
	 * each parent's id. For example, "btn" inside "panel" inside "root" gives "root.panel.btn".
	 * Returns null if the chain ends before reaching root. Every parent container is cast to
	 * MOMLUIElement.
	 */
	@Override
	public String getFullId() {
		MOMLUIElement parentContainer = this;
		String fullId = this.id;
		while (!parentContainer.id.equals("root")) {
			parentContainer = (MOMLUIElement) parentContainer.getParentContainer();
			if (parentContainer == null)
				return null;
			fullId = parentContainer.id + "." + fullId;
		}

		return fullId;
	}

	/**
	 * A null view means the element itself, and a disabled view gets no listeners. Each listener
	 * is installed when its script attribute is non-empty or when a UI object handler exists to
	 * take the event.
	 */
	public final void setTouchListener(View view) {

		if (view == null) {
			view = this;
		}

		if (!view.isEnabled()) {
			return;
		}

		MOMLUIObjectHandler handler = findUIObjectHandler();

		String value = getAttrValue("onClick");

		if (value != null && value.length() > 0 || handler != null) {
			clickHandlerSet = true;
			view.setOnClickListener(new ScriptClickListener(this, value));

			// For this element name the element also listens on itself, when it implements
			// OnClickListener.
			if ("SRCVIEWBUTTON".equals(uiElement.getName())) {
				if (this instanceof View.OnClickListener)
					this.setOnClickListener((View.OnClickListener) this);
			}
		}

		// The value variable is reused here for the onLongClick attribute.
		if ((value = getAttrValue("onLongClick")) != null && value.length() > 0 || handler != null) {
			view.setOnLongClickListener(new ScriptLongClickListener(this, value));

		}

		// A single TouchListener handles every gesture attribute, so it is installed if any one of
		// them is set.
		if (MOMLMisc.isNotEmpty(getAttrValue("onTouchIn")) || MOMLMisc.isNotEmpty(getAttrValue("onDoubleClick")) || MOMLMisc.isNotEmpty(getAttrValue("onFlickLeft"))
				|| MOMLMisc.isNotEmpty(getAttrValue("onFlickRight")) || MOMLMisc.isNotEmpty(getAttrValue("onFlickUp")) || MOMLMisc.isNotEmpty(getAttrValue("onFlickDown"))
				|| handler != null) {

			view.setOnTouchListener(new TouchListener(this));
		}
	}

	/**
	 * Each child item is built by the parent container with this element as its parent; nothing is
	 * built when there is no parent container.
	 */
	public void setChildElement(ElementBuilder element, String id, int index) {

		int itemSize = element.getItemSize();
		for (int i = 0; i < itemSize; ++i) {
			ElementBuilder item = (ElementBuilder) element.getItem(i);
			MOMLUIContainer pContainer = getParentContainer();
			if (pContainer != null)
				pContainer.makeUIFromElements(this, item, id, index);
		}
	}

	public void setTargetId(String target) {
		if (target == null) {
			return;
		}

	}

	/**
	 * Width and height sit at indexes 2 and 3 in a four-value layout and at 0 and 1 in a two-value
	 * one. The view is measured unconstrained whenever either value contains "auto", so its
	 * measured size is available.
	 */
	public final void initAutoWidthHeight(View view) {

		if (view == null) {
			return;
		}

		int widthIndex = 2;
		int heightIndex = 3;

		if (layoutValues.length == 2) {
			widthIndex = 0;
			heightIndex = 1;
		}

		if (layoutValues[widthIndex].contains("auto") || layoutValues[heightIndex].contains("auto")) {
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		}
	}

	/**
	 * Returns false without touching the view when either argument is null. addTextAlignDefault
	 * lets subclasses add default tokens before parsing.
	 */
	public final boolean setViewAlign(String s, TextView view) {

		if (s == null || view == null)
			return false;

		s = addTextAlignDefault(s);
		int gravity = parseTextAlign(s);
		view.setGravity(gravity);

		return true;
	}

	protected String addTextAlignDefault(String s) {
		return s;
	}

	/**
	 * Tokens separated by "|" are ORed together and unknown tokens are ignored, so an empty string
	 * yields 0. For example, "left|vCenter" gives Gravity.LEFT | Gravity.CENTER_VERTICAL.
	 */
	private final int parseTextAlign(String s) {

		String token;
		StringTokenizer st = new StringTokenizer(s, "|");

		int gravity = 0;

		while (st.hasMoreTokens()) {

			token = st.nextToken();

			if (token.equals("left")) {
				gravity |= Gravity.LEFT;
			} else if (token.equals("right")) {
				gravity |= Gravity.RIGHT;
			} else if (token.equals("top")) {
				gravity |= Gravity.TOP;
			} else if (token.equals("bottom")) {
				gravity |= Gravity.BOTTOM;
			} else if (token.equals("center")) {
				gravity |= Gravity.CENTER;
			} else if (token.equals("vCenter")) {
				gravity |= Gravity.CENTER_VERTICAL;
			} else if (token.equals("hCenter")) {
				gravity |= Gravity.CENTER_HORIZONTAL;
			}
		}

		return gravity;
	}

	/**
	 * Lookup order is userAttrs, scriptAttrs, the cache, layoutAttrs, the document theme item
	 * selected by the layout's themeId and the element name, and then getDefaultAttrValue. Results
	 * and misses are cached, but the two maps checked ahead of the cache still take effect. Any
	 * exception is printed and the value found so far is returned.
	 */
	public String getAttrValue(String name) {
		String value = null;

		try {
			value = (String) userAttrs.get(name);
			if (value != null) {
				return value;
			}

			value = (String) scriptAttrs.get(name);
			if (value != null) {
				return value;
			}

			if (DebugFlags.cacheEnabled) {
				value = (String) cachedAttrs.get(name);
				if (value != null) {
					if (!value.equals("_n_ull"))
						return value;
					else
						return null;
				}
			}

			value = (String) layoutAttrs.get(name);

			if (value == null) {
				String themeSetId;

				MOMLUIContainer documentContainer = findDocumentContainer(superView);
				String uiName = uiElement.getName();
				themeSetId = (String) layoutAttrs.get("themeId");
				HashMap<Object, String> attrs = null;
				if (documentContainer != null) {
					attrs = documentContainer.getThemeItem(themeSetId, uiName);
				}
				if (attrs != null) {
					value = attrs.get(name);
				}
				if (value == null) {
					value = getDefaultAttrValue(name);
				}
			}

			if (DebugFlags.cacheEnabled) {
				if (value != null) {
					cachedAttrs.put(name, value);
				} else {
					// "_n_ull" marks a cached miss
					cachedAttrs.put(name, "_n_ull");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * A write is stored when the SCRIPT bit is set or the LAYOUT bit is clear. For example, type 2
	 * drops the write, while types 3, 0 and 4 store it.
	 */
	public void setAttrValue(String name, String value) {

		int functionCallType = getFunctionCallType();
		if ((functionCallType & FUNCTION_CALLTYPE_SCRIPT) != 0) {
			userAttrs.put(name, value);
		} else if ((functionCallType & FUNCTION_CALLTYPE_LAYOUT) == 0) {
			userAttrs.put(name, value);
		}
	}

	/**
	 * Evaluates the attribute's expression on every call; the result is not stored.
	 */
	public String getAttrScriptResult(String attr) {
		String script;
		if ((script = getAttrValue(attr)) == null) {
			return null;
		}

		CallContext callContext = new CallContext(this);
		return ScriptEvaluator.resolveExpression(getMomlContext(), callContext, script);
	}

	/**
	 * Returns a stored user or script value first. Otherwise it evaluates the resolved attribute
	 * once and keeps the result in scriptAttrs. If a user value was written while the expression
	 * ran, that value wins over the result.
	 */
	public String parseLayoutAttrScript(String name) {
		String value = (String) userAttrs.get(name);
		if (value != null) {
			return value;
		}

		String scriptValue = (String) scriptAttrs.get(name);
		if (scriptValue != null) {
			return scriptValue;
		}

		value = getAttrValue(name);
		if (value != null) {
			CallContext callContext = new CallContext(this);
			String result = ScriptEvaluator.resolveExpression(getMomlContext(), callContext, value);

			scriptAttrs.put(name, result);
			value = result;
			result = (String) userAttrs.get(name);
			if (result != null) {
				value = result;
			}
		}

		return value;
	}

	/**
	 * Runs only when the layout lacks the new name. It copies the old attribute's value into the
	 * cache, where getAttrValue finds it unless userAttrs or scriptAttrs hold that name.
	 */
	public void copyDeprecatedAttr(String oldName, String newName) {
		if ((String) layoutAttrs.get(newName) != null) {
			return;
		}

		String value = getAttrValue(oldName);
		if (MOMLMisc.isNotEmpty(value)) {
			cachedAttrs.put(newName, value);
		}
	}

	/**
	 * Layout values and the cache stay, so later lookups fall back to markup and themes and
	 * scripts are evaluated again.
	 */
	public void clearUserAndLayoutCacheAttrs() {
		userAttrs.clear();
		scriptAttrs.clear();
	}

	/**
	 * Only attributes whose layout value contains a script are cleared, so the next
	 * parseLayoutAttrScript call evaluates them again.
	 */
	public void clearUserAndLayoutCacheAttrsByLayoutAttr() {
		Set layoutAttrSet = layoutAttrs.entrySet();
		Iterator it = layoutAttrSet.iterator();
		while (it.hasNext()) {
			String key;
			Map.Entry entry = (Map.Entry) it.next();
			String value = (String) entry.getValue();
			if (ScriptEvaluator.containsScript(value)) {
				key = (String) entry.getKey();
				userAttrs.remove(key);
				scriptAttrs.remove(key);
			}
		}
	}

	/**
	 * Installs a new layout map and a fresh cache. The evaluated results are reused for any
	 * earlier layout map with equal content.
	 */
	public void setLayoutAttrs(HashMap attrs) {

		this.layoutAttrs = attrs;

		if (DebugFlags.cacheEnabled) {
			this.cachedAttrs = new HashMap();
		}

		HashMap map = (HashMap) layoutAttrMaps.get(layoutAttrs);
		if (map == null) {
			map = new HashMap();
			layoutAttrMaps.put(layoutAttrs, map);
		}
		scriptAttrs = map;

	}

	/**
	 * Returns "" for an empty key. When the element sits at a known position in a parent data
	 * source, that position is saved for the xpath manager before the script runs. Evaluator state
	 * is cleared afterwards.
	 */
	public String runCommand(String key, String targetOverride) {
		String value = "";
		if (!MOMLMisc.isNotEmpty(key))
			return value;

		XpathManager xpathManager = new XpathManager();
		if (parentDataSourceId != null && parentDataSourcePos != -1) {
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), parentDataSourceId, parentDataSourcePos);
		}

		CallContext context = new CallContext(this);

		ScriptEvaluator loader = new ScriptEvaluator(getMomlContext(), context, targetOverride);
		value = loader.evaluateText(uiElement.getRelativePath(), key);
		ScriptEvaluator.clearScriptState();
		return value;
	}

	/**
	 * The command runs inside a new local symbol table, which is restored afterwards so the
	 * script's locals do not outlive it.
	 */
	public String runAction(String key) {
		if (!MOMLMisc.isNotEmpty(key)) {
			return null;
		}

		int symbolTableId = MOMLScriptManager.createLocalSymbolTable();
		String value = runCommand(key, getAttrValue("target"));
		MOMLScriptManager.restoreLocalSymbolTable(symbolTableId, true);
		return value;
	}

	/**
	 * Only a bare "function.name" key, without a comma or parenthesis, is turned into a call. For
	 * example, "function.onTap" with {"a","b"} becomes "function.onTap('a', 'b')" with escaped
	 * values; other keys run without the parameters.
	 */
	public String runAction(String key, String... parms) {
		if (parms == null || parms.length == 0) {
			return runAction(key);
		}

		if (!MOMLMisc.isNotEmpty(key)) {
			return null;
		}

		if (key.startsWith("function.") && key.indexOf(',') < 0 && key.indexOf('(') < 0) {
			// append the parameters as quoted call arguments
			StringBuffer sb = new StringBuffer(key);
			sb.append("(");
			for (int i = 0; i < parms.length; i++) {
				if (i != 0)
					sb.append(", ");
				sb.append("'");
				sb.append(MOMLMisc.escapeString(parms[i]));
				sb.append("'");
			}
			sb.append(")");

			key = sb.toString();
		}

		return runAction(key);
	}

	/**
	 * The runnable is posted to the main UI handler, so it runs later on that thread rather than
	 * inside this call.
	 */
	public void onEvent(String key) {
		Runnable runnable = new EventRunnableFactory(this).createRunnable(key);

		getMomlContext().mainUIHandler.post(runnable);
	}

	/**
	 * Templates are expanded first. A color value is returned as it is, and anything else is
	 * resolved against the document path from resolveRelativePath.
	 */
	public String getResPath(String srcAttr) {

		String funcStr;
		String docPath = resolveRelativePath(srcAttr);

		ScriptEvaluator loader = new ScriptEvaluator(getMomlContext(), new CallContext(this), uiElement.getAttrValue("target"));
		funcStr = loader.expandTemplate(srcAttr);
		ScriptEvaluator.clearScriptState();

		String absPath = null;

		if (!MOMLColor.isColor(funcStr)) {
			absPath = MOMLMisc.resolveUrl(docPath, funcStr);
		} else {
			absPath = funcStr;
		}

		return absPath;
	}

	private String resolveRelativePath(String srcAttr) {
		String docPath = uiElement.getRelativePath();

		int index;
		if (srcAttr.contains("xpath")) {
			MOMLUIContainer container = getParentContainer();
			ElementBuilder element = container.uiElement;
			String value = element.getAttrValue("dataSource");

			if (value != null) {
				if ((index = value.indexOf("http://")) >= 0) {
					docPath = MOMLMisc.getDirectoryPath(value.substring(index));
				}
			}
		}

		return docPath;
	}

	@Override
	protected void onInitialUpdate() {

		super.onInitialUpdate();
	}

	// release drawables and image paths
	private void resetImages() {
		// Only references are dropped here; destroyView clears imgCache separately.
		defaultDw = null;
		pressedDw = null;
		checkedDw = null;
		pressedCheckedDw = null;

		loadingImgPath = null;
		defaultImgPath = null;
		pressedImgPath = null;
		checkedImgPath = null;
		pressedCheckedImgPath = null;
	}

	/**
	 * Overlay placed above the element while the default image loads; both views are created
	 * lazily and removed together.
	 */
	private LinearLayout loadingLayout = null;
	private ProgressBar loadingProgress = null;
	private boolean loading;

	/**
	 * Last own, parent and grandparent visibility seen by preVisibility. The value -1 means
	 * nothing has been recorded yet, so the first all-VISIBLE triple counts as becoming visible.
	 */
	private int visibilityState = -1;
	private int visibilityOverlay = -1;
	private int visibilityParent = -1;

	/**
	 * Shown only when loadingEffect contains "progressBar". The bar is sized to half the smaller
	 * layout dimension, so 200x100 gives 50x50, and it is created only once.
	 */
	private void showLoadingProgress() {

		String param = getAttrValue("loadingEffect");
		if (param == null || param.contains("progressBar") == false)
			return;

		ensureLoadingLayout();

		if (loadingProgress == null) {
			loadingProgress = new ProgressBar(getWindowContext());
			ViewGroup.LayoutParams params = getLayoutParams();
			int size = params.width > params.height ? params.height : params.width;
			size = size / 2;
			FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(size, size);
			loadingProgress.setLayoutParams(childParams);
			loadingProgress.setBackgroundColor(Color.TRANSPARENT);
			loadingLayout.addView(loadingProgress);
		}
	}

	private void showLoadingImg() {

		String loading = getAttrValue("loadingImg");
		if (loading == null || loading.length() == 0)
			return;

		ensureLoadingLayout();
		loadImage("loadingImg");
	}

	/**
	 * The loading flag lets postUpdateImage decide on the fade-in once the image arrives.
	 */
	private void startLoading() {
		loading = true;

		showLoadingImg();
		showLoadingProgress();
	}

	private void stopLoading() {
		loading = false;
		removeLoadingLayout();
	}

	/**
	 * Added as the last child so it draws above the image view and the other content.
	 */
	private void ensureLoadingLayout() {

		if (loadingLayout == null) {
			loadingLayout = new LinearLayout(getWindowContext());
			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
			loadingLayout.setLayoutParams(params);
			loadingLayout.setGravity(Gravity.CENTER);
			loadingLayout.setBackgroundColor(Color.TRANSPARENT);

			getBaseGroupView().addView(loadingLayout, getBaseGroupView().getChildCount());

			new StringBuilder("+id : ").append(id);
		}
	}

	/**
	 * Acts only when an overlay exists and the default drawable has arrived; it then drops the
	 * overlay and the cached loading image.
	 */
	private void finishLoading() {
		if (loadingLayout != null) {
			if (defaultDw != null) {
				stopLoading();
				if (MOMLMisc.isNotEmpty(loadingImgPath))
					imgCache.removeImage("loadingImg");
			}
		}
	}

	private void removeLoadingProgress() {

		if (loadingProgress != null) {
			loadingLayout.removeView(loadingProgress);
			loadingProgress = null;
		}
	}

	private void removeLoadingLayout() {

		if (loadingLayout != null) {
			getBaseGroupView().removeView(loadingLayout);

			removeLoadingProgress();
			loadingLayout = null;
		}
	}

	public String getDefaultImg() {
		return getAttrValue("defaultImg");
	}

	/**
	 * In reuse mode the image cached for the previous source is removed before the new source is
	 * stored. Loading waits for positive layout sizes, and onLayout retries otherwise.
	 */
	public void setDefaultImg(String src) {
		if (src == null) {
			return;
		}

		int currentCallType = getFunctionCallType();
		if ((currentCallType & FUNCTION_CALLTYPE_LAYOUT_REUSE) != 0) {
			String newImgSrc = getAttrValue("defaultImg");
			if (MOMLMisc.isNotEmpty(newImgSrc)) {
				imgCache.removeImage("defaultImg");
			}
		}
		setAttrValue("defaultImg", src);

		ViewGroup.LayoutParams param = getLayoutParams();

		if (param.width > 0 && param.height > 0) {
			requestImageLoading();
		}
	}

	public String getPressedImg() {
		return getAttrValue("pressedImg");
	}

	public void setPressedImg(String src) {
		if (src == null) {
			return;
		}

		setAttrValue("pressedImg", src);

		ViewGroup.LayoutParams param = getLayoutParams();

		if (param.width > 0 && param.height > 0) {
			requestImageLoading();
		}
	}

	public String getCheckedImg() {
		return getAttrValue("checkedImg");
	}

	public void setCheckedImg(String src) {
		if (src == null) {
			return;
		}

		setAttrValue("checkedImg", src);

		ViewGroup.LayoutParams param = getLayoutParams();

		if (param.width > 0 && param.height > 0) {
			requestImageLoading();
		}
	}

	public String getPressedCheckedImg() {
		return getAttrValue("pressedCheckedImg");
	}

	public void setPressedCheckedImg(String src) {
		if (src == null) {
			return;
		}

		setAttrValue("pressedCheckedImg", src);

		ViewGroup.LayoutParams param = getLayoutParams();

		if (param.width > 0 && param.height > 0) {
			requestImageLoading();
		}
	}

	/**
	 * The loading image becomes the overlay's background; the other types are kept as state
	 * drawables.
	 */
	public final void preUpdateImage(String type, Drawable src) {

		if (type.equals("loadingImg")) {
			if (loadingLayout != null) {
				loadingLayout.setBackgroundDrawable(src);
			}
		} else if (type.equals("defaultImg")) {
			defaultDw = src;
		} else if (type.equals("pressedImg")) {
			pressedDw = src;
		} else if (type.equals("checkedImg")) {
			checkedDw = src;
		} else if (type.equals("pressedCheckedImg")) {
			pressedCheckedDw = src;
		}
	}

	/**
	 * A fade-in runs only when the new default URL is not a color, differs from the last path,
	 * arrives while loading, and loadingEffect contains "fadeIn" while the element is visible. The
	 * path is recorded after finishLoading.
	 */
	public final void postUpdateImage(String type, String url) {

		if (type.equals("defaultImg")) {
			if (!MOMLColor.isColor(url) && !url.equals(defaultImgPath) && loading) {
				String loadingEffect = getAttrValue("loadingEffect");
				if (loadingEffect != null && loadingEffect.contains("fadeIn") && getVisibility() == View.VISIBLE)
					displayWithFaidInEffect(this);
			}
			finishLoading();
			defaultImgPath = url;
		} else if (type.equals("pressedImg")) {
			pressedImgPath = url;
		} else if (type.equals("checkedImg")) {
			checkedImgPath = url;
		} else if (type.equals("pressedCheckedImg")) {
			pressedCheckedImgPath = url;
		} else if (type.equals("loadingImg")) {
			loadingImgPath = url;
		}
	}

	/**
	 * Fades the image view from fully transparent to opaque over 700 ms.
	 */
	public static void displayWithFaidInEffect(MOMLUIElement control) {

		if (control == null) {
			return;
		}

		// create animation set for fade in
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(700);
		animationSet.addAnimation(fadeIn);
		control.getImgView().setAnimation(animationSet);
	}

	public void destroyView() {

		resetImages();

		imgCache.clearImages();
	}

	/**
	 * The background always shows defaultDw whatever the type, so pressed and checked drawables
	 * are stored but not displayed here.
	 */
	public void updateImage(String type, Drawable src, String url) {
		preUpdateImage(type, src);
		getImgView().setBackgroundDrawable(defaultDw);
		postUpdateImage(type, url);
	}

	/**
	 * Returns early while runtime checks are enabled or an effect holds this control. A null value
	 * keeps the current state, and "visible", "1" or "true" mean VISIBLE with anything else
	 * INVISIBLE. Before the initial update the change applies at once, without an effect.
	 */
	@Override
	public void setMomlVisibility(String newVisibility) {
		if (RuntimeChecks.isEnabled()) {
			return;
		}

		if (ViewEffectEngine.isRegistered(this)) {
			return;
		}

		if (newVisibility == null) {
			newVisibility = "invisible";

			int dwVisibility = this.getVisibility();
			if (dwVisibility == View.VISIBLE) {
				newVisibility = "visible";
			}
		}

		int index = View.INVISIBLE;
		if ("visible".equals(newVisibility) || newVisibility.equals("1") || newVisibility.equals("true")) {
			index = View.VISIBLE;
			newVisibility = "visible";
		}

		if (getVisibility() == index)
			return;

		if (!isInitialUpdated) {
			setPreVisibility(this, index, index, index);
			setAttrValue("visible", newVisibility);
			super.setMomlVisibility(newVisibility);

			return;
		}

		applyVisibility(index, newVisibility);
	}

	/**
	 * When showing, events fire and images load before the effect starts. Registering with the
	 * effect engine makes further visibility calls return early until the completion task ends.
	 */
	private void applyVisibility(int visibility, String visibilityAttr) {

		if (visibility == View.VISIBLE) {
			setPreVisibility(this, View.VISIBLE, View.VISIBLE, View.VISIBLE);
			setAttrValue("visible", visibilityAttr);
		}

		ViewEffectEngine.registerView(this);

		EffectController completeEffect = new VisibilityTask(this).setArgs(visibility, visibilityAttr, visibility == View.VISIBLE ? true : false);

		if ("visible".equals(visibilityAttr)) {
			checkAndApplyViewEffect("showEffect", completeEffect);
		} else {
			checkAndApplyViewEffect("hideEffect", completeEffect);
		}
	}

	/**
	 * Applies the visibility once its show or hide effect has ended. The effect engine still holds
	 * the control, so this goes to the frame's setter, past this class's check.
	 */
	public void postVisibilityEvent(String visibility) {
		// Goes straight to the frame's setter.
		super.setMomlVisibility(visibility);
	}

	/**
	 * Without an effect attribute the callback runs at once, synchronously. Otherwise the command
	 * is parsed into a name, a duration and a direction index, and the effect engine runs the
	 * callback when it finishes.
	 */
	public void checkAndApplyViewEffect(String constraint, EffectController callback) {
		String effectCommand = getAttrValue(constraint);
		if (effectCommand == null || effectCommand.length() == 0) {
			if (callback != null) {
				callback.onAnimationEnd();
			}
			return;
		}
		// true for the show effect, false for the hide effect
		boolean type = false;
		if (constraint.equals("showEffect"))
			type = true;

		String animEffectName = EffectParser.parseEffectName(effectCommand);
		int animDuration = EffectParser.parseDuration(effectCommand);
		int animDirectionIndex = EffectParser.parseDirectionIndex(effectCommand);

		ViewEffectEngine.startEffect(getWindowContext(), getMomlContext().getMomlView(), superView, this, type, animEffectName, animDuration, animDirectionIndex, callback);
	}

	/**
	 * Requires positive layout sizes and a non-empty source that the resource manager can resolve
	 * to an absolute path. The loading overlay starts only for a new default path outside
	 * reloading reuse.
	 */
	private void loadImage(String type) {

		int width = getLayoutParams().width;
		int height = getLayoutParams().height;

		if (width > 0 && height > 0) {
			String imgSrc = getAttrValue(type);
			if (!MOMLMisc.isNotEmpty(imgSrc))
				return;

			imgSrc = getResPath(imgSrc);

			String absPath = getMomlContext().getResFileManager().calculateResPath(imgSrc);
			if (absPath == null) {
				return;
			}

			if (type.equals("defaultImg")) {
				if (!absPath.equals(defaultImgPath) && (getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE_RELOADING) == 0) {
					startLoading();
				}
			}

			imgCache.loadImage(getMomlContext(), absPath, type, width, height, "SHOW");
		}
	}

	/**
	 * Each state is requested in turn, and each one is skipped inside loadImage when its attribute
	 * is empty.
	 */
	protected void requestImageLoading() {

		loadImage("defaultImg");
		loadImage("pressedImg");
		loadImage("checkedImg");
		loadImage("pressedCheckedImg");
	}

	/**
	 * Only states that have a recorded path are released with "HIDE".
	 */
	private void hideAllImages() {
		if (defaultImgPath != null) {
			imgCache.applyImage(defaultImgPath, "defaultImg", "HIDE");
		}
		if (pressedImgPath != null) {
			imgCache.applyImage(pressedImgPath, "pressedImg", "HIDE");
		}
		if (checkedImgPath != null) {
			imgCache.applyImage(checkedImgPath, "checkedImg", "HIDE");
		}
		if (pressedCheckedImgPath != null) {
			imgCache.applyImage(pressedCheckedImgPath, "pressedCheckedImg", "HIDE");
		}
	}

	/**
	 * Images and the data source are released, and onDestroy fires before the superclass removal,
	 * so the script still runs while the element is attached.
	 */
	@Override
	public void remove() {
		destroyView();
		removeDataSourceIfAny();

		fireEvent("onDestroy");

		super.remove();
	}

	private void removeDataSourceIfAny() {
		if (dataSourceId != null) {
			DataSourceManager.removeDataSource(getMomlContext().getId(), dataSourceId);
		}
	}

	/**
	 * Only elements that are visible and carry a non-empty showEffect are added.
	 */
	private static void addPopupEffectTarget(MOMLUIElement target) {

		if (target.getVisibility() != View.VISIBLE) {
			return;
		}

		Object popupProperty = target.getAttrValue("showEffect");

		if (popupProperty != null && ((String) popupProperty).length() != 0) {
			if (popupEffectTargets != null) {
				popupEffectTargets.add(target);
			}
		}
	}

	/**
	 * Does nothing until the initial update has happened.
	 */
	public void setPreVisibility(MOMLUIElement view, int visibility, int pVisibility, int ppVisibility) {

		if (!isInitialUpdated) { // Rendering Event is not fired yet.
			return;
		}

		preVisibility(view, visibility, pVisibility, ppVisibility);
	}

	/**
	 * An element becomes visible when all three values turn VISIBLE after not all being so, and
	 * becomes invisible in the reverse case. For example, the first call with (VISIBLE, VISIBLE,
	 * VISIBLE) after the -1 start fires onShow and loads images. Below the view where the change
	 * started, an INVISIBLE parent or grandparent value marks the whole subtree hidden.
	 */
	protected void preVisibility(MOMLUIElement view, int visibility, int pVisibility, int ppVisibility) {

		if (!isInitialUpdated) { // Rendering Event is not fired yet.
			return;
		}

		/*
		 * Check if visible => invisible or invisible => visible
		 */
		boolean gotoVisible = false;

		if (visibility == View.VISIBLE && pVisibility == View.VISIBLE && ppVisibility == View.VISIBLE)
			if (visibilityState != View.VISIBLE || visibilityOverlay != View.VISIBLE || visibilityParent != View.VISIBLE) {
				gotoVisible = true;
			}

		boolean gotoInvisible = false;

		if (visibilityState == View.VISIBLE && visibilityOverlay == View.VISIBLE && visibilityParent == View.VISIBLE)
			if (visibility != View.VISIBLE || pVisibility != View.VISIBLE || ppVisibility != View.VISIBLE) {
				gotoInvisible = true;
			}

		visibilityState = visibility;
		visibilityOverlay = pVisibility;
		visibilityParent = ppVisibility;

		if (gotoVisible) {
			fireEvent("onShow");
			requestImageLoading();

			// Registration as a popup effect target happens only the first time the element is
			// shown.
			if (showPending) {
				showPending = false;

				addPopupEffectTarget(this);
			}
		}

		if (gotoInvisible) {
			fireEvent("onHide");
			hideAllImages();
		}

		if (view != this && (pVisibility == View.INVISIBLE || ppVisibility == View.INVISIBLE))
			pVisibility = View.INVISIBLE;

		int sz = childViews.size();
		for (int i = 0; i < sz; i++) {
			notifyChildPreVisibility(i, view, visibility, pVisibility);
		}
	}

	/**
	 * Each child receives its own current visibility as the third value; children that are not
	 * MOMLUIElement are skipped.
	 */
	protected void notifyChildPreVisibility(int index, MOMLUIElement view, int visibility, int pVisibility) {
		MOMLUIFrameLayout tv = childViews.get(index);
		if (tv instanceof MOMLUIElement) {
			((MOMLUIElement) tv).preVisibility(view, visibility, pVisibility, tv.getVisibility());
		}
	}

	/**
	 * Subclasses may return another group to host the image view and the loading overlay.
	 */
	public ViewGroup getBaseGroupView() {
		return this;
	}

	public View getImgView() {
		if (imgView == null) {
			imgView = new ImageView(getWindowContext());
			imgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((ImageView) imgView).setBackgroundColor(Color.TRANSPARENT);

			getBaseGroupView().addView(imgView, 0);
		}
		return imgView;
	}


	/**
	 * Bit 1 means width is auto and bit 2 means height is auto. Relative "0,0,auto,50" gives 1 and
	 * two-value "auto,auto" gives 3; with no layout values the result is -1.
	 */
	public int getAutoSizeMode() {
		int sizeIndex1 = 0, sizeIndex2 = 1;
		int mode = 0;
		if (layoutValues == null)
			return -1;
		if (layoutValues.length == 4 && getRealLayoutType().equals(LayoutStrategy.typeNames[LayoutType.RELATIVE.ordinal()])) {
			sizeIndex1 += 2;
			sizeIndex2 += 2;
		}

		if (layoutValues[sizeIndex1].equals("auto")) {
			mode = 1;
		}

		if (layoutValues[sizeIndex2].equals("auto")) {
			mode |= 2;
		}

		return mode;
	}

	/**
	 * The superclass result is discarded and the control view is measured instead.
	 */
	@Override
	public float getMOMLAutoSize(int autoMode) {

		super.getMOMLAutoSize(autoMode);

		return getMOMLAutoSize(getCtrlView(), autoMode);
	}

	/**
	 * Mode 2 measures with an unconstrained width and the known height, exact when non-zero, and
	 * returns the width divided by the parent's width ratio; a width of 300 at ratio 1.5 gives
	 * 200. Mode 3 swaps the roles of width and height. Any other mode, or a null view, returns -1.
	 */
	public float getMOMLAutoSize(View view, int autoMode) {
		float autosize = -1.0f;
		if(view == null) {
			return autosize;
		}
		
		if (autoMode == 2) {
			int[] fakeMomlLayoutValues = getMomlUpdateLayoutValues();
			int heightSpec = fakeMomlLayoutValues[3] == 0 ? 0 : MeasureSpec.makeMeasureSpec(fakeMomlLayoutValues[3], MeasureSpec.EXACTLY);

			view.measure(MeasureSpec.UNSPECIFIED, heightSpec);

			autosize = view.getMeasuredWidth() * (1.0f / getParentWidthRatio());
		} else if (autoMode == 3) {
			int[] fakeMomlLayoutValues = getMomlUpdateLayoutValues();
			int widthSpec = fakeMomlLayoutValues[2] == 0 ? 0 : MeasureSpec.makeMeasureSpec(fakeMomlLayoutValues[2], MeasureSpec.EXACTLY);

			view.measure(widthSpec, MeasureSpec.UNSPECIFIED);

			autosize = view.getMeasuredHeight() * (1.0f / getParentHeightRatio());
		}

		return autosize;
	}

	@Override
	public String fireEvent(String eventName, String... params) {
		// Uses the script stored in the event's own attribute.
		return fireEventWithScript(eventName, getAttrValue(eventName), params);
	}

	/**
	 * Fires the event with the given script in place of the attribute's. A UI object handler takes
	 * it first (non-null result); otherwise the script runs with the parameters, holding the event
	 * lock meanwhile.
	 */
	public String fireEventWithScript(String eventName, String script, String... params) {
		// super.fireEvent decides first whether a handler takes the event; only a null result runs
		// the script.
		String result;

		if ((result = super.fireEvent(eventName, params)) == null) {
			eventLock.lock();
			try {
				result = runAction(script, params);
			} finally {
				eventLock.unlock();
			}
		}

		return result;
	}

	public boolean usePopupEffect() {
		return false;
	}

	/**
	 * A null function is ignored. Elements marked isWebViewOverlay="true" register with the web
	 * view bridge under their id; all others use eventObject.
	 */
	public void addEventListener(CallContext callContext, String event, String function) {
		if (function == null)
			return;

		String isWebViewOverlay;

		if ((isWebViewOverlay = this.getAttrValue("isWebViewOverlay")) != null && isWebViewOverlay.equals("true")) {
			getMomlContext().addEventListenerToWebKit(this.id, event, function);
		} else {
			eventObject.addEventListener(callContext, event, function);
		}

	}

	public void removeEventListener(CallContext callContext, String event, String function) {
		eventObject.removeEventListener(callContext, event, function);
	}

	public void dispatchEvent(String eventType, ArrayList paraList) {
		eventObject.dispatchEvent(eventType, paraList);
	}

	public int getFunctionCallType() {
		return functionCallType;
	}

	public void setFunctionCallType(int functionCallType) {
		this.functionCallType = functionCallType;
	}

	/**
	 * Climbs parents while they belong to the same document and returns the topmost of them, but
	 * only if it is a container. For example, an element in an included document stops at that
	 * document's root.
	 */
	public static MOMLUIContainer findDocumentContainer(MOMLUIFrameLayout superView) {
		if (superView == null)
			return null;

		int documentId = superView.uiElement.getDocumentId();

		MOMLUIFrameLayout resultSuperView = null;
		while (superView != null && documentId == superView.uiElement.getDocumentId()) {
			resultSuperView = superView;
			superView = superView.superView;
		}

		if (resultSuperView != null && resultSuperView instanceof MOMLUIContainer)
			return (MOMLUIContainer) resultSuperView;
		else
			return null;
	}

	/**
	 * Applies to this element and every descendant view, not only to this element.
	 */
	public void setMomlEnabled(boolean enabled) {
		setEnabledRecursive(this, enabled);
	}

	private void setEnabledRecursive(Object view, boolean enabled) {
		if (view instanceof ViewGroup) {
			ViewGroup viewgroup = (ViewGroup)view;
			viewgroup.setEnabled(enabled);
			for (int i = 0; i < viewgroup.getChildCount(); i ++) {
				setEnabledRecursive(viewgroup.getChildAt(i), enabled);
			}
		} else if(view instanceof View) {
			View v = (View)view;
			v.setEnabled(enabled);
		}
	}

	public boolean getMomlEnabled() {
		return isEnabled();
	}
	
	/**
	 * File path of the document that defined this element.
	 */
	public String getDocumentUrl() {
		return uiElement.getFilePath();
	}
}
