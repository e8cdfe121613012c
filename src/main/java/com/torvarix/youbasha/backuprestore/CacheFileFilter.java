package com.torvarix.youbasha.backuprestore;

import java.io.File;
import java.io.FileFilter;

/** Accepts the files of a folder (not its subfolders) for a size count. */
public final class CacheFileFilter implements FileFilter {
    public CacheFileFilter(int index) {
        // the callers' index is not read
    }

    @Override
    public boolean accept(File file) {
        // Folders are rejected, so a count over a listing leaves subfolder contents out.
        return file.isFile();
    }
}
