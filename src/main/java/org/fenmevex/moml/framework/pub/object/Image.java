/*
 * Captures part of a frame view as a PNG in temporary storage, and copies a resource into the
 * public Pictures folder. capture finds the frame through UIFrameManager, scales the script
 * coordinates by the frame's parent ratios, draws the view with renderView and returns the
 * storage: URL of the written file. saveToGallery reads the resource through the resource manager,
 * writes a timestamped copy and broadcasts a media-scanner intent for it. Only capture is
 * registered, with 5 arguments matching mac, x, y, width and height.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class Image extends BaseObject {

    public static ObjectApiInfo objApiInfo;

    public static ObjectApiInfo getObjectApiInfo() {
        if(objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo(
                    "image",
                    "1.1.2",
                    "1.1.2",
                    "",
                    Image.class.getSuperclass()
            );
            objApiInfo.registerMethod("capture", null, 5, "1.1.2", "1.1.2", "");
        }
        return objApiInfo;
    }

    public static final String CLASS_NAME = Image.class.getName();

    public Image(MOMLContext momlContext) {
        super(momlContext);
    }
    @Override
    public String getDefaultName() {
        return "image";
    }

    /**
     * Translating the canvas by (-x, -y) moves the requested region to the bitmap origin, and
     * whatever falls outside width by height is clipped. createBitmap needs a positive width and
     * height.
     */
    private static Bitmap renderView(View view, int x, int y, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-x, -y);
        view.draw(canvas);
        return bitmap;
    }

    // capture(mac, x, y, width, height)
    public String capture(CallContext callContext, String mac, float x, float y, float width, float height) {
        getMomlContext().getUIManager();
        MOMLUIFrameLayout frameView = UIFrameManager.resolveCallTarget(callContext, mac, false);

        long ts = System.currentTimeMillis();
        // Names the file after the current time in milliseconds, giving storage:temp/<millis>.png.
        String relativeUrl = String.format("%s/%d.png", "storage:temp", ts);
        String outputPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(relativeUrl);
        FileUtils.createParentDirs(outputPath);

        float ratioX = frameView.getParentWidthRatio();
        float ratioY = frameView.getParentHeightRatio();

        // Script coordinates are scaled by the parent ratios: with ratioX 2.0, x 10 and width 100,
        // the region starts at pixel 20 and is 200 pixels wide. The int casts drop fractions.
        Bitmap capture = renderView(frameView,
                (int)(ratioX*x), (int)(ratioY*y),
                (int)(ratioX*width), (int)(ratioY*height));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            // PNG is lossless, so the quality argument 0 is ignored.
            capture.compress(Bitmap.CompressFormat.PNG, 0, out);
        } catch (FileNotFoundException e) {
            return "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {

            }
        }

        // Returns the storage: URL rather than the absolute path; an output file that cannot be
        // opened returns "" above.
        return relativeUrl;
    }

    /**
     * Resolves against the parent's relative path rather than the caller's. The copy is placed in
     * a folderName subfolder of the public Pictures directory and named with a yyyyMMdd_HHmmss
     * prefix before the source's file name. A failed copy deletes the partial file and sends no
     * broadcast.
     */
    public void saveToGallery(CallContext callContext, String path, String folderName) {
        String filePath = MOMLMisc.resolveUrl(callContext.getParent().uiElement.getRelativePath(), path);

        StrictMode.ThreadPolicy origThreadPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy temporaryThreadPolicy = new StrictMode.ThreadPolicy.Builder()
            .permitAll()
            .build();
        // Permits disk I/O on this thread during the copy; the original policy is restored before
        // the broadcast.
        StrictMode.setThreadPolicy(temporaryThreadPolicy);

        ResourceManager resourceManager = getMomlContext().getResFileManager();
        InputStream inputStream = resourceManager.getResource(filePath);
        OutputStream outputStream = null;
        boolean saved = false;

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        java.io.File originFile = new java.io.File(path);
        String targetFileName = timeStamp + originFile.getName();

        java.io.File albumDirectory = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        albumDirectory.mkdirs();

        java.io.File outputFile = new java.io.File(albumDirectory, targetFileName);

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[10240];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                outputStream.close();
            } catch (Exception e) {
            }
        }

        StrictMode.setThreadPolicy(origThreadPolicy);

        if (!saved) {
            outputFile.delete();
            return;
        }

        // notify android
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the new file so that gallery apps list it.
        intent.setData(Uri.fromFile(outputFile));
        getWindowContext().sendBroadcast(intent);
    }
}
