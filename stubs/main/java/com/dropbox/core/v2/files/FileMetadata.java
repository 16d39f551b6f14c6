package com.dropbox.core.v2.files;

/** Stand-in for the Dropbox SDK's file metadata: the size and name of a file in the pack store. */
public final class FileMetadata {
    private final long size;
    private final String name;

    public FileMetadata(long size, String name) {
        this.size = size;
        this.name = name;
    }

    /** The file's size in bytes. */
    public long getSize() {
        return size;
    }

    /** The file's name, without its folder. */
    public String getName() {
        return name;
    }
}
