/*
 * Dialog click handler that passes the stored device, script context and second argument entry to
 * MOMLDevice.runScriptOf when the button is pressed.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;

public final class DeviceConfirmClickListener implements DialogInterface.OnClickListener {

    private final String[] arguments;
    private final ScriptContext scriptContext;
    private MOMLDevice device;

    public DeviceConfirmClickListener(MOMLDevice device, ScriptContext scriptContext, String[] arguments) {
        super();
        this.device = device;
        this.scriptContext = scriptContext;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 1 is the only entry used; an array shorter than two makes the click throw.
        MOMLDevice.runScriptOf(device, scriptContext, arguments[1]);
    }

}
