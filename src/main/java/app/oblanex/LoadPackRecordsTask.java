package app.oblanex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns the records of the named packs by pack name (all packs for a null list); when several
 * sessions hold a pack, the latest session wins.
 */
public final class LoadPackRecordsTask implements PackTask {

    public final PackManager manager;

    public final List<String> packNames;

    public LoadPackRecordsTask(PackManager manager, List<String> packNames) {
        this.manager = manager;
        this.packNames = packNames;
    }

    @Override
    public final Object execute() {
        HashMap<String, PackRecord> records = new HashMap<>();
        for (Map<String, PackRecord> packs : this.manager.sessions.values()) {
            for (PackRecord record : packs.values()) {
                if (this.packNames == null || this.packNames.contains(record.packName)) {
                    records.put(record.packName, record);
                }
            }
        }
        return records;
    }
}
