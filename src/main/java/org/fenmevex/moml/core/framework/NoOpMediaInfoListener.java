/*
 * MediaPlayer info listener that ignores every info event and returns false to report it as
 * unhandled.
 */
package org.fenmevex.moml.core.framework;

import android.media.MediaPlayer;

public final class NoOpMediaInfoListener implements android.media.MediaPlayer.OnInfoListener {
	@Override public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
