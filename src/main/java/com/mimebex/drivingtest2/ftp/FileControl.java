/*
 * Appends one text line to a local file through a single lazily created shared instance; open,
 * write and close errors are swallowed.
 */
package com.mimebex.drivingtest2.ftp;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileControl {

    private static FileControl fc_instance = null;

    public static FileControl getInstance() {

        if (fc_instance == null) {
            fc_instance = new FileControl();
        }
        return fc_instance;
    }

    public void FileWrite(String filename, String text) {

        Log.d("jwm", "ffffffffffffff");

        // Each call ends its text with CRLF, so repeated calls stack separate lines.
        String line = text + "\r\n";

        File file = new File(filename);

        // Append the line to the end of the file
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            // If the file cannot be opened or created, nothing is written and the caller is not
            // told.
            return;
        }
        try {
            fos.write(line.getBytes());
        } catch (IOException e) {
        }
        try {
            fos.close();
        } catch (IOException e) {
        }
    }

}
