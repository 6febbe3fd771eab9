/*
 * On a click of the check box, reads the owning control's onClick attribute and passes that value
 * to the control's runAction.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class CheckBoxClickListener implements View.OnClickListener {
    private CheckBoxItem checkBoxItem;

    CheckBoxClickListener(CheckBoxItem checkBoxItem) {
        this.checkBoxItem = checkBoxItem;
    }

    public final void onClick(View view) {
        checkBoxItem.owner.runAction(checkBoxItem.owner.getAttrValue("onClick"));
    }
}
