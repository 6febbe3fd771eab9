/*
 * Handles the OK button of the error dialog: it empties the owner's whole error list, which lets
 * ErrorManager.addError accept a new error again, and then dismisses the dialog.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    private ErrorDialogRunnable dialogRunnable = null;
    
    ErrorDialogClickListener(ErrorDialogRunnable errorDialog) {
        dialogRunnable = errorDialog;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        this.dialogRunnable.owner.errors.clear();
        dialog.dismiss();
    }
}
