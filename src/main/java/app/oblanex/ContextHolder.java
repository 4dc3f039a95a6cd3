/*
 * Keeps a Context for ContextProvider to read.
 */
package app.oblanex;

import android.content.Context;

public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
