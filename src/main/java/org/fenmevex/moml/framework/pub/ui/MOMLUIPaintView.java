/*
 * Hosts a finger-drawing surface as a MOML element. The inner PaintView holds a committed bitmap
 * and a transparent overlay, each with its own Canvas. Its onTouchEvent builds a pen path or a
 * line, rectangle or oval from touch points, onDraw previews it while a finger is down, and
 * ACTION_UP commits it to the committed bitmap. The outer element turns script attributes and the
 * registered API methods into settings on PaintView's one shared Paint; onFinishInflate replaces
 * that Paint with a fresh one, built from the outer color, thickness and current mask filter,
 * whenever PaintView's setDrawMode, setColor or setStrokeWidth runs. When the parent turns
 * INVISIBLE, the drawing is written to a PNG on external storage named by fileName and the bitmaps
 * are freed; a later visibility change decodes it back, and destroyView deletes that PNG. saveMode
 * writes a timestamped PNG to the app storage path, and getPaintData and setPaintData exchange the
 * drawing as Base64 PNG text.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIPaintView extends MOMLUIElement {
    
    public static final boolean D = true;
    /**
     * Hex color string, parsed with MOMLColor.parseColor whenever onFinishInflate rebuilds the
     * Paint, so the Paint sees a new value only after such a rebuild.
     */
    String color = "#000000";
    /**
     * Stroke width in pixels, filled by Integer.parseInt, so a value such as "2.5" throws
     * NumberFormatException; while a mask filter is active, the Paint uses at least 2.
     */
    int thickness = 1;
    /**
     * True while the eraser is active: setThickness then writes the width straight to the Paint
     * instead of rebuilding it, applyMaskFilter does nothing, and pen moves are committed at once.
     */
    boolean erasing = false;
    /**
     * Drawing-cache bitmap captured by saveDrawing; saveBitmap recycles it after compressing.
     */
    private Bitmap drawingCache;
    PaintView paintView;
    /**
     * Absolute path of the last PNG that saveBitmap wrote; a failed save leaves the earlier value,
     * or null if none succeeded.
     */
    private String savedPath;
    /**
     * Cleared before each snapshot and set only after the PNG is fully written, so preVisibility
     * frees the bitmaps only when the drawing is on disk.
     */
    private boolean snapshotSaved = false;
    
    /**
     * Background from updateImage, put on the view just before saveDrawing captures it.
     */
    private Drawable backgroundDrawable = null;
    
    /**
     * Selects the touch handling in PaintView: 0 pen, 1 line, 2 rectangle, 3 oval; any other value
     * previews and commits nothing.
     */
    public  int m_draw_mode = 0;
    
    public  int m_filter_mode = 0;
    /**
     * Copied from the layout params in onInitialUpdate and used to size the overlay when a
     * snapshot is restored.
     */
    private int viewWidth  = 0;
    private int viewHeight = 0;
    /**
     * Millisecond timestamp set in setMOMLAttribute; the snapshot PNG is external storage root
     * plus this name plus ".png".
     */
    private String fileName = null;
    private String filePath = null;

    /**
     * Last Base64 string produced by getPaintData.
     */
    private String encodedData = null;
    
    public static ObjectApiInfo objApiInfo;
    /**
     * Built lazily on first call and cached in the static field. Each registerMethod pairs a
     * script name with a method of this class, for example blurNor with blurNorMode.
     */
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo("PAINT", "1.0.0", "1.0.0", "", MOMLUIPaintView.class.getSuperclass());
            objApiInfo.registerProperty("color", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("thickness", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("effect", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("paintData", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("pen", "penMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("line", "lineMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("rectangle", "rectangleMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("circle", "circleMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("save", "saveMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("load", "loadMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("erase", "eraseMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("emboss", "embossMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("blurNor", "blurNorMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("blurOut", "blurOutMode", 0, "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("clear", "clear", 0, "1.0.0", "1.0.0", "");
        }
        return objApiInfo;
    }
    
    public MOMLUIPaintView(MOMLContext context, MOMLUIFrameLayout parent,
                        ElementBuilder elmBuilder) {
        super(context, parent, elmBuilder);
        
        // Field initializers have already run here, so the Paint that PaintView's constructor
        // builds starts with color "#000000" and width 1.
        paintView = new PaintView(this, getWindowContext());
    }

    @Override
    protected final String getDefaultAttrValue(String name) {
        // No attribute gets a default from this element; every name yields null.
        return null;
    }

    @Override
    public void destroyView() {
        // View가 Destroy될때 이미지 삭제
        super.destroyView();
        
        // Recomputed from fileName, so this is the same PNG preVisibility writes.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
        File f = new File(filePath);
        
        // References are dropped only when a snapshot file exists; otherwise the bitmaps stay as
        // they are.
        if(f.exists()) {
            paintView.bitmap = null;
            paintView.overlayBitmap = null;
            paintView.bitmapCanvas = null;
            paintView.overlayCanvas = null;
            f.delete();
        }
    }
    
    @Override
    protected final void preVisibility(MOMLUIElement changedVisibilityElement, int oldParentVisibility, int newParentVisibility, int changedElementVisibility) {
        super.preVisibility(changedVisibilityElement, oldParentVisibility, newParentVisibility, changedElementVisibility);
        
        // When the parent becomes invisible, the drawing is written to a PNG on external storage
        // and, once it is written, both bitmaps are released. When it shows again, the PNG is decoded back. Canvases
        // are detached before recycle so nothing draws into a recycled bitmap.
        if(paintView.bitmap != null) {
            // Only INVISIBLE takes the save path; any other value, GONE included, takes the
            // restore path below.
            if(newParentVisibility == View.INVISIBLE) {
                // Reset so that a failed write keeps the bitmaps, and the drawing, in memory.
                snapshotSaved = false;
                saveViewAsPng(paintView);
                if (snapshotSaved) {
                paintView.bitmapCanvas.setBitmap(null);
                paintView.overlayCanvas.setBitmap(null);
                
                paintView.bitmap.recycle();
                paintView.bitmap = null;
                paintView.overlayBitmap.recycle();
                paintView.overlayBitmap = null;
                paintView.bitmapCanvas = null;
                paintView.overlayCanvas = null;
                }
            } else {
                // Restore path while the bitmaps still exist: the committed bitmap is replaced by
                // the decoded PNG, and the PNG file stays on disk.
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
                
                File f = new File(filePath);
                
                if(f.exists()) {
                    
                    // Canvases are detached before the bitmap they wrap is recycled.
                    if(paintView.bitmap != null) {
                        paintView.bitmapCanvas.setBitmap(null);
                        paintView.overlayCanvas.setBitmap(null);
                    }
                    
                    if(paintView.bitmap != null) {
                        paintView.bitmap.recycle();
                        paintView.bitmap = null;
                    }
                    
                    // BitmapFactory returns an immutable bitmap; the mutable ARGB_8888 copy is
                    // what lets a Canvas draw into it.
                    Bitmap bitmapTemp = BitmapFactory.decodeFile(filePath);
                    paintView.bitmap = bitmapTemp.copy(Bitmap.Config.ARGB_8888, true);
                    bitmapTemp.recycle();
                    
                    if(paintView.overlayBitmap != null) {
                        paintView.overlayBitmap.recycle();
                        paintView.overlayBitmap = null;
                    }
                    
                    // The overlay is rebuilt blank at the size recorded in onInitialUpdate, not at
                    // the size of the decoded PNG.
                    Bitmap bitmapTemp_2 = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    paintView.overlayBitmap = bitmapTemp_2.copy(Bitmap.Config.ARGB_8888, true);
                    
                    paintView.bitmapCanvas = new Canvas(paintView.bitmap);
                    bitmapTemp_2.recycle();
                    
                    paintView.overlayCanvas = new Canvas(paintView.overlayBitmap);
                    
                    // drawColor(0) with the default source-over mode blends fully transparent
                    // black, so the decoded pixels are kept unchanged.
                    paintView.bitmapCanvas.drawColor(0);                            
                    paintView.overlayCanvas.drawColor(0);
                    
                    invalidate();
                }
            }
        } else {
            // Reached when the bitmaps were freed by an earlier snapshot; this path checks only
            // that the PNG exists, not the new visibility value.
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
            
            File f = new File(filePath);
            
            if(f.exists()) {
                
                if(paintView.bitmap != null) {
                    paintView.bitmapCanvas.setBitmap(null);
                    paintView.overlayCanvas.setBitmap(null);
                }
                
                // Decoded then copied as mutable, for the same reason as in the branch above.
                Bitmap bitmapTemp = BitmapFactory.decodeFile(filePath);
                paintView.bitmap = bitmapTemp.copy(Bitmap.Config.ARGB_8888, true);
                bitmapTemp.recycle();
                
                Bitmap bitmapTemp_2 = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                paintView.overlayBitmap = bitmapTemp_2.copy(Bitmap.Config.ARGB_8888, true);
                bitmapTemp_2.recycle();
                
                paintView.bitmapCanvas = new Canvas(paintView.bitmap);
                paintView.overlayCanvas = new Canvas(paintView.overlayBitmap);                  
                
                paintView.bitmapCanvas.drawColor(0);                            
                paintView.overlayCanvas.drawColor(0);
                
                invalidate();
            }
        }
        
    }
    
    @Override
    public void remove() {        
        // References are dropped without recycle, before the base removal runs.
        paintView.bitmap = null;
        paintView.overlayBitmap = null;
        paintView.bitmapCanvas = null;
        paintView.overlayCanvas = null;
        
        super.remove();
    }
    
    @Override
    protected void setMOMLAttribute() {
        super.setMOMLAttribute();

        String backImg = getAttrValue("backImg");

        // Gives each element its own snapshot file name made of the current time in milliseconds.
        fileName = Long.toString(System.currentTimeMillis());
        
        // Order matters: applyColor only stores the string, and setMode's setDrawMode call
        // rebuilds the Paint through onFinishInflate, which is where the color reaches it.
        // applyThickness then respects an erase mode set here, and applyEffect does nothing while
        // erasing.
        applyColor(getAttrScriptResult("color"));
        setMode(getAttrScriptResult("mode"));
        applyThickness(getAttrScriptResult("thickness"));
        applyEffect(getAttrScriptResult("effect"));
        
        String imgpath;
        if (MOMLMisc.isNotEmpty(backImg)) {
            // The background image is requested by its resolved URL under the id "paintImg", sized
            // to this element; an empty resolved path requests nothing.
            if (((imgpath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), getAttrValue("backImg"))) != null && !imgpath.equals("")))
                imgCache.loadImage(getMomlContext(), imgpath,
                        "paintImg", getWidth(), getHeight(), "SHOW");
        }
    }

    /**
     * Unknown names and null change nothing. Because applyMaskFilter toggles, naming the filter
     * that is already set removes it.
     */
    private void applyEffect(String effect) {
        setAttrValue("effect", effect);
        if (effect != null)
        {
            if (effect.equals("emboss") == true)
            {
                applyMaskFilter(paintView.mEmboss);
                return;
            }
            else if (effect.equals("blurNor") == true)
            {
                applyMaskFilter(paintView.mBlurNor);
                return;
            }
            else if (effect.equals("blurOut") == true)
            {
                applyMaskFilter(paintView.mBlurOut);
            }
        }
    }

    /**
     * Null keeps the previous color; the Paint itself is not touched until its next rebuild.
     */
    private void applyColor(String vcolor) {
        setAttrValue("color", vcolor);
        if (vcolor != null)
            color = vcolor;
    }

    /**
     * Null keeps the current width; any other value must parse as an int.
     */
    private void applyThickness(String thick) {
        setAttrValue("thickness", thick);
        if (thick != null) {
            thickness = Integer.parseInt(thick);
            setThickness(thick);
        }
    }

    /**
     * Each branch except erase goes through setDrawMode, which rebuilds the Paint and so also
     * drops any eraser settings; null or unknown values fall back to pen mode.
     */
    public void setMode(String mode) {
        setAttrValue("mode", mode);
        if (mode != null && mode.equals("pen") == true) {
            erasing = false;
            paintView.setDrawMode(0);
        }
        else if (mode != null && mode.equals("line") == true) {
            erasing = false;
            paintView.setDrawMode(1);
        }
        else if (mode != null && mode.equals("rectangle") == true) {
            erasing = false;
            paintView.setDrawMode(2);
        }
        else if (mode != null && mode.equals("circle") == true) {
            erasing = false;
            paintView.setDrawMode(3);
        }
        else if (mode != null && mode.equals("erase") == true) {
            // setDrawMode comes first because its rebuild would wipe the eraser settings applied
            // after it.
            erasing = true;
            paintView.setDrawMode(0);
            
            paintView.paint.setAlpha(0);
            paintView.paint.setStrokeWidth(10);
            paintView.paint.setMaskFilter(null);
            // CLEAR together with alpha 0 makes strokes turn committed pixels transparent; the
            // eraser width is fixed at 10 whatever thickness holds.
            paintView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paintView.paint.setAntiAlias(true);
        }
        else // no mode
            paintView.setDrawMode(0);
    }
    
    /**
     * view.draw renders the committed bitmap into a fresh bitmap of the view's size. The eraser
     * xfermode and the filter are cleared on the Paint while it draws, then restored.
     */
    private void saveViewAsPng(View view) {    
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        // The snapshot has the view's current size, so it matches the committed bitmap that
        // onSizeChanged created.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            try {
                File f = new File(filePath + "/" + fileName + ".png");
                
                MaskFilter savedFilter = paintView.paint.getMaskFilter();
                Xfermode savedXfermode = paintView.paint.getXfermode();
                paintView.paint.setMaskFilter(null);
                paintView.paint.setXfermode(null);
                
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // view.draw runs PaintView.onDraw, which also draws an in-progress shape with the
                // Paint if a finger is down; that is why the filter and xfermode are cleared
                // around this call.
                view.draw(canvas);
                paintView.paint.setMaskFilter(savedFilter);
                paintView.paint.setXfermode(savedXfermode);
                FileOutputStream fileOutputStream = new FileOutputStream(f);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);            
                bitmap.recycle();        
                fileOutputStream.close();
                // Reached only after compress and close succeed; on any exception, the flag stays
                // false and preVisibility keeps the bitmaps.
                snapshotSaved = true;
            } catch (Exception e) {
                new StringBuilder("Exception: ").append(e.toString());
            }
        }
    }
    
    private String saveDrawing() {
        // The drawing cache renders the view's background too, so the stored image or transparency
        // is set right before capture.
        if (backgroundDrawable != null)
            paintView.setBackgroundDrawable(backgroundDrawable);
        else 
            paintView.setBackgroundColor(Color.TRANSPARENT);
        
        paintView.setDrawingCacheEnabled(true);
        // The last cache was recycled after saving: build a fresh one.
        paintView.destroyDrawingCache();
        paintView.buildDrawingCache();
        drawingCache = paintView.getDrawingCache();
        // saveBitmap recycles drawingCache, so the cache is destroyed right after and rebuilt on
        // the next save.
        String path = saveBitmap(drawingCache);
        paintView.destroyDrawingCache();
        return path;
    }

    @Override
    public void updateImage(String id, Drawable oDrawable,
                                String oPath) {
        super.updateImage(id, oDrawable, oPath);
        // Stored so saveDrawing can set it as the view background when capturing; null gives a
        // transparent background.
        backgroundDrawable = oDrawable;
        if(backgroundDrawable != null) {
            paintView.setBackGroundImg(backgroundDrawable);
        }
        else 
            paintView.setBackgroundColor(Color.TRANSPARENT);
        
    }
    
    @Override
    protected final void onInitialUpdate() {
        super.onInitialUpdate();
        // The PaintView fills this element with no margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        
        // Read from the layout params at this point, so any later size change does not reach these
        // fields.
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;
        addView(paintView, new FrameLayout.LayoutParams(params));
    }

    @Override
    public void initialUpdate() {
        super.initialUpdate();
    }

    private String saveBitmap(Bitmap bitmap) {
        // The app's "storage:" location is resolved to an absolute path, and its parent
        // directories are created first.
        String filePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath("storage:");
        FileUtils.createParentDirs(filePath);
        
        // Names the file by the current time to the second as twelve digits, so two saves within
        // the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        
        try {
            File f = new File(filePath + "/" + sdf.format(date) + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(f);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // The passed bitmap is recycled here, so callers must not use it after this call.
            bitmap.recycle();

            fileOutputStream.close();

            savedPath = f.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the new path, or after an exception whatever savedPath held before.
        return savedPath;
    }

    public void setThickness(String thickness) {
        this.thickness = Integer.parseInt(thickness);
        // While erasing, the width goes straight to the Paint, because PaintView.setStrokeWidth
        // rebuilds the Paint and would drop the CLEAR xfermode and zero alpha.
        if(erasing == false)
            paintView.setStrokeWidth(this.thickness);
        else
            paintView.paint.setStrokeWidth(this.thickness);                
    }

    public int getThickness() {
        
            return thickness;
    }

    public void setColor(String color) {
        // Ends the eraser: PaintView.setColor rebuilds the Paint from this stored string, which
        // drops the CLEAR xfermode; the draw mode is kept.
        erasing = false;
        this.color = color;
        paintView.setColor(MOMLColor.parseColor(this.color));        
    }

    public String getColor() {
        return color;
    }

    /**
     * Also removes any mask filter: curMaskFilter is cleared so later rebuilds do not bring it
     * back, and setDrawMode's rebuild then drops the eraser settings.
     */
    public void penMode() {
        erasing = false;
        paintView.paint.setMaskFilter(null);
        paintView.paint.setStrokeWidth(thickness);
        paintView.curMaskFilter = null;
        paintView.setDrawMode(0);
    }

    public void lineMode() {
        erasing = false;
        // The rebuild in setDrawMode keeps the current mask filter through curMaskFilter.
        paintView.setDrawMode(1);
    }

    public void rectangleMode() {
        erasing = false;
        paintView.setDrawMode(2);
    }

    public void circleMode() {
        erasing = false;
        paintView.setDrawMode(3);
    }

    /**
     * 그린 그림을 저장한다.
     */
    public String saveMode() {
        erasing = false;
        
        // Returns the absolute path of the saved PNG.
        return saveDrawing();
    }

    /**
     * Only clears the erasing flag; the Paint and draw mode are not touched.
     */
    public void loadMode() {
        erasing = false;
    }
    
    public void eraseMode() {
        erasing = true;
        
        // setDrawMode comes first because its Paint rebuild would otherwise wipe the eraser
        // settings below.
        paintView.setDrawMode(0);
        paintView.paint.setAlpha(0);
        paintView.paint.setStrokeWidth(10);
        paintView.paint.setMaskFilter(null);
        paintView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintView.paint.setAntiAlias(true);
    }

    /**
     * Toggles by identity: if the given filter is already on the Paint, it is removed and the
     * width reset to thickness; otherwise it replaces any other filter. With thickness 1, applying
     * emboss sets width 2, and calling embossMode again removes the filter and restores width 1.
     * Ignored while erasing.
     */
    private void applyMaskFilter(MaskFilter filter)
    {
        if (erasing == false)
        {
            if (paintView.paint.getMaskFilter() != filter)
            {
                paintView.paint.setMaskFilter(filter);
                
                if (thickness < 2)
                    paintView.paint.setStrokeWidth(2);
                // Kept on PaintView so onFinishInflate puts the filter back on each rebuilt Paint.
                paintView.curMaskFilter = filter;
            }
            else
            {
                paintView.paint.setMaskFilter(null);
                paintView.paint.setStrokeWidth(thickness);
                
                paintView.curMaskFilter = null;                
            }
        }
    }

    /**
     * 엠보싱 처리를 한다.
     */
    public void embossMode() {
        applyMaskFilter(paintView.mEmboss);
    }

    public void blurNorMode() {
        // Toggles the normal blur, radius 5, using the same rules as the other filters.
        applyMaskFilter(paintView.mBlurNor);
    }

    /**
     * blur처리를 한다.
     */
    public void blurOutMode() {
        applyMaskFilter(paintView.mBlurOut);
    }

    /**
     * 그린 그림을 지움.
     */
    public void clear() {
        // Only the committed bitmap is cleared; the draw mode and Paint settings stay as they are.
        paintView.clear();

    }

    public void setPaintData(String orgImageData) {
        
        // Flag 0 is Base64.DEFAULT; the decoded bytes must form an image BitmapFactory can read.
        byte[] decodeValue = Base64.decode(orgImageData, 0);
        Bitmap decodeBitmap = null;

        decodeBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodeValue));

        // Data that does not decode to an image leaves the drawing unchanged.
        if(decodeBitmap != null) {
            
            // The image is stretched to the element's layout size, whatever its own size was.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(decodeBitmap, getLayoutParams().width, getLayoutParams().height, true);
            decodeBitmap.recycle();
            
            if (paintView.bitmap != null)
                paintView.bitmap.recycle();
            // A mutable copy, so the new bitmapCanvas can draw into it.
            paintView.bitmap = scaleBitmap.copy(Bitmap.Config.ARGB_8888, true);
            scaleBitmap.recycle();
            
            Bitmap bitmapTemp = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
            if (paintView.overlayBitmap != null)
                paintView.overlayBitmap.recycle();
            paintView.overlayBitmap = bitmapTemp.copy(Bitmap.Config.ARGB_8888, true);
            
            bitmapTemp.recycle();
            
            // New canvases are bound to the new bitmaps, replacing ones that wrapped the recycled
            // bitmaps.
            paintView.bitmapCanvas = new Canvas(paintView.bitmap);
            paintView.overlayCanvas = new Canvas(paintView.overlayBitmap);
            
            // Transparent source-over fill, so the loaded pixels are kept.
            paintView.bitmapCanvas.drawColor(0);                            
            paintView.overlayCanvas.drawColor(0);
            paintView.invalidate();
        }
    }

    public String getPaintData() {
        // The cache is destroyed before being built so it reflects the current drawing and
        // background.
        paintView.setDrawingCacheEnabled(true);
        paintView.destroyDrawingCache();
        paintView.buildDrawingCache();
        Bitmap bitmap = paintView.getDrawingCache();
        
        // A null cache gives an empty string, as does any exception during encoding.
        if (bitmap != null) {
            ByteArrayOutputStream outstr = null;
            try {                
                outstr = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                bitmap.recycle();
                paintView.destroyDrawingCache();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns all
                // the bytes.
                outstr.close();
                
                encodedData = null;
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                encodedData = android.util.Base64.encodeToString(outstr.toByteArray(), 0);
                return encodedData;
                
            } catch(Exception e) {
                e.printStackTrace();
                return "";
            }
        } else
            return "";
    }
    /**
     * Touch-driven canvas. bitmap holds finished strokes, and overlayBitmap is redrawn each frame
     * to preview the pen stroke in progress.
     */
    public class PaintView extends View {
        /**
         * Set to 1 by ACTION_DOWN and back to 0 by ACTION_UP; onDraw previews only while it is 1.
         */
        private char touching = 0;
        Bitmap bitmap = null;
        Bitmap overlayBitmap = null;
        Canvas bitmapCanvas = null;
        Canvas overlayCanvas = null;
        /**
         * Current pen stroke, reset on each ACTION_DOWN.
         */
        private Path path = null;
        Paint paint = null;
        private RectF rect = null;
        /**
         * For shapes, start is the down point and end the latest move; in pen mode, start is the
         * previous touch point.
         */
        private float startX, startY, endX, endY;
        public MaskFilter mEmboss;
        public MaskFilter mBlurOut;
        public MaskFilter mBlurNor;
        /**
         * Filter that onFinishInflate puts on each rebuilt Paint; null means none.
         */
        public MaskFilter curMaskFilter;
        private MOMLUIPaintView owner;

        public PaintView(MOMLUIPaintView owner, Context c) {
            super(c);
            this.owner = owner;
            path = new Path();
            path.setFillType(Path.FillType.WINDING);

            // set the MaskFilter and blur value
            mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                    0.4f, 6, 3.5f);
            mBlurOut = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
            mBlurNor = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
            // Builds the initial Paint; it is called directly here, not through layout inflation.
            onFinishInflate();
        }

        protected void onFinishInflate() {
            // A new Paint replaces the old one, so anything set only on the old Paint (zero alpha,
            // CLEAR xfermode, a width set directly) is lost.
            paint = new Paint();
            rect = new RectF();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(MOMLColor.parseColor(owner.color));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setMaskFilter(curMaskFilter);
            // With a filter active, a width below 2 becomes 2, for example thickness 1 with blur
            // gives 2. The branch is not taken during construction, when owner.paintView is still
            // null, because curMaskFilter starts null.
            if (curMaskFilter != null && owner.thickness < 2)
                owner.paintView.paint.setStrokeWidth(2);
            else
                paint.setStrokeWidth(owner.thickness);
        }
        
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Bitmaps are created only when the width changes while no committed bitmap exists; a
            // change of height alone, or a resize once the bitmaps exist, keeps the current
            // bitmaps.
            if (w != oldw) {
                if (bitmap == null) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    // Both bitmaps match the view size, so drawing at touch coordinates maps one
                    // to one onto pixels.
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    if (overlayBitmap != null) {
                        overlayBitmap.recycle();
                        overlayBitmap = null;
                    }
                    overlayBitmap = Bitmap.createBitmap(w, h,
                            Bitmap.Config.ARGB_8888);

                    bitmapCanvas = new Canvas(bitmap);
                    overlayCanvas = new Canvas(overlayBitmap);

                    // Transparent source-over fill, so the new bitmaps stay fully transparent.
                    bitmapCanvas.drawColor(0);                            
                    overlayCanvas.drawColor(0);
                    invalidate();
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Committed drawing first, then the in-progress preview on top.
            canvas.drawBitmap(bitmap, 0, 0, null);

            if (touching == 1) {
                // draw the bitmap in current mode
                if (owner.m_draw_mode == 0) { // pen mode
                    // The overlay is wiped with CLEAR and the whole path redrawn each frame, so
                    // the stroke and its mask filter appear once and do not build up.
                    overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    overlayCanvas.drawPath(path, paint);
                    
                    canvas.drawBitmap(overlayBitmap, 0, 0, null);
                } else if (owner.m_draw_mode == 1) { // line mode
                    // Shape previews go straight to the screen canvas and reach the committed
                    // bitmap only on ACTION_UP.
                    canvas.drawLine(startX, startY, endX, endY,
                            paint);
                } else if (owner.m_draw_mode == 2) { // rect mode
                    canvas.drawRect(startX, startY, endX, endY,
                            paint);
                } else if (owner.m_draw_mode == 3) { // circle mode
                    rect.left = startX;
                    rect.top = startY;
                    rect.right = endX;
                    rect.bottom = endY;
                    canvas.drawOval(rect, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();

            // Only down, move and up are handled; any other action returns false.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (owner.m_draw_mode == 0) { // pen mode
                    // A path holding only a moveTo still counts as empty, which the ACTION_UP test
                    // relies on.
                    path.reset();
                    path.moveTo(x, y);
                    bitmapCanvas.drawPath(path, paint);
                } else if (owner.m_draw_mode == 1 || owner.m_draw_mode == 2 || owner.m_draw_mode == 3) { // line or rect or circle mode
                    // End is set equal to start, so the preview starts at zero size.
                    endX = x;
                    endY = y;
                }
                startX = x;
                startY = y;
                invalidate();
                touching = 1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (owner.m_draw_mode == 0) { // pen mode
                    // calculate the average of the points so the line will be
                    // smooth
                    final float midX = (startX + x) / 2;
                    final float midY = (startY + y) / 2;

                    path.quadTo(startX, startY, midX, midY);
                    // A CLEAR stroke drawn on the transparent overlay shows nothing, so while
                    // erasing, the path is committed on every move to show the erasure as it
                    // happens.
                    if (erasing == true)
                        bitmapCanvas.drawPath(path, paint);
                    
                    startX = x;
                    startY = y;
                } else if (owner.m_draw_mode == 1 || owner.m_draw_mode == 2 || owner.m_draw_mode == 3) { // line or rect or circle modes
                    endX = x;
                    endY = y;
                }
                invalidate();

                return true;
            case MotionEvent.ACTION_UP:
                if (owner.m_draw_mode == 0) { // pen mode
                    // on mouse up just draw the path normally
                    if (path.isEmpty() == false || startX != x || startY != y)
                    {
                        path.quadTo(startX, startY, x, y);
                        bitmapCanvas.drawPath(path, paint);
                    }
                    else
                        bitmapCanvas.drawPoint(x, y, paint);
                        
                } else if (owner.m_draw_mode == 1) { // line mode
                    // draw a simple line
                    bitmapCanvas.drawLine(startX, startY, x, y,
                            paint);
                } else if (owner.m_draw_mode == 2) { // rect mode
                    // draw a simple rectangle
                    bitmapCanvas.drawRect(startX, startY, x, y,
                            paint);
                } else if (owner.m_draw_mode == 3) { // circle mode
                    // draw a simple circle
                    rect.left = startX;
                    rect.top = startY;
                    rect.right = x;
                    rect.bottom = y;
                    bitmapCanvas.drawOval(rect, paint);
                }
                invalidate();

                // Cleared after commit, so the next onDraw shows only the committed bitmap.
                touching = 0;
                return true;
            default:
                return false;
            }
        }

        public void setBackGroundImg(Drawable imageView) {
        }
        /**
         * 붓의 색을 정한다. RGB
         */
        public void setColor(int color) {
            // onFinishInflate then rebuilds the Paint with its color taken from owner.color; the
            // outer setColor stores that string first, so both agree.
            paint.setColor(color);

            onFinishInflate();
        }

        /**
         * 붓의 굵기를 조정한다.
         */
        public void setStrokeWidth(int width) {
            // The rebuild takes its width from owner.thickness, which the outer setThickness
            // stores before calling this.
            paint.setStrokeWidth(width);

            onFinishInflate();
        }

        /**
         * 붓의 종류를 바꾼다. 0: Pen 1: line 2: Rect 3: circle
         */
        public void setDrawMode(int mode) {
            // Stored on the owner, where onDraw and onTouchEvent read it; the following rebuild
            // also resets the Paint and so drops any eraser settings.
            owner.m_draw_mode = mode;

            onFinishInflate();
        }

        /**
         * 화면을 Clear 시킨다.
         */
        public void clear() {
            // CLEAR mode, unlike drawColor(0) with the default mode, makes every committed pixel
            // transparent.
            bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }
}
