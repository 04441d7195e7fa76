/*
 * Resolves a picked Uri to a local file path: file addresses give their path directly, content
 * addresses are first mapped by document provider and then asked for their data column, and any
 * other scheme yields null. When the provider gives no path, the content is streamed into a cache
 * copy instead and that copy's path is returned. getDataColumn and copyToCache serve only
 * getRealPath.
 */
package net.belvano.s0.Util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path behind a Uri picked in the file chooser (file: or content:).
 * A content address that gives no path is copied into the cache dir's picked/, and the copy's path is returned.
 */
public class UriPathUtils {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                // For an id such as "primary:DCIM/a.jpg" this gives the external storage directory
                // plus /DCIM/a.jpg; the part before the colon is not used.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // An id like "raw:/storage/emulated/0/Download/a.pdf" already holds the path;
                    // dropping the four-character prefix returns it.
                    return docId.substring(4);
                }
                // Only all-digit ids are rewritten to the public downloads table; other ids keep
                // the original Uri for the data query.
                if (docId.matches("\\d+")) {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects the row whose _id is the part after the colon; for an unknown media type
                // the original Uri is queried with that filter.
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }

        String path = getDataColumn(context, contentUri, selection, selectionArgs);
        return path != null ? path : copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // Named after the Uri's last path segment, so a later pick with the same name overwrites
        // the earlier copy.
        File file = new File(dir, new File(uri.getLastPathSegment()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy gives null, the same result as an unsupported scheme.
            return null;
        }
        return file.getPath();
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // A missing _data column gives index -1, treated as no path, so getRealPath falls back
            // to copying.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
