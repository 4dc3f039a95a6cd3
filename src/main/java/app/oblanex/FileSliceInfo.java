/*
 * Extraction job for one slice that also records a chunk index and a file size.
 */
package app.oblanex;

public final class FileSliceInfo extends jobs.ExtractionJob {
    public final int chunkIndex;
    public final long fileSize;

    public FileSliceInfo(int sliceNumber, int chunkIndex, long fileSize, String sliceId) {
        super(sliceNumber, sliceId);
        this.chunkIndex = chunkIndex;
        this.fileSize = fileSize;
    }
}
