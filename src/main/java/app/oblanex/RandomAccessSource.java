/*
 * Gives a file random access through bounded streams. ofFile answers size() from the file's
 * current length. Each openStream call opens its own read-only handle, seeks it to the offset, and
 * wraps its channel in a stream that counts down the bytes it may still return.
 */
package app.oblanex;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

/**
 * A random-access byte source of size() bytes: openStream(offset, length) is a stream over
 * [offset, offset + length) that ends early past the real end.
 */
public abstract class RandomAccessSource {

    public abstract long size();

    public abstract InputStream openStream(long offset, long length) throws IOException;

    public static RandomAccessSource ofFile(final File file) {
        return new RandomAccessSource() {
            @Override
            public long size() {
                return file.length();
            }

            @Override
            public InputStream openStream(long offset, final long length) throws IOException {
                final RandomAccessFile raf = new RandomAccessFile(file, "r");
                // The channel stream reads from the handle's current position, so this seek makes
                // the stream begin at offset.
                raf.seek(offset);
                return new FilterInputStream(Channels.newInputStream(raf.getChannel())) {
                    private long left = length;

                    @Override
                    public int read() throws IOException {
                        // Once left reaches zero, reads return -1 without touching the file.
                        if (this.left <= 0) {
                            return -1;
                        }
                        int value = super.read();
                        if (value != -1) {
                            this.left--;
                        }
                        return value;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        if (this.left <= 0) {
                            return -1;
                        }
                        // Capping the request at left keeps a bulk read inside the window, and the
                        // cast cannot overflow because the minimum is at most len. For example,
                        // offset 8 and length 5 on a 10-byte file yield 2 bytes, then -1 from the
                        // file itself while left stays 3.
                        int count = super.read(b, off, (int) Math.min(len, this.left));
                        if (count > 0) {
                            this.left -= count;
                        }
                        return count;
                    }

                    @Override
                    public void close() throws IOException {
                        // Closing the handle also closes its channel and so the wrapped stream;
                        // each returned stream owns the handle it opened.
                        raf.close();
                    }
                };
            }
        };
    }
}
