package support;

import common.TaskSource;

/**
 * The task source under the name ChunkTransferredTask uses.
 */
public class PreferenceHolder<T> extends TaskSource<T> {
}
