/*
 * Keeps the actions to apply in insertion order. add drops same-name actions that clash with the
 * new one, then replaces the first same-name action of a compatible type, then appends. Adding
 * a/11 to [a/2, a/15] keeps the fade and gives [a/2, a/11].
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimationActionList {
	private ArrayList actions = null;
	
	public AnimationActionList() {
		init();
	}
	
	private void init() {
		this.actions = new ArrayList();
		
	}

	/**
	 * Conflicts go first, so after a poly type only fades remain under that name, and none of them
	 * is compatible with it.
	 */
	public final void add(AnimationAction action) {
		removeConflicting(action);
		removeExisting(action);
		this.actions.add(action);
	}
	/**
	 * 同名のアクションは上書き.
	 */
	private void removeExisting(AnimationAction action) {
		
		final int type = action.getType();
		String name = action.getName();
		
		// limit is read once; the loop ends at the last index or right after one removal, so the
		// list never shrinks under it.
		for (int i = 0, limit = actions.size(); limit > 0; i++ ) {
			AnimationAction tmpAction = (AnimationAction)actions.get(i);
			final int tmpType = tmpAction.getType();
			final String tmpName = tmpAction.getName();
			
			if (tmpName.equals(name) && isCompatible(type, tmpType) ) {
				remove(tmpAction);
				break;
			}
			if (limit -1 <= i) {
				break;
			}
		}
	}
	/**
	 * 同時に発生するのがおかしいアクションを除去する.
	 */
	private void removeConflicting(AnimationAction action) {
		final int type = action.getType();
		String name = action.getName();
		// Only types 31 to 34 evict here, removing every same-name action except fades 1 and 2.
		if (type >= 31 && type <= 34) {
			for (Iterator it = this.actions.iterator(); it.hasNext(); ) {
				AnimationAction tmpAction = (AnimationAction)it.next();
				final String tmpName = tmpAction.getName();
				if (tmpName.equals(name)) {
					if (tmpAction.type != 2 &&
							tmpAction.type != 1) {
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Fades 1 and 2 match each other; 11 to 16 match each other and poly; 23 matches itself and
	 * poly; 31 to 34 match each other. So a new transform replaces a poly, but a new poly never
	 * matches a transform.
	 */
	private static boolean isCompatible(int type1, int type2) {
		boolean ret = false;
		switch (type1) {
			
			case 1:
			case 2:
				if (1 == type2 ||
						2 == type2) {
					ret = true;
				}
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				if (11 == type2 ||
						12 == type2 ||
						15 == type2 ||
						16 == type2 ||
						13 == type2 ||
						14 == type2 ||
						isTransformType(type2)) {
					ret = true;
				}
				break;
			case 23:
				if (23 == type2 ||
						isTransformType(type2)) {
					ret = true;
				}
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				if (31 == type2 || 32 == type2 ||
						33 == type2 || 34 == type2) {
					ret = true;
				}
				break;
		}
		
		return ret;
	}
	

	private static boolean isTransformType(int type) {
		boolean ret = false;
		if (31 == type ||
				32 == type ||
				33 == type ||
				34 == type) {
			ret = true;
		}
		return ret;
	}

	private void remove(AnimationAction action) {
		this.actions.remove(action);		
	}

	public final int size() {
		return this.actions.size();
	}
	public final AnimationAction get(int index) {
		return (AnimationAction)this.actions.get(index);
	}
}
