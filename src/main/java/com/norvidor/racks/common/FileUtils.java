/*
 * Static file helpers: delete a file, write a bitmap as PNG, and write raw bytes.
 */
package com.norvidor.racks.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static void deleteFile(File file) {
        // The boolean that delete returns is dropped, so callers cannot tell whether the file is
        // gone.
        file.delete();
    }

    /**
     * Writes the bitmap as PNG; a failure is only logged.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The finally closes the stream even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveBitmapToFile, this passes the IOException on to the caller.
     */
    public static void saveBytesToFile(byte[] data, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
