/*
 * Exposes file operations to the script layer: getObjectApiInfo publishes the callable names and
 * their argument counts, and the public methods turn script paths into absolute paths through the
 * context's resource manager before touching storage. When a converted path starts with "/", it is
 * handled with java.io directly; any other result goes through a supplier run by
 * MOMLMisc.runAndWait. Reading flows from getInputStream to getStringFromStream to decodeBytes,
 * which picks a charset from a byte-order mark or, failing that, from the isValidUtf8 check. dir
 * lists storage files or packaged assets as an XML list, and the remaining helpers only reshape
 * path strings.
 */
package org.fenmevex.moml.framework.pub.object;

import android.os.StrictMode;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileReadTask;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.NaturalOrderComparator;
import org.fenmevex.moml.core.framework.ResourceCheckSupplier;
import org.fenmevex.moml.core.framework.ResourceSizeSupplier;
import org.fenmevex.moml.core.framework.ResourceStreamSupplier;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xmlpull.v1.XmlSerializer;

public class File extends BaseObject {

    /**
     * Built by getObjectApiInfo on its first call and reused afterwards.
     */
    public static ObjectApiInfo objApiInfo;

    /**
     * Allows everything, so getStringFromStream can swap it in while reading and restore the
     * thread's own policy afterwards; built once and shared by all instances.
     */
    private static StrictMode.ThreadPolicy permissivePolicy = new StrictMode.ThreadPolicy.Builder()
            .permitAll()
            .build();

    /**
     * Text returned by data(); within this class only setData writes it.
     */
    private String data;

    @Override
    public String getDefaultName() {
        return "file";
    }

