/*
 * Handles the finished request for review info. The ReviewManager comes through a Kotlin
 * ObjectRef, so the listener uses whatever manager the ref holds when the task completes, not when
 * the listener was built.
 */
package app.security.biometric;

import androidx.fragment.app.FragmentActivity;

import cc.symero.symero.GlobalApplication;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import kotlin.jvm.internal.Ref;
import kotlin.reflect.KProperty;

import app.lock.SettingsStore;

/**
 * Receives the Play Store's answer to the review-flow request: on success it launches the review
 * and records the request time and one more request in the settings; a failure changes nothing.
 */
public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {

    public final Ref.ObjectRef reviewManagerRef;
    public final FragmentActivity activity;
    public final long requestTime;

    public ReviewFlowListener(Ref.ObjectRef reviewManagerRef, FragmentActivity activity, long requestTime) {
        this.reviewManagerRef = reviewManagerRef;
        this.activity = activity;
        this.requestTime = requestTime;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // Returning here leaves the settings as they were and never reads a result from a failed
        // task.
        if (!task.isSuccessful()) {
            return;
        }
        ReviewManager reviewManager = (ReviewManager) reviewManagerRef.element;
        reviewManager.launchReviewFlow(activity, task.getResult());
        SettingsStore settingsStore = GlobalApplication.sessionManager.lockPrefs;
        // The store's delegates take a property descriptor; index 3 is passed with lastReviewTime
        // and index 4 with reviewCount.
        KProperty[] properties = SettingsStore.properties;
        settingsStore.lastReviewTime.setValue(properties[3], requestTime);
        // The count is read as a Number, narrowed to int and written back one higher, so 2 becomes
        // 3. The read and the write are separate calls, not one atomic step.
        int count = ((Number) settingsStore.reviewCount.getValue(properties[4])).intValue();
        settingsStore.reviewCount.setValue(properties[4], count + 1);
    }
}
