package guarded;

import scheduling.ContextScheduler;

/**
 * The section that runs its scheduler's work; handed to the scheduler's guard.
 */
public final class ScheduleSection implements Runnable {
    public final ContextScheduler scheduler;

    public ScheduleSection(ContextScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.schedule();
    }
}
