package gdiff;

import java.io.IOException;
import java.io.InputStream;

import app.oblanex.RandomAccessSource;

/**
 * A slice [start, end) of another byte source.
 */
public class SourceSlice extends RandomAccessSource {

    public final RandomAccessSource source;

    public final long start;

    public final long end;

    public SourceSlice(RandomAccessSource source, long start, long length) {
        if (source == null) {
            throw new NullPointerException("source");
        }
        if (start < 0 || length < 0) {
            throw new IllegalArgumentException("Invalid slice: start=" + start + ", length=" + length);
        }
        this.source = source;
        this.start = start;
        this.end = start + length;
    }

    @Override
    public long size() {
        return this.end - this.start;
    }

    @Override
    public InputStream openStream(long offset, long length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > this.end - this.start) {
            throw new IllegalArgumentException("Range " + offset + "+" + length + " outside slice of " + size());
        }
        return this.source.openStream(this.start + offset, length);
    }
}
