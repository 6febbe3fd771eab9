/*
 * Dialog click listener that sends its held Message to its handler on any button, and does nothing
 * when the message has no target.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.os.Message;

public final class PositiveMessageClickListener implements DialogInterface.OnClickListener {
    private final Message message;
    
    public PositiveMessageClickListener(Message msg) {
        message = msg;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        if(message.getTarget() != null)
            message.sendToTarget();
    }
}
