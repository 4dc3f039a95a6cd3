package app.bridge;

import android.accounts.NetworkErrorException;
import android.content.pm.PackageInfo;
import android.os.Build;

import b6.u_2;

import cc.symero.symero.component.activity.MainActivity;

import com.esafirm.imagepicker.features.common.BasePresenter;

import e7.r_2;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import app.model.VersionInfo;

import app.ui.ActivityRunnable;
import app.ui.MainActivityRunnable;
import app.ui.WebViewReloader;

import app.webview.ApiClient;
import app.webview.WebViewHelper;

import r8.k_2;

/* Runs one of several small tasks, chosen by kind, on its two captured values. */
public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run(): 0 asks for storage permission, 1 checks the app version, 2 runs
     * a task if a view is attached, 3 provides once, other values dispatch an event.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunner(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                BasePresenter presenter = (e3.g_2) first;
                Runnable task = (Runnable) second;
                // The task is dropped, not deferred, when the view is detached.
                if (presenter.isViewAttached()) {
                    task.run();
                }
                break;
            }
            case 0: {
                WebAppBridge bridge = (WebAppBridge) first;
                m8.a_2 onPermissionGranted = (m8.a_2) second;
                // The grant result is handled by EventCallback.accept, which runs the action or
                // offers the app settings.
                p7.b<o7.a_2> task = new o7.e_2(bridge.activity).a("android.permission.WRITE_EXTERNAL_STORAGE");
                EventCallback callback = new EventCallback(0, onPermissionGranted, bridge);
                task.b(new w7.d_2<>(callback));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) first;
                PackageInfo info = (PackageInfo) second;
                int noAction = MainActivity.NO_ACTION;
                try {
                    // Declares the checked exceptions that the calls below can throw, so they can be caught.
                    if (false) {
                        throw (SocketTimeoutException) null;
                    }
                    if (false) {
                        throw (ConnectException) null;
                    }
                    if (false) {
                        throw (UnknownHostException) null;
                    }
                    if (false) {
                        throw (SSLHandshakeException) null;
                    }
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    if (false) {
                        throw (NetworkErrorException) null;
                    }
                    // With no network nothing is fetched, and control still falls through to the
                    // success follow-up after the try.
                    if (WebViewHelper.isNetworkAvailable(activity)) {
                        VersionInfo version = (VersionInfo) ApiClient.LatestVersion.fetch();
                        String versionName = info.versionName;
                        List currentParts = k_2.j0(versionName, new String[]{"."});
                        List expectedParts = k_2.j0(version.getVersion(), new String[]{"."});
                        // Only versions that split into exactly three dot-separated parts on both
                        // sides are compared, e.g. "2.4.1" against "2.5.0"; any other shape never
                        // opens the version screen.
                        if (currentParts.size() == 3 && expectedParts.size() == 3 && WebViewHelper.compareVersions(currentParts, expectedParts, 0)) {
                            activity.openVersionScreen();
                        }
                    }
                } catch (r_2 e) {
                    // Every handled failure returns early and skips the success follow-up. UI work
                    // is posted only on API 31 and above and while the activity is not finishing.
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(() -> {
                            MainActivity.hideSplash(activity);
                        });
                    }
                    return;
                } catch (SocketTimeoutException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 0));
                    }
                    return;
                } catch (ConnectException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new ActivityRunnable(0, activity));
                    }
                    return;
                } catch (UnknownHostException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new WebViewReloader(activity, 1));
                    }
                    return;
                } catch (SocketException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 1));
                    }
                    return;
                } catch (SSLHandshakeException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 1));
                    }
                    return;
                } catch (SSLPeerUnverifiedException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new ActivityRunnable(1, activity));
                    }
                    return;
                } catch (NetworkErrorException e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new WebViewReloader(activity, 2));
                    }
                    return;
                } catch (Throwable e) {
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 31 && !activity.isFinishing()) {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 0));
                    }
                    throw e;
                }
                // Reached only when the fetch succeeded or was skipped for lack of network.
                int i = Build.VERSION.SDK_INT;
                if (i >= 31 && !activity.isFinishing()) {
                    activity.runOnUiThread(new WebViewReloader(activity, 0));
                }
                break;
            }
            case 3: {
                u_2 holder = (u_2) first;
                w6.b provider = (w6.b) second;
                // A second call throws. The pending value is taken and cleared under the lock and
                // notified outside it.
                if (holder.b != u_2.d) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                w6.a_2.a_3 pending;
                synchronized (holder) {
                    pending = holder.a;
                    holder.a = null;
                    holder.b = provider;
                }
                pending.c(provider);
                break;
            }
            default: {
                // The entry key receives the event; the entry value is unused.
                Map.Entry entry = (Map.Entry) first;
                u6.a_2 event = (u6.a_2) second;
                ((u6.b) entry.getKey()).a(event);
                break;
            }
        }
    }
}
