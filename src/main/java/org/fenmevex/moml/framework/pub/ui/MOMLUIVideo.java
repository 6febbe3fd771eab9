/*
 * Plays one video source as a UI element, using a StatefulMediaPlayer that draws on a SurfaceView,
 * with a WebView overlay for captions and a centred play button above it. play() creates the
 * surface on demand and waits for surfaceCreated before it sets the data source and calls
 * prepareAsync. onPrepared and onVideoSizeChanged each set a flag, and whichever arrives second
 * calls onVideoReady. That starts playback, shows captions and enlarges the surface. Captions are
 * parsed from SMI or SRT into a list of TimedText entries, and the whole list is swapped at once
 * through a volatile field. The static "...Of" methods at the end let the helper runnables and
 * listeners in the core framework package reach private members.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.StatefulPlayerState;
import org.fenmevex.moml.core.framework.NoOpMediaInfoListener;
import org.fenmevex.moml.core.framework.PlayStateSet;
import org.fenmevex.moml.core.framework.StatefulMediaPlayer;
import org.fenmevex.moml.core.framework.TimedText;
import org.fenmevex.moml.core.framework.VideoPlayClickListener;
import org.fenmevex.moml.core.framework.VideoPrepareRunnable;
import org.fenmevex.moml.core.framework.VideoUpdateRunnable;
import org.fenmevex.moml.core.framework.CaptionTracker;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The element is its own listener for player and surface callbacks, so all playback state lives in
 * the fields declared at the end of the class.
 */
