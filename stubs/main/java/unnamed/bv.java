package unnamed;

/** Stand-in for the Dropbox SDK's file metadata: the size and name of a file in the pack store. */
public final class bv {
    private final long size;
    private final String name;

    public bv(long size, String name) {
        this.size = size;
        this.name = name;
    }

    /** The file's size in bytes. */
    public long a() {
        return size;
    }

    /** The file's name, without its folder. */
    public String a_4() {
        return name;
    }
}
