/*
 * Stateless comparator shared through one instance behind a private constructor; both arguments
 * are cast to File, so passing any other type throws ClassCastException.
 */
package com.torvolin.activity;

import java.io.File;
import java.util.Comparator;

// Orders files newest first by last-modified time.
public final class FileLastModifiedComparator implements Comparator {
    public static final FileLastModifiedComparator INSTANCE = new FileLastModifiedComparator();

    private FileLastModifiedComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Swapping the arguments reverses natural order: timestamps 200 and 100 yield a negative
        // result, so the 200 file sorts first.
        return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
    }
}