public  class MOMLUIVideo extends MOMLUIElement implements OnBufferingUpdateListener,
    OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
    OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
  public static ObjectApiInfo objApiInfo;


  /**
   * Built on the first call and cached in the static field, so later calls return the same
   * registration. Each entry pairs a script-visible name with the version strings it was added in.
   */
  public static ObjectApiInfo getObjectApiInfo() {
    if (objApiInfo == null) {
      objApiInfo = ObjectApiInfo.createObjectApiInfo("VIDEO", "1.0.5", "1.0.5", "", MOMLUIVideo.class.getSuperclass());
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


  @Override
  protected final String getDefaultAttrValue(String key) {
    // These are the defaults for caption, repeat and controls. Any other key has no default and
    // gets null.
    if (key.equals("caption"))
      return "true";    
    else if (key.equals("repeat"))
      return "false";
    else if (key.equals("controls"))
      return "default";
    else
      return null;
  }

  @Override
  protected void setMOMLAttribute() {
    super.setMOMLAttribute();

    parseLayoutAttrScript("src");
    // captionSrc and controls go through their setters, so caption loading and the play-button
    // refresh run for them. The other attributes are only parsed here.
    setCaptionSrc(parseLayoutAttrScript("captionSrc"));
    parseLayoutAttrScript("caption");
    parseLayoutAttrScript("autoPlay");
    setControls(parseLayoutAttrScript("controls"));     
  }

  public MOMLUIVideo(MOMLContext ctx, MOMLUIFrameLayout layout, ElementBuilder uiElement) {
    super(ctx, layout, uiElement);
    // The player is created once per element and is not replaced. remove() releases it, and after
    // that it must not be used.
    player = new StatefulMediaPlayer();
  }

  private void createSurfaceView() {
    // Any earlier surface is dropped first, so the element holds at most one SurfaceView.
    removeSurfaceView();

    surfaceView = new SurfaceView(getContext());
    surfaceView.setBackgroundColor(0x00000000);
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    if (MOMLMisc.isSameString(uiElement.getAttrValue("zOrderTop"), "true"))
      surfaceView.setZOrderOnTop(true);

    // Index 0 puts the surface beneath the caption view and the button layer. It starts at 1x1
    // until updateVideoLayout switches it to MATCH_PARENT.
    addView(surfaceView, 0, new FrameLayout.LayoutParams(1, 1));
  }  

  private void removeSurfaceView() {
    // Clearing surfaceReady makes the next play() wait for surfaceCreated on the new surface.
    if (surfaceView != null) {
      surfaceView.setVisibility(View.INVISIBLE);
      surfaceView.invalidate();
      removeView(surfaceView);
      surfaceView = null;
      surfaceHolder = null;
      surfaceReady = false;
    }    
  }
  // setLayerType is called by reflection since it only exists from API level 11
  private static void enableSoftwareLayer(View v) {
    Class viewclass = v.getClass();
    try {
      Method m=viewclass.getMethod ("setLayerType",
          new Class[]{ int.class, Paint.class});
      m.invoke (v, new Object[] { new Integer (View.LAYER_TYPE_SOFTWARE),
          null});
    } catch (SecurityException e) {
      // Each failure is only printed, and the view keeps its default layer type.
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }  

  @Override
  protected final void onInitialUpdate() {
    super.onInitialUpdate();

    webView = new WebView(getContext());
    webView.setVisibility(View.INVISIBLE);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // A page with a single non-breaking space keeps the caption view blank. stop() loads the same
    // page to clear old caption text.
    webView.loadDataWithBaseURL(null, "&nbsp;", "text/html", "utf-8", null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      enableSoftwareLayer(webView);

    FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    // The caption view fills the width and hugs the bottom edge, 2 px above it.
    webViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    webViewLayoutParams.bottomMargin = 2;

    LinearLayout ll = new LinearLayout(getContext());
    ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    ll.setGravity(Gravity.CENTER);    
    playButton = new ImageView(getContext());
    playButton.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
    ll.addView(playButton);
    playButton.setOnClickListener(new VideoPlayClickListener(this));
    buttonImages = new PlayStateSet((byte) 0);
    // The start image arrives later through updateImage under startState.name, and that call sets
    // the button's background.
    imgCache.loadImage(getMomlContext(), "embed:/org_fenmevex_moml_framework/video/start.png", buttonImages.startState.name, 100, 100, "SHOW");
    
    addView(webView, webViewLayoutParams);
    addView(ll);

    // With controls "none" the whole centred button layer is hidden.
    if (MOMLMisc.isSameString(getAttrValue("controls"), "none"))
      ll.setVisibility(View.INVISIBLE);

    setBackgroundColor(0xFF000000);

    if (MOMLMisc.parseBooleanOrFalse(getAttrValue("autoPlay")))
      play();
  }

  public void setCaptionSrc(String value) {
    setAttrValue("captionSrc", value);
    // Each call starts a new thread, so loading runs off the caller's thread. Results become
    // visible only when loadCaptions assigns the captions field.
    Thread prepareThread = new Thread(new VideoPrepareRunnable(this));
    prepareThread.start();
  }

  public void setPlayPosition(int newPosition) {
    StatefulPlayerState state = player.getState();
    try {
      // Seeking is attempted only in these states. In IDLE, INITIALIZED or PREPARING the call does
      // nothing, and any exception from seekTo is swallowed.
      switch (state) {
      case PREPARED:
      case STARTED:
      case STOPPED:
      case PAUSED:
      case COMPLETED:
        player.seekTo(newPosition);
        break;
      default:        
        break;
      }
    } catch (Exception e) {
    }    
  }

  public int getPlayPosition() {
    StatefulPlayerState state = player.getState();
    // A video that has not started, or that was stopped, reports position 0 without asking the
    // player.
    if (state == StatefulPlayerState.STOPPED || state == StatefulPlayerState.IDLE || state == StatefulPlayerState.INITIALIZED
        || state == StatefulPlayerState.PREPARED || state == StatefulPlayerState.PREPARING)
      return 0;
    try { 
      return player.getCurrentPosition();
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  public int playLength() {
    StatefulPlayerState state = player.getState();
    try {
      // Returns 0 before playback has started and after stop. In STARTED, PAUSED or COMPLETED it
      // returns the player's duration, and in any other state or on an exception it returns 0.
      switch (state) {
      case STOPPED:
      case IDLE:
      case INITIALIZED:
      case PREPARED:
      case PREPARING:
        return 0;
      }

      switch (state) {
      case PREPARED:
      case STARTED:
      case PAUSED:
      case STOPPED:
      case COMPLETED:
        return player.getDuration();
      }
    } catch (Exception e) {
    }

    return 0;
  }

  private boolean assetExists(String path) {
    try {
      String dirPath = MOMLMisc.getParentPath(path);
      String fileName = MOMLMisc.getFileName(path);
      // Lists the parent asset folder and compares exact names. An IOException counts as "not
      // found".
      String[] list = getResources().getAssets().list(dirPath);

      for (int i=0; i<list.length; i++) {
        if (list[i].equals(fileName))
          return true;
      }      
    } catch (IOException e) {
    }

    return false;
  }

  private void keepScreenOn() {
    setKeepScreenOn(true);
  }

  private void allowScreenOff() {
    setKeepScreenOn(false);
  }

  public void play() {
    String src = getAttrValue("src");
    // An empty or missing src makes play() a no-op.
    if (src == null || src.length()==0) return;

    if (surfaceView == null) {
      createSurfaceView();
    }

    // The surface may not exist yet. playPending makes surfaceCreated call play() again once it
    // does.
    if (!surfaceReady) {
      playPending = true;
      return;
    }

    // Once prepared, as after a pause, playback resumes without preparing again.
    if (prepared) {
      startPlayback();
      return;
    }

    if (MOMLMisc.isNotEmpty(src)) {
      String path = MOMLMisc.resolveUrl(this.uiElement.getRelativePath(), src);
      path = getMomlContext().getResFileManager().calculateResPath(path);

      String PREFIX = "embed:/";
      // Only a path that begins with "embed:/" is read as an asset. A path that merely contains it
      // elsewhere goes to setDataSource as a path.
      int index = path.indexOf(PREFIX);

      try { 
        // reset returns the player to IDLE, so a data source can be set even after an earlier
        // prepare or stop.
        player.reset();

        if (index == 0) {
          String assetPath = path.substring(PREFIX.length());
          AssetFileDescriptor afd = getMomlContext().getResourceManager().getResourceAssetFileDescriptor(assetPath);
          if (afd != null) {
            try {
              player.setDataSource(afd.getFileDescriptor(),
                  afd.getStartOffset(),
                  afd.getLength());
            } finally {
              // The descriptor is closed once the player holds the data source, even if
              // setDataSource throws.
              afd.close();
            }
          } else if (assetExists(assetPath)) {
            getMomlContext().setError("video.format", "invalid format", src);
            return;
          } else {
            getMomlContext().setError("video.fileNotFound", "file not found", src);
            return;
          }          
        } else {
          if (path.startsWith("storage:"))
            path = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
          player.setDataSource(path);
        }

        // The surface is attached before preparing, so the player has a display when frames
        // arrive.
        surfaceView.setVisibility(View.VISIBLE);
        player.setDisplay(surfaceView.getHolder());
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnInfoListener(new NoOpMediaInfoListener());
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setScreenOnWhilePlaying(true);

        String repeat = getAttrValue("repeat");
        if (repeat != null && repeat.equals("true"))
          player.setLooping(true);

        // prepareAsync returns at once. Playback continues from onPrepared and onVideoSizeChanged,
        // not from here.
        player.prepareAsync();           
        keepScreenOn();
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure from reset through prepareAsync is reported as "video.play" with the src.
        getMomlContext().setError("video.play", "video play error", src);
      }
    }
  }

  public void pause() {
    // isPlay also counts PREPARED and PREPARING, so pause is called in those states too. The
    // button is refreshed either way.
    if (isPlay())
      player.pause();
    updatePlayButton();
  }

  public void stop()  {
    // Clearing prepared and videoSizeKnown forces the next play() to prepare again from scratch.
    // Removing the surface makes it wait for a fresh surfaceCreated.
    if (isPlay() || isPaused() || player.getState() == StatefulPlayerState.COMPLETED) {
      videoSizeKnown = false;
      prepared = false;
      player.setDisplay(null);
      player.stop();
      removeSurfaceView();

      webView.setVisibility(View.INVISIBLE);
      webView.loadDataWithBaseURL(null, "&nbsp;", "text/html", "utf-8", null);

      updatePlayButton();
      allowScreenOff();   
    }    
  }  

  public void rewind() {
    // If playing, it only seeks to 0. If never prepared or stopped, play() starts from the
    // beginning. If prepared but paused or completed, it seeks to 0 and restarts.
    if (isPlay()) {
      setPlayPosition(0);
      return;
    }

    if (!prepared) {
      play();
      return;
    }

    setPlayPosition(0);
    startPlayback();
  }

  public boolean isPlay() {    
    StatefulPlayerState state = player.getState();
    try {
      // A video that is still preparing counts as playing, so the button stays hidden and pause
      // and stop act during loading.
      if (state == StatefulPlayerState.PREPARED || state == StatefulPlayerState.PREPARING || state == StatefulPlayerState.STARTED)
        return true;
    } catch (IllegalStateException ise) {
    }
    return false;
  }

  private boolean isPaused() {
    StatefulPlayerState state = player.getState();
    if (state == StatefulPlayerState.PAUSED)
      return true;
    return false;
  }

  public void setControls(String value) {
    setAttrValue("controls", value);
    updatePlayButton();
  }

  public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {}

  public void surfaceCreated(SurfaceHolder surfaceholder) {    
    // The display is attached here because the holder only gets a usable surface now. A pending
    // play() continues from this point.
    surfaceReady = true;
    player.setDisplay(surfaceView.getHolder());
    if (playPending) {
      playPending = false;
      play();
    }    
  }

  public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    try {
      if (player != null)
        player.setDisplay(null);
    } catch (Exception e) {
    }
    // After the surface is destroyed, play() waits again instead of drawing to a dead surface.
    surfaceReady = false;
  }

  private void updateVideoLayout() {
    if (isPlay()) {
      // The surface stays 1x1 until the position passes 10 ms, then it fills the element. Until
      // then a VideoUpdateRunnable is posted to run 50 ms later. new Handler() binds to the
      // calling thread's Looper, so this has to run on a thread that has one.
      if (player.getCurrentPosition() > 10) {
        if (surfaceView != null) {
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
          surfaceView.setLayoutParams(layoutParams);
        }
      } else
        new Handler().postDelayed(new VideoUpdateRunnable(this), 50);
    }
  }

  private void startPlayback() {
    player.start();
    // The screen is kept on only if the player actually entered playback.
    if (player.isPlaying())
      keepScreenOn();
  
    if (hasCaptions()) {
      webView.setVisibility(View.VISIBLE);
      // The caption tracker thread starts once, while captionThread is null. Later starts with
      // captions reuse the field as it is.
      if (captionThread == null) {
        captionThread = new Thread(new CaptionTracker(this));
        captionThread.start();
      }
    } else {
      webView.setVisibility(View.INVISIBLE);
      captionThread = null;
    }
    updatePlayButton();
  }
  private void onVideoReady()  {
    // Reached only after both onPrepared and a non-zero onVideoSizeChanged. Either order works:
    // for example, size first leaves prepared false, then onPrepared finds videoSizeKnown true and
    // calls this.
    if (surfaceHolder != null)
      surfaceHolder.setSizeFromLayout();

    startPlayback();
    updateVideoLayout();
  }

  public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {}

  @Override
  public void onCompletion(MediaPlayer mediaplayer) {
    // The button reappears, the screen may sleep, and script handlers receive "onComplete".
    updatePlayButton();
    allowScreenOff();
    fireEvent("onComplete");
  }

  public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j)  {
    // A zero width or height leaves videoSizeKnown unchanged, so this call does not start
    // playback.
    if (i != 0 && j != 0)  {
      videoSizeKnown = true;
      if (prepared)
        onVideoReady();
    }  else {
      StringBuilder sb = new StringBuilder();
      sb.append("invalid video width(").append(i).append(") or height(").append(j).append(")");
    }
  }

  @Override
  public void onPrepared(MediaPlayer mediaplayer)  {
    // If the size is not yet known, onVideoSizeChanged calls onVideoReady later.
    prepared = true;
    if (videoSizeKnown)
      onVideoReady();
  }


  @Override
  public void remove() {
    // Order matters here. The display is detached, stop() runs while the player is still usable,
    // and only then is the player released.
    if (player != null) player.setDisplay(null);
    stop();
    if (player != null) player.release();
    super.remove();
  }


  @Override
  public void setPreVisibility(MOMLUIElement parent, int viewType, int formScaleValue, int resolutionValue) {
    super.setPreVisibility(parent, viewType, formScaleValue, resolutionValue);
    if (!isInitialUpdated) return;
  }

  public boolean onError(MediaPlayer mp, int what, int extra) {
    StringBuilder builder = new StringBuilder();
    // For example, what 1 and extra -1004 give "code:1--1004". Returning false makes MediaPlayer
    // call onCompletion next.
    builder.append("code:").append(what).append("-").append(extra);
    getMomlContext().setError("video.error", "Video error", builder.toString());
    return false;
  }
  private String getCaptionText(int theTimestamp) {
    String retVal = "";
    // The volatile field is read once, so a concurrent loadCaptions swap cannot change the list in
    // the middle of the loop.
    ArrayList captions = this.captions;
    TimedText tt = null;
    int i=0;
    while (i < captions.size())  {
      TimedText ttparsed = (TimedText) captions.get(i);
      // The entry with the latest timestamp at or before the given time wins, and entries tied at
      // that timestamp are joined with <br/>. For example, entries 1000 "Hi" and 3000 "" give "Hi"
      // at 2000 and "" at 3500.
      if (ttparsed.timestamp <= theTimestamp)  {
        if  (tt == null || (ttparsed.timestamp  > tt.timestamp)) {
          tt = ttparsed;
          retVal = ttparsed.text;
        } else if (tt.timestamp == ttparsed.timestamp  )  {
          if (MOMLMisc.isNotEmpty(retVal))
            retVal = retVal + "<br/>";
          retVal = retVal + ttparsed.text;
        }
      }
      i++;
    }
    return retVal;
  }

  private boolean hasCaptions() {
    // Decides whether startPlayback shows the caption view and starts the tracker thread.
    if (captions.isEmpty())
      return false;

    return true;
  }

  private static long parseTimestamp(String s)  {
    // Reads "HH:MM:SS,mmm" as milliseconds. For example, "00:01:02,500" gives 0 + 60000 + 2000 +
    // 500 = 62500. Malformed input throws, which ends parsing inside loadCaptions' catch.
    return Long.parseLong(s.split(":")[0].trim()) * 60 * 60 * 1000 +
        Long.parseLong(s.split(":")[1].trim())* 60 * 1000 +
        Long.parseLong(s.split(":")[2].split(",")[0].trim())* 1000 +
        Long.parseLong(s.split(":")[2].split(",")[1].trim());
  }

  private static String escapeHtml(String str)   {
    // "&" is replaced first, so the "&" in the entities added later is not escaped again.
    return str.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("<", "&lt;")
        .replace(">", "&gt;");
  }  

  private void loadCaptions() {
    String capSrc = getAttrValue("captionSrc");

    // no captions to read
    if (!MOMLMisc.isNotEmpty(capSrc)) return;

    // detect caption file format - SRT and SMI caption file formats are supported
    int capFormat = 0; // 0 - unknown, 1 - smi format, 2 - srt format
    String ext = MOMLMisc.getExtension(capSrc);
    // Only the extension decides the format: "smi" in any case is SMI, and everything else is
    // parsed as SRT.
    if (ext.compareToIgnoreCase("smi") == 0)
      capFormat = 1;
    else capFormat = 2;

    String capAbsPath = MOMLMisc.resolveUrl(this.uiElement.getRelativePath(), capSrc);

    InputStream inputStream = getMomlContext().getResFileManager().getResource(capAbsPath);

    ArrayList captions = new ArrayList();

    try {
      String capText = File.getStringFromStream(inputStream);
      if (inputStream != null) inputStream.close();

      BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(capText.getBytes())));
      String line;
      TimedText tt = null;
      while ((line = br.readLine()) != null)   {
        // The upper-case copy is used only for tag matching, and caption text is taken from the
        // original line.
        String l = line.toUpperCase(Locale.US);
        if (capFormat == 0)   {
          if (l.contains("<SAMI"))
            capFormat = 1;
          else {
            try {
              if (Integer.parseInt(line) == 1)
                capFormat = 2;
            } catch (NumberFormatException n) {}
          }
        }
        if (capFormat == 1)  {
          if (l.contains("<SYNC"))  {
            // For example, "<SYNC Start=1500><P>Hello" gives timestamp 1500 from the text between
            // the first "=" and ">", and text "Hello" after the second ">".
            int timestamp = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));
            // A SYNC line with the same timestamp as the current entry overwrites that entry's
            // text instead of adding a new one.
            if (tt == null || tt.timestamp != timestamp) {
              tt = new TimedText();
              captions.add(tt);
              tt.timestamp = timestamp;
            }
            String text = line.substring(line.indexOf(">") + 1, line.length());
            text = text.substring(text.indexOf(">") + 1, text.length());
            tt.text = text;
          }  else  {
            // Lines that follow a SYNC are appended to its text until </BODY>, after which lines
            // are ignored.
            if (l.contains("</BODY>"))
              tt = null;
            if (tt != null) {
              String text = tt.text;
              text = text + line;
              tt.text = text;
            }
          }
        } else if (capFormat == 2)  	{
          // Number lines and other lines are skipped up to the next timing line, such as
          // "00:00:01,000 --> 00:00:03,500".
          while (line != null && line.contains("-->") == false)
            line = br.readLine();

          // At end of file line is null, and the loop ends on the next readLine.
          if (!MOMLMisc.isNotEmpty(line))
            continue;

          long startAt = parseTimestamp(line.split("-->")[0]);
          long endAt = parseTimestamp(line.split("-->")[1]);

          // parse caption text
          String text = "";
          // Text lines are escaped and joined with <br/> up to the first blank line.
          while ((line = br.readLine()) != null && line.trim().equals("") == false) {
            if (MOMLMisc.isNotEmpty(text))
              text += "<br/>";
            text += escapeHtml(line);
          }
          // add caption start
          // reuse the previous entry if it starts at the same time
          if (tt == null || tt.timestamp != startAt) {
            tt = new TimedText();
            captions.add(tt);
            tt.timestamp = startAt;
          }
          // When the previous block ended exactly at startAt, its empty end marker is the entry
          // reused here. For example, blocks 1000–3000 "A" and 3000–5000 "B" give entries 1000
          // "A", 3000 "B" and 5000 "".
          tt.text = text;

          // add caption end
          tt = new TimedText();
          captions.add(tt);
          tt.timestamp = endAt;
          // The empty end entry makes getCaptionText return "" once the block's end time passes.
          tt.text = "";
        }
      }

      br.close();
    }  catch (Exception e)   {
      e.printStackTrace();
    }
    // This is assigned after the try, so a parse error still publishes the entries read before it.
    this.captions = captions;
  }  

  @Override
  public void updateImage(String key, Drawable drawable, String bgRepeat) {
    super.updateImage(key, drawable, bgRepeat);
    // Stores the drawable under the state whose name matches the key. The button background is
    // always the start-state icon.
    if (key.equals(buttonImages.startState.name))
      buttonImages.startState.icon = drawable;
    else if (key.equals(buttonImages.pauseState.name))
      buttonImages.pauseState.icon = drawable;
    else if (key.equals(buttonImages.stopState.name))
      buttonImages.stopState.icon = drawable;
    updatePlayButtonImage();
  }  

  private void updatePlayButtonImage()  {
    playButton.setBackgroundDrawable(buttonImages.startState.icon);
  }

  private void updatePlayButton()  {
    // playButton is created only in onInitialUpdate, so earlier calls such as setControls during
    // attribute setup do nothing.
    if (playButton == null) return;

    StatefulPlayerState currentState = player.getState();
    int playButtonVisibility = playButton.getVisibility();

    // The button is shown only when it is hidden and the player is idle, stopped, paused or
    // completed, and controls is not "none". It is hidden when it is visible and the player is
    // preparing, prepared or started.
    if (playButtonVisibility == View.INVISIBLE &&
        (currentState == StatefulPlayerState.IDLE || currentState == StatefulPlayerState.STOPPED || currentState == StatefulPlayerState.PAUSED || currentState == StatefulPlayerState.COMPLETED)) {
      if (!MOMLMisc.isSameString(getAttrValue("controls"), "none"))
        playButton.setVisibility(View.VISIBLE);
    } else if (playButtonVisibility == View.VISIBLE &&
        (currentState == StatefulPlayerState.PREPARED || currentState == StatefulPlayerState.PREPARING || currentState == StatefulPlayerState.STARTED)) {
      playButton.setVisibility(View.INVISIBLE);
    }
  }  

  private WebView webView;
  private SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;
  private StatefulMediaPlayer player;
  /**
   * Set by surfaceCreated. Cleared by surfaceDestroyed and removeSurfaceView.
   */
  private boolean surfaceReady;
  /**
   * videoSizeKnown and prepared must both be true before onVideoReady runs, and stop() clears
   * both.
   */
  private boolean videoSizeKnown;
  private boolean playPending;
  private boolean prepared;
  /**
   * Replaced as a whole by loadCaptions on another thread and read by getCaptionText and
   * hasCaptions.
   */
  private volatile ArrayList captions = new ArrayList();

  public Thread captionThread;

  private ImageView playButton;
  private PlayStateSet buttonImages;

/**
 * The helper classes live in another package, so these static methods are their only route to the
 * private members.
 */
public static void loadCaptionsOf(MOMLUIVideo uiVideo) {
	uiVideo.loadCaptions();
}

public static void updateVideoLayoutOf(MOMLUIVideo uiVideo) {
	uiVideo.updateVideoLayout();
}

public static StatefulMediaPlayer playerOf(MOMLUIVideo uiVideo) {
	// Returns the live player, so callers act on the same instance and state as this element.
	return uiVideo.player;
}

public static String captionTextOf(MOMLUIVideo uiVideo, int time) {
	return uiVideo.getCaptionText(time);
}

public static WebView webViewOf(MOMLUIVideo uiVideo) {
	return uiVideo.webView;
}
}
