/*
 * Lists the title and file path of every image, audio or video item on external storage and
 * returns them as XML from MomlHelper.toMediaXml. The types are 0 for images, 1 for audio and 2
 * for video, and any other value yields null. The context must be an Activity, because queries use
 * managedQuery and the cursor is released from activity management and closed before the list is
 * returned.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.ArrayList;

public final class MediaQuery {
	private Context context = null;

	public MediaQuery(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null for an out-of-range type or when no cursor is obtained. A query with no rows
	 * still reaches toMediaXml, with an empty list.
	 */
	public final String getMediaList(int mediaType) {
		if (mediaType < 0 || mediaType > 2)
			return null;

		String result = null;
		ArrayList<?> mediaItems = null;
		if ((mediaItems = this.queryMediaItems(mediaType)) != null) {
			if (!mediaItems.equals("")) {
				result = MomlHelper.toMediaXml(mediaItems);
			}
		}

		return result;
	}

	/**
	 * Each type reads the same five columns from its own external content URI, highest _ID first.
	 * Any other type returns a null cursor.
	 */
	private Cursor queryMedia(int mediaType) {
		Cursor cursor = null;
		switch (mediaType) {
		case 0: {
			String[] columns = new String[] { ImageColumns._ID,
					ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
					ImageColumns.SIZE, ImageColumns.TITLE };
			cursor = ((Activity) context).managedQuery(
					Media.EXTERNAL_CONTENT_URI, columns, null, null,
					ImageColumns._ID + " DESC");
			break;
		}
		case 1: {
			String[] columns = new String[] { AudioColumns._ID,
					AudioColumns.DATA, AudioColumns.DISPLAY_NAME,
					AudioColumns.SIZE, AudioColumns.TITLE };
			cursor = ((Activity) context).managedQuery(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, AudioColumns._ID + " DESC");
			break;
		}
		case 2: {
			String[] columns = new String[] { VideoColumns._ID,
					VideoColumns.DATA, VideoColumns.DISPLAY_NAME,
					VideoColumns.SIZE, VideoColumns.TITLE };
			cursor = ((Activity) context)
					.managedQuery(
							android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							columns, null, null, VideoColumns._ID + " DESC");
			break;
		}
		default:
			break;
		}
		return cursor;
	}

	/**
	 * Maps a type to its TITLE column name. Out-of-range types fall back to the image column, and
	 * dataColumn does the same for DATA.
	 */
	private static String titleColumn(int mediaType) {
		String columnName = "";

		switch (mediaType) {
		case 0:
			columnName = ImageColumns.TITLE;
			break;
		case 1:
			columnName = AudioColumns.TITLE;
			break;
		case 2:
			columnName = VideoColumns.TITLE;
			break;
		default:
			columnName = ImageColumns.TITLE;
			break;
		}

		return columnName;
	}

	private static String dataColumn(int mediaType) {
		String columnName = "";

		switch (mediaType) {
		case 0:
			columnName = ImageColumns.DATA;
			break;
		case 1:
			columnName = AudioColumns.DATA;
			break;
		case 2:
			columnName = VideoColumns.DATA;
			break;
		default:
			columnName = ImageColumns.DATA;
			break;
		}

		return columnName;
	}

	/**
	 * Builds one two-element array per row, with the title first and the path second, in cursor
	 * order. getColumnIndex gives -1 for an absent title column, while getColumnIndexOrThrow
	 * throws for an absent data column.
	 */
	private ArrayList<String[]> queryMediaItems(int mediaType) {
		if (mediaType < 0 || mediaType > 2)
			return null;

		Cursor mediaCursor = this.queryMedia(mediaType);

		if (mediaCursor == null) {
			return null;
		}

		ArrayList<String[]> mediaItems = new ArrayList<String[]>();

		if (mediaCursor != null) {
			// moveToPosition(0) fails on an empty cursor, so no column lookups happen and an empty
			// list is returned.
			if (mediaCursor.moveToPosition(0)) {
				int titleCol = mediaCursor.getColumnIndex(titleColumn(mediaType));
				int dataCol = mediaCursor.getColumnIndexOrThrow(dataColumn(mediaType));
				
				do {
					String[] mediaItem = new String[2];

					mediaItem[0] = mediaCursor.getString(titleCol);
					mediaItem[1] = mediaCursor.getString(dataCol);
					mediaItems.add(mediaItem);
				} while (mediaCursor.moveToNext());
			}
		}
		((Activity) context).stopManagingCursor(mediaCursor);
		// The cursor has just been removed from activity management, so the activity will not
		// later requery or close a cursor that is closed here.
		mediaCursor.close();
		return mediaItems;
	}
}
