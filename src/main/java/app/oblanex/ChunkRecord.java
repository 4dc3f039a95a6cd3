package app.oblanex;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import base.SessionEvent;

/**
 * Event describing a chunk of a slice file, including an open stream to its data.
 */
public final class ChunkRecord extends SessionEvent {

    public final int previousChunk;

    public final long fileOffset;

    public final int chunkNumber;

    public final long remainingBytes;

    public final int sliceCount;

    public final String filePath;

    public final long fileSize;

    public final InputStream inputStream;


    /**
     * Parameter names do not match the fields; assignment follows position, for example
     * chunkNumber goes to fileOffset and bytesChanged to fileSize.
     */
    public ChunkRecord(int firstDuplicatePosition, String previousChunk, int duplicateCount, long chunkNumber, int previousDuplicate, long changeCount, int duplicateRange, String currentChunk, long bytesChanged, ParcelFileDescriptor.AutoCloseInputStream inputStream) {
        super(firstDuplicatePosition, previousChunk);
        this.previousChunk = duplicateCount;
        this.fileOffset = chunkNumber;
        this.chunkNumber = previousDuplicate;
        this.remainingBytes = changeCount;
        this.sliceCount = duplicateRange;
        this.filePath = currentChunk;
        this.fileSize = bytesChanged;
        this.inputStream = inputStream;
    }
}
