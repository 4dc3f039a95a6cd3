package app.oblanex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a zip local file header from a stream handed over in pieces of any size. Any other
 * signature marks the start of the trailer. Integers are little-endian.
 */
public final class ChunkReader {

    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;

    private static final int FIXED_HEADER_LENGTH = 30;

    private byte[] buffer = new byte[FIXED_HEADER_LENGTH];

    private int filled;

    // Bytes the header needs in all: 4 until the signature is known, then 30, then 30+n+m.
    private int needed = 4;

    private boolean complete;

    private boolean trailer;

    /**
     * Returns how many of the len bytes completed the header, or -1 when all of them were
     * buffered and the header is still incomplete.
     */
    public final int consume(byte[] b, int off, int len) {
        if (this.complete) {
            throw new IllegalStateException("Header already complete; call buildHeader() first");
        }
        int used = 0;
        while (true) {
            int take = Math.min(this.needed - this.filled, len - used);
            System.arraycopy(b, off + used, this.buffer, this.filled, take);
            this.filled += take;
            used += take;
            if (this.filled < this.needed) {
                return -1;
            }
            if (this.needed == 4) {
                if (readInt(0) != LOCAL_HEADER_SIGNATURE) {
                    this.trailer = true;
                    this.complete = true;
                    return used;
                }
                this.needed = FIXED_HEADER_LENGTH;
            } else if (this.needed == FIXED_HEADER_LENGTH) {
                if ((readShort(6) & 8) != 0) {
                    throw new ExtractionException("Zip entries with a data descriptor are not supported");
                }
                int total = FIXED_HEADER_LENGTH + readShort(26) + readShort(28);
                if (total == FIXED_HEADER_LENGTH) {
                    this.complete = true;
                    return used;
                }
                this.buffer = Arrays.copyOf(this.buffer, total);
                this.needed = total;
            } else {
                this.complete = true;
                return used;
            }
        }
    }

    public final ZipEntryHeader buildHeader() {
        if (!this.complete) {
            throw new IllegalStateException("Header is not complete");
        }
        ZipEntryHeader header;
        if (this.trailer) {
            header = new ZipEntryHeader(null, -1, 0L, true, Arrays.copyOf(this.buffer, 4));
        } else {
            int nameLength = readShort(26);
            String name = new String(this.buffer, FIXED_HEADER_LENGTH, nameLength, StandardCharsets.UTF_8);
            long size = readInt(18) & 0xffffffffL;
            header = new ZipEntryHeader(name, readShort(8), size, false, Arrays.copyOf(this.buffer, this.needed));
        }
        this.buffer = new byte[FIXED_HEADER_LENGTH];
        this.filled = 0;
        this.needed = 4;
        this.complete = false;
        this.trailer = false;
        return header;
    }

    private int readShort(int at) {
        return (this.buffer[at] & 0xff) | ((this.buffer[at + 1] & 0xff) << 8);
    }

    private int readInt(int at) {
        return readShort(at) | (readShort(at + 2) << 16);
    }
}
