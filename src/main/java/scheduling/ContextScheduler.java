package scheduling;

/**
 * Schedules its work one section at a time: every section runs under {@link #guard}, so two
 * sections never overlap.
 */
public class ContextScheduler {
    public final Guard guard = new Guard();
    private final Runnable scheduleWork;

    public ContextScheduler(Runnable scheduleWork) {
        this.scheduleWork = scheduleWork;
    }

    /**
     * Runs the scheduling work; callers hold the guard.
     */
    public void schedule() {
        this.scheduleWork.run();
    }

    public static final class Guard {
        public void runGuarded(Runnable section) {
            synchronized (this) {
                section.run();
            }
        }
    }
}
