package com.dorledex.bookmarklet.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.dorledex.bookmarklet.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FilesIO {

    /** The display name a content provider gives the Uri, else its last path segment. */
    public static String getFileNameFromURI(Uri uri) {
        try (Cursor cursor = MainApplication.getAppContext().getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    /**
     * A file path for the shared Uri: a file Uri's own path, or a copy of a content Uri's bytes in
     * the cache directory. Null when the bytes can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), getFileNameFromURI(uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return copy(in, file).getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes a download to the Downloads folder; the written file, or null when it failed. */
    public static File writeResponseBodyToDisk(Context context, ResponseBody body, String fileName) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        try (InputStream in = body.byteStream()) {
            return copy(in, new File(folder, fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File copy(InputStream in, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
