/*
 * Formats byte counts for display and turns Uris into file-system paths. File Uris give their path
 * directly, and the three known document providers are decoded from the document id. Any remaining
 * content Uri is looked up through the ContentResolver's _data column in getDataColumn.
 */
package com.prilelor.terminal.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Locale;

public class FileUtil {
    /**
     * Binary units, each step 1024 times the last.
     */
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static String GetFileSize(long size) {
        // Worked examples: 5 gives "5B", 2048 gives "2.00KB" and 3145728 gives "3.00MB". Locale.US
        // keeps a dot as the decimal separator.
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return String.format(Locale.US, "%.2fKB", (double) size / KB);
        } else if (size < GB) {
            return String.format(Locale.US, "%.2fMB", (double) size / MB);
        }
        return String.format(Locale.US, "%.2fGB", (double) size / GB);
    }

    /**
     * The file path behind a file, document or content uri, or null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, for example "primary:Movies/a.mp4" splits into
            // "primary" and "Movies/a.mp4".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped, onto the external storage root; other
                    // volumes give null.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // The downloads document id must be numeric for Long.parseLong. It becomes the
                    // last segment of the public downloads uri, which is then queried for _data.
                    Uri downloadUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0]));
                    return getDataColumn(context, downloadUri, null, null);
                case "com.android.providers.media.documents":
                    // Only video documents are looked up, by _ID in the external video table;
                    // every other media type gives null.
                    if ("video".equals(split[0])) {
                        return getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media._ID + "=?", new String[]{split[1]});
                    }
                    return null;
                default:
                    return null;
            }
        }
        // Checked after the document case, so only content Uris that are not documents are queried
        // directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Projects the single _data column and returns the first row's value. The result is null when
     * the provider gives no cursor or no rows, and try-with-resources closes the cursor.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            }
        }
        return null;
    }
}
