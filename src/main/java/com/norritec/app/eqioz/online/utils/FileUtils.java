package com.norritec.app.eqioz.online.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a path on the device.
 */
public class FileUtils {

    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    /**
     * The path of a file:// Uri, or the _data column of a content:// Uri. Document Uris of
     * the system picker are resolved to their image row or storage path. Null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is "<type or volume>:<id or relative path>".
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (docId.length < 2) {
                return null;
            }
            if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority()) && "primary".equalsIgnoreCase(docId[0])) {
                return Environment.getExternalStorageDirectory() + "/" + docId[1];
            }
            if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns._ID + "=?", new String[]{docId[1]});
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
