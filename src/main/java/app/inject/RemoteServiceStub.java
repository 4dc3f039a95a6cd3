package app.inject;

import android.os.Binder;

/**
 * Base of the in-process service handlers: a Binder, so a handler can be returned from a bound
 * service's onBind.
 */
public abstract class RemoteServiceStub extends Binder {

    public RemoteServiceStub() {
        super();
    }
}
