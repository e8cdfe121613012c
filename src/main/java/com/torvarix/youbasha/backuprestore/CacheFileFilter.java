package com.torvarix.youbasha.backuprestore;

import java.io.File;
import java.io.FileFilter;

/** Accepts the files of a folder (not its subfolders) for a size count. */
public final class CacheFileFilter implements FileFilter {
    public final int index;

    public CacheFileFilter(int index) {
        this.index = index;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile();
    }
}
