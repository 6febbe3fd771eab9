/*
 * Dialog cancel listener that sends its held Message to its handler, and does nothing when the
 * message has no target.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.os.Message;

public final class MessageCancelListener implements DialogInterface.OnCancelListener {
    private final Message message;
    
    public MessageCancelListener(Message msg) {
        message = msg;
    }
    
    public final void onCancel(DialogInterface dialog) {
        if(message.getTarget() != null)
            message.sendToTarget();
    }
}
