package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;

/**
 * Shows the first pending error. If it cannot be shown, that error is dropped from the list so
 * later errors can still be shown.
 */
final class ErrorDialogRunnable implements Runnable {
    ErrorManager owner;

    ErrorDialogRunnable(ErrorManager errorManager) {
        this.owner = errorManager;
    }

    @Override
    public final void run() {
        try {
            MomlError error = (MomlError)this.owner.errors.get(0);
            AlertDialog dialog = new AlertDialog.Builder(this.owner.momlContext.getMomlView().getContext()).create();
            dialog.setTitle(this.owner.title);
            
            String message = error.getErrorValue() + " : \n" + error.getErrorMessage();
            dialog.setMessage(message);
            dialog.setButton("OK", new ErrorDialogClickListener(this));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex){
            if (!this.owner.errors.isEmpty()) {
                this.owner.errors.remove(0);
            }
        }

    }

}
