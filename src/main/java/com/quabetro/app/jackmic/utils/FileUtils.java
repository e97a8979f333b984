/*
 * Static file helpers: opening a stream for a URI according to its scheme, deleting only regular
 * files, copying a packaged asset into a file, and checking whether a path exists and when it was
 * modified.
 */
package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class FileUtils {
    public static InputStream openInputStream(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A switch on a null String throws NullPointerException, so a URI with no scheme is mapped
        // to "" and ends in the unsupported-scheme IOException. Matching is case-sensitive, so
        // "HTTP" also falls to the default branch.
        if (scheme == null) scheme = "";
        switch (scheme) {
            case "https":
            case "http":
                return new URL(uri.toString()).openStream();
            case "file":
                return new FileInputStream(uri.getPath());
            case "content":
                return context.getContentResolver().openInputStream(uri);
            default:
                throw new IOException("unsupported uri scheme");
        }
    }

    /**
     * Returns false for a null path without touching the file system.
     */
    public static boolean deleteFile(String filePath) {
        return filePath != null && FileUtils.deleteFile(new File(filePath));
    }

    /**
     * Directories and missing paths are left alone and return false. The result is true only when
     * File.delete succeeded.
     */
    public static boolean deleteFile(@NonNull File file) {
        boolean deleted = false;
        if (file.isFile() && file.exists()) {
            deleted = file.delete();
            if (deleted) Timber.d("deleteAudioFile: " + file.getAbsolutePath() + " deleted.");
        }
        return deleted;
    }

    /**
     * Returns false on an error, which leaves the target missing or partly written.
     */
    public static boolean copyAsset(Context context, String filePath, File target) {
        try {
            try (InputStream asset = context.getApplicationContext().getAssets().open(filePath);
                 FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[4096];
                int lengthRead;
                while (-1 != (lengthRead = asset.read(buffer))) {
                    out.write(buffer, 0, lengthRead);
                }
                out.flush();
            }
            return true;
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            return false;
        }
    }

    public static boolean fileExists(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * A missing path or a directory yields the epoch date (0 ms), not null. Null comes only from a
     * SecurityException, and a null path throws NullPointerException from the File constructor.
     */
    public static Date lastModified(String path) {
        try {
            File file = new File(path);
            long lastModified = file.exists() && file.isFile() ? file.lastModified() : 0;
            return lastModified >= 0 ? new Date(lastModified) : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
