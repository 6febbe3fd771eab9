package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Plays one kind of view effect on a snapshot view. show is true for a show effect, false for a
 * hide effect; direction is the direction index of the effect option (0 left, 1 right, 2 up,
 * 3 down).
 */
public interface EffectPlayer {

	public void play(View view, boolean show, int duration, int direction, EffectController controller);
}
