package app.oblanex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output sink a patch is written to: it counts the bytes written and hands them on.
 */
public class f0_2 extends OutputStream {

    public final OutputStream out;

    public long written;

    public f0_2(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
        this.written++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
        this.written += len;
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
