/*
 * Drop-down selection element whose items come from a data source: each node yields a value
 * through valuePath and a display text through textPath, kept in two parallel lists. The "index"
 * attribute holds the selection state. The text, value and index setters all go through
 * selectItem, which writes the attributes, moves the Spinner and fires onChange when the index
 * changes. Picks made on the widget arrive through onItemSelected and follow the same route.
 * setMOMLAttribute sets the data source before index, text and value, so those lookups have items
 * to search.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.SpinnerTextAdapter;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 콤보박스 또는 셀렉트 박스
 */
public class MOMLUISpinner extends MOMLUIElement implements
		OnItemSelectedListener {
	/**
	 * Built lazily on the first call and shared by all spinners, because the field is static.
	 */
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		if(null == objApiInfo) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SPINNER", 
					"1.1.2", "1.0.6", "", MOMLUISpinner.class.getSuperclass());
			objApiInfo.registerProperty("text", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("index", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("value", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("style", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("title", null, "1.1.2", "1.0.6", "");
		}
		return objApiInfo;
	}

	public MOMLUISpinner(MOMLContext momlContext, MOMLUIFrameLayout parent,
			ElementBuilder builder) {
		super(momlContext, parent, builder);
	}

	/**
	 * values and texts are parallel: position i in each describes item i. setDataSource refills
	 * both at the same time.
	 */
	private ArrayList values = new ArrayList();

	private ArrayList texts = new ArrayList();
	private ArrayAdapter adapter = null;
	/**
	 * textColor and fontSize hold parsed forms of the attributes; the static getters at the end of
	 * the class expose them.
	 */
	private int textColor;
	private float fontSize;

	@Override
	public Spinner getCtrlView() {
		// The Spinner is created and added to this layout only on the first call, so every later
		// call returns the same widget.
		if(null == ctrlView) {
			ctrlView = new Spinner(getWindowContext());
			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			addView(ctrlView);
		}
		return (Spinner)ctrlView;
	}

	@Override
	public View getImgView() {
		return getCtrlView();
	}

	@Override
	final protected String getDefaultAttrValue(String attr) {
		if (attr.equals("title"))
			return "";
		if (attr.equals("index"))
			return "-1";
		if (attr.equals("textColor"))
			return "#000000";
		if (attr.equals("fontSize"))
			return "14";

		return null;
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// 하위 호환성을 위해 selected, prompt, dataValue, fontColor 를 사용했다면 index, title, valuePath, textColor 로 대체한다.
		copyDeprecatedAttr("selected", "index");
		copyDeprecatedAttr("prompt", "title");
		copyDeprecatedAttr("dataValue", "valuePath");
		copyDeprecatedAttr("fontColor", "textColor");
		
		// style is read later by setDataSource, through getAttrValue, to choose the drop-down row
		// layout.
		parseLayoutAttrScript("style");
		
		setTitle(parseLayoutAttrScript("title"));
		setFontSize(parseLayoutAttrScript("fontSize"));
		setTextColor(parseLayoutAttrScript("textColor"));
		
		// datasource 먼저 설정한다.
		setDataSource(new CallContext(this), getAttrValue("dataSource"));
		
		// The index is applied first, and non-empty text and value then override it when they
		// match an item. Value runs last, so it wins when both match.
		setIndex(MOMLMisc.parseLenientInt(parseLayoutAttrScript("index")));
		
		String text = parseLayoutAttrScript("text");
		if(MOMLMisc.isNotEmpty(text)) {
			setText(text);
		}
		String value = parseLayoutAttrScript("value");
		if(MOMLMisc.isNotEmpty(value)) {
			setValue(value);
		}
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
	}

	@Deprecated
	public void saveFuncName(CallContext context, String callback){
		getMomlContext().setError("deprecated", null, "\"SPINNER.saveFuncName(1)\" is deprecated, use \"onChanged(2)\".");
	}
	
	public void setText(String text)
	{
		setAttrValue("text", text);
		
		// With no items loaded, the text is only stored as an attribute.
		if(null == texts || 0 == texts.size()) {
			return;
		}
		
		// find text, then value
		for(int pos=0, found=texts.size();pos<found;pos++)
		{
			if(((String)texts.get(pos)).equals(text))
			{
				// The text attribute already holds the matched string, so only index and value are
				// updated.
				selectItem(pos, false, true);
				return;
			}
		}
		// Falls back to matching values. With texts ["Seoul"] and values ["SEL"], setText("SEL")
		// selects item 0.
		for(int pos=0, found=values.size();pos<found;pos++)
		{
			if(((String)values.get(pos)).equals(text))
			{
				selectItem(pos, false, true);
				return;
			}
		}
	}

	public String getText()
	{
		final int index = getIndex();
		// Returns null for -1 or for any index past the loaded items.
		if(index >= 0 && index < texts.size())
			return (String)texts.get(index);
		return null;
	}
	
	public void setValue(String value)
	{
		setAttrValue("value", value);
		// When nothing matches, the value attribute is stored but the index stays as it was.
		if(null == values || 0 == values.size()) {
			return;
		}

		// find value
		for(int pos=0, found=values.size();pos<found;pos++)
		{
			if(((String)values.get(pos)).equals(value))
			{
				selectItem(pos, true, false);
				return;
			}
		}
	}
	
	public String getValue()
	{
		final int index = getIndex();
		if(index >= 0 && index < values.size())
			return (String)values.get(index);
		return null;
	}
	
	private void selectItem(int newIndex, boolean updateText, boolean updateVal)
	{
		// The old index is read before it is overwritten, so onChange fires only on a real change.
		// When the widget echoes the selection back through onItemSelected, the index is already
		// stored and no second event fires.
		int oldIndex = getIndex();
		setAttrValue("index", String.valueOf(newIndex));
		getCtrlView().setSelection(newIndex);
		// An index outside the items, such as -1, updates only the index attribute and the widget.
		if(0 <= newIndex && newIndex < texts.size())
		{
			if(updateText)
				setAttrValue("text", (String)texts.get(newIndex));
			if(updateVal)
				setAttrValue("value", (String)values.get(newIndex));
		}
		
		if(oldIndex != newIndex)
			fireEvent("onChange");
	}

	public void setIndex(int index)
	{
		selectItem(index, true, true);
	}
	
	public int getIndex()
	{
		return MOMLMisc.parseLenientInt(getAttrValue("index"));
	}
	
	public void setTitle(String value) {
		setAttrValue("title", value);
		getCtrlView().setPrompt(value);
	}
	
	public void setFontSize(String value)
	{
		float fontSizeValue = MomlHelper.parseSizeValue(value, this);
		// parseSizeValue returns -1 for an unusable size; both the attribute and the field are
		// then left unchanged. The adapter refresh redraws the rows already shown.
		if (fontSizeValue != -1) {
			setAttrValue("fontSize", value);
			fontSize = fontSizeValue;
			if(null != adapter)
				adapter.notifyDataSetChanged();
		}
	}
	
	public void setTextColor(final String value) {
		// Strings that are not colors are ignored, so the previous color stays.
		if (MOMLColor.isColor(value)) {
			textColor = MOMLColor.parseColor(value);
			setAttrValue("textColor", value);
			if(null != adapter)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setDataSource(CallContext cx, String dataSource) {
		super.setDataSource(cx, dataSource);

		final XpathManager xpm = new XpathManager();
		
		// Both lists are emptied first, so without a dataSourceId the spinner has no items.
		texts.clear();
		values.clear();
		
		if(null == dataSourceId) {
			return;
		}
		
		final int nodeSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);

		String valuePath = getAttrValue("valuePath");
		String textPath = getAttrValue("textPath");
		
		for (int inx = 0; inx < nodeSize; inx++) {
			// Each node in turn becomes the current context, and valuePath and textPath are
			// evaluated against it.
			xpm.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, inx);

			String value = xpm.xpathEvaluate(getMomlContext().getId(), valuePath);
			String text = xpm.xpathEvaluate(getMomlContext().getId(), textPath);

			values.add(value);
			// An empty text falls back to the value, so a node with value "10" and no text shows
			// "10".
			texts.add(MOMLMisc.isNotEmpty(text) ? text : value);
		}
		
		adapter = new SpinnerTextAdapter(this, getWindowContext(), texts);
		
		// 스타일이 콤보박스인 경우 스피너 드롭다운 항목 레이아웃을 사용한다.
		final String styleType = getAttrValue("style");
		
		if(null != styleType && styleType.equals("comboBox")) {
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		else {
			// 그 외에는 한 줄 드롭다운 항목 레이아웃을 사용한다.
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		}

		getCtrlView().setAdapter(adapter);
		getCtrlView().setOnItemSelectedListener(this);

		// Restores the stored index on the rebuilt widget when it is below the new item count.
		int selected = MOMLMisc.parseLenientInt(getAttrValue("index"));
		if(selected < values.size())
			getCtrlView().setSelection(selected);
	}
	

	/**
	 * Routing the widget's pick through setIndex keeps the index, text and value attributes in
	 * step and fires onChange.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		setIndex(position);
	}

	public void onNothingSelected(AdapterView parent) {

	}

	/**
	 * Static accessors for the parsed text color and font size.
	 */
	public static int getTextColor(MOMLUISpinner spinner) {
		return spinner.textColor;
	}
	
	public static float getFontSize(MOMLUISpinner spinner) {
		return spinner.fontSize;
	}
	
}
