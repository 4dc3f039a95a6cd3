package cc.symero.symero

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LocalDataSourceImpl
import androidx.work.Configuration
import app.lock.SessionManager
import app.security.biometric.LockConfig
import app.ui.BaseWebActivity
import cc.symero.symero.component.activity.CustomPinLockActivity
import core.LockState

class GlobalApplication : Application(), Configuration.Provider {

    private val tracker = ActivityTracker()

    /**
     * The live activities, keyed by their class's simple name (the newest one of each class).
     */
    @JvmField
    val activities: MutableMap<String, Activity> = tracker.activities

    /**
     * Gets the result of the screen last started with [launchForResult].
     */
    @JvmField
    var pendingCallback: BaseWebActivity.IntentResultHandler? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = LocalDataSourceImpl(this)
        registerActivityLifecycleCallbacks(tracker)
        bindAppLock()
    }

    /**
     * A new process starts without a lock config; with a stored PIN the lock is on from the
     * first screen, not only after the page logs in.
     */
    private fun bindAppLock() {
        LockState.config = null
        if (LockConfig(this, CustomPinLockActivity::class.java).pinEnabled) {
            sessionManager.lockManager.enableAppLock(this, CustomPinLockActivity::class.java)
        }
    }

    /**
     * Starts [intent] from [activity] for a result; the result comes back to the activity's
     * onActivityResult with [REQUEST_CODE_CALLBACK], which hands it to [callback].
     */
    fun launchForResult(activity: Activity, intent: Intent, callback: BaseWebActivity.IntentResultHandler?) {
        pendingCallback = callback
        activity.startActivityForResult(intent, REQUEST_CODE_CALLBACK)
    }

    /**
     * WorkManager is started on demand with its default configuration (no startup provider is
     * merged into the manifest).
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Follows the activities of the app: which exist, and which one is in front.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        val activities: MutableMap<String, Activity> = LinkedHashMap()

        /**
         * The resumed activity, or null while none is (between screens or in the background).
         */
        var currentActivity: Activity? = null
            private set

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities[activity.javaClass.simpleName] = activity
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
            activities[activity.javaClass.simpleName] = activity
        }

        override fun onActivityPaused(activity: Activity) {
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activities[activity.javaClass.simpleName] === activity) {
                activities.remove(activity.javaClass.simpleName)
            }
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        /**
         * The request code of [launchForResult].
         */
        const val REQUEST_CODE_CALLBACK = 65280

        @JvmField
        val sessionManager = SessionManager()

        /**
         * The default preferences; set when the application is created.
         */
        lateinit var preferences: LocalDataSourceImpl

        private lateinit var instance: GlobalApplication

        fun getInstance(): GlobalApplication = instance

        fun getActivityTracker(): ActivityTracker = instance.tracker
    }
}