    /**
     * Each registered count matches the method's parameters other than CallContext. For example,
     * dir(callContext, path, fileTypes, options) is registered with 3. read and makePath each
     * appear twice, once per overload.
     */
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo(
                    "file",
                    "1.1.8",
                    "1.0.8",
                    "",
                    File.class.getSuperclass()
            );
            objApiInfo.registerMethod("copy", null, 2, "1.1.6", "1.1.6", "");
            objApiInfo.registerMethod("create", null, 1, "1.0.8", "1.0.8", "");
            objApiInfo.registerMethod("write", null, 2, "1.0.8", "1.0.8", "");
            objApiInfo.registerMethod("read", null, 1, "1.0.8", "1.0.8", "");
            objApiInfo.registerMethod("read", null, 2, "1.1.8", "1.1.8", "");
            objApiInfo.registerMethod("data", null, 0, "1.1.8", "1.1.8", "");
            objApiInfo.registerMethod("remove", null, 1, "1.0.8", "1.0.8", "");
            objApiInfo.registerMethod("dir", null, 3, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("folderName", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("folderFileName", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("fileExtName", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("fileName", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("extName", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("makePath", null, 2, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("makePath", null, 3, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("removeSlash", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("addSlash", null, 1, "1.1.2", "1.1.2", "");
            objApiInfo.registerMethod("pathToUrl", null, 1, "1.1.4", "1.1.4", "");
            objApiInfo.registerMethod("size", null, 1, "1.1.6", "1.1.6", "");
        }
        return objApiInfo;
    }

    public File(MOMLContext momlContext) {
        super(momlContext);
    }

    /**
     * Parent folders are made first so createNewFile does not fail on a missing directory. The
     * result comes from exists(), so a file that was already there also yields true. A path with
     * no parent makes new java.io.File(null) throw, which is caught and gives false.
     */
    public boolean create(String path) {
        boolean result = false;
        String absPathStr = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
        try {
            java.io.File f = new java.io.File(absPathStr);
            String pathStr = f.getParent();
            java.io.File dir = new java.io.File(pathStr);
            dir.mkdirs();
            f.createNewFile();
            result = f.exists();
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Parent folders are created and the file is made if absent; then FileWriter replaces any
     * earlier content with data. A failure in createNewFile is only printed, and the canWrite
     * check then decides the outcome. The method returns false when the file is not writable or
     * writing throws.
     */
    public boolean write(String path, String data) {
        String absPathStr = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
        FileUtils.createParentDirs(absPathStr);
        java.io.File f = new java.io.File(absPathStr);

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean result = false;
        try {
            if(f.canWrite()) {
                FileWriter fw = new FileWriter(f);
                fw.write(data);
                fw.flush();
                fw.close();
                result = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Checks whether the bytes are valid UTF-8 containing at least one multi-byte sequence.
     */
    private static boolean isValidUtf8(byte[] rawtext) {
        boolean bGood = false;
        int rawtextLen = 0;

        if (rawtext == null || rawtext.length == 0) {
            return false;
        }

        int rawtextscan = 0;
        // Only the first 20480 bytes can start a sequence, but the look-ahead bytes below read
        // from the whole array, so a sequence that begins inside the limit is still checked in
        // full.
        rawtextLen = Math.min(rawtext.length, 20480);

        while (rawtextscan < rawtextLen) {

            int thischar = rawtext[rawtextscan] & 0xFF;
            // Bytes past the end read as 0, which lies outside every continuation range 0x80 to
            // 0xBF. A multi-byte sequence cut off at the end of the buffer therefore makes the
            // method return false.
            int nextchar = (rawtextscan + 1) < rawtext.length ? rawtext[rawtextscan + 1] & 0xFF : 0;
            int nextnextchar = (rawtextscan + 2) < rawtext.length ? rawtext[rawtextscan + 2] & 0xFF : 0;
            int nextnextnextchar = (rawtextscan + 3) < rawtext.length ? rawtext[rawtextscan + 3] & 0xFF : 0;
            rawtextscan++;

            // single-byte ASCII
            if (   thischar == 0x09
                    || thischar == 0x0A
                    || thischar == 0x0D
                    || (0x20 <= thischar && thischar <= 0x7E) ) {
                continue;
            }

            // 2-byte
            if (0xC2 <= thischar && thischar <= 0xDF
                    && 0x80 <= nextchar && nextchar <=0xBF) {
                bGood = true;
                // The increment above plus this extra skip moves past the whole sequence. The
                // 3-byte branch adds 2 more and the 4-byte branches add 3.
                rawtextscan = rawtextscan + 1;
                continue;
            }

            // 3-bytes
            if (
                    (   thischar == 0xE0
                            // straight 3 byte
                            &&
                            0xA0 <= nextchar && nextchar <=0xBF
                            &&
                            0x80 <= nextnextchar && nextnextchar <=0xBF)
                            ||

                            // excluding overlongs
                            (   0xE1 <= thischar && thischar <=0xEC
                                    ||
                                    thischar ==0xEE
                                    ||
                                    thischar ==0xEF
                            )
                                    &&
                                    0x80 <= nextchar && nextchar <=0xBF
                                    &&
                                    0x80 <= nextnextchar && nextnextchar <=0xBF
                                    ||

                                    //excluding surrogates
                                    (   thischar == 0xED
                                            &&
                                            0x80 <= nextchar && nextchar <=0x9F
                                            &&
                                            0x80 <= nextnextchar && nextnextchar <=0xBF
                                    )
                        ) {
                // Requiring A0 to BF after E0 and 80 to 9F after ED rejects overlong forms and
                // surrogates. A sequence such as E2 82 AC passes through the middle clause.
                bGood = true;
                rawtextscan = rawtextscan + 2;
                continue;
            }

            // 4-bytes advanced scanning
            // Plane 1 to 3
            if (     thischar == 0xF0
                    &&
                    0x90 <= nextchar && nextchar <=0xBF
                    &&
                    0x80 <= nextnextchar && nextnextchar <=0xBF
                    &&
                    0x80 <= nextnextnextchar && nextnextnextchar <=0xBF
                    ) {
                bGood = true;
                rawtextscan = rawtextscan + 3;
                continue;
            }
            // Plane 4 to 15
            if (    0xF1 <=thischar && thischar <= 0xF3
                    &&
                    0x80 <= nextchar && nextchar <=0xBF
                    &&
                    0x80 <= nextnextchar && nextnextchar <=0xBF
                    &&
                    0x80 <= nextnextnextchar && nextnextnextchar <=0xBF
                    ) {
                bGood = true;
                rawtextscan = rawtextscan + 3;
                continue;
            }

            // Plane 16
            if (     thischar == 0xF4
                    &&
                    0x80 <= nextchar && nextchar <=0x8F
                    &&
                    0x80 <= nextnextchar && nextnextchar <=0xBF
                    &&
                    0x80 <= nextnextnextchar && nextnextnextchar <=0xBF
                    ) {
                bGood = true;
                rawtextscan = rawtextscan + 3;
                continue;
            }

            //It this byte combination is not valid
            return false;
        }

        // only counts as UTF-8 when a multi-byte sequence was found
        if (bGood) {
            return true;
        }

        // pure ASCII, let the caller fall back to EUC
        return false;
    }

    /**
     * A leading byte-order mark selects the charset, and the mark is dropped. Without a mark,
     * UTF-8 is used only when isValidUtf8 finds a multi-byte sequence, so pure ASCII, invalid
     * UTF-8 and an empty buffer are all decoded as EUC-KR.
     */
    private static String decodeBytes(byte[] buffer) {
        String result = null;
        try {
            // find BOM
            if(buffer.length >=3 && (0xFF & (int)buffer[0]) == 0xEF &&
               (0xFF & (int)buffer[1]) == 0xBB && (0xFF & (int)buffer[2]) == 0xBF) {
                // For example, EF BB BF 41 is decoded from offset 3 and gives "A".
                result = new String(buffer, 3, buffer.length - 3, "utf-8");
            }
            else if(buffer.length >= 2 && (0xFF & (int)buffer[0]) == 0xFE &&
                    (0xFF & (int)buffer[1]) == 0xFF) {
                result = new String(buffer, 2, buffer.length - 2, "utf-16be");
            }
            else if(buffer.length >= 4 && (0xFF & (int)buffer[0]) == 0x00 &&
                    (0xFF & (int)buffer[1]) == 0x00 &&
                    (0xFF & (int)buffer[2]) == 0xFE &&
                    (0xFF & (int)buffer[3]) == 0xFF) {
                result = new String(buffer, 4, buffer.length - 4, "utf-32be");
            }
            else if(buffer.length >= 4 && (0xFF & (int)buffer[0]) == 0xFF &&
                    (0xFF & (int)buffer[1]) == 0xFE &&
                    (0xFF & (int)buffer[2]) == 0x00 &&
                    (0xFF & (int)buffer[3]) == 0x00) {
                // FF FE 00 00 is tested ahead of the UTF-16LE mark FF FE because the shorter mark
                // is its prefix and would otherwise claim UTF-32LE data.
                result = new String(buffer, 4, buffer.length - 4, "utf-32le");
            }
            else if(buffer.length >= 2 && (0xFF & (int)buffer[0]) == 0xFF &&
                    (0xFF & (int)buffer[1]) == 0xFE) {
                result = new String(buffer, 2, buffer.length - 2, "utf-16le");
            }
            else {
                // no BOM
                if (isValidUtf8(buffer)) {
                    result = new String(buffer, "utf8");
                }
                else {
                    result = new String(buffer, "euc-kr");
                }
            }
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            // A charset the runtime does not support falls back to the platform default charset
            // over the whole buffer, mark included.
            result = new String(buffer);
        }
        return result;
    }

    /**
     * Returns "" for a null stream. Otherwise it reads in 1024-byte chunks into a growing buffer
     * until read returns -1. If a read throws, the bytes gathered so far are still decoded. The
     * caller keeps ownership of the stream and closes it.
     */
    public static String getStringFromStream(InputStream inputStream) {
        String result = "";

        if(inputStream == null) {
            return result;
        }

        ByteArrayBuffer baf = new ByteArrayBuffer(0);
        byte[] buffer = new byte[1024];
        int current = 0;

        StrictMode.ThreadPolicy origThreadPolicy = StrictMode.getThreadPolicy();
        // Disk or network reads on the calling thread would otherwise trip StrictMode; the
        // original policy is put back before decoding.
        StrictMode.setThreadPolicy(permissivePolicy);
        try {
            while ((current = inputStream.read(buffer)) != -1) {
                baf.append(buffer, 0, current);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StrictMode.setThreadPolicy(origThreadPolicy);
        return decodeBytes(baf.toByteArray());
    }

    /**
     * Resolves path against the calling element's relative path before conversion. An absolute
     * result is opened as a plain file, with null returned when it is unreadable. Anything else is
     * fetched by ResourceStreamSupplier through runAndWait. read closes the stream this returns.
     */
    public static InputStream getInputStream(CallContext callContext, String path) {
        InputStream result = null;
        String targetUrl = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), path);

        ResourceManager resourceManager = callContext.getMomlContext().getResFileManager();
        String absolutePath = resourceManager.convertStoragePathToAbolutePath(targetUrl);
        if (absolutePath.startsWith("/")) {
            java.io.File sourceFile = new java.io.File(absolutePath);
            try {
                if (!sourceFile.canRead()) return null;
                result = new FileInputStream(sourceFile);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        else {
            result = (InputStream)MOMLMisc.runAndWait(new ResourceStreamSupplier(resourceManager, targetUrl));
        }
        return result;
    }

    /**
     * The finally block closes any non-null stream even when decoding throws; a null stream yields
     * "".
     */
    public String read(CallContext callContext, String path) {
        InputStream inputStream = getInputStream(callContext, path);
        try {
            return getStringFromStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns at once. The work runs on a new thread in FileReadTask, which receives this object,
     * the path and the callback wrapped as a ScriptObject.
     */
    public void read(CallContext callContext, String path, String callback) {
        // make ScriptObject
        ScriptObject callbackObject = new ScriptObject(callContext, callback);
        new Thread(new FileReadTask(this, callbackObject, path)).start();
    }

    public String data() {
        return data;
    }

    /**
     * Folders go to FileUtils.deleteDirectory; everything else, including a missing path, goes to
     * FileUtils.deleteFile, and that helper's result is returned.
     */
    public boolean remove(String path) {
        String absPathStr = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
        java.io.File f = new java.io.File(absPathStr);
        boolean isDir = f.isDirectory();
        if (isDir) {
            return FileUtils.deleteDirectory(absPathStr);
        } else {
            return FileUtils.deleteFile(absPathStr);
        }
    }

    /**
     * The extension runs from the last dot and keeps the dot, then is compared case-insensitively.
     * For example, "a/b.TXT" gives ".TXT", which matches ".txt". A name with no dot matches
     * nothing.
     */
    private static boolean matchesExtension(String fileName, ArrayList extList) {
        String fileExtension = null;
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex >= 0) {
            fileExtension = fileName.substring(dotIndex);
        }
        if (MOMLMisc.isNotEmpty(fileExtension)) {
            for (Iterator iterator = extList.iterator(); iterator.hasNext(); ) {
                String ext = (String)iterator.next();
                if (ext.equalsIgnoreCase(fileExtension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves path against the caller and maps it to a resource path. It then lists storage
     * files, each prefixed "storage:" before its absolute path, or packaged assets, each prefixed
     * "embed:/". Any other scheme gives an empty list and so "". The results are filtered by
     * extension, sorted, and returned as FILES/FILE XML.
     */
    public String dir(CallContext callContext, String path, String fileTypes, String options) {
        String targetUrl = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), path);
        String tempResPath = getMomlContext().getResFileManager().calculateResPath(targetUrl);
        ArrayList fileExtFilter = new ArrayList();
        if (!fileTypes.isEmpty()) {
            // fileTypes is split on "|" and each piece gets a leading dot if it lacks one:
            // "txt||.png" becomes [".txt", ".png"], and the empty piece is skipped.
            String fileExts[] = fileTypes.split("\\|");
            for (int i = 0; i < fileExts.length; i++) {
                if (fileExts[i].isEmpty()) continue;
                if (fileExts[i].charAt(0) != '.') {
                    fileExtFilter.add("." + fileExts[i]);
                } else {
                    fileExtFilter.add(fileExts[i]);
                }
            }
        }
        // With the recursive option, both collectors descend into subfolders; without it, only the
        // top level is listed.
        boolean isOptionRecursive = MOMLMisc.isOptionTrue(options, "recursive");
        ArrayList filesToReturn = new ArrayList();

        String storage = "storage:";
        String embed = "embed:/";
        if (tempResPath.startsWith(storage)) {
            String absPathStr = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(tempResPath);
            ArrayList discoveredFiles = new ArrayList();
            collectFiles(discoveredFiles, absPathStr, isOptionRecursive);

            for (String possibleFile : (ArrayList<String>) discoveredFiles) {
                // An empty filter keeps every file.
                if (fileExtFilter.size() != 0 && !matchesExtension(possibleFile, fileExtFilter)) {
                    continue;
                }
                filesToReturn.add(storage + possibleFile);
            }
        } else if (tempResPath.startsWith(embed)) {
            // The asset folder is whatever follows "embed:/", so "embed:/img" lists the asset
            // folder "img".
            String originalPath = tempResPath.substring(embed.length());
            ArrayList discoveredFiles = new ArrayList();
            collectAssets(discoveredFiles, originalPath, isOptionRecursive);
            for (String possibleFile : (ArrayList<String>) discoveredFiles) {
                if (fileExtFilter.size() != 0 && !matchesExtension(possibleFile, fileExtFilter)) {
                    continue;
                }
                filesToReturn.add(embed + possibleFile);
            }
        }
        // Sorting runs after prefixing, so the scheme prefix is part of every compared string.
        Collections.sort(filesToReturn, new NaturalOrderComparator());
        return createXmlList(filesToReturn, "FILES", "FILE", "path");
    }

    /**
     * Adds the absolute paths of regular files depth-first, in listFiles order. listFiles returns
     * null for a non-folder or an I/O error, which ends that branch without adding anything.
     */
    private void collectFiles(ArrayList files, String path, boolean isOptionRecursive) {
        java.io.File root = new java.io.File(path);
        java.io.File[] list = root.listFiles();
        if (list == null) return;

        for (java.io.File f : list) {
            if (f.isFile()) {
                files.add(f.getAbsolutePath());
            } else if (f.isDirectory() && isOptionRecursive) {
                collectFiles(files, f.getAbsolutePath(), isOptionRecursive);
            }
        }
    }

    /**
     * AssetManager.list gets the path without trailing slashes, while path gains one so that
     * children join as "folder/name". The root "" stays empty, so its children are plain names. A
     * folder that cannot be listed adds nothing.
     */
    private void collectAssets(ArrayList files, String path, boolean isOptionRecursive) {
        String[] list;
        try {
            list = getWindowContext().getAssets().list(removeSlash(path));
            if (list == null) return;
        } catch (IOException e) {
            return;
        }

        if ((path.length() > 0) && !path.endsWith("/")) {
            path += "/";
        }

        for (int i = 0; i < list.length; ++i) {
            boolean isDir = false;
            String newPath = path + list[i];
            try {
                InputStream in = null;
                try {
                    in = getWindowContext().getAssets().open(newPath);
                } catch (IOException e) {
                }
                // an asset that cannot be opened is a folder
                isDir = (in == null);
                // The probe stream is closed at once, because only whether it opened matters.
                if (in != null) in.close();
            } catch (IOException e) {
            }
            if (isDir) {
                if (isOptionRecursive) {
                    collectAssets(files, newPath, true);
                }
            } else {
                files.add(newPath);
            }
        }
    }

    /**
     * Returns "" for a null or empty list and for any serializer failure. Otherwise it writes an
     * indented UTF-8 document marked standalone, with one item element per entry that carries the
     * entry as its only attribute, e.g. FILES containing FILE path="embed:/a.txt". Each entry must
     * be a String because of the cast.
     */
    public static String createXmlList(ArrayList list, String parentTagName, String itemTagName, String attributeName) {
        if (list == null) return "";
        int count = list.size();
        if (count == 0) return "";
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, parentTagName);
            for (int i = 0; i < count; ++i) {
                serializer.startTag(null, itemTagName);
                serializer.attribute("", attributeName, (String) list.get(i));
                serializer.endTag(null, itemTagName);
            }
            serializer.endTag(null, parentTagName);
            serializer.endDocument();
            serializer.flush();
            return writer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For example, "a/b//" becomes "a/b", and "/" becomes "".
     */
    public String removeSlash(String path) {
        String outPath = path;
        // remove all trailing slash
        while(outPath.endsWith("/")) {
            outPath = outPath.substring(0, outPath.length() - 1);
        }
        return outPath;
    }

    /**
     * Collapses any run of trailing slashes to exactly one: "a//" and "a" both give "a/".
     */
    public String addSlash(String path) {
        String outPath = removeSlash(path);
        return outPath + "/";
    }

    public String folderName(String path) {
        return MOMLMisc.getParentPath(path);
    }

    /**
     * Not considering . and .. which appeared in path
     */
    public String folderFileName(String path) {

        // A path ending in "/" is treated as a folder and returned unchanged.
        if(path.endsWith("/")) {
            return path;
        }

        String outPath = path;
        int dot = path.lastIndexOf(".");
        int slash = path.lastIndexOf("/");
        // Only a dot after the last slash marks an extension. "dir/file.txt" gives "dir/file", but
        // "dir.v/file" is kept whole because its dot lies before the slash.
        if(dot > slash) {
            // find ext from last segment
            outPath = outPath.substring(0, dot);
        }

        // remove all trailing dots
        while(outPath.endsWith(".")) {
            // Cleans up dots left over: "name.." is first cut at its last dot to "name.", and this
            // loop then gives "name".
            outPath = outPath.substring(0, outPath.length() - 1);
        }

        return outPath;
    }

    /**
     * fileExtName, fileName and extName only pass the path to the matching MOMLMisc helper.
     */
    public String fileExtName(String path) {
        return MOMLMisc.getFileName(path);
    }

    public String fileName(String path) { return MOMLMisc.getBaseName(path); }

    public String extName(String path) {
        return MOMLMisc.getExtension(path);
    }

    /**
     * Same as the three-argument form with an empty extension, so no dot is added: ("dir", "f")
     * gives "dir/f".
     */
    public String makePath(String folder, String fileName) {
        return makePath(folder, fileName, "");
    }

    /**
     * Joins with exactly one slash and at most one dot: ("dir/", "/file.", ".txt") gives
     * "dir/file.txt". An empty or all-dot extension adds nothing.
     */
    public String makePath(String folder, String fileName, String extension) {

        String argFolder = removeSlash(folder);
        String argFileName = fileName;
        // remove all leading slash
        while(argFileName.startsWith("/")) {
            argFileName = argFileName.substring(1);
        }

        // remove all trailing dots
        while(argFileName.endsWith(".")) {
            argFileName = argFileName.substring(0, argFileName.length() - 1);
        }

        String argExtension = extension;
        // remove all leading dots
        while(argExtension.startsWith(".")) {
            argExtension = argExtension.substring(1);
        }

        if(argExtension.length() > 0) {
            argExtension = "." + argExtension;
        }

        return argFolder + "/" + argFileName + argExtension;
    }

    public String pathToUrl(CallContext callContext, String path) {
        String relativePath = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), path);
        String resPath = getMomlContext().getResFileManager().calculateResPath(relativePath);
        String embed = "embed:";
        if(resPath.startsWith(embed)) {
            String packageStr = getWindowContext().getPackageName();
            if(MOMLMisc.isNotEmpty(packageStr)) {
                return "content://" + packageStr + ".embed" + resPath.substring(embed.length());
            }
        }
        else if(resPath.startsWith("storage:")) {
            // file
            String absolutePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(resPath);
            if (absolutePath.startsWith("/")) {
                return "file://" + absolutePath;
            }
        }
        return resPath;
    }

    /**
     * Returns the byte length of a readable absolute file, or -1 when it cannot be read. Other
     * paths ask ResourceSizeSupplier through runAndWait and unbox the Long it yields.
     */
    public long size(CallContext callContext, String path) {
        long retVal = -1;
        String targetUrl = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), path);

        String absPathStr = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(targetUrl);
        if (absPathStr.startsWith("/")) {
            java.io.File sourceFile = new java.io.File(absPathStr);
            try {
                if (!sourceFile.canRead()) return retVal;
                retVal = sourceFile.length();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        else {
            retVal = (Long)MOMLMisc.runAndWait(new ResourceSizeSupplier(this, targetUrl));
        }
        return retVal;
    }

    /**
     * Only a target that resolves to storage: is accepted. Both paths are resolved against the
     * caller, and the target's parent folders are made before either branch. An absolute source is
     * streamed by FileUtils.writeStreamToFile; any other source is handed with the target path to
     * ResourceCheckSupplier through runAndWait.
     */
    public boolean copy(CallContext callContext, String path, String targetPath) {
        String targetUrl = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), targetPath);
        if (!targetUrl.startsWith("storage:")) {  // only storage: can be the copy target
            return false;
        }

        String targetAbsolutePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(targetUrl);
        String sourceUrl = MOMLMisc.resolveUrl(callContext.getCaller().uiElement.getRelativePath(), path);
        String sourceAbsolutePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(sourceUrl);

        FileUtils.createParentDirs(targetAbsolutePath);

        boolean result = false;
        if (sourceAbsolutePath.startsWith("/")) {
            java.io.File sourceFile = new java.io.File(sourceAbsolutePath);
            try {
                if (!sourceFile.canRead()) return false;
                FileInputStream is = new FileInputStream(sourceFile);
                result = FileUtils.writeStreamToFile(targetAbsolutePath, is);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        else {
            result = (Boolean)MOMLMisc.runAndWait(new ResourceCheckSupplier(this, sourceUrl, targetAbsolutePath));
        }

        return result;
    }

    /* accssors */
    public static String getData(File file) {
        // Static access to the private field that data() returns.
        return file.data;
    }

    public static void setData(File file, String data) {
        file.data = data;
    }
}
