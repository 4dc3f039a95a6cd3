// Stands in for the Play Store's asset-module service (not served): the binder interface the
// app.oblanex remote tasks call. This in-process version keeps its state in real files under
// <filesDir>/asset-module-service/<package>/, staged by whoever provides the download:
//   <session_id>/<module_name>/<slice_id>/<chunk_number>  a chunk of a slice
//   <session_id>/<module_name>/.completed               the module was reported complete
//   <session_id>/.failed                                the session was reported failed
// Every call answers through its callback before returning; errors carry the AssetPackErrorCode
// values (-1 app unavailable, -3 invalid request, -4 download not found, -100 internal error).
package internal;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;

import app.oblanex.ChunkDescriptorCallback;
import app.oblanex.KeepAliveCallback;
import app.oblanex.ModuleCompletedCallback;
import app.oblanex.SessionFailedCallback;

/**
 * Each public call takes the shared lock and first checks that options is present and that
 * packageName is the context's own package. The calls that read a request then check that it
 * carries their keys. At the first failed check the call answers onError with an error_code
 * bundle; otherwise it answers onResult. The chunk calls find the chunk file from session_id,
 * module_name, slice_id and chunk_number. getChunkFileDescriptor opens that file read-only, and
 * notifyChunkTransferred deletes it, so the same request then gets download-not-found. The two
 * notify calls create an empty marker file, and a marker that already exists still counts as
 * success.
 */
public class RemoteService {

    private static final int APP_UNAVAILABLE = -1;
    private static final int INVALID_REQUEST = -3;
    private static final int DOWNLOAD_NOT_FOUND = -4;
    private static final int INTERNAL_ERROR = -100;

    // Calls from every instance are serialised, since they share the same folders.
    private static final Object LOCK = new Object();

    public final Context context;

    public RemoteService(Context context) {
        this.context = context;
    }

    private File rootDir() {
        return new File(new File(this.context.getFilesDir(), "asset-module-service"), this.context.getPackageName());
    }

    public void getChunkFileDescriptor(String packageName, Bundle request, Bundle options, ChunkDescriptorCallback callback) throws RemoteException {
        synchronized (LOCK) {
            File chunk = checkChunk(packageName, request, options, callback);
            if (chunk == null) {
                return;
            }
            Bundle result = new Bundle();
            try {
                result.putParcelable("chunk_file_descriptor", ParcelFileDescriptor.open(chunk, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException e) {
                error(callback, INTERNAL_ERROR);
                return;
            }
            callback.onResult(result);
        }
    }

    public void notifyChunkTransferred(String packageName, Bundle request, Bundle options, SessionFailedCallback<?> callback) throws RemoteException {
        synchronized (LOCK) {
            File chunk = checkChunk(packageName, request, options, callback);
            if (chunk == null) {
                return;
            }
            // The app has its copy now.
            if (!chunk.delete()) {
                error(callback, INTERNAL_ERROR);
                return;
            }
            callback.onResult(new Bundle());
        }
    }

    public void notifyModuleCompleted(String packageName, Bundle request, Bundle options, ModuleCompletedCallback callback) throws RemoteException {
        synchronized (LOCK) {
            if (!checkCall(packageName, options, callback) || !hasKeys(request, callback, "session_id", "module_name")) {
                return;
            }
            File moduleDir = new File(new File(rootDir(), String.valueOf(request.getInt("session_id"))), request.getString("module_name"));
            if (!moduleDir.isDirectory()) {
                error(callback, DOWNLOAD_NOT_FOUND);
                return;
            }
            if (!mark(new File(moduleDir, ".completed"), callback)) {
                return;
            }
            callback.onResult(new Bundle());
        }
    }

    public void notifySessionFailed(String packageName, Bundle request, Bundle options, SessionFailedCallback<?> callback) throws RemoteException {
        synchronized (LOCK) {
            if (!checkCall(packageName, options, callback) || !hasKeys(request, callback, "session_id")) {
                return;
            }
            File sessionDir = new File(rootDir(), String.valueOf(request.getInt("session_id")));
            if (!sessionDir.isDirectory()) {
                error(callback, DOWNLOAD_NOT_FOUND);
                return;
            }
            if (!mark(new File(sessionDir, ".failed"), callback)) {
                return;
            }
            callback.onResult(new Bundle());
        }
    }

    // keep_alive is true while a session that has not failed still has a module not completed.
    public void keepAlive(String packageName, Bundle options, KeepAliveCallback callback) throws RemoteException {
        synchronized (LOCK) {
            if (!checkCall(packageName, options, callback)) {
                return;
            }
            boolean pending = false;
            File[] sessions = rootDir().listFiles();
            if (sessions != null) {
                for (File session : sessions) {
                    if (!session.isDirectory() || new File(session, ".failed").exists()) {
                        continue;
                    }
                    File[] modules = session.listFiles();
                    if (modules == null) {
                        continue;
                    }
                    for (File module : modules) {
                        if (module.isDirectory() && !new File(module, ".completed").exists()) {
                            pending = true;
                        }
                    }
                }
            }
            Bundle result = new Bundle();
            result.putBoolean("keep_alive", pending);
            callback.onResult(result);
        }
    }

    private boolean checkCall(String packageName, Bundle options, SessionFailedCallback<?> callback) {
        if (options == null) {
            error(callback, INVALID_REQUEST);
            return false;
        }
        if (!this.context.getPackageName().equals(packageName)) {
            error(callback, APP_UNAVAILABLE);
            return false;
        }
        return true;
    }

    private static boolean hasKeys(Bundle request, SessionFailedCallback<?> callback, String... keys) {
        for (String key : keys) {
            if (request == null || !request.containsKey(key)) {
                error(callback, INVALID_REQUEST);
                return false;
            }
        }
        return true;
    }

    // The chunk file of the request, or null once the callback has had its error.
    private File checkChunk(String packageName, Bundle request, Bundle options, SessionFailedCallback<?> callback) {
        if (!checkCall(packageName, options, callback) || !hasKeys(request, callback, "session_id", "module_name", "slice_id", "chunk_number")) {
            return null;
        }
        File sliceDir = new File(new File(new File(rootDir(), String.valueOf(request.getInt("session_id"))), request.getString("module_name")), request.getString("slice_id"));
        File chunk = new File(sliceDir, String.valueOf(request.getInt("chunk_number")));
        if (!chunk.isFile()) {
            error(callback, DOWNLOAD_NOT_FOUND);
            return null;
        }
        return chunk;
    }

    private static boolean mark(File marker, SessionFailedCallback<?> callback) {
        boolean made;
        try {
            made = marker.exists() || marker.createNewFile();
        } catch (IOException e) {
            made = false;
        }
        if (!made) {
            error(callback, INTERNAL_ERROR);
        }
        return made;
    }

    private static void error(SessionFailedCallback<?> callback, int code) {
        Bundle error = new Bundle();
        error.putInt("error_code", code);
        callback.onError(error);
    }
}
