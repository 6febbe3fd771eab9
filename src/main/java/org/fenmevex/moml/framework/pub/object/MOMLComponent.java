/*
 * Contract for script-callable components: initBase supplies the context, a base component, data
 * and the owning object, and callFunction runs a named call with variable arguments.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public interface MOMLComponent
{
    public void initBase(Context context, MOMLComponent base, Object data, MOMLObject obj);

    public String callFunction(String name, Object...data);
    
    public Context getContext();
    
    public ObjectApiInfo getObjectApiInfo();

    public MOMLComponent getBase();
}
