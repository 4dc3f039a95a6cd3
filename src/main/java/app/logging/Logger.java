package app.logging;

import android.util.Log;

import java.util.Locale;

/**
 * Writes formatted messages to the Android log under one tag. A Throwable as the last argument
 * adds its stack trace.
 */
public class Logger {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public final void log(int priority, String format, Object... args) {
        String message = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            message = message + "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        // No Log.isLoggable check: it rejects tags longer than 23 characters.
        Log.println(priority, this.tag, message);
    }

    public final void error(String format, Object... args) {
        log(Log.ERROR, format, args);
    }
}
