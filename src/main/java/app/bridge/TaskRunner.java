/*
 * Each branch casts first and second to the types its kind expects, so a mismatched pair throws
 * ClassCastException. Kind 0 hands the permission result to an EventCallback. Kind 1 fetches the
 * latest version from ApiClient. Then, on API 31 and up and only while the activity is not
 * finishing, it posts one UI-thread runnable chosen by the outcome: success or a specific network
 * or parse error.
 */
package app.bridge;

import android.accounts.NetworkErrorException;
import android.content.pm.PackageInfo;
import android.os.Build;

import cc.symero.symero.component.activity.MainActivity;

import com.esafirm.imagepicker.features.common.BasePresenter;

import com.google.gson.JsonSyntaxException;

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

import kotlin.text.StringsKt;

/* Runs one of several small tasks, chosen by kind, on its two captured values. */
public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run(): 0 asks for storage permission, 1 checks the app version, 2 runs
     * a task if a view is attached; other values do nothing.
     */
    public final int kind;
    /**
     * Meaning depends on kind: the presenter, the bridge or the MainActivity.
     */
    public final Object first;
    /**
     * Meaning depends on kind: the task, the granted action or the PackageInfo.
     */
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
                BasePresenter presenter = (BasePresenter) first;
                Runnable task = (Runnable) second;
                // A task that arrives after the view is detached is dropped, not queued.
                if (presenter.isViewAttached()) {
                    task.run();
                }
                break;
            }
            case 0: {
                WebAppBridge bridge = (WebAppBridge) first;
                kotlin.jvm.functions.Function0 onPermissionGranted = (kotlin.jvm.functions.Function0) second;
                // Only WRITE_EXTERNAL_STORAGE is requested. Its Permission result reaches
                // EventCallback.accept through the subscription below.
                io.reactivex.Observable<permission.Permission> task = new permission.PermissionRequester(bridge.activity).requestEach("android.permission.WRITE_EXTERNAL_STORAGE");
                // EventCallback takes the action first and the bridge second, the reverse of this
                // runner's order.
                EventCallback callback = new EventCallback(0, onPermissionGranted, bridge);
                task.subscribe(callback);
                break;
            }
            case 1: {
                // Kind 1 expects the MainActivity that will react and the installed PackageInfo.
                MainActivity activity = (MainActivity) first;
                PackageInfo info = (PackageInfo) second;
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
                    // Without network, the fetch is skipped and control falls through to the same
                    // success post below, because no exception is thrown.
                    if (WebViewHelper.isNetworkAvailable(activity)) {
                        // The latest version comes back as a VersionInfo, and its getVersion()
                        // string is split the same way as the installed one.
                        VersionInfo version = ApiClient.LatestVersion.fetch();
                        String versionName = info.versionName;
                        // Splits on dots: versionName "2.10.1" gives [2, 10, 1], while "2.10"
                        // gives two parts and skips the comparison.
                        List currentParts = StringsKt.split(versionName, new String[]{"."}, false, 0);
                        List expectedParts = StringsKt.split(version.getVersion(), new String[]{"."}, false, 0);
                        // Both versions must have exactly three parts; only then can
                        // compareVersions lead to the version screen.
                        if (currentParts.size() == 3 && expectedParts.size() == 3 && WebViewHelper.compareVersions(currentParts, expectedParts, 0)) {
                            activity.openVersionScreen();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Each handler posts its runnable only on API 31 or higher and while the
                    // activity is not finishing. It then returns, so the success post below is
                    // skipped.
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        // A JSON parse failure calls MainActivity.hideSplash directly in a lambda.
                        activity.runOnUiThread(() -> {
                            MainActivity.hideSplash(activity);
                        });
                    }
                    return;
                } catch (SocketTimeoutException e) {
                    // A timeout and an unexpected Throwable post the same
                    // MainActivityRunnable(activity, 0).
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
                    // ConnectException is a subclass of SocketException, so it must be caught
                    // above this handler or the code would not compile.
                    int i = Build.VERSION.SDK_INT;
                    if (i < 31 || activity.isFinishing()) {
                    } else {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 1));
                    }
                    return;
                } catch (SSLHandshakeException e) {
                    // SSLHandshakeException and SSLPeerUnverifiedException extend neither
                    // SocketException nor each other, so their order here does not matter.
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
                    // Any other error posts the same runnable as a timeout and is then rethrown,
                    // so run() ends with that exception.
                    int i = Build.VERSION.SDK_INT;
                    if (i >= 31 && !activity.isFinishing()) {
                        activity.runOnUiThread(new MainActivityRunnable(activity, 0));
                    }
                    throw e;
                }
                // Reached after a successful check, or when no network is available.
                int i = Build.VERSION.SDK_INT;
                if (i >= 31 && !activity.isFinishing()) {
                    activity.runOnUiThread(new WebViewReloader(activity, 0));
                }
                break;
            }
        }
    }
}
