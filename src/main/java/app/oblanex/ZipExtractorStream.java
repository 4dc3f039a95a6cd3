/*
 * OutputStream that splits an incoming zip byte stream into entries as the bytes arrive. A
 * ChunkReader parses each header. Stored entries (compression method 0) whose names do not end in
 * '/' are written as files under outputDir. Other entries' headers and data, and the trailer with
 * everything after it, are passed to the ExtractionTarget. writtenBytes, remainingBytes and
 * currentEntry carry state between write calls, so a header or an entry's data may span any number
 * of writes.
 */
package app.oblanex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ZipExtractorStream extends OutputStream {

    public final ChunkReader entryReader = new ChunkReader();

    public final ExtractionTarget extractor;

    public FileOutputStream outputStream;

    public final File outputDir;

    public long writtenBytes;

    public long remainingBytes;

    public ZipEntryHeader currentEntry;


    @Override
    public final void write(int singleByte) throws IOException {
        this.write(new byte[]{(byte) singleByte}, 0, 1);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public final void write(byte[] b, int offset, int length) throws IOException {
        while(length > 0) {
            // Nothing pending for the current entry: parse the next header first
            if(remainingBytes == 0 && writtenBytes == 0) {
                // A result of -1 ends this call with no header built yet. Otherwise the bytes it
                // consumed are skipped before the header is read.
                int finishedBytes = entryReader.consume(b, offset, length);
                if (finishedBytes == -1) {
                    return;
                } else {
                    offset += finishedBytes;
                    length -= finishedBytes;
                }
                ZipEntryHeader header = entryReader.buildHeader();
                currentEntry = header;
                // The trailer header goes to the target at once, and writtenBytes starts at its
                // length, so later bytes are placed right after it.
                if (header.isTrailer) {
                    remainingBytes = 0;
                    ExtractionTarget handler = extractor;
                    byte[] headers = currentEntry.headerBytes;
                    handler.writeChunk(headers, headers.length);
                    writtenBytes = currentEntry.headerBytes.length;

                } else if (currentEntry.compressionMethod == 0) {
                    // A stored entry whose name does not end in '/' becomes a file under
                    // outputDir. A stored entry named with '/' only has its header forwarded.
                    if (currentEntry.name == null || !currentEntry.name.endsWith("/")) {
                        extractor.writeExtractedHeader(currentEntry.headerBytes);
                        // resolveEntryFile throws IOException for names that resolve outside
                        // outputDir, such as ones containing '..', and that exception ends the
                        // write.
                        File outputFile = resolveEntryFile(currentEntry.name);
                        // Creates any missing parent directories; the mkdirs result is not
                        // checked, so a failure shows up when the FileOutputStream is opened.
                        outputFile.getParentFile().mkdirs();
                        remainingBytes = currentEntry.size;
                        outputStream = new FileOutputStream(outputFile);
                        // An empty entry is done at once, before the next header replaces its stream.
                        if (remainingBytes == 0) outputStream.close();
                    }
                    else {
                        byte[] headers = currentEntry.headerBytes;
                        extractor.writeChunk(headers, headers.length);
                        remainingBytes = currentEntry.size;
                    }
                } else {
                    byte[] headers = currentEntry.headerBytes;
                    extractor.writeChunk(headers, headers.length);
                    remainingBytes = currentEntry.size;
                }
            }

            if (currentEntry.name != null && currentEntry.name.endsWith("/")) {
                continue;
            }
            else {
                int finishedBytes;
                if (currentEntry.isTrailer) {
                    finishedBytes = length;
                    extractor.writeAt(writtenBytes, b, offset, length);
                    writtenBytes += length;
                } else {
                    boolean isCompressed = currentEntry.compressionMethod == 0;
                    // Never takes more than the entry still needs, so the next header's bytes
                    // remain for the next pass. For example, 100 bytes with 30 remaining writes 30
                    // and loops on the other 70.
                    long bytesWriteable = Math.min(length, remainingBytes);
                    // True for stored entries, whose bytes go into the open file.
                    if (isCompressed) {
                        finishedBytes = (int) bytesWriteable;
                        outputStream.write(b, offset, finishedBytes);
                        remainingBytes -= finishedBytes;
                        if (remainingBytes == 0) outputStream.close();
                    } else {
                        finishedBytes = (int) bytesWriteable;
                        // Data of an entry that is not stored goes to the target after the entry's
                        // header. With a 30-byte header, size 100 and 40 bytes remaining, it
                        // writes at 30 + 100 - 40 = 90.
                        extractor.writeAt(currentEntry.headerBytes.length + currentEntry.size - remainingBytes, b, offset, finishedBytes);
                        remainingBytes -= finishedBytes;
                    }
                }
                length -= finishedBytes;
                offset += finishedBytes;
            }
        }
    }

    /** Closes the file of an entry whose data has not all arrived. */
    @Override
    public final void close() throws IOException {
        if (outputStream != null) outputStream.close();
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The separator is added to the prefix so a sibling directory like out2 does not pass as
     * inside out.
     */
    private File resolveEntryFile(String entryName) throws IOException {
        File file = new File(outputDir, entryName);
        String basePath = outputDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /**
     * Both counters start at zero, so the first write begins by parsing a header.
     */
    public ZipExtractorStream(File outputDir, ExtractionTarget handler) {
        this.outputDir = outputDir;
        this.extractor = handler;
    }
}
