/*
 * Event for one downloaded chunk of a pack. The session id and pack name go to the SessionEvent
 * base. The other fields give the chunk's place in its file, and a stream to read its data.
 */
package app.oblanex;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import base.SessionEvent;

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
     * The stream is an AutoCloseInputStream, so closing it also closes the underlying
     * ParcelFileDescriptor. It is kept under the wider InputStream type.
     */
    public ChunkRecord(int sessionId, String packName, int previousChunk, long fileOffset, int chunkNumber, long remainingBytes, int sliceCount, String filePath, long fileSize, ParcelFileDescriptor.AutoCloseInputStream inputStream) {
        super(sessionId, packName);
        this.previousChunk = previousChunk;
        this.fileOffset = fileOffset;
        this.chunkNumber = chunkNumber;
        this.remainingBytes = remainingBytes;
        this.sliceCount = sliceCount;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.inputStream = inputStream;
    }
}
