/*
 * Plays one audio source through an Android MediaPlayer and, when playback ends, runs a named
 * script function through the context's function manager. setPath resolves the source first, and
 * startPlay then loads, prepares and starts it, while pause, stop and loop act on the current
 * player. playStatus is 0 when idle, 1 when playing and 2 when paused. Both stop and onCompletion
 * release the player, so the next startPlay builds a new one.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.fenmevex.moml.core.framework.ResourceLocation;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLMediaPlayer implements
MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnSeekCompleteListener, 
MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Only setPlayStatus changes this after construction.
	 */
	private int playStatus = 0;
	private int id = 0;
	private String endFunc = null;
	private MOMLContext context = null;
	private MediaPlayer player = null;
	public boolean bLoop = false;
	public int nVol = 0;
	private String path = null;
	/**
	 * Set together with fileDescriptor by an embed:/ path; usingAsset decides whether startPlay
	 * reads from fileDescriptor or from path.
	 */
	private AssetFileDescriptor asset = null;
	private FileDescriptor fileDescriptor = null;
	private boolean usingAsset = false;
	private CallContext endCallContext;
	
	public MOMLMediaPlayer(MOMLContext context) {
		this.context = context;
		createPlayer();
		// The id is this instance's hash code, fixed at construction.
		setId(hashCode());
	}
	
	private void setupListeners() {
		this.player.setOnCompletionListener(this);
		this.player.setOnPreparedListener(this);
		this.player.setOnErrorListener(this);
		this.player.setOnBufferingUpdateListener(this);
		this.player.setOnSeekCompleteListener(this);
		this.player.setOnVideoSizeChangedListener(this);
	}
	
	private void createPlayer() {
		if (this.player == null) {
			this.player = new MediaPlayer();
			setupListeners();
		}
	}
	
	public void setEndFunc(CallContext callContext, String v) {
		this.endCallContext = callContext;
		endFunc = v;
	}
	
	public String getEndFunc() {
		return endFunc;
	}
	
	public void setListener(MOMLSound l) {

	}
	
	public void onSeekComplete(MediaPlayer mp) {
		
	}
	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	
	/**
	 * Returning false leaves the error unhandled, so Android then calls onCompletion, which runs
	 * the end function and releases the player.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new StringBuilder().append("Error what = ").append(what).append(" extra = ").append(extra).toString();
		return false;
	}
	
	public void onPrepared(MediaPlayer mp) {
		
	}
	
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}
	
	public void onCompletion(MediaPlayer mp) {
		
		// The end function runs only when it has a non-empty name and the call context passed with
		// it to setEndFunc is present.
		if (null == getEndFunc() || getEndFunc().equals("") || null == endCallContext) { 
		} else {
			context.getFuncManager().functionExecute(endCallContext, endFunc);
		}
		// Releasing here resets the status to 0, so a later startPlay creates a new player and
		// loads the source from the start instead of resuming.
		if (this.player != null) {
			setPlayStatus(0);
			this.player.release();
			this.player = null;
		}
	}

	private boolean hasPlayer() {
		if (player == null) {
			return false;
		}
		return true;
	}

	private void setId(int id) {
		this.id = id;
	}

	public int getID() {
		return this.id;
	}

	public void stop() {

		if (false == hasPlayer()) {
			return;
		}

		// Only a playing player is stopped first; a paused one is released directly. After this,
		// hasPlayer is false until startPlay recreates the player.
		if (playStatus == 1) {
			player.stop();
		}
		player.release();
		player = null;
		setPlayStatus(0);
	}

	public void pause() {

		if (false == hasPlayer()) {
			return;
		}

		if (playStatus == 1) {
			setPlayStatus(2);
			player.pause();
		}

		return;
	}

	public boolean isPlay() {

		if (false == hasPlayer()) {
			return false;
		}

		if (playStatus == 1) {
			return true;
		}

		return false;
	}

	public void loop(boolean strIsLoop) {

		if (false == hasPlayer()) {
			return;
		}

		// The flag is stored only while a player exists; startPlay applies bLoop again to each
		// newly prepared source.
		bLoop = strIsLoop;

		player.setLooping(bLoop);
	}

	private void setPlayStatus(int status) {
		this.playStatus = status;
	}

	public int getPlayStatus() {
		return this.playStatus;
	}

	public String getPath() {
		return path;
	}

	public boolean setPath(String path) {
		if (path == null) {
			return false;
		}
		// Three forms are accepted. An "embed:/" prefix followed by a resource name is opened as
		// an asset descriptor. A path that is not a storage location is kept as given. A storage
		// path is converted and accepted only when the result starts with "/". On a false return
		// the previous source stays in place.
		final String protocol = "embed:/";
		if (path.indexOf(protocol) == 0) {
			final String subPath = path.substring(protocol.length());
			final AssetFileDescriptor newAsset = context.getResourceManager().getResourceAssetFileDescriptor(subPath);
			if (newAsset != null) {
				// The old asset is closed only after the new one has opened, so a failed lookup
				// keeps the current asset usable.
				if (asset != null) {
					try {
						asset.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				asset = newAsset;
				fileDescriptor = asset.getFileDescriptor();
				this.path = path;
				usingAsset = true;
				return true;
			}
		} else if (!MOMLMisc.isLocationPath(ResourceLocation.STORAGE, path)) {
			this.path = path;
			usingAsset = false;
			return true;
		} else {
			String abPath = context.getResFileManager().convertStoragePathToAbolutePath(path);
			if (abPath != null) {
				if (abPath.startsWith("/")) {
					this.path = abPath;
					usingAsset = false;
					return true;
				}
			}
		}
		return false;
	}

	public void startPlay() {

		if (false == hasPlayer()) {
			createPlayer();
		}

		// A paused player resumes from its position and a playing one is left alone; only status 0
		// reloads the source.
		if (this.playStatus == 2) {
			this.player.start();
			setPlayStatus(1);
			return;
		} else if (this.playStatus == 1) {
			return;
		}

		// reset returns the player to idle, so setDataSource is accepted even if the player held
		// an earlier source.
		this.player.reset();
		try {
			if(usingAsset) {
				// Offset and length limit reading to this asset's byte range within the
				// descriptor's file.
				this.player.setDataSource(fileDescriptor, asset.getStartOffset(), asset.getLength());

			} else {
				this.player.setDataSource(path);
			}
			// prepare blocks until the source is ready; on failure the method returns with the
			// status still 0.
			this.player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		this.player.setLooping(bLoop);

		this.player.start();
		setPlayStatus(1);
	}

}
