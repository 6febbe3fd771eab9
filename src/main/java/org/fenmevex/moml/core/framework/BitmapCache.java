/*
 * Keeps one decoded Bitmap for an ImageGroup that several CacheEntry objects, keyed by
 * ImageUpdater, share, and moves it between memory and a cache file or MemoryFile as the entries'
 * visibility changes. Entry changes lead to refreshCounts, which shifts the current show and hide
 * counts into the past slots, recounts, and then runs persistBitmap and notifyShown in that order.
 * When the last shown entry stops showing, the bitmap is written out and recycled. When an entry
 * shows after a refresh in which entries were only hidden, updateBitmap reloads the bitmap and
 * pushes it to every entry. Access to the entries map is synchronized on the map itself;
 * showCounts, bitmap and the saved state are not.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class BitmapCache {
	private MOMLContext context;
	private ImageGroup source;
	private Bitmap bitmap;
	/**
	 * Target size handed to ImageWorker for memory-file encoding and decoding and for loading a
	 * bitmap not yet in memory; updateBitmap also treats a bitmap of exactly this size as current.
	 */
	private int[] size = new int[2];
	/**
	 * Maps each ImageUpdater to its CacheEntry; every access synchronizes on this map.
	 */
	private HashMap entries = new HashMap();
	/**
	 * Indexed by VisibilityState ordinal. refreshCounts puts the number of entries now showing or
	 * only hiding into the CUR_ slots, and the previous CUR_ values into the PAST_ slots.
	 */
	private int[] showCounts = new int[VisibilityState.USING_MAX.ordinal()];
	/**
	 * True once writeBitmap has produced a copy at filePath; a later failed write sets it back to
	 * false.
	 */
	private boolean saved;
	/**
	 * Bitmap dimensions at the time of saving, so updateBitmap can tell whether the saved copy is
	 * large enough.
	 */
	private int[] savedSize = new int[2];
	/**
	 * Holds the encoded bitmap in place of a file when ImageWorker.cacheEnabled is set.
	 */
	private MemoryFile memoryFile;
	private boolean useZip = true;
	private String filePath;
	public BitmapCache(final MOMLContext context, final ImageGroup source) {
		this.context = context;
		this.source = source;
	}
	
	public final ImageGroup getSource() {
		return source;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Before replacing a bitmap, this clears it from every entry and then recycles it, so no entry
	 * keeps a recycled Bitmap; setBitmap(null) is how the cache drops its pixels. The new bitmap
	 * is not pushed to the entries here.
	 */
	public final void setBitmap(final Bitmap bitmap) {
		if (this.bitmap != null) {
			new StringBuilder("setBmp : ").append(source.getPath()).append(" old: ").append(this.bitmap).append(" new:").append(bitmap);
			updateEntries(true ,null, null);
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.bitmap = bitmap;
	}
	
	private String getFilePath() {
		return filePath;
	}

	/**
	 * Null or empty paths are ignored, so the last good path is kept.
	 */
	private void setFilePath(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		this.filePath = filePath;
	}
	
	/**
	 * With all set, every entry gets the bitmap, and null clears them all. Otherwise only the
	 * entry keyed by updater gets it, and that entry must already be in the map. With all unset
	 * and a null updater nothing happens.
	 */
	public final void updateEntries(final boolean all, final ImageUpdater updater, final Bitmap bitmap) {
		synchronized (entries) {
			if (all) {
				final Iterator itr = entries.values().iterator();
				while (itr.hasNext()) {
					final CacheEntry entry = (CacheEntry)itr.next();
					entry.applyBitmap(bitmap, source.getPath());
				}
			} else if (updater != null) {
				final CacheEntry entry = (CacheEntry)entries.get(updater);
				entry.applyBitmap(bitmap, source.getPath());
			}
		}
	}
	
	/**
	 * Registers or updates the entry for the manager's updater with the requested size and mode,
	 * and links the manager back to this cache. Counts are recomputed only when setMode reports a
	 * change.
	 */
	public final void addEntry(final ImageManager manager, final String text, final ImageMode imgMode, final int w, final int h) {
		CacheEntry entry = getEntry(manager.getUpdater());
		final int[] size = {w, h};
		if (entry == null) {
			synchronized (entries) {
				entry = new CacheEntry(manager, text, size, imgMode);
				entries.put(manager.getUpdater(), entry);
			}
		} else {
			entry.update(text, size, imgMode);
		}
		manager.setCache(this);
		if (entry.setMode(text, imgMode)) {
			refreshCounts();
		}
	}
	
	public final CacheEntry getEntry(final ImageUpdater updater) {
		synchronized (entries) {
			return (CacheEntry)entries.get(updater);
		}
	}

	/**
	 * Removes one text reference from the updater's entry. The entry's bitmap is cleared only when
	 * that text is its last reference, and the entry leaves the map once its count reaches zero.
	 * Counts are then recomputed, which may persist or reload the bitmap.
	 */
	public final void releaseEntry(final ImageUpdater updater, final String text) {
		final CacheEntry entry = getEntry(updater);
		if (entry != null) {
			if (entry.contains(text) && entry.getCount() == 1) {
				entry.applyBitmap(null, source.getPath());
			}
			entry.remove(text);
			entry.refreshState();
			synchronized (entries) {
				if (entry.getCount() == 0) {
					entries.remove(updater);
				}
			}
			refreshCounts();
		}
	}

	/**
	 * Unlike releaseEntry, this removes the whole entry whatever references it holds, clearing its
	 * bitmap first.
	 */
	public final void dropEntry(final ImageUpdater updater) {
		final CacheEntry entry = getEntry(updater);
		if (entry != null) {
			entry.applyBitmap(null, source.getPath());
			synchronized (entries) {
				entries.remove(updater);
			}
			refreshCounts();
		}
	}
	
	public final void updateEntry(final ImageUpdater updater, final String text, final ImageMode imgMode) {
		// getEntry locks the map again while this lock is held; Java monitors are reentrant, so
		// this does not block, and refreshCounts runs under the same lock.
		synchronized (entries) {
			final CacheEntry entry = getEntry(updater);
			if (entry != null) {
				if (entry.setMode(text, imgMode)) {
					refreshCounts();
				}
			}
		}
	}
	
	/**
	 * The PAST_ slots must take the old CUR_ values before the recount, because persistBitmap and
	 * notifyShown compare the two. An entry flagged both CUR_SHOW and CUR_HIDE counts as showing
	 * only.
	 */
	private void refreshCounts() {
		showCounts[VisibilityState.PAST_SHOW.ordinal()] = showCounts[VisibilityState.CUR_SHOW.ordinal()];
		showCounts[VisibilityState.PAST_HIDE.ordinal()] = showCounts[VisibilityState.CUR_HIDE.ordinal()];
		int[] currCounts = new int[VisibilityState.USING_MAX.ordinal()];
		synchronized (entries) {
			final Iterator itr = entries.values().iterator();
			while (itr.hasNext()) {
				final CacheEntry entry = (CacheEntry)itr.next();
				final boolean[] using = entry.getUsing();
				if (using[VisibilityState.CUR_SHOW.ordinal()]) {
					currCounts[VisibilityState.CUR_SHOW.ordinal()]++;
				} else if (using[VisibilityState.CUR_HIDE.ordinal()]) {
					currCounts[VisibilityState.CUR_HIDE.ordinal()]++;
				}
			}
		}
		showCounts[VisibilityState.CUR_SHOW.ordinal()] = currCounts[VisibilityState.CUR_SHOW.ordinal()];
		showCounts[VisibilityState.CUR_HIDE.ordinal()] = currCounts[VisibilityState.CUR_HIDE.ordinal()];
		persistBitmap();
		notifyShown();
	}
	
	/**
	 * Reloads only on a hidden-to-shown change, for example past counts of show 0 and hide 2
	 * followed by show 1. A first show with no earlier hidden entry does not reload here.
	 */
	private void notifyShown() {
		if (bitmap == null) {
			if (showCounts[VisibilityState.PAST_SHOW.ordinal()] == 0 && showCounts[VisibilityState.PAST_HIDE.ordinal()] > 0) {
				if (showCounts[VisibilityState.CUR_SHOW.ordinal()] > 0) {
					if (updateBitmap()) {
						updateEntries(true ,null, bitmap);
					}
				}
			}
		}
	}
	
	/**
	 * Acts when the previous refresh had a shown entry and this one has none, for example past
	 * show 1 and now show 0, hide 1. The bitmap is dropped only after a successful write; if the
	 * write fails it stays in memory.
	 */
	private void persistBitmap() {
		if (bitmap == null) {
			return;
		}
		if (showCounts[VisibilityState.PAST_SHOW.ordinal()] > 0 && showCounts[VisibilityState.CUR_SHOW.ordinal()] == 0) {
			if (showCounts[VisibilityState.CUR_HIDE.ordinal()] >= 0) {
				final String filePath = source.getPath();
				String dirPath;
				String fileName;
				// Real-time sources get a new numbered name on each write; static sources reuse
				// the encoded name, so a new write replaces the old file.
				if (source.isRealTime()) {
					dirPath = context.getResFileManager().getResVersionInfo().getCachePath() + "RealTime/";
					fileName = MOMLMisc.encodeForFileName(filePath);
					fileName = uniqueFileName(dirPath, fileName);
				} else {
					dirPath = context.getResFileManager().getResVersionInfo().getCachePath() + "Static/";
					fileName = MOMLMisc.encodeForFileName(filePath);
				}
				boolean useSavedPath = false;
				// With GL transitions on, a bitmap already saved or one whose path uses the EMBED
				// or STORAGE scheme is dropped without writing. With them off, any earlier saved
				// file is deleted before the new write.
				if (FeatureFlags.useGlTransitions) {
					if (saved || MOMLMisc.matchesScheme(ResourceLocation.EMBED, filePath) || MOMLMisc.matchesScheme(ResourceLocation.STORAGE, filePath)) {
						useSavedPath = true;
					}
				} else {
					if (saved) {
						FileUtils.deleteFile(getFilePath());
					}
				}
				if (useSavedPath == false) {
					final String savedPath = writeBitmap(bitmap, dirPath, fileName);
					if (savedPath == null) {
						saved = false;
						return;
					}
					setFilePath(savedPath);
					saved = true;
					// Recorded so updateBitmap can reread this file instead of the source when the
					// file covers the entries' largest requested size.
					savedSize[0] = bitmap.getWidth();
					savedSize[1] = bitmap.getHeight();
				}
				setBitmap(null);
			}
		}
	}

	/**
	 * Linear scan of the directory listing; a missing, unlistable or empty directory counts as not
	 * holding the name.
	 */
	private static boolean hasFile(final String dirPath, final String fileName) {
		boolean contains = false;

		final File file = new File(dirPath);
		if (!file.isDirectory()) {
			return contains;
		}
		final String list[] = file.list();
		if (list == null) {
			return contains;
		}
		if (list.length == 0) {
			return contains;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(fileName)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Appends 1, 2 and so on to the name until it is free: if abc and abc1 exist, the result is
	 * abc2. Each try lists the directory again through hasFile.
	 */
	private static String uniqueFileName(final String dirPath, final String fileName) {

		String rtnFileName = fileName;

		final File file = new File(dirPath);
		if (!file.isDirectory()) {
			return rtnFileName;
		}
		final String list[] = file.list();
		if (list == null) {
			return rtnFileName;
		}
		if (list.length == 0) {
			return rtnFileName;
		}

		String tempFileName = fileName;
		int seq = 0;
		while (hasFile(dirPath, tempFileName)) {
			tempFileName = String.format("%s%d", fileName, ++seq);
		}
		if (!tempFileName.equals(fileName)) {
			rtnFileName = tempFileName;
		}

		return rtnFileName;
	}

	/**
	 * Returns the path the caller should record, or null on failure. In memory-file mode no file
	 * is opened here, and the path only names the encoding. In ZIP mode the file holds one entry
	 * named fileName: the header, then the pixels from a buffer of width*height*4 bytes.
	 */
	private String writeBitmap(final Bitmap bitmap, final String dirPath, final String fileName) {

		String rtnPath = null;

		File dir = null;
		File file = null;

		dir = new File(dirPath);
		dir.mkdirs();

		file = new File(dir, fileName);
		
		ZipOutputStream zos = null;
		OutputStream os = null;

		if (ImageWorker.cacheEnabled) {
			rtnPath = file.getAbsolutePath();
			// Any earlier encoding is replaced, so the memory file always holds the bitmap last
			// written.
			if (memoryFile != null) {
				memoryFile.close();
			}
			memoryFile = ImageWorker.encodeToMemoryFile(bitmap, rtnPath, size[0], size[1]);
		} else if (useZip) {
			try {
				zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()), 1024 * 32));
				rtnPath = file.getAbsolutePath();
				final byte[] hdrb = encodeBitmapHeader(bitmap);
				// A bitmap without a config yields no header, so the ZIP is closed with no entry
				// and its path is still returned.
				if (hdrb != null) {
					byte[] b = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
					ByteBuffer buffer = ByteBuffer.wrap(b);
					bitmap.copyPixelsToBuffer(buffer);
					ZipEntry zipEntry = new ZipEntry(fileName);
					zos.putNextEntry(zipEntry);
					zos.write(hdrb);
					zos.write(buffer.array());
					zos.flush();
					zos.closeEntry();
				}
			} catch (Exception e) {
				e.printStackTrace();
				rtnPath = null;
			} finally {
				// A failure while closing also counts as a failed write, since closing is when
				// ZipOutputStream writes its central directory.
				try {
					if (zos != null) {
						zos.close();
					}
				} catch (Exception e) {
					rtnPath = null;
				}
			}
		} else {
			try {
				os = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()), 1024 * 32);
				final byte[] hdrb = encodeBitmapHeader(bitmap);
				if (hdrb != null) {
					byte[] b = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
					ByteBuffer buffer = ByteBuffer.wrap(b);
					bitmap.copyPixelsToBuffer(buffer);
					os.write(hdrb);
					os.write(buffer.array());
					os.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { 
					if (os != null) {
						os.close();
					}
				} catch (Exception e) { 
				}
			}
		}
		return rtnPath;
	}

	// Header layout: length of the rest, width, height, config name.
	private static byte[] encodeBitmapHeader(final Bitmap bitmap) {
		// Example: an ARGB_8888 bitmap has a 9-byte config name, a length field of 8 + 9 = 17 and
		// a 21-byte header. readWidth and readHeight decode the ints with MOMLMisc.bytesToInt, the
		// counterpart of intToBytes.
		if (bitmap == null || bitmap.getConfig() == null) {
			return null;
		}
		final byte[] width = MOMLMisc.intToBytes(bitmap.getWidth());
		final byte[] height = MOMLMisc.intToBytes(bitmap.getHeight());
		final byte[] config = bitmap.getConfig().toString().getBytes();
		final byte[] length = MOMLMisc.intToBytes(8 + config.length);
		if (config == null) return null;
		final byte[] hdrb = new byte[12 + config.length];
		int off = 0;
		System.arraycopy(length, 0, hdrb, off, 4);
		off += 4;
		System.arraycopy(width, 0, hdrb, off, 4);
		off += 4;
		System.arraycopy(height, 0, hdrb, off, 4);
		off += 4;
		System.arraycopy(config, 0, hdrb, off, config.length);
		
		return hdrb;
	}

	/**
	 * Returns the length field plus the L bytes it counts, 4 + L bytes in all, so the returned
	 * length is the offset where pixel data starts: 21 in the example above. Any copy error, such
	 * as input that is null or too short, gives null.
	 */
	private static byte[] extractHeader(final byte[] b) {
		byte[] hdrb = null;
		byte[] length = new byte[4];
		try {
			System.arraycopy(b, 0, length, 0, length.length);
			byte[] hdr = new byte[MOMLMisc.bytesToInt(length)];
			System.arraycopy(b, length.length, hdr, 0, hdr.length);
			hdrb = new byte[length.length + hdr.length];
			System.arraycopy(length, 0, hdrb, 0, length.length);
			System.arraycopy(hdr, 0, hdrb, length.length, hdr.length);
		} catch (Exception e) {
			e.getMessage();
		}
		return hdrb;
	}

	/**
	 * Any failure while reading or parsing, including a ZIP with no entry or an unknown config
	 * name, is caught and gives null, which updateBitmap treats as nothing to apply. Only the
	 * first ZIP entry is read.
	 */
	private Bitmap readBitmap(final String filePath) {
		if (ImageWorker.cacheEnabled) {
			Bitmap bitmap = null;
			if (memoryFile != null) {
				bitmap = ImageWorker.decodeFromMemoryFile(memoryFile, size);
			}
			return bitmap;
		}
		Bitmap bitmap = null;
		if (useZip) {
			ZipInputStream zis = null;
			try {
				zis = new ZipInputStream(new FileInputStream(filePath));
				byte[] data = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (zis.getNextEntry() != null) {
					byte[] b = new byte[1024 * 100];
					while (true) {
						int read = zis.read(b);
						if (read == -1) {
							break;
						}
						baos.write(b, 0, read);
					}
					data = baos.toByteArray();
				}
				final byte[] headerb = extractHeader(data);
				final byte[] dataOnly = new byte[data.length - headerb.length];
				System.arraycopy(data, headerb.length, dataOnly, 0, dataOnly.length);
				bitmap = Bitmap.createBitmap(readWidth(headerb), readHeight(headerb), readConfig(headerb));
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dataOnly));
			} catch (Exception e) {
			} finally {
				try { 
					if (zis!= null) {
						zis.close();
					}
				} catch (Exception e) { 
				}
			}
			return bitmap;
		} else {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(filePath), 1024 * 32);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					byte[] b = new byte[1024 * 100];
					int read = is.read(b);
					if (read == -1) {
						break;
					}
					baos.write(b, 0, read);
				}
				final byte[] data = baos.toByteArray();
				final byte[] headerb = extractHeader(data);
				final byte[] dataOnly = new byte[data.length - headerb.length];
				System.arraycopy(data, headerb.length, dataOnly, 0, dataOnly.length);
				bitmap = Bitmap.createBitmap(readWidth(headerb), readHeight(headerb), readConfig(headerb));
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dataOnly));
			} catch (Exception e) {
			} finally {
				try { 
					if (is != null) {
						is.close();
					}
				} catch (Exception e) { 
				}
			}
			return bitmap;
		}
	}

	/**
	 * Width is the 4 bytes after the length field, at offset 4; a null header gives -1.
	 */
	private static int readWidth(final byte[] headerb) {
		int w = -1;
		if (headerb == null) return w;
		int off = 4;
		final byte[] widthb = new byte[4];
		System.arraycopy(headerb, off, widthb, 0, widthb.length);
		w = MOMLMisc.bytesToInt(widthb);
		return w;
	}

	/**
	 * Height follows width at offset 8; a null header gives -1.
	 */
	private static int readHeight(final byte[] headerb) {
		int h = -1;
		if (headerb == null) return h;
		int off = 4 + 4;
		final byte[] heightb = new byte[4];
		System.arraycopy(headerb, off, heightb, 0, heightb.length);
		h = MOMLMisc.bytesToInt(heightb);
		return h;
	}

	/**
	 * The name starts at offset 12 and runs for L - 8 bytes, since L counts width, height and
	 * name: with L = 17 that is 9 bytes. Config.valueOf throws for a name it does not know.
	 */
	private static Config readConfig(final byte[] headerb) {
		int off = 0;
		byte[] length = new byte[4];
		System.arraycopy(headerb, off, length, 0, length.length);
		off += length.length;
		off += 4; //width
		off += 4; //height
		final byte[] configb = new byte[MOMLMisc.bytesToInt(length) + 4 - off];
		System.arraycopy(headerb, off, configb, 0, configb.length);
		return Config.valueOf(new String(configb));
	}
	
	/**
	 * Real-time sources are only ever reread from their saved copy, never from the source. A
	 * static source returns false when its bitmap already matches the size field or the entries'
	 * largest size. Otherwise it rereads the saved copy if that is at least as large, and loads
	 * the source through ImageWorker if not. Example: entries asking for 100x50 and 80x120 give
	 * 100x120, which a 200x200 saved copy meets.
	 */
	public final boolean updateBitmap() {
		boolean updated = false;
		if (source.isRealTime()) {
			if (saved) {
				Bitmap newBmp = readBitmap(this.filePath);
				if (newBmp != null) {
					setBitmap(newBmp);
					updated = true;
				}
			}
		} else {
			final int[] maxSize = getMaxSize();
			if (bitmap != null) {
				final int w = bitmap.getWidth();
				final int h = bitmap.getHeight();
				if (w == size[0] && h == size[1]) {
					return false;
				}
				if (w == maxSize[0] && h == maxSize[1]) {
					return false;
				}
			}
			if (saved && maxSize[0] <= this.savedSize[0] && maxSize[1] <= this.savedSize[1]) {
				Bitmap newBmp = readBitmap(this.filePath);
				if (newBmp != null) {
					setBitmap(newBmp);
					updated = true;
				}
			} else {
				// needLoadSize is passed only when no bitmap is held yet.
				int[] needLoadSize = null;
				if (bitmap == null) {
					needLoadSize = this.size;
				}
				Bitmap newBmp = ImageWorker.loadBitmap(context, source.getPath(), maxSize[0], maxSize[1], needLoadSize);
				if (newBmp != null) {
					setBitmap(newBmp);
					updated = true;
				}
			}
		}
		return updated;
	}
	
	/**
	 * Width and height are maximized separately, so the result may match no single entry; with no
	 * entries it is 0x0.
	 */
	public final int[] getMaxSize() {
		final int[] maxSize = new int[2];
		synchronized (entries) {
			final Iterator itr = entries.values().iterator();
			while (itr.hasNext()) {
				final CacheEntry entry = (CacheEntry)itr.next();
				final int[] ew = entry.getSize();
				if (maxSize[0] < ew[0]) maxSize[0] = ew[0];
				if (maxSize[1] < ew[1]) maxSize[1] = ew[1];
			}
		}
		return maxSize;
	}
	
	/**
	 * Releases only when the last refresh counted no shown and no hidden entries: it drops the
	 * bitmap, deletes any saved file and closes the memory file. The saved flag and filePath are
	 * left as they are.
	 */
	public final boolean tryRelease() {
		if (showCounts[VisibilityState.CUR_SHOW.ordinal()] == 0 && showCounts[VisibilityState.CUR_HIDE.ordinal()] == 0) {
			setBitmap(null);
			if (saved) {
				if (getFilePath() != null) {
					FileUtils.deleteFile(getFilePath());
				}
			}
			if (memoryFile != null) {
				memoryFile.close();
				memoryFile = null;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reflects the counts from the last refreshCounts, not the entries' live state.
	 */
	public final boolean isShown() {
		boolean shown = false;
		if (showCounts[VisibilityState.CUR_SHOW.ordinal()] > 0) {
			shown = true;
		}
		return shown;
	}

}
