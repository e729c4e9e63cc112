package com.ixlavik.intelligenceportal.net.image;

import java.io.File;
import java.util.Comparator;

/** Orders cache files oldest first, so the cache drops the oldest when it is too big. */
class FileLastModifSort implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        long d = a.lastModified() - b.lastModified();
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }
}
