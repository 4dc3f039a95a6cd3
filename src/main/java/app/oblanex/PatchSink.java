package app.oblanex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output sink a patch is written to: it hands every byte on to the stream it wraps.
 */
public class PatchSink extends OutputStream {

    public final OutputStream out;

    public PatchSink(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }
}
