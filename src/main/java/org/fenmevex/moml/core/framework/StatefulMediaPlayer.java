package org.fenmevex.moml.core.framework;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * This is a MediaPlayer that mirrors its own state in a StatefulPlayerState field. The field is
 * updated in each overridden call and in the prepared and completion callbacks.
 */
public final class StatefulMediaPlayer
    extends MediaPlayer
    implements OnCompletionListener, OnPreparedListener
{
    private StatefulPlayerState state = StatefulPlayerState.IDLE;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    /**
     * Registers itself as the prepared and completion listener to track the state
     */
    public StatefulMediaPlayer()
    {
        // The player registers itself as the real listener. The overridden setters below only
        // store the caller's listener, so these two super calls are the only registrations and
        // must stay.
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
    }

    /**
     * Getter that returns the current state of the media player
     */
    public final StatefulPlayerState getState()
    {
        return state;
    }

    @Override
    public final void reset()
    {
        super.reset();
        state = StatefulPlayerState.IDLE;
    }

    @Override
    public final void setDataSource(String path) throws IOException
    {
        // This overload moves to INITIALIZED only from IDLE, and before the super call, so a
        // failing setDataSource still leaves INITIALIZED. The descriptor overload sets INITIALIZED
        // only after success, from any state.
        if (state == StatefulPlayerState.IDLE)
        {
            state = StatefulPlayerState.INITIALIZED;
        }

        super.setDataSource(path);
    }

    @Override
    public final void setDataSource(FileDescriptor fileDescriptor, long offset, long length) throws IOException
    {
        super.setDataSource(fileDescriptor, offset, length);
        state = StatefulPlayerState.INITIALIZED;
    }

    @Override
    public final void prepareAsync()
    {
        super.prepareAsync();
        // PREPARING is set after the call returns. PREPARED arrives later through onPrepared.
        state = StatefulPlayerState.PREPARING;
    }

    @Override
    public final void start()
    {
        super.start();

        // STARTED is recorded only when isPlaying() confirms playback; otherwise the previous
        // state is kept.
        if (isPlaying())
        {
            state = StatefulPlayerState.STARTED;
        }
    }

    @Override
    public final void stop()
    {
        super.stop();
        state = StatefulPlayerState.STOPPED;
    }

    @Override
    public final void pause()
    {
        super.pause();
        state = StatefulPlayerState.PAUSED;
    }

    public final void onCompletion(MediaPlayer mp)
    {
        // The state is updated before forwarding, so the caller's listener already sees COMPLETED
        // through getState(). onPrepared follows the same order.
        state = StatefulPlayerState.COMPLETED;

        /* forward the callback */
        if (completionListener != null)
        {
            completionListener.onCompletion(mp);
        }
    }

    public final void onPrepared(MediaPlayer mp)
    {
        state = StatefulPlayerState.PREPARED;

        /* forward the callback */
        if (preparedListener != null)
        {
            preparedListener.onPrepared(mp);
        }
    }

 // Forward the listener
    /* (non-Javadoc)
     * @see android.media.MediaPlayer#setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener)
     */
    @Override
    public final void setOnPreparedListener(OnPreparedListener listener)
    {
        // The listener is only stored. The super listener remains this object, so state tracking
        // keeps working.
        preparedListener = listener;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer#setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener)
     */
    @Override
    public final void setOnCompletionListener(OnCompletionListener listener)
    {
        completionListener = listener;
    }
}
