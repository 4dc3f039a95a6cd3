package gdiff;

import java.io.IOException;
import java.io.InputStream;

import app.oblanex.RandomAccessSource;

/**
 * A slice [p, q) of another byte source.
 */
public class SourceSlice extends RandomAccessSource {

    public final RandomAccessSource source;

    public final long p;

    public final long q;

    public SourceSlice(RandomAccessSource source, long start, long length) {
        if (source == null) {
            throw new NullPointerException("source");
        }
        if (start < 0 || length < 0) {
            throw new IllegalArgumentException("Invalid slice: start=" + start + ", length=" + length);
        }
        this.source = source;
        this.p = start;
        this.q = start + length;
    }

    @Override
    public long size() {
        return this.q - this.p;
    }

    @Override
    public InputStream openStream(long offset, long length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > this.q - this.p) {
            throw new IllegalArgumentException("Range " + offset + "+" + length + " outside slice of " + size());
        }
        return this.source.openStream(this.p + offset, length);
    }
}
