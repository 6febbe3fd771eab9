package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;

/**
 * The page's radio groups: buttons registered by group id; selecting one checks it and unchecks
 * the others of its group.
 */
public final class RadioEventListener {
	private HashMap buttonGroups = new HashMap();

	/**
	 * Only the button whose mIndex equals index ends up checked; its "selected" attribute mirrors
	 * that as "true" or "false".
	 */
	public final void onRadioSelected(String groupId, int index) {
		ArrayList group = (ArrayList) buttonGroups.get(groupId);
		if (group == null) {
			return;
		}
		for (Iterator i = group.iterator(); i.hasNext();) {
			MOMLUIRadioButton button = (MOMLUIRadioButton) i.next();
			boolean selected = button.mIndex == index;
			button.setChecked(selected);
			button.setAttrValue("selected", String.valueOf(selected));
		}
	}

	public final void addRadioButton(String groupId, MOMLUIRadioButton button) {
		button.mRadioEventUIListener = this;
		ArrayList group = (ArrayList) buttonGroups.get(groupId);
		if (group == null) {
			group = new ArrayList();
			group.add(button);
			buttonGroups.put(groupId, group);
		} else if (group.indexOf(button) == -1) {
			// A button joining a group gets its position as index; one already there is not added
			// twice.
			button.mIndex = group.size();
			group.add(button);
		}
	}

	public final void removeRadioButton(String groupId, MOMLUIRadioButton button) {
		ArrayList group = (ArrayList) buttonGroups.get(groupId);
		if (group != null) {
			group.remove(button);
		}
	}
}
