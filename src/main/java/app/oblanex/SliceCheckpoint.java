/*
 * Value object recording how far extraction of a slice has got: a status, the file path, an offset
 * in that file, the bytes still left and the previous chunk number. equals, hashCode and toString
 * each cover exactly these five fields, so checkpoints compare by value. The fields are public and
 * mutable, so changing one after a checkpoint is stored in a hashed collection changes its hash.
 */
package app.oblanex;

public final class SliceCheckpoint {

    public int fileExtractionStatus;

    public String filePath;

    public long fileOffset;

    public long remainingBytes;

    public int previousChunk;


    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SliceCheckpoint) {
            SliceCheckpoint sliceCheckpoint = (SliceCheckpoint) obj;
            if (this.fileExtractionStatus == sliceCheckpoint.fileExtractionStatus) {
                String filePath = this.filePath;
                String filePath2 = sliceCheckpoint.filePath;
                // Null-safe path comparison: two null paths are equal, and a null path never
                // equals a non-null one.
                if (filePath != null ? filePath.equals(filePath2) : filePath2 == null) {
                    if (this.fileOffset == sliceCheckpoint.fileOffset && this.remainingBytes == sliceCheckpoint.remainingBytes && this.previousChunk == sliceCheckpoint.previousChunk) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public SliceCheckpoint() {
    }

    // previousChunk comes second and filePath last, unlike the order of the fields.
    public SliceCheckpoint(int fileExtractionStatus, int previousChunk, long fileOffset, long remainingBytes, String filePath) {
        this();
        this.fileExtractionStatus = fileExtractionStatus;
        this.filePath = filePath;
        this.fileOffset = fileOffset;
        this.remainingBytes = remainingBytes;
        this.previousChunk = previousChunk;
    }

    @Override
    public final int hashCode() {
        String path = this.filePath;
        int pathHash = path == null ? 0 : path.hashCode();
        long offset = this.fileOffset;
        long remaining = this.remainingBytes;
        // Starts from status ^ 1000003, then folds in each later field as h * 1000003 ^ field.
        // Long fields are first reduced to int by xoring their two halves. For example, offset
        // 0x100000002 contributes 1 ^ 2 = 3.
        return ((((((((this.fileExtractionStatus ^ 1000003) * 1000003) ^ pathHash) * 1000003) ^ ((int) (offset ^ (offset >>> 32)))) * 1000003) ^ ((int) (remaining ^ (remaining >>> 32)))) * 1000003) ^ this.previousChunk;
    }

    @Override
    public final String toString() {
        int status = this.fileExtractionStatus;
        String path = this.filePath;
        long offset = this.fileOffset;
        long remaining = this.remainingBytes;
        int previous = this.previousChunk;
        // The capacity is only a size hint: 157 plus the path's length, where a null path counts
        // as the four characters of "null". The builder grows if the numbers run longer.
        StringBuilder sb = new StringBuilder(String.valueOf(path).length() + 157);
        sb.append("SliceCheckpoint{fileExtractionStatus=");
        sb.append(status);
        sb.append(", filePath=");
        sb.append(path);
        sb.append(", fileOffset=");
        sb.append(offset);
        sb.append(", remainingBytes=");
        sb.append(remaining);
        sb.append(", previousChunk=");
        sb.append(previous);
        sb.append("}");
        return sb.toString();
    }
}
