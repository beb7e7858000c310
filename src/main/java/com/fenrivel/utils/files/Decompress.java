/*
 * Extracts a zip archive, read from a given stream or from a file path, into a target folder on a
 * background thread and reports the outcome to the IUnzippable delegate. The constructor stores
 * the delegate and starts the thread, so unzipCallback runs on that worker thread, not on the
 * caller's. The callback receives false on success and true on any exception. Each entry's
 * canonical path is checked against the canonical target folder before anything is written for it.
 */
package com.fenrivel.utils.files;

import androidx.annotation.Nullable;

import com.fenrivel.base.interfaces.IUnzippable;
import com.fenrivel.utils.console.Console;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/********************************************************************************
 * DECOMPRESS CLASS
 * - This class contains all the information and methods relating unzipping
 *     a compressed file. It can be providd with a filepath or an input stream
 ********************************************************************************/
public class Decompress {

    //Globals
    public  IUnzippable             delegate                                = null;

    //Private
    private int                     BUFFER_SIZE                             = 2048;

    //Constructor
    public Decompress(@Nullable String filePath, @Nullable InputStream inputStream, String unzipLocation, IUnzippable delegate){
        this.delegate                                                       = delegate;
        // The constructor returns at once; the delegate is assigned first because unzip reads it
        // when it finishes.
        new Thread(() -> this.unzip(filePath, inputStream, unzipLocation)).start();
    }

    //This is our unzip method
    private void unzip(String filePath, InputStream inputStream, String unzipLocation) {

        byte[] buffer = new byte[BUFFER_SIZE];

        try {

            // The trailing slash lets entry names be appended directly, e.g. "out" plus "a/b.txt"
            // gives "out/a/b.txt".
            if (!unzipLocation.endsWith("/")) {
                unzipLocation += "/";
            }

            File targetDirectory = new File(unzipLocation);
            if (!targetDirectory.isDirectory()) {
                targetDirectory.mkdirs();
            }

            String basePath = targetDirectory.getCanonicalPath();
            // The prefix ends with the separator so a sibling folder such as /data/out2 does not
            // pass a startsWith test against /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            ZipInputStream zin;

            // A supplied stream takes priority; filePath is only opened when inputStream is null.
            if (inputStream != null) {
                zin = new ZipInputStream(inputStream);
            } else {
                zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE));
            }

            try {

                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {

                    String path = unzipLocation + ze.getName();

                    File unzipFile = new File(path);

                    String entryPath = unzipFile.getCanonicalPath();
                    // A name such as "../x" resolves outside the target folder and aborts the
                    // whole extraction through the outer catch; entries written before it stay on
                    // disk.
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                        throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                    }

                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {

                        // check for and create parent directories if they don't exist
                        File parentDir = unzipFile.getParentFile();
                        if (null != parentDir) {
                            if (!parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }
                        }

                        // unzip the file
                        FileOutputStream out = new FileOutputStream(unzipFile, false);
                        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);

                        try {

                            int bytesRead = 0;
                            // ZipInputStream returns -1 at the end of the current entry, not of
                            // the archive, so this loop copies one entry.
                            while ((bytesRead = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                fout.write(buffer, 0, bytesRead);
                            }

                            zin.closeEntry();

                        } finally {
                            // Runs even when reading throws, so the output file is flushed and
                            // closed either way.
                            fout.flush();
                            fout.close();
                        }

                    }
                }

            } finally {
                // Closes the zip stream on success and failure alike, including a stream the
                // caller passed in.
                zin.close();
            }
            Console.log("Decompress: ", "Unzipped successfully");
            this.delegate.unzipCallback(false);
        } catch (Exception e) {
            // Any failure, before or inside the entry loop, lands here and reports true.
            Console.log("Decompress: ", "Unzip exception: " + e);
            this.delegate.unzipCallback(true);
        }
    }
}
