/*
 * Runs the splash-hiding step of MainActivity. Every kind value calls MainActivity.hideSplash on
 * the stored activity.
 */
package app.ui;

import cc.symero.symero.component.activity.MainActivity;

public final class MainActivityRunnable implements Runnable {
    /**
     * Not read by run(); every value leads to the same call.
     */
    public final int kind;

    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                MainActivity.hideSplash(this.activity);
                return;
        }
    }
}
