/*
 * Wraps an Android MediaPlayer that draws onto a SurfaceView as a markup-driven control, with a
 * start-button overlay and timed captions. play() resolves the "src" attribute to an embedded
 * asset, a storage path or a plain path, wires the listeners and prepares the player
 * synchronously. Playback then starts in onVideoReady, which runs only once onPrepared and
 * onVideoSizeChanged have both fired. Surface callbacks gate play(): without a surface the request
 * waits in playPending, and surfaceDestroyed saves the position so surfaceCreated can resume.
 * Captions are parsed from SAMI or SubRip files on a background thread into a list that is looked
 * up by playback position.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.UIElement;
import org.fenmevex.moml.core.framework.VideoControlClickListener;
import org.fenmevex.moml.core.framework.CaptionLoadRunnable;
import org.fenmevex.moml.core.framework.VideoInfoListener;
import org.fenmevex.moml.core.framework.VideoLayoutRunnable;
import org.fenmevex.moml.core.framework.CaptionUpdateRunnable;
import org.fenmevex.moml.core.framework.Caption;
import org.fenmevex.moml.core.framework.ControlImages;
import org.fenmevex.moml.core.framework.VideoState;
import org.fenmevex.moml.core.framework.MOMLControl;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIVideo extends MOMLControl implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Playback position in milliseconds saved by surfaceDestroyed; -1 means there is nothing to
	 * restore.
	 */
	private int savedPosition = -1;
	private MediaPlayer player;
	/**
	 * True between surfaceCreated and surfaceDestroyed; play() only touches the player while this
	 * is set.
	 */
	private boolean surfaceReady;
	/**
	 * Set when play() runs without a surface or when surface loss interrupts playback;
	 * surfaceCreated clears it and calls play() again.
	 */
	private boolean playPending;
	
	public static ObjectApiInfo objApiInfo;
	/**
	 * Builds the script-visible API description on the first call and returns the cached static
	 * instance on later calls.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("VIDEO", "1.0.5",
					"1.0.5", "", MOMLUIVideo.class.getSuperclass());
			objApiInfo.registerMethod("play", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("pause", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("stop", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("rewind", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("captionSrc", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("isPlay", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("playPosition", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("playLength", null, 0, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("controls", null, "1.1.2", "1.1.2", "");
			
		}
		return objApiInfo;
	}
	
	/**
	 * Only caption, repeat and controls have defaults; any other name yields null.
	 */
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals("caption"))
			return "true";
		else if (attrName.equals("repeat"))
			return "false";
		else if (attrName.equals("controls"))
			return "default";
		return null;
	}
	
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		parseLayoutAttrScript("src");
		// Setting captionSrc also starts a background caption load, so it runs during attribute
		// setup as well.
		setCaptionSrc(parseLayoutAttrScript("captionSrc"));
		parseLayoutAttrScript("caption");
		parseLayoutAttrScript("autoPlay");
		setControls(parseLayoutAttrScript("controls"));
	}

	/**
	 * The surface registers this object as its callback, so surfaceCreated and surfaceDestroyed
	 * drive deferred and resumed playback.
	 */
	public MOMLUIVideo(MOMLContext momlContext, MOMLUIFrameLayout parentMOMLViewGroup, UIElement element) {
		super(momlContext, parentMOMLViewGroup, element);
		surfaceView = new SurfaceView(getContext());
		surfaceView.setBackgroundColor(Color.TRANSPARENT);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		
		String zOrderTop = element.getAttrValue("zOrderTop");
		if (MOMLMisc.isEqual(zOrderTop, "true"))
			surfaceView.setZOrderOnTop(true);

		// Added at 1x1 pixel; updateVideoLayout later replaces its layout with MATCH_PARENT once
		// playback is under way.
		addView(surfaceView, 1, 1);
	}

	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		// captionView and controlButton exist only after this method runs; onLayout and stop use
		// captionView, and updateControlVisibility returns early while controlButton is null.
		captionView = new TextView(getContext());
		
		captionView.setVisibility(View.INVISIBLE);
		captionView.setGravity(Gravity.CENTER);
		captionView.setTextColor(Color.WHITE);
		captionView.setTextSize(25);
		captionView.setShadowLayer(2, 0, 0, Color.BLACK);
		FrameLayout.LayoutParams captionLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		captionLayoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		captionLayoutParam.bottomMargin = 2;
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		controlButton = new ImageView(getContext());
		controlButton.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
		controlButton.setBackgroundColor(Color.BLUE);
		buttonLayout.addView(controlButton);
		controlButton.setOnClickListener(new VideoControlClickListener(this));
		
		// The three icons load asynchronously; updateImage receives each one and stores it in the
		// matching images slot by path.
		images = new ControlImages((byte) 0);
		imgCache.load(getMomlContext(), "embed:/org_fenmevex_moml_framework/video/start.png", images.startButton.path, 100, 100, "SHOW");
		imgCache.load(getMomlContext(), "embed:/org_fenmevex_moml_framework/video/pause.png", images.pauseButton.path, 100, 100, "SHOW");
		imgCache.load(getMomlContext(), "embed:/org_fenmevex_moml_framework/video/stop.png", images.stopButton.path, 100, 100, "SHOW");
		
		// The caption is added before the button layer, so the button draws above the caption.
		addView(captionView, captionLayoutParam);
		
		addView(buttonLayout);
		
		String controls = getAttrValue("controls"); // "none" or "default"
		if (MOMLMisc.isEqual(controls, "none")) {
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		
		setBackgroundColor(Color.BLACK);

		String autoPlay = getAttrValue("autoPlay");
		if (MOMLMisc.isTrue(autoPlay)) {
			// If the surface is not created yet, play() only records playPending and
			// surfaceCreated starts playback later.
			play();
		}
	}
	
	public void setCaptionSrc(String src) {
		setAttrValue("captionSrc", src);
		// Each call starts a new thread that runs CaptionLoadRunnable.
		new Thread(new CaptionLoadRunnable(this)).start();
	}

	public void setPlayPosition(int msec) {
		try {
			// Seeking is skipped while IDLE, and any exception from the player is ignored.
			if (player != null && state != VideoState.IDLE)
				player.seekTo(msec);
		} catch (Exception e) {
		}
	}

	public int getPlayPosition() {
		try {
			// Reports 0 unless the video is playing or paused.
			if (isPlay() || isPaused())return player.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int playLength() {
		try {
			// Unlike getPlayPosition, this also answers once the state is PREPARED, before
			// playback starts.
			if (isPlay() || isPaused() || state == VideoState.PREPARED) {
				return player.getDuration();
			}
		} catch (Exception e) {
		}
		return 0;
	}
	
	/**
	 * Lists the asset folder and matches the file name exactly. play() uses it to tell a format
	 * error from a missing file, and an IOException counts as not found.
	 */
	private boolean assetExists(String embedPath) {
		try {
			String folderPath = MOMLMisc.getFolderPath(embedPath);
			String fileName = MOMLMisc.getFileName(embedPath);
			boolean has = false;
			String[] names = getResources().getAssets().list(folderPath);
			for (int i=0;i<names.length;++i) {
				if (names[i].equals(fileName)) {
					has = true;
					break;
				}
			}
			return has;
		} catch (IOException e) {
		}
		return false;
	}

	private void enableScreenOn() {
		setKeepScreenOn(true);
	}

	private void disableScreenOn() {
		setKeepScreenOn(false);
	}

	/**
	 * Handles three cases. Without a surface it only sets playPending. If the player is prepared
	 * it restarts playback, preparing again first when the state is STOPPED. Otherwise it sets up
	 * the data source from scratch.
	 */
	public void play() {
		String path = getAttrValue("src");
		if (path == null || path.length() == 0)
			return;

		if (!surfaceReady) {
			playPending = true;
		} else {
			if (prepared) {
				if (state == VideoState.STOPPED) {
					try {
						player.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				startPlayback();
			} else {
				if (MOMLMisc.isNotEmpty(path)) {
					String relativePath = uiElement.getRelativePath();
					String fullpath = MOMLMisc.getFullPath(relativePath, path);
					String calculatedPath = getMomlContext().getResFileManager().calculateResPath(fullpath);
					// The asset branch is taken only when "embed:/" is at index 0; the prefix is
					// then removed to get the asset path.
					int embedIdx = calculatedPath.indexOf("embed:/");
					try {
						// reset returns the player to its idle state so setDataSource is allowed
						// even after earlier use.
						player.reset();
						if (embedIdx == 0) {
							calculatedPath = calculatedPath.substring("embed:/".length());
							AssetFileDescriptor afd = getMomlContext().getResourceManager().getResourceAssetFileDescriptor(calculatedPath);
							if (afd != null) {
								try {
									player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								} finally {
									// With the FileDescriptor form of setDataSource, the caller
									// may close the descriptor once the call returns.
									afd.close();
								}
							} else {
								if (assetExists(calculatedPath))
									getMomlContext().setError("video.format", "invalid format", path);
								else
									getMomlContext().setError("video.fileNotFound", "file not found", path);
								// Returns before any listener is attached, so no playback state
								// changes after an error.
								return;
							}
						} else {
							if (calculatedPath.startsWith("storage:")) {
								// Paths starting with "storage:" are converted to absolute file
								// paths before being handed to the player.
								calculatedPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(calculatedPath);
							}
							player.setDataSource(calculatedPath);
						}
						
						surfaceView.setVisibility(View.VISIBLE);
						player.setDisplay(surfaceView.getHolder());
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setOnInfoListener(new VideoInfoListener());
						player.setOnErrorListener(this);
						player.setOnBufferingUpdateListener(this);
						player.setOnCompletionListener(this);
						player.setOnPreparedListener(this);
						player.setOnVideoSizeChangedListener(this);
						player.setScreenOnWhilePlaying(true);
						
						String repeat = getAttrValue("repeat");
						if (repeat != null && repeat.equals("true"))
							player.setLooping(true);
						
						// prepare blocks until ready; actual start waits for onVideoReady, once
						// both the prepared and the video-size callbacks have arrived.
						player.prepare();
						state = VideoState.PREPARED;
					} catch (Exception e) {
						e.printStackTrace();
						getMomlContext().setError("video.play", "video play error", path);
					}
				}
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			int width = right - left;
			int height = bottom - top;
			// The caption size is the smaller of 5% of the width and 10% of the height, in pixels.
			// For example, 1280x400 gives w=64 and h=40, so 40 px.
			int w = width * 5 / 100;
			int h = height * 10 / 100;
			int textSize = Math.min(w, h);
			captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Acts only while playing; the visibility update then shows the start button because the state
	 * is PAUSED.
	 */
	public void pause() {
		if (isPlay()) {
			player.pause();
			state = VideoState.PAUSED;
		}
		updateControlVisibility();
	}

	public void stop() {
		if (isPlay() || isPaused()) {
			// Clearing prepared and videoSizeKnown sends the next play() through the full
			// data-source setup, not a plain restart.
			videoSizeKnown = false;
			prepared = false;
			player.stop();
			surfaceView.setVisibility(View.INVISIBLE);
			captionView.setVisibility(View.INVISIBLE);
			captionView.setText("");
			state = VideoState.IDLE;
			surfaceView.invalidate();
			updateControlVisibility();
			disableScreenOn();
		}
	}

	private void resetPosition() {
		player.seekTo(0);
	}

	/**
	 * If the player has not been prepared since the last stop, this starts fresh through play().
	 * While playing, it only seeks to 0. Otherwise it seeks to 0 and starts.
	 */
	public void rewind() {
		if (!prepared && state == VideoState.IDLE) {
			play();
			return;
		}
		if (isPlay()) {
			resetPosition();
		} else {
			resetPosition();
			startPlayback();
		}
	}
	
	public boolean isPlay() {
		try {
			// isPlaying throws IllegalStateException in invalid player states; that is treated as
			// not playing.
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
		}
		return false;
	}
	
	private boolean isPaused() {
		// Based on the tracked state, not on the player, because MediaPlayer has no paused query.
		return player != null && state == VideoState.PAUSED;
	}
	
	public void setControls(String type) {
		setAttrValue("controls", type);
		updateControlVisibility();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// The display is reattached on every new surface, because the old holder's surface is
		// gone.
		player.setDisplay(surfaceView.getHolder());

		if (playPending) {
			playPending = false;

			// If previous position is valid, re-initialize player
			if (savedPosition != -1) {
				// prepared stays true here, so the play() below takes the restart branch and
				// continues from savedPosition.
				player.stop();
				try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.seekTo(savedPosition);
			}

			play();
		} else if (isPaused()) {
			if (savedPosition != -1) {
				player.seekTo(savedPosition);
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Remember the position so playback can resume when the surface comes back
		if (isPlay()) {
			playPending = true;
			player.pause();
			savedPosition = player.getCurrentPosition();
		} else if (isPaused()) {
			savedPosition = player.getCurrentPosition();
		} else {
			savedPosition = -1;
		}
	}

	/**
	 * While less than 10 ms has played, this retries every 50 ms through VideoLayoutRunnable;
	 * after that it stretches the surface to fill the control. Retrying stops once the player is
	 * no longer playing.
	 */
	private void updateVideoLayout() {
		if (isPlay()) {
			int currentPosition = player.getCurrentPosition();
			if (currentPosition > 10) {
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				surfaceView.setLayoutParams(layoutParam);
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new VideoLayoutRunnable(this), 50);
			}
		}
	}

	private void startPlayback() {
		player.start();
		// The state becomes STARTED only if the player actually reports playing after start.
		if (player.isPlaying()) {
			state = VideoState.STARTED;
			enableScreenOn();
		}
		if (hasCaptions()) {
			captionView.setVisibility(View.VISIBLE);
			// At most one caption thread is started while captionThread stays set; it is cleared
			// when there are no captions.
			if (captionThread == null) {
				captionThread = new Thread(new CaptionUpdateRunnable(this));
				captionThread.start();
			}
		} else {
			captionView.setVisibility(View.INVISIBLE);
			captionThread = null;
		}
		updateControlVisibility();
	}

	private void onVideoReady() {
		// Makes the surface buffer follow the view's layout size before playback begins.
		surfaceHolder.setSizeFromLayout();
		startPlayback();
		updateVideoLayout();
	}

	public void onBufferingUpdate(final MediaPlayer player, int percent) {
	}

	public void onCompletion(MediaPlayer player) {
		disableScreenOn();
		// prepared stays true, so a later play() restarts the same source without setting it up
		// again.
		state = VideoState.IDLE;
		updateControlVisibility();
		runAction(getAttrValue("onComplete"));
	}

	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		// Zero dimensions mean the size is not known yet, so playback does not start.
		if (width != 0 && height != 0) {
			videoSizeKnown = true;

			// Starts only if onPrepared already ran; otherwise onPrepared will start it.
			if (prepared)
				onVideoReady();
		} else {
			new StringBuilder("invalid video width(").append(width).append(") or height(").append(height).append(")");
		}
	}

	public void onPrepared(MediaPlayer player) {
		prepared = true;
		// Completes the pairing with onVideoSizeChanged; whichever arrives second calls
		// onVideoReady.
		if (videoSizeKnown) {
			onVideoReady();
		}
	}
	
	public void remove() {
		// Stops first so the flags, views and screen-on setting are reset before the player is
		// released.
		stop();
		if (player != null) {
			player.release();
		}
		super.remove();
	}
	
	public void setPreVisibility(MOMLControl triggered, int visibility, int visibilityBy, int visibilityType) {
		super.setPreVisibility(triggered, visibility, visibilityBy, visibilityType);
		if (isInitialUpdated == false) return;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		getMomlContext().setError("video.error", "Video error", new StringBuilder("code:").append(what).append("-").append(extra).toString());
		// Returning false makes MediaPlayer also call onCompletion, so the state returns to IDLE
		// and onComplete runs.
		return false;
	}
	
	/**
	 * These static accessors give the runnables outside this class access to private state and
	 * methods.
	 */
	public static VideoState getStateOf(MOMLUIVideo momlVideo) {
		return momlVideo.state;
	}

	public static void loadCaptionsOf(MOMLUIVideo momlVideo) {
		momlVideo.loadCaptions();
	}
	private boolean videoSizeKnown;
	public static void updateVideoLayoutOf(MOMLUIVideo momlVideo) {
		momlVideo.updateVideoLayout();
	}

	public static MediaPlayer getPlayerOf(MOMLUIVideo momlVideo) {
		return momlVideo.player;
	}

	private boolean prepared;
	private VideoState state = VideoState.IDLE;

	public static String getCaptionOf(MOMLUIVideo momlVideo, int currentPosition) {
		return momlVideo.getCaptionAt(currentPosition);
	}

	public static TextView getCaptionViewOf(MOMLUIVideo momlVideo) {
		return momlVideo.captionView;
	}

	private ImageView controlButton;

	public Thread captionThread;

	private TextView captionView;
	private ControlImages images;
	
	/**
	 * Linear scan for the entry with the greatest time not after the position. For example,
	 * entries (1000,"A") and (3000,"") give "A" at 2500 and "" at 500.
	 */
	private String getCaptionAt(int currentPosition) {
		Caption last = null;
		for (int i=0;i<captions.size();++i) {
			Caption current = captions.get(i);
			if (current.time <= currentPosition && (last == null || current.time > last.time)) {
				last = current;
			}
		}
		if (last != null) return last.text;
		return "";
	}
	
	private ArrayList<Caption> captions = new ArrayList<Caption>();
	private boolean hasCaptions() {
		return !captions.isEmpty();
	}
	
	// Converts an "hh:mm:ss,mmm" timestamp to milliseconds
	private static long parseTimestamp(String s) {
		// For example, "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500.
		return (long)Long.parseLong(s.split(":")[0].trim()) * 60 * 60 * 1000 +
							(long)Long.parseLong(s.split(":")[1].trim()) * 60 * 1000 +
							(long)Long.parseLong(s.split(":")[2].split(",")[0].trim()) * 1000 +
							(long)Long.parseLong(s.split(":")[2].split(",")[1].trim());
	}
	
	/**
	 * Runs on the caption-loading thread. A ".smi" extension selects SAMI parsing and any other
	 * extension selects SubRip. The file is read with the MS949 charset.
	 */
	private void loadCaptions() {
		final int synchornized = 1;
		final int subrip = 2;
		int type = 0;
		String fileName = getAttrScriptResult("captionSrc");
		if (!MOMLMisc.isNotEmpty(fileName)) return;
		if (MOMLMisc.getExtension(fileName).compareToIgnoreCase("smi") == 0)
			type = synchornized;
		else 
			type = subrip;
		String relativePath = uiElement.getRelativePath();
		String filePath = MOMLMisc.getFullPath(relativePath, fileName);
		InputStream is = getMomlContext().getResFileManager().getResource(filePath);
		// Cleared before reading, so a failed load leaves an empty or partial list.
		captions.clear();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "MS949"));
			String str;
			Caption container = null;
			while ((str = in.readLine()) != null) {
				if (type == 0) {
					if (str.contains("<SAMI")) {
						type = synchornized;
					} else {
						try {
							if (Integer.parseInt(str) == 1)
								type = subrip;
						} catch (NumberFormatException e) {
						}
					}
				}
				if (type == synchornized) {
					if (str.contains("<SYNC")) {
						// For a line such as "<SYNC Start=1500><P>Hello", ms is 1500 and the text
						// after the second ">" is "Hello". Lines that repeat the same time update
						// one entry.
						int ms = Integer.parseInt(str.substring(str.indexOf("=") + 1, str.indexOf(">")));
						if (container == null || container.time != ms) {
							container = new Caption();
							captions.add(container);
							container.time = ms;
						}
						String text = str.substring(str.indexOf(">") + 1, str.length());
						container.text = text.substring(text.indexOf(">") + 1, text.length());
					} else if (str.contains("</BODY>")) {
						container = null;
					} else if (container != null) {
						// Lines without a SYNC tag continue the current entry's text until </BODY>
						// ends it.
						container.text += str;
					}
				} else if (type == subrip) {
					// Skips forward to the next cue timing line that contains the arrow.
					while (!(str.contains("-->"))) {
						str = in.readLine();
						if (str == null)
							break;
					}
					if (MOMLMisc.isNotEmpty(str)) {
						long start = parseTimestamp(str.split("-->")[0]);
						long end = parseTimestamp(str.split("-->")[1]);
						String text = "";
						while ((str = in.readLine()) != null && !(str.trim().equals(""))) {
							if (MOMLMisc.isNotEmpty(text))
								text += "<br/>";
							text += str;
						}
						// If the start matches the previous cue's end marker, that entry is
						// reused, so no two entries share a time.
						if (container == null || container.time != start) {
							container = new Caption();
							captions.add(container);
							container.time = start;
						}
						container.text = text;
						// Adds an empty entry at the end time so the caption clears between cues.
						// For example, 1000→3000 "Hi" yields (1000,"Hi") and (3000,"").
						container = new Caption();
						captions.add(container);
						container.time = end;
						container.text = "";
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public void updateImage(String path, Drawable contentsDw, String areaName) {
		super.updateImage(path, contentsDw, areaName);
		// Matches the loaded image by cache path to one of the three icon slots, then refreshes
		// the button.
		if (path.equals(images.startButton.path)) {
			images.startButton.drawable = contentsDw;
		} else if (path.equals(images.pauseButton.path)) {
			images.pauseButton.drawable = contentsDw;
		} else if (path.equals(images.stopButton.path)) {
			images.stopButton.drawable = contentsDw;
		}
		
		updateControlImage();
	}
	
	private void updateControlImage() {
		// Only the start icon is ever shown, and only while the state is IDLE or PAUSED.
		if (state == VideoState.IDLE || state == VideoState.PAUSED) {
			controlButton.setBackgroundDrawable(images.startButton.drawable);
		}
	}
	
	/**
	 * Shows the start button when the state is IDLE or PAUSED and controls is not "none". Hides it
	 * when the state is PREPARED or STARTED.
	 */
	private void updateControlVisibility() {
		if (controlButton == null) return;
		if (controlButton.getVisibility() == View.INVISIBLE) {
			if (state == VideoState.IDLE || state == VideoState.PAUSED) {
				String s = getAttrValue("controls");
				if (!MOMLMisc.isEqual(s, "none")) {
					controlButton.setVisibility(View.VISIBLE);
					updateControlImage();
				}
			}
		} else if (controlButton.getVisibility() == View.VISIBLE) {
			if (state == VideoState.PREPARED || state == VideoState.STARTED) {
				controlButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
