package locking;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * A lock held across processes: an exclusive lock on a file in the app's files directory.
 */
public final class ProcessLock {

    private static final String TAG = "ProcessLock";
    private static final String LOCK_FILE = "token_refresh.lock";

    private final FileChannel channel;
    private final FileLock lock;

    private ProcessLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /** Blocks until the lock is held; returns null when the lock file cannot be opened or locked. */
    public static ProcessLock acquire(Context context) {
        FileChannel channel = null;
        try {
            File file = new File(context.getFilesDir(), LOCK_FILE);
            channel = new RandomAccessFile(file, "rw").getChannel();
            return new ProcessLock(channel, channel.lock());
        } catch (IOException | Error e) {
            Log.e(TAG, "Could not take the process lock", e);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                    // nothing more to release
                }
            }
            return null;
        }
    }

    public void release() {
        try {
            lock.release();
            channel.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not release the process lock", e);
        }
    }
}
