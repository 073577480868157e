package com.melnetra.radio1059sunnyfmorlando;

import android.app.Service;
import android.os.Binder;

/**
 * The Binder a local service returns from onBind; a bound client gets the service itself from it.
 */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
