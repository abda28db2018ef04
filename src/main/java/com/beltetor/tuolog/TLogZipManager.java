/*
 * Packs a list of files into one zip archive, storing each file under its bare name. Directories
 * in the list are skipped, and each file is copied through a 6 KB buffer.
 */
package com.beltetor.tuolog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TLogZipManager {

    private static int BUFFER_SIZE = 6*1024;

    /**
     * destFile is created or truncated. An IOException from opening or reading a source propagates
     * after the archive stream is closed.
     */
    public static void zip(String[] srcFiles, String destFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < srcFiles.length; i++) {
                String srcFile = srcFiles[i];
                File file = new File(srcFile);
                if (file.isDirectory()){
                    continue;
                }
                FileInputStream is = new FileInputStream(srcFiles[i]);
                BufferedInputStream origin = new BufferedInputStream(is, BUFFER_SIZE);
                try {
                    // The entry name is the text after the last "/", so "/x/logs/a.html" becomes
                    // "a.html". Two sources with the same name make ZipOutputStream throw a
                    // ZipException.
                    out.putNextEntry(new ZipEntry(srcFiles[i].substring(srcFiles[i].lastIndexOf("/")+1)));
                    int count;
                    while ((count = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }
}
