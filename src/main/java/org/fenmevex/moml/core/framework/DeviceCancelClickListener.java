/*
 * Dialog click handler that runs a script on a MOML device through MOMLDevice.runScriptOf, using
 * the stored script context and the second entry of the argument array.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;

public final class DeviceCancelClickListener implements DialogInterface.OnClickListener {

    private final String[] arguments;
    private final ScriptContext scriptContext;
    private MOMLDevice device;

    public DeviceCancelClickListener(MOMLDevice device, ScriptContext scriptContext, String[] arguments) {
        super();
        this.device = device;
        this.scriptContext = scriptContext;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only arguments[1] is read, so the array needs at least two entries or the click throws.
        MOMLDevice.runScriptOf(device, scriptContext, arguments[1]);
    }

}
