/*
 * Shows a chart element whose chart view is built lazily from its attributes and then filled from
 * its child element tree. The first getCtrlView or getChart call runs rebuildChart, which picks a
 * bar, pie or line view from "type", sets the legend layout from "legendAlign" and hides or shows
 * axes from "axis". setMOMLAttribute binds the data source and applies min and max.
 * setChildElement turns DATAGROUPLIST children into series and LEGENDLIST children into labels and
 * colors, and can pull values from data source nodes by XPath. onInitialUpdate starts the effects
 * named in "effect".
 */
package org.fenmevex.moml.framework.pub.ui.chart;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AnimatedBarChart;
import org.fenmevex.moml.core.framework.ChartView;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.LineChartView;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.PieChartView;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIChart extends MOMLUIElement {
    /**
     * Cached API description shared by every chart instance; null until getObjectApiInfo first
     * runs.
     */
    public static ObjectApiInfo objApiInfo = null;

    /**
     * Builds the description on the first call, registering the eight chart properties, and
     * returns that same instance on every later call.
     */
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo("CHART", "1.1.0.dev", "1.1.0", "", MOMLUIChart.class.getSuperclass());
            objApiInfo.registerProperty("type", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("effect", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("axis", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("legendAlign", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("min", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("max", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("dataSource", null, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerProperty("dataList", null, "1.1.0.dev", "1.1.0", "");
        }
        return objApiInfo;
    }

    public MOMLUIChart(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder element) {
        super(momlContext, parent, element);
    }

    /**
     * The view is created on demand, so any path that reaches getChart, including setMin, setMax
     * and setChildElement, builds and attaches it on first use.
     */
    @Override
    public View getCtrlView() {
        if (chartView == null) {
            rebuildChart();
        }
        return chartView;
    }

    /**
     * Discards any current chart view, then builds and attaches a new one configured from the
     * current type, legendAlign and axis attributes.
     */
    private void rebuildChart() {
        if (chartView != null) removeView(chartView);
        chartView = null;

        // A missing type becomes the empty string so the equals checks below do not fail on null;
        // empty or unrecognized types fall through to the plain animated bar chart in the final
        // else.
        String chartType = getAttrValue("type");
        if (chartType == null) chartType = "";
        String tempposition = getAttrValue("legendAlign");
        if (chartType.equals("bar3d")) {
            AnimatedBarChart b = new AnimatedBarChart(getContext());
            // The bar and pie variants pass 1 to setDataSource and the line variant passes 0.
            b.setDataSource(1);
            // With legendAlign "auto" the layout mode depends on the type: LAYOUT_GRAPH_ONLY for
            // "bar3d", LAYOUT_GRAPH_PLUS_LEGEND for every other type.
            if (tempposition.equals("auto")) b.setLayoutMode(ChartView.LAYOUT_GRAPH_ONLY);
            chartView = b;
        } else if (chartType.equals("bar3dGroup")) {
            AnimatedBarChart b = new AnimatedBarChart(getContext());
            b.setDataSource(1);
            if (tempposition.equals("auto")) b.setLayoutMode(ChartView.LAYOUT_GRAPH_PLUS_LEGEND);
            chartView = b;
        } else if (chartType.equals("pie3d")) {
            PieChartView p = new PieChartView(getContext());
            p.setDataSource(1);
            if (tempposition.equals("auto")) p.setLayoutMode(ChartView.LAYOUT_GRAPH_PLUS_LEGEND);
            chartView = p;
        } else if (chartType.equals("line")) {
            LineChartView l = new LineChartView(getContext());
            l.setDataSource(0);
            if (tempposition.equals("auto")) l.setLayoutMode(ChartView.LAYOUT_GRAPH_PLUS_LEGEND);
            chartView = l;
        } else {
            AnimatedBarChart b = new AnimatedBarChart(getContext());
            b.setDataSource(1);
            if (tempposition.equals("auto")) b.setLayoutMode(ChartView.LAYOUT_GRAPH_PLUS_LEGEND);
            chartView = b;
        }
        // Axes are hidden only when axis matches "false" through MOMLMisc.isSameString; the
        // default "true" or any other value leaves them shown.
        if (MOMLMisc.isSameString(getAttrValue("axis"), "false")) chartView.hideAxes();
        // These run after the type-specific "auto" choice and override it: "right" forces graph
        // plus legend, "none" forces graph only, and any other value such as "left" keeps the mode
        // the view was created with.
        if (tempposition.equals("right")) chartView.setLayoutMode(ChartView.LAYOUT_GRAPH_PLUS_LEGEND);
        else if (tempposition.equals("none")) chartView.setLayoutMode(ChartView.LAYOUT_GRAPH_ONLY);

        // The view is stretched to fill the base group view and made non-focusable.
        getBaseGroupView().addView(chartView);
        chartView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        chartView.setFocusable(false);
    }

    private ChartView chartView;

    /**
     * Goes through getCtrlView so the view exists before any chart method is called on it.
     */
    public ChartView getChart() {
        return (ChartView) getCtrlView();
    }

    /**
     * Defaults for the chart attributes; type, dataSource and every other key yield null. Because
     * legendAlign defaults to "auto", rebuildChart takes the type-specific layout branch unless
     * the attribute says otherwise.
     */
    @Override
    protected final String getDefaultAttrValue(String key) {
        String value = null;
        if (key.equals("effect")) value = "all";
        else if (key.equals("min")) value = "0";
        else if (key.equals("max")) value = "auto";
        else if (key.equals("legendAlign")) value = "auto";
        else if (key.equals("axis")) value = "true";
        
        return value;
    }
    
    /**
     * Base attributes are applied first, then the data source, then min and max; the default max
     * "auto" fails to parse in setMax and is stored as NaN.
     */
    @Override
    public void setMOMLAttribute() {
        super.setMOMLAttribute();
        setDataSource(new CallContext(this), getAttrValue("dataSource"));
        setMin(getAttrScriptResult("min"));
        setMax(getAttrScriptResult("max"));
    }

    @Override
    public void setDataSource(CallContext callContext, String datasourceld) {
        super.setDataSource(callContext, datasourceld);
        
        // After the initial update, changing the data source reloads every series and label from
        // uiElement so XPath-driven values follow the new source; before that nothing is redrawn
        // here.
        if (isInitialUpdated) {
            setChildElement(uiElement, null, 0);
        }
    }
    
    /**
     * NaN is reported as "auto"; any other value uses Float.toString, so the default min "0" reads
     * back as "0.0".
     */
    public String getMin() {
        Float value = getChart().getCustomMin();
        if (Float.isNaN(value)) return "auto";
        else return value.toString();
    }
    
    /**
     * Text that is not a float, such as "auto", is stored as NaN, which getMin then reports as
     * "auto".
     */
    public void setMin(String str) {
        Float value;
        try {
            value = Float.parseFloat(str); 
        } catch (NumberFormatException e) {
            value = Float.NaN;
        }
        getChart().setCustomMin(value);
    }
    
    public String getMax() {
        Float value = getChart().getCustomMax();
        if (Float.isNaN(value)) return "auto";
        else return value.toString();
    }
    
    public void setMax(String str) {
        Float value;
        try {
            value = Float.parseFloat(str); 
        } catch (NumberFormatException e) {
            value = Float.NaN;
        }
        getChart().setCustomMax(value);
    }
    
    // Sets the item at the index, padding the list with the default value when it is too short.
    @SuppressWarnings("unchecked")
    private static void setListItem(ArrayList list, int i, Object item, Object def) {
        // Example: list [5.0], i = 3, item 7.0, def NaN gives [5.0, NaN, NaN, 7.0]; an index
        // already inside the list is simply overwritten.
        if (list.size()>i) {
            list.set(i, item);
        } else {
            for (int j=list.size(); j<i; j++) {
                list.add(def);
            }
            list.add(item);
        }
    }
    
    /**
     * Input rejected by MOMLMisc.isNotEmpty and any parse exception both give NaN, so a missing or
     * bad point still occupies its slot in the series.
     */
    private static Float parseFloatOrNaN(String str) {
        Float value = Float.NaN;
        
        if (MOMLMisc.isNotEmpty(str)) {
            try {
                value = Float.parseFloat(str);
            } catch (Exception e) {
            }
        }
        
        return value;
    }
    
    /**
     * Rebuilds all chart content from the element tree: the chart is reset, each DATAGROUP adds
     * one series, and labels and colors gathered from every LEGENDLIST are set once at the end.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setChildElement(ElementBuilder element, String id, int offset) {
        getChart().reset();
        
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        
        for (int i=0; i<element.getItemSize(); i++) {
            ArrayList<Float> values = new ArrayList<Float>();
            ElementBuilder child = (ElementBuilder) element.getItem(i);
            
            String tagName = child.getName();
            if (tagName.equals("DATAGROUPLIST")) {
                int count = child.getItemSize();
                
                for (int j=0; j<count; j++) {
                    ElementBuilder current = (ElementBuilder) child.getItem(j);
                    // Cleared per group so the previous group's values do not carry into the next
                    // series.
                    values.clear();
                    
                    // Children with any other tag name are skipped and add no series.
                    if (current.getName().equals("DATAGROUP")) {
                        String title = current.getAttrValue("title");
                        
                        String colorstr = current.getAttrValue("color");
                        // A group with no color attribute, or an empty one, is drawn white.
                        int color = Color.WHITE;
                        if (colorstr != null && colorstr.equals("") == false) {
                            color = MOMLColor.parseColor(colorstr);
                        }
                        
                        int pointcount = current.getItemSize();
                        for (int k=0; k<pointcount; k++) {
                            ElementBuilder point = (ElementBuilder) current.getItem(k);
                            
                            String valuestr = point.getAttrValue("value");
                            values.add(parseFloatOrNaN(valuestr));
                        }
                        
                        // With valuePath set, the XPath is evaluated once per data source node and
                        // overwrites the value at that node's index. Example: two inline points
                        // and four nodes give four values, the first two replaced by node results.
                        String xpath = current.getAttrValue("valuePath");
                        if (MOMLMisc.isNotEmpty(xpath)) {
                            int size = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
                            XpathManager xpathManager = new XpathManager();
                            
                            for (int k=0; k<size; k++) {
                                xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, k);
                                String valuestr = xpathManager.xpathEvaluate(getMomlContext().getId(), xpath);
                                setListItem(values, k, parseFloatOrNaN(valuestr), Float.NaN);
                            }
                        }
                        
                        // toArray fills a new array sized to the list, so the series keeps its own
                        // copy even though values is cleared for the next group.
                        getChart().addSeries(title, color, values.toArray(new Float[values.size()]));
                    }
                }
            } else if (tagName.equals("LEGENDLIST")) {
                int count = child.getItemSize();
                
                if (count > 0) {
                    for (int j=0; j<count; j++) {
                        ElementBuilder current = (ElementBuilder) child.getItem(j);
                        String title = "";
                        String colorstr = "";
                        
                        // Every child adds exactly one label and one color, even when it is not a
                        // LEGEND (then "" and white), so legend positions stay aligned with child
                        // positions.
                        if (current.getName().equals("LEGEND")) {
                            title = current.getAttrValue("title");
                            colorstr = current.getAttrValue("color");
                        }
                        
                        if (title != null) {
                            labels.add(title);
                        } else {
                            labels.add("");
                        }
                        
                        if (colorstr != null && colorstr.equals("") == false) {
                            colors.add(MOMLColor.parseColor(colorstr));
                        } else {
                            colors.add(Color.WHITE);
                        }
                    }
                }
                
                // titlePath fills labels by data source node index, overwriting inline titles at
                // the same index and padding with "" where the list is shorter.
                String xpath = child.getAttrValue("titlePath");
                if (MOMLMisc.isNotEmpty(xpath)) {
                    int size = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
                    XpathManager xpathManager = new XpathManager();
                    
                    for (int k=0; k<size; k++) {
                        xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, k);
                        String labelstr = xpathManager.xpathEvaluate(getMomlContext().getId(), xpath);
                        setListItem(labels, k, labelstr, "");
                    }
                }
            }
        }
        
        // Also called when there is no LEGENDLIST child, with both lists empty; entries from
        // several LEGENDLIST children accumulate in order.
        getChart().setLabels(labels, colors);
    }
    
    /**
     * Runs the effects listed in "effect", which defaults to "all".
     */
    @Override
    protected final void onInitialUpdate() {
        super.onInitialUpdate();
        
        String effect = this.getAttrValue("effect");
        
        // "all" is widened by appending the three option names, so the start, ambient and redraw
        // checks below all pass.
        if (MOMLMisc.isOptionTrue(effect, "all")) {
            effect += "|start|ambient|redraw";
        }
        
        if (MOMLMisc.isOptionTrue(effect, "start")) {
            getChart().playAnimation();
        }
        
        if (MOMLMisc.isOptionTrue(effect, "ambient")) {
            getChart().startPulse();
        }
        
        if (MOMLMisc.isOptionTrue(effect, "redraw")) {
            getChart().enableAutoHide();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    
}
