/*
 * Hands out the Context kept in a ContextHolder, reading the field again on every get().
 */
package app.oblanex;

import android.content.Context;

import app.inject.ValueProvider;
import app.support.LazyFactory;

public final class ContextProvider implements ValueProvider<Context> {

    public final ContextHolder contextHolder;

    public ContextProvider(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override // app.inject.ValueProvider
    public final Context get() {
        Context context = this.contextHolder.context;
        // A null context reaches this check before being returned.
        LazyFactory.checkNotNullReturn(context);
        return context;
    }
}
