/*
 * Runnable that dispatches on which. 0 runs a script setting two localStorage flags in the WebView
 * held as argument. Any other value tells the JobInfoSchedulerService held as context that the job
 * in argument has finished.
 */
package app.ui;

import android.app.job.JobParameters;
import android.content.ContextWrapper;
import android.webkit.WebView;

import app.bridge.WebAppBridge;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class WebViewTaskRunnable implements Runnable {
    public final int which;
    public final ContextWrapper context;
    public final Object argument;

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                WebView webView = (WebView) this.argument;
                WebAppBridge.JsEvaluator.evaluate(webView, "\n            try {\n                window.localStorage.setItem('__android-application', 'true')\n                window.localStorage.setItem('__android-enable-screen-lock', 'true')\n            } catch(e) {}\n            ");
                return;
            // The false passed to jobFinished asks JobScheduler not to reschedule the job.
            default:
                ((JobInfoSchedulerService) this.context).jobFinished((JobParameters) this.argument, false);
                return;
        }
    }

    /**
     * The constructor takes context, argument and which, in that order, which differs from the
     * field order.
     */
    public WebViewTaskRunnable(ContextWrapper wrapper, Object obj, int i) {
        this.which = i;
        this.context = wrapper;
        this.argument = obj;
    }
}
