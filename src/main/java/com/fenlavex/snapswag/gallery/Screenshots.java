/*
 * Finds the screenshots in the public Pictures/Screenshots folder and wraps each file with its
 * absolute path and name for the gallery.
 */
package com.fenlavex.snapswag.gallery;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

class Screenshots {

    /**
     * Serializable so that arrays of it can be saved in an activity's state Bundle.
     */
    static class Screenshot implements Serializable {
        final File file;
        final String path;
        final String title;

        Screenshot(File file) {
            this.file = file;
            this.path = file.getAbsolutePath();
            this.title = file.getName();
        }
    }

    /** Lists Pictures/Screenshots, newest first; a missing folder gives none. */
    static Screenshot[] getScreenshots() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        File[] files = folder.listFiles();
        if (files == null) {
            return new Screenshot[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Compares b to a to sort descending: with a at 1000000 and b at 2000000 the
                // result is positive, so a, the older, goes after b.
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        Screenshot[] screenshots = new Screenshot[files.length];
        for (int i = 0; i < files.length; i++) {
            screenshots[i] = new Screenshot(files[i]);
        }
        return screenshots;
    }
}
