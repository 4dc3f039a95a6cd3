/*
 * Marks one pack version as complete within a PackManager. It loads the pack's record through a
 * nested LoadPackRecordsTask run on the same manager, deletes the pack file for the given version
 * and byte offset if that file exists, and sets the record's status to 4. When no record is found
 * it logs an error and returns without touching any file.
 */
package app.oblanex;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class CompletePackTask implements PackTask {

    public final PackManager storage;

    public final String packName;

    public final int packVersion;

    public final long bytesOffset;


    @Override
    public final Object execute() {
        PackManager manager = this.storage;
        String packName = this.packName;
        int packVersion = this.packVersion;
        long bytesOffset = this.bytesOffset;

        List packNames = Arrays.asList(new String[]{packName});
        // The task result is cast to a Map and looked up by packName, so a pack absent from the
        // map yields null.
        PackRecord record = (PackRecord) ((Map) manager.runTask(new LoadPackRecordsTask(manager, packNames))).get(packName);
        if (record != null) {
            int status = record.state.status;
            // Statuses 5, 6 and 4 only log the not-found message. Execution goes on, so the file
            // is still deleted and the status still becomes 4.
            if (status == 5 || status == 6 || status == 4) {
                PackManager.logger.log(6, String.format("Could not find pack %s while trying to complete it", packName), new Object[0]);
            }
        } else {
            PackManager.logger.log(6, String.format("Could not find pack %s while trying to complete it", packName), new Object[0]);
            return null;
        }
        AssetPackExtractorImpl extractor = manager.extractor;
        // Deletion happens only when the file already exists. The path is built again from the
        // same three arguments for the delete.
        if (extractor.getPackFile(packName, packVersion, bytesOffset).exists()) {
            AssetPackExtractorImpl.deleteFile(extractor.getPackFile(packName, packVersion, bytesOffset));
        }
        record.state.status = 4;
        return null;
    }

    public CompletePackTask(PackManager storage, String packName, int packVersion, long bytesOffset) {
        this.storage = storage;
        this.packName = packName;
        this.packVersion = packVersion;
        this.bytesOffset = bytesOffset;
    }
}
