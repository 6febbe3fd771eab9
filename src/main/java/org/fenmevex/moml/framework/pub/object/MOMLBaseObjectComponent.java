/*
 * Minimal MOMLComponent that only keeps the Android Context given to initBase. The constructor
 * ignores its argument, getBase and getObjectApiInfo return null, and callFunction returns null,
 * so subclasses supply the dispatch.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBaseObjectComponent implements MOMLComponent
{

    private Context context;

    public MOMLBaseObjectComponent(MOMLObjectComponent base)
    {

    }

    /**
     * base, data and obj are dropped, and getContext returns null until this runs.
     */
    public void initBase(Context context, MOMLComponent base, Object data, MOMLObject obj)
    {
        this.context = context;
    }

    public MOMLComponent getBase()
    {

        return null;
    }

    public Context getContext()
    {

        return this.context;
    }

    @Override
    public String callFunction(String name, Object...data)
    {
        //sub class implementation for calling method
        return null;
    }

    public ObjectApiInfo getObjectApiInfo()
    {

        return null;
    }
}
