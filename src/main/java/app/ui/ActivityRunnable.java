/*
 * Runnable that dispatches on which: 0 and 1 both pass target, cast to MainActivity, to
 * MainActivity.hideSplash. Any other value casts target to ContextScheduler and runs a new
 * ScheduleSection for it through that scheduler's guard.
 */
package app.ui;

import cc.symero.symero.component.activity.MainActivity;

import guarded.ScheduleSection;
import scheduling.ContextScheduler;

public final class ActivityRunnable implements Runnable {
    public final int which;
    public final Object target;

    public ActivityRunnable(int i, Object obj) {
        this.which = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                MainActivity.hideSplash((MainActivity) this.target);
                return;
            case 1:
                MainActivity.hideSplash((MainActivity) this.target);
                return;
            default:
                ContextScheduler scheduler = (ContextScheduler) this.target;
                scheduler.guard.runGuarded(new ScheduleSection(scheduler));
                return;
        }
    }
}
