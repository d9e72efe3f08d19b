/*
 * Streams the zip entry by entry with ZipInputStream, creating directories and copying each file's
 * bytes through an 8 KB buffer. Each entry's path is resolved against the destination and checked
 * by canonical path before anything is written, and the first failure ends extraction with an
 * IOException, leaving already written files in place.
 */
package com.torvolin.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a folder, keeping the paths inside it: a template zip whose top entry is
 * "<folder>/" gives "<destination>/<folder>/config.json" and the rest.
 */
public class ZipExtractor {
    private final String zipFilePath;
    private final String destinationDir;

    public ZipExtractor(String zipFilePath, String destinationDir) {
        this.zipFilePath = zipFilePath;
        this.destinationDir = destinationDir;
    }

    /**
     * Throws on any read or write failure, and on an entry whose path would land outside the
     * destination.
     */
    public void unzip() throws IOException {
        File destination = new File(destinationDir);
        // Its result is not checked here; if the folder cannot be made, the first file write fails
        // instead.
        destination.mkdirs();
        // The trailing separator stops a sibling such as "/data/out2" from passing the prefix
        // check for "/data/out".
        String destinationPath = destination.getCanonicalPath() + File.separator;

        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                // Canonical paths resolve "..": an entry named "../x" ends up beside the
                // destination, fails this check and stops extraction.
                if (!target.getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Zip entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // An already existing directory is accepted; mkdirs returning false alone is
                    // not treated as failure.
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot create " + target);
                    }
                } else {
                    // A file may come before its directory entry, or the zip may have none, so the
                    // parent folders are made here.
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create " + parent);
                    }
                    try (OutputStream out = new FileOutputStream(target)) {
                        int count;
                        // read returns -1 at the end of the current entry, not of the whole zip.
                        while ((count = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }
}
