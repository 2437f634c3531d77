/*
 * Static helpers for files in the app's private files directory: existence and size checks,
 * writing behind a free-space check, reading a file back as one string, and deleting one file,
 * every file, or files older than MAXAGE. No state is kept between calls; each method resolves the
 * directory from the Context it is given.
 */
package com.melvora.mobile.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileManager {

    /**
     * Writes go ahead only when strictly more than 2,097,152 bytes are free.
     */
    private final static long    TWO_MB            = 2 * 1024 * 1024;
    /**
     * 120 hours × 3,600,000 ms = 432,000,000 ms, which still fits in an int before it widens to
     * long.
     */
    private final static long   MAXAGE            = 120 * 1000 * 60 * 60; // The maximum life of file is 5 days.
    
    public static boolean isFileExist(Context ctx, String fileName) {
        File file = new File(ctx.getFilesDir(), fileName);
        return file.exists();
    }
    
    public static long checkData(Context ctx, String fileName) {
        File file = new File(ctx.getFilesDir(), fileName);
        // File.length gives 0 for a missing file, so an absent file and an empty one read the same
        // here.
        return file.length();
    }

    public static void writeFile(Context ctx, String fileName, String dataToWrite) throws IOException {
        // MODE_PRIVATE opens the file for overwrite, and only once the space check below passes.
        // With too little space the file is left as it was.
//        Checks if the phone has enough space.
        if (getAvailableSpace(ctx) > TWO_MB) {
            FileOutputStream file = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            file.write(dataToWrite.getBytes());
            file.close();
        }
    }

    /**
     * Lines are concatenated without separators, so a multi-line file comes back as one line; a
     * missing file makes openFileInput throw FileNotFoundException.
     */
    public static String readFile(Context ctx, String fileName) throws IOException {
        String receiveString = "";
        byte[] buff = new byte[1024];
        StringBuilder buf = new StringBuilder();
        InputStream input = ctx.openFileInput(fileName);
        if (input != null) {
            BufferedReader buffer = new BufferedReader(new InputStreamReader(input), buff.length);
            while ((receiveString = buffer.readLine()) != null) {
                buf.append(receiveString);
            }
            buffer.close();
            input.close();
        }
        return buf.toString();
    }

    public static void deleteFile(Context ctx, String fileName) {
        File file = new File(ctx.getFilesDir(), fileName);
        file.delete();
    }

    /**
     * Deletes the old files based on date.
     * 
     * @param ctx
     */
    public static void deleteOldFiles(Context ctx) {
        if (ctx != null) {
            File file = new File(ctx.getFilesDir() + "");
            File[] files = file.listFiles();
            for (File fi : files) {
                long lastDate = fi.lastModified();
                // A file modified 6 days ago gives lastDate + 5 days < now and is removed; one
                // modified 4 days ago stays.
                if (lastDate + MAXAGE < System.currentTimeMillis())
                    fi.delete();
            }
        }
    }

    public static void deleteAllFiles(Context ctx) {
        if (ctx != null) {
            File file = new File(ctx.getFilesDir() + "");
            File[] files = file.listFiles();
            for (File fi : files) {
                // File.delete removes only files and empty directories, so a subdirectory with
                // content survives.
                fi.delete();
            }
        }
    }

    /**
     * Returns free bytes on the files-dir partition.
     */
    private static long getAvailableSpace(Context ctx) {
        File file = new File(ctx.getFilesDir().toString());
        return file.getFreeSpace();
    }
}
