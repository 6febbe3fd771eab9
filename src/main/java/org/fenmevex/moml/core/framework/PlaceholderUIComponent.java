/*
 * A minimal MOMLUIComponent that shows a fixed-text TextView. It keeps only the context from
 * initBase, returns null for function calls, its base and API info, and forwards events to the
 * window given to its constructor.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;

public class PlaceholderUIComponent implements MOMLUIComponent
{
    private Context context;
    private MOMLUIComponentWindow topWindow;

    /**
     * The window must be non-null before onEvent is called, since every event is forwarded to it.
     */
    public PlaceholderUIComponent(MOMLUIComponentWindow window)
    {
        topWindow = window;
    }

    public void initBase(Context context, MOMLComponent component, Object data, MOMLObject root)
    {
        // The component, data and root arguments are ignored; getContext returns null until this
        // has run.
        this.context = context;
    }

    public String callFunction(String functionName, Object... values)
    {
        return null;
    }

    public View createView(Context context)
    {
        TextView textView = new TextView(context);
        textView.setText("CustomUIComponent");
        return textView;
    }

    public void onInitialUpdate()
    {
    }

    public void layout(int left, int top, int right, int bottom)
    {
    }

    /**
     * Returns whatever the top window's onEventComponent returns for the same name and parameters.
     */
    public String onEvent(String eventName, String... parameters)
    {
        /* forward callback to the top window */
        return topWindow.onEventComponent(eventName, parameters);
    }

    public Context getContext()
    {
        return context;
    }

    public MOMLComponent getBase()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.fenmevex.moml.framework.pub.ui.MOMLUIComponent#getObjectApiInfo()
     */
    @Override
    public ObjectApiInfo getObjectApiInfo() {
        return null;
    }

}
