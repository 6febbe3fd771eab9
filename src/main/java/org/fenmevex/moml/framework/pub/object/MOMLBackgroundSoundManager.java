/*
 * Plays one looping background track, which the application info names, from a packaged asset
 * through a file descriptor. The constructor registers the object as listener for its own player
 * events and starts playback only when a non-empty sound is configured. play either resumes a
 * paused track or loads the source again: it resolves an "embed:/" path to an asset descriptor,
 * resets, sets the data source, prepares synchronously, closes the descriptor, then loops and
 * starts. playState is what links pause and play.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.fenmevex.moml.core.framework.MediaPlayerState;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLBackgroundSoundManager extends MediaPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	private String sourcePath = null;
	private AssetFileDescriptor assetDescriptor = null;
	private FileDescriptor fileDescriptor = null;
	/**
	 * Starts null; only MP_PAUSE changes play(), and any other value, null included, makes play
	 * load the source again.
	 */
	private MediaPlayerState playState;
	public static final String OBJ_NAME = "backgroundSound";

	private MOMLContext context = null;

	public MOMLBackgroundSoundManager(MOMLContext context) {
		this.context = context;
		String backgroundSound = context.getApplicationInfo().getBackgroundSound();

		// A null or empty setting leaves the player idle with no listeners registered.
		if (backgroundSound != null && backgroundSound.equals("")==false) {
			this.registerListeners();
			play(backgroundSound);
		}
	}

	private void registerListeners() {
		super.setOnCompletionListener(this);
		super.setOnPreparedListener(this);
		super.setOnErrorListener(this);
		super.setOnBufferingUpdateListener(this);
		super.setOnSeekCompleteListener(this);
	}

	// only "embed:/" asset paths are supported
	private boolean prepareSource(String uri) {
		boolean bSuccess = false;
		if (uri == null)
			return false;

		// sourcePath is set even when the prefix is absent or the asset lookup fails, so play also
		// checks the returned flag.
		this.sourcePath = uri;

		String embedFolder = "embed:/";
		if (sourcePath.indexOf(embedFolder) == 0) {
			// indexOf == 0 matches the prefix only at the start; "embed:/music/bg.mp3" gives the
			// asset path "music/bg.mp3".
			String assetPath = sourcePath.substring(embedFolder.length());
			assetDescriptor = context.getResourceManager()
					.getResourceAssetFileDescriptor(assetPath);

			if (assetDescriptor != null) {
				fileDescriptor = assetDescriptor.getFileDescriptor();
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	@Override
	public void stop()
	{
		// A paused player is not stopped here, and playState stays MP_PAUSE.
		if (isPlaying()) {
			super.stop();
			playState = MediaPlayerState.MP_INIT;
		}
	}
	@Override
	public void pause() {
		if (isPlaying()) {
			super.pause();
			playState = MediaPlayerState.MP_PAUSE;
		}
	}
	public void play(String uri) {
		// Resuming ignores uri, so calling play with another path while paused resumes the old
		// track.
		if (playState == MediaPlayerState.MP_PAUSE) {
			super.start();
			this.playState = MediaPlayerState.MP_PLAY;
		} else {
			boolean bSuccess = prepareSource(uri);
			
			if (this.sourcePath != null && bSuccess) {
				// reset returns the player to the idle state, which setDataSource requires
				// whatever the player did before.
				super.reset();
				try {
					// The offset and length pick the asset's bytes out of the larger packaged file
					// that the descriptor covers.
					super.setDataSource(this.fileDescriptor,
							this.assetDescriptor.getStartOffset(),
							this.assetDescriptor.getLength());
					super.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// On failure playState is left unchanged, and the finally block still closes
					// the descriptor.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					// Runs on success and failure alike, so every later load must fetch a new
					// descriptor through prepareSource.
					closeAssetDescriptor();
				}

				super.setLooping(true);
				super.start();

				this.playState = MediaPlayerState.MP_PLAY;
			}
		}
	}



	private void closeAssetDescriptor() {
		if (assetDescriptor != null) {
			try {
				assetDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			assetDescriptor = null;
		}
	}

	// Implement MediaPlayer Listeners
	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer arg0) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new StringBuilder("Error what = ").append(what).append(" extra = ").append(extra);

		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion.
		return false;
	}
    public void destroyObject()    {
    	super.stop();
    	super.release();
    }
}
