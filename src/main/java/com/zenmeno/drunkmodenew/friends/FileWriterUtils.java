package com.zenmeno.drunkmodenew.friends;

import android.content.Context;

import java.io.FileOutputStream;

public class FileWriterUtils {

    /**
     * Constructor
     */
    public FileWriterUtils() {

    }

    /**
     * Overwrites the app-private file with the string's bytes in the platform default charset. Any
     * exception is printed and false is returned, so callers can tell whether the write failed.
     */
    public static boolean writeStringToFile(Context context, String fileName, String jsonString) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(jsonString.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
