/*
 * Small helpers over the app's private files folder and its assets.
 */
package movie.coolsoft.com.manmlib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data files in the app's files folder.
 */
public class FileUtil {

    public static boolean fileExists(Context context, String name) {
        // The name is resolved inside the app's files folder, so it must not contain a path
        // separator.
        return context.getFileStreamPath(name).exists();
    }

    /** Copies the asset of that name to the file; false when it cannot. */
    public static boolean copyFile(Context context, String assetName, File file) {
        // FileOutputStream replaces any existing file at that path, and both streams are closed
        // even when copying fails.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
