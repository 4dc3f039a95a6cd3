package app.oblanex;

import java.io.IOException;

/**
 * Receives the parts of a zip stream that are not extracted to files.
 */
public interface ExtractionTarget {

    // Starts a new verbatim chunk with data[0..length): the header of a directory entry or of a
    // compressed entry, or the first 4 bytes of the trailer.
    void writeChunk(byte[] data, int length) throws IOException;

    // The local header of a stored file entry whose data went to the output folder.
    void writeExtractedHeader(byte[] header) throws IOException;

    // Writes into the current chunk at position; 0 is the first byte of its header.
    void writeAt(long position, byte[] b, int off, int len) throws IOException;
}
