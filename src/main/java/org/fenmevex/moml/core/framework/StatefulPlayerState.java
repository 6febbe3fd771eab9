package org.fenmevex.moml.core.framework;

/**
 * This enum maps the MediaPlayer state
 */
public enum StatefulPlayerState {
    /**
     * These are the MediaPlayer states as tracked by StatefulMediaPlayer; there is no error or end
     * state.
     */
    IDLE,
    INITIALIZED,

    PREPARING,
    PREPARED,

    STARTED,
    PAUSED,
    STOPPED,

    COMPLETED
}
