package app.oblanex;

/**
 * One parsed zip local file header, or the start of the trailer (central directory) when
 * isTrailer is set.
 */
public final class ZipEntryHeader {

    public final String name;

    public final int compressionMethod;

    public final long size;

    public final boolean isTrailer;

    public final byte[] headerBytes;

    public ZipEntryHeader(String name, int compressionMethod, long size, boolean isTrailer, byte[] headerBytes) {
        this.name = name;
        this.compressionMethod = compressionMethod;
        this.size = size;
        this.isTrailer = isTrailer;
        this.headerBytes = headerBytes;
    }
}
